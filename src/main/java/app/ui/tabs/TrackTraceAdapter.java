/*
 * Feeds a pager its report views: position 0 gets a new TrackFragment and every other position a
 * new TraceFragment, for as many pages as the constructor's count. The latest instance of each is
 * kept in a public field.
 */
package app.ui.tabs;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.harvest.report.TraceFragment;
import app.harvest.report.TrackFragment;
import app.util.Logger;

public class TrackTraceAdapter extends FragmentPagerAdapter {
    public static String TAG = "d";
    public int pageCount;
    public TrackFragment trackTab;
    public TraceFragment traceTab;

    public TrackTraceAdapter(FragmentManager fm, int pageCount) {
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
        Logger.verbose(TAG, "in getItem");

        // getItem runs only when the fragment manager holds no fragment for the position, so a
        // page restored by the manager leaves its field null.
        if (position == 0) {
            trackTab = new TrackFragment();
            Logger.verbose(TAG, "in getItem. TrackTab: " + trackTab);
            return trackTab;
        } else {
            traceTab = new TraceFragment();
            Logger.verbose(TAG, "in getItem. TraceTab: " + traceTab);
            return traceTab;

        }

    }
}
