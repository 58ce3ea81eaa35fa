/*
 * Pages through the first-run presentation and checks the first-run flag. With 3 pages, next is
 * tapped twice to reach pages 1 and 2, and the flag still reads 1. A third tap on the last page
 * finishes the screen, opens login and sets the flag to 0.
 */
package com.obdeza.beautyzayn.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The first-run pages, then login, and the flag cleared. */
public class PresentationPagerActivityTest extends AppTestBase {

    @Test
    public void showsEachPageThenGoesToLogin() {
        PresentationPagerActivity pager = Robolectric.buildActivity(PresentationPagerActivity.class).setup().get();
        ViewPager pages = pager.findViewById(R.id.pager_presentation);
        int count = pages.getAdapter().getCount();
        assertEquals(3, count);
        // Starts at 1 because the pager opens on page 0.
        for (int page = 1; page < count; page++) {
            pager.findViewById(R.id.btn_presentation_next).performClick();
            assertEquals(page, pages.getCurrentItem());
        }
        assertEquals("1", AppPref.getUserFirstTime(app));
        pager.findViewById(R.id.btn_presentation_next).performClick();

        assertTrue(pager.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", AppPref.getUserFirstTime(app));
    }
}
