/*
 * Pages through the texts of the presentation_pages string array in a ViewPager, one inflated
 * TextView per page, and then leads to LoginActivity. The Next button walks forward; on the last
 * page it does what Skip does and calls goToLogin.
 */
package com.obdeza.beautyzayn.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;

/**
 * Shown on the first run only: the app's presentation pages, then login. Leaving it clears the
 * first-run flag.
 */
public class PresentationPagerActivity extends BaseActivity {

    private ViewPager pager;
    private String[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentation_pager);

        pages = getResources().getStringArray(R.array.presentation_pages);
        pager = findViewById(R.id.pager_presentation);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key, so the key and the view
                // are the same object.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = (TextView) getLayoutInflater().inflate(R.layout.lyt_presentation_page, container, false);
                page.setText(pages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });

        Button btnNext = findViewById(R.id.btn_presentation_next);
        btnNext.setOnClickListener(view -> {
            // With three pages, Next moves from 0 to 1 and from 1 to 2; at 2, which equals length
            // - 1, it opens login. An empty array goes straight to login, since 0 < -1 is false.
            if (pager.getCurrentItem() < pages.length - 1)
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            else
                goToLogin();
        });
        findViewById(R.id.btn_presentation_skip).setOnClickListener(view -> goToLogin());
    }

    private void goToLogin() {
        AppPref.setUserFirstTime(this, "0");
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing after starting LoginActivity takes this screen off the back stack, so Back
        // from login does not return here.
        finish();
    }
}
