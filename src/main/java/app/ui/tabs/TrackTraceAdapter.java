package app.ui.tabs;

import androidx.fragment.app.Fragment;

import c.k.d.n;
import c.k.d.s;

import app.harvest.report.TraceFragment;
import app.harvest.report.TrackFragment;
import app.util.Logger;

/**
 * Pager adapter for the track and trace tabs. The fields hold the latest fragment created for each
 * kind.
 */
public class TrackTraceAdapter extends s {
    public static String TAG = "d";
    public int pageCount;
    public TrackFragment trackTab;
    public TraceFragment traceTab;

    public TrackTraceAdapter(n fm, int pageCount) {
        super(fm, 1);
        this.pageCount = pageCount;

    }

    // Number of pages
    @Override
    public int c() {
        return pageCount;
    }

    // Creates the fragment for the given page
    @Override
    public Fragment p(int position) {
        Logger.verbose(TAG, "in getItem");

        // Position 0 is the track tab. Every other position gets a trace tab, however large
        // pageCount is.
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
