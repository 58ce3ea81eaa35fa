/*
 * Decides on each app launch whether to show the rating dialog, using counters kept in AppPref. It
 * exits at once when the don't-show flag is 1. Otherwise it counts the launch, records the
 * first-launch time once, and prompts after enough launches and days.
 */
package com.obdeza.beautyzayn.Share;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.obdeza.beautyzayn.R;

public class AppRater
{


    private final static int DAYS_UNTIL_PROMPT = 7;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;


    public static void app_launched(Context context, FragmentManager fragmentManager) {


        if (AppPref.getRateDontShowAgain(context) == 1)
        {
            return;
        }


        // The check below uses the count read before the increment: calls 1 to 4 see 0 to 3, so
        // the fourth launch is the first that can prompt.
        int iLaunchCount = AppPref.getRateLaunchCount(context);
        AppPref.setRateLaunchCount(context, iLaunchCount + 1);

        // Get date of first launch
        Long dateFirstLaunch = AppPref.getRateDateFirstLaunch(context);

        if (dateFirstLaunch == 0)
        {
            dateFirstLaunch = System.currentTimeMillis();
            AppPref.setRateDateFirstLaunch(context,dateFirstLaunch);
        }

        // Wait at least n days before opening
        if (iLaunchCount >= LAUNCHES_UNTIL_PROMPT) {
            // The day span is computed in int: 7 days gives 604,800,000 ms, which stays inside int
            // range before being added to the long time.
            if (System.currentTimeMillis() >= dateFirstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
               showRateDialog(context, fragmentManager);
            }
        }

    }

    /**
     * Shows a new RateItDialogFragment through the given manager, tagged with the rate_title
     * string.
     */
    public static void showRateDialog(Context context, FragmentManager fragmentManager)
    {

        RateItDialogFragment leavingThisDialog = new RateItDialogFragment();
        leavingThisDialog.show(fragmentManager, context.getString(R.string.rate_title));

    }
}
