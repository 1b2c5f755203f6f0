/*
 * Builds the pages of a pager that lists machines, with tabMode choosing which lists appear: 3
 * shows tractors at position 0 and combines at position 1, 1 shows only tractors and 2 only
 * combines. Every list fragment is handed the same result launcher the host passed in. Because
 * getItemPosition reports every page as gone, changing tabMode and then notifying a data-set
 * change makes the pager rebuild its pages through getItem.
 */
package app.ui.tabs;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.harvest.report.CombineListFragment;
import app.harvest.report.TractorListFragment;
import app.util.Logger;

public class MachinesListTabAdapter extends FragmentStatePagerAdapter {
    public static String TAG = "b";
    public int tabMode;
    public TractorListFragment tractorTab;
    public CombineListFragment combineTab;
    public androidx.activity.result.ActivityResultLauncher<Intent> resultLauncher;

    public MachinesListTabAdapter(FragmentManager fm, int tabMode, androidx.activity.result.ActivityResultLauncher<Intent> resultLauncher) {
        // The 1 selects BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT; as a state adapter, pages that
        // leave the screen can be destroyed with their state saved, and getItem then runs again
        // when they return.
        super(fm, 1);
        Logger.info(TAG, "in SettingsMachinesListTabAdapter");
        this.tabMode = tabMode;
        this.resultLauncher = resultLauncher;
    }

    // Number of pages
    @Override
    public int getCount() {
        Logger.info(TAG, "in getCount");
        if (this.tabMode == 3) { // Both machines are there in settings
            return 2;
        }
        return 1;
    }

    // Always reports the item as no longer present, so pages are rebuilt
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    // Creates the fragment for the given page
    @Override
    public Fragment getItem(int position) {
        Logger.info(TAG, "in getItem. position: " + position);
        if (tabMode == 3) {
            if (position == 0) {
                tractorTab = new TractorListFragment(resultLauncher);
                Logger.verbose(TAG, "in getItem. P3. tractorListSettingsTab: " + tractorTab);
                return tractorTab;
            } else {
                combineTab = new CombineListFragment(resultLauncher);
                Logger.verbose(TAG, "in getItem. P3.combineListSettingsTab: " + combineTab);
                return combineTab;
            }
        } else {
            if (tabMode == 1) {
                tractorTab = new TractorListFragment(resultLauncher);
                Logger.verbose(TAG, "in getItem. P1.tractorListSettingsTab: " + tractorTab);
                return tractorTab;
            } else if (tabMode == 2) {
                combineTab = new CombineListFragment(resultLauncher);
                Logger.verbose(TAG, "in getItem. P2.combineListSettingsTab: " + combineTab);
                return combineTab;
            } else {
                Logger.error(TAG, "wrong input");
                return null;
            }
        }
    }
}
