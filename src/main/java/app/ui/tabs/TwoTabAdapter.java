/*
 * Backs a harvest report pager: position 0 creates a HarvestTodayFragment, any other position a
 * HarvestReportTotalFragment, and each new instance is remembered in firstTab or secondTab. As a
 * state adapter it can destroy off-screen pages and call getItem again, so these fields then point
 * at the newest instance.
 */
package app.ui.tabs;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.harvest.report.HarvestReportTotalFragment;
import app.harvest.report.HarvestTodayFragment;

public class TwoTabAdapter extends FragmentStatePagerAdapter {
    public int pageCount;
    public HarvestTodayFragment firstTab;
    public HarvestReportTotalFragment secondTab;

    public TwoTabAdapter(FragmentManager fm, int pageCount) {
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
    public Fragment getItem(int i) {
        if (i == 0) {
            firstTab = new HarvestTodayFragment();
            return firstTab;
        } else {
            secondTab = new HarvestReportTotalFragment();
            return secondTab;
        }
    }
}
