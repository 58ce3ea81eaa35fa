/*
 * Robolectric tests of salon search by a signed-in customer: a category menu button, typed text
 * that offers a category as a chip, and the filter screen on the salon list. Each test seeds
 * salons whose names end with tag and checks only those rows. The screens pass the chosen search
 * through the static FiltersAd fields, which the tests read and, in the filter test, set directly.
 */
package com.obdeza.beautyzayn.Ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.FiltersAd;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Find salons by category, by text, and with the filter. */
public class SalonSearchTest extends AppTestBase {
    /**
     * A value unique to this test instance, added to every seeded name so that salons from other
     * tests do not change the checks.
     */
    private final String tag = "" + System.nanoTime();

    /**
     * Collects the name of every row in the list's adapter.
     */
    private static List<String> namesIn(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((SalonDto) list.getAdapter().getItem(i)).name);
        return names;
    }

    /**
     * Waits until the list has an adapter and is visible, which marks a finished load.
     */
    private static ListView loaded(android.app.Activity screen) {
        ListView list = screen.findViewById(R.id.lv_ad_list);
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Signs in and returns the view of the fragment in FragmentContainer, the search screen.
     */
    private View searchTab(int idCustomer) {
        androidx.appcompat.app.AppCompatActivity home = (androidx.appcompat.app.AppCompatActivity) startSignedIn(idCustomer, Toolbox.AccountMode.CUSTOMER);
        Fragment search = home.getSupportFragmentManager().findFragmentById(R.id.FragmentContainer);
        return search.getView();
    }

    @Test
    public void aCategoryButtonListsTheSalonsThatOfferIt() {
        int idOwner = seedUser(newLogin("owner"), "secret1", "Sonia", "Tunis");
        seedSalon(idOwner, "Hair " + tag, 36.8, 10.18, 311, 611);
        seedSalon(idOwner, "Massage " + tag, 36.8, 10.18, 611);
        View search = searchTab(seedUser(newLogin("ines"), "secret1", "Ines", "Tunis"));
        assertEquals(View.GONE, search.findViewById(R.id.ly_search_coiffure_menu).getVisibility());
        // The hair image shows its hidden menu. Its first button sets the category list to 31 and
        // opens a list that has Hair, seeded with 311 and 611, but not Massage, seeded with 611
        // only.
        search.findViewById(R.id.ad_fiche_img_coiffure).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.ly_search_coiffure_menu).getVisibility());
        search.findViewById(R.id.btn_coiffure_1).performClick();
        assertEquals(Arrays.asList(31), FiltersAd.idCategoryList);

        List<String> names = namesIn(loaded(next((android.app.Activity) search.getContext())));
        assertTrue(names.contains("Hair " + tag));
        assertFalse(names.contains("Massage " + tag));
    }

    @Test
    public void typedTextFindsSalonsAndCategories() {
        int idOwner = seedUser(newLogin("owner"), "secret1", "Sonia", "Tunis");
        seedSalon(idOwner, "Ongles " + tag, 36.8, 10.18, 211);
        seedSalon(idOwner, "Barbe " + tag, 36.8, 10.18, 421);
        View search = searchTab(seedUser(newLogin("ines"), "secret1", "Ines", "Tunis"));
        search.findViewById(R.id.btn_search).performClick();
        SearchDetailActivity detail = next((android.app.Activity) search.getContext());
        // The search screen first lists all salons, including both seeded ones.
        assertTrue(namesIn(loaded(detail)).containsAll(Arrays.asList("Ongles " + tag, "Barbe " + tag)));

        ((android.widget.EditText) detail.findViewById(R.id.txt_search_salon)).setText("manicure");
        Chip chip = detail.findViewById(R.id.chip_1);
        // Typing "manicure" shows one chip, Manicure, and narrows the results to Ongles.
        waitFor(() -> chip.getVisibility() == View.VISIBLE && !namesIn(loaded(detail)).contains("Barbe " + tag));
        assertTrue(namesIn(loaded(detail)).contains("Ongles " + tag));
        assertEquals("Manicure", chip.getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.chip_2).getVisibility());

        // The chip sets the category list to 21 and opens a list that holds Ongles without Barbe.
        chip.performClick();
        assertEquals(Arrays.asList(21), FiltersAd.idCategoryList);
        List<String> names = namesIn(loaded(next(detail)));
        assertTrue(names.contains("Ongles " + tag));
        assertFalse(names.contains("Barbe " + tag));
    }

    @Test
    public void theFilterKeepsNearbySalonsForWomen() {
        int idOwner = seedUser(newLogin("owner"), "secret1", "Sonia", "Tunis");
        seedSalon(idOwner, "Near " + tag, 35.82, 10.63, 311);
        seedSalon(idOwner, "Far " + tag, 36.8, 10.18, 311);
        // Both gets the men flag too and must show both icons, while Men loses the women flag.
        int both = seedSalon(idOwner, "Both " + tag, 35.82, 10.63, 311);
        updateSalon(both, salon -> salon.addProperty("isMan", 1));
        int menOnly = seedSalon(idOwner, "Men " + tag, 35.83, 10.64, 311);
        updateSalon(menOnly, salon -> {
            salon.addProperty("isMan", 1);
            salon.addProperty("isWomen", 0);
        });
        // As the search screen leaves the filters before it opens the list, here from Sousse, about
        // 120 km from Far: the default distance sets no limit.
        FiltersAd.idCategoryList = Arrays.asList(31);
        // With both gender flags at 0 the list is not limited by gender, so Men and the far salon
        // are listed.
        FiltersAd.idTypeCategory = 0;
        FiltersAd.isMan = 0;
        FiltersAd.isWomen = 0;
        FiltersAd.distance = Toolbox.DEFAULT_DISTANCE_SEARCH;
        FiltersAd.currentLatitude = "35.8256";
        FiltersAd.currentLongitude = "10.6369";
        ActivityController<AdActivityList> controller = Robolectric.buildActivity(AdActivityList.class).setup();
        AdActivityList list = controller.get();
        ListView rows = loaded(list);
        List<String> all = namesIn(rows);
        assertTrue(all.containsAll(Arrays.asList("Near " + tag, "Far " + tag, "Men " + tag)));
        View bothRow = rows.getAdapter().getView(all.indexOf("Both " + tag), null, rows);
        assertEquals(View.VISIBLE, bothRow.findViewById(R.id.ad_item_is_man).getVisibility());
        assertEquals(View.VISIBLE, bothRow.findViewById(R.id.ad_item_is_woman).getVisibility());

        // The filter screen is set to women only, Sousse as the address and a maximum of 20 for
        // distance, and validating finishes it.
        shadowOf(list).clickMenuItem(R.id.menu_action_salon_filter);
        AdFilterActivity filter = next(list);
        ((CheckBox) filter.findViewById(R.id.ckb_salon_is_women)).setChecked(true);
        filter.findViewById(R.id.ly_address).performClick();
        pickAddress(filter, "Sousse", "35.8256", "10.6369");
        ((RangeSeekBar<Integer>) filter.findViewById(R.id.rskb_search_distance)).setSelectedMaxValue(20);
        filter.findViewById(R.id.btn_filter_validate).performClick();
        assertTrue(filter.isFinishing());

        // Pausing and resuming makes the list load again with the new filters: Far and Men drop
        // out, Near stays, and the filter menu item shows the filter-on icon.
        controller.pause().resume();
        waitFor(() -> !namesIn(loaded(list)).contains("Far " + tag));
        List<String> names = namesIn(loaded(list));
        assertTrue(names.contains("Near " + tag));
        assertFalse(names.contains("Men " + tag));
        assertEquals(shadowOf(list.getResources().getDrawable(R.drawable.ic_filter_on)).getCreatedFromResId(),
                shadowOf(AdActivityList.menuFilter.getItem(0).getIcon()).getCreatedFromResId());
    }
}
