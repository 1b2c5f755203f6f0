/*
 * Supplies a view pager with its fragments: position 0 gets a new DailyTabFragment and every other
 * position a new CumulativeTabFragment, for as many pages as the count given to the constructor.
 * Each created page is also kept in a public field so the host can reach it.
 */
package app.ui.tabs;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.harvest.report.CumulativeTabFragment;
import app.harvest.report.DailyTabFragment;
import app.util.Logger;

public class DailyCumulativeAdapter extends FragmentPagerAdapter {
    public static String TAG = "a";
    public int pageCount;
    public DailyTabFragment dailyTab;
    public CumulativeTabFragment cumulativeTab;

    public DailyCumulativeAdapter(FragmentManager fm, int pageCount) {
        // The second argument 1 is the library's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
        // the page on screen reaches the resumed state.
        super(fm, 1);
        this.pageCount = pageCount;

    }

    // Number of pages
    @Override
    public int getCount() {
        return pageCount;
    }

    // Creates the fragment for the given page
    @Override
    public Fragment getItem(int position) {
        Logger.info(TAG, "in getItem");

        if (position == 0) {
            dailyTab = new DailyTabFragment();
            Logger.verbose(TAG, "in getItem. dailyTab: " + dailyTab);
            return dailyTab;
        } else {
            cumulativeTab = new CumulativeTabFragment();
            Logger.verbose(TAG, "in getItem. cumulativeTab: " + cumulativeTab);
            return cumulativeTab;

        }

    }
}
