/*
 * Shows the stored combines as a list tab of the settings screen and lets the user open or delete
 * each one. onCreateView inflates the layout, keeps the view's context, falls back to the host's
 * launcher, wires the listeners, gets the repository and then loads the rows. The listeners read
 * combines, repository and adapter only when the user taps, so they can be wired before those
 * fields are filled. A tap stores the chosen machine in AppState.selectedMachine and starts the
 * update screen through the launcher. A long press asks for confirmation and deletes through the
 * repository, and the fragment and its adapter share one ArrayList.
 */
package app.harvest.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellatec.jdlinkmobile.R;
import com.wellatec.jdlinkmobile.activity.CombineUpdateActivity;
import com.wellatec.jdlinkmobile.activity.SettingsActivity;

import app.database.CombineRepository;
import app.util.AppHelper;
import app.util.Logger;

import app.state.AppState;
import app.model.Machine;

import java.util.ArrayList;

public class CombineListFragment extends Fragment{
    public final String tag = CombineListFragment.class.getSimpleName();
    /**
     * Filled by loadCombines and passed to the adapter as the same object, so a removal here
     * changes what the adapter shows once it is notified; stays null if the repository returns
     * null.
     */
    public ArrayList<Machine> combines;
    public Context context; //context of the inflated view
    public CombineRepository repository;
    /**
     * Created only when the repository returns a list, so it stays null when getAll gives null.
     */
    public CombineAdapter adapter;
    public ListView listView;

    /**
     * Set by the one-argument constructor. A fragment the system rebuilds through the empty one
     * takes its host's launcher in onCreateView.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> launcher;

    public CombineListFragment() {
    }

    public CombineListFragment(androidx.activity.result.ActivityResultLauncher<Intent> launcher) {
       this.launcher = launcher;
    }

    //create tabListView
    public final void initViews(View v) {
        // A failure while finding the list or wiring it is only printed, so onCreateView still
        // goes on and returns the view.
        try {
            Logger.info(tag, "in initFragUI");
            listView = v.findViewById(R.id.mListViewCombine);
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Logger.info(tag,"setOnItemClickListener for mListViewCombine");
                // The clicked position indexes combines directly, which matches the rows because
                // the adapter holds this same list.
                if(null != combines){
                    Intent intent = new Intent(context, CombineUpdateActivity.class);
                    // The update screen gets the machine through this shared static field rather
                    // than intent extras, so it must be set before launch.
                    AppState.selectedMachine = combines.get(position);
                    launcher.launch(intent);
                }
                else{
                    Logger.warning(tag,"in onItemClick in setListeners. mListCombine null");
                }
            }


        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int pos, long id) {

                Logger.info(tag,"setOnItemLongClickListener for mListViewCombine");
                try {
                            /*Only show the dialog while the activity
                            is not finishing*/

                    if (!((Activity) context).isFinishing()) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.delete_machine_layout);
                        Button yesBtn = dialog.findViewById(R.id.btn_yes_delete_machine);
                        Button noBtn = dialog.findViewById(R.id.btn_no_delete_machine);

                        yesBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                // pos was captured at the long press, and the machine is read
                                // again only when the user confirms.
                                Machine combine = combines.get(pos);
                                int deleteResult = repository.delete(combine);
                                Logger.info(tag,"in setOnItemLongClickListener. deleteResult: " + deleteResult);
                                // delete returns a count, and only a positive one removes the row.
                                // With three combines, confirming pos 1 and getting 1 removes
                                // index 1 and leaves two rows after the notify.
                                if(deleteResult > 0){
                                    combines.remove(pos); //update modList with new data
                                    adapter.notifyDataSetChanged();
                                    //handle the delete
                                    AppHelper.handleCombineDelete(context,combine);
                                    // If the single remaining combine is deleted, size drops to 0
                                    // and the host, cast to SettingsActivity, rebuilds its tabs.
                                    if (combines.size() == 0) {
                                        //recreate the tabs once the list is empty
                                        ((SettingsActivity) getActivity()).createTabs();
                                    }
                                }
                                else{
                                    Logger.info(tag,"in setOnItemLongClickListener. Delete Combine Failed!");
                                }
                            }
                        });

                        noBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true consumes the long press, so the plain item click does not also
                // fire for the same touch.
                return true;
            }

        });
    }

    public void loadCombines(){
        // Replaces both the list and the adapter. It needs listView and repository set first,
        // which onCreateView ensures by running initViews and getInstance before this call.
        combines = repository.getAll();

        if(null != combines){
            //initialise the custom adapter with the list
            adapter = new CombineAdapter(context, combines);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.settings_combine_list_tab_layout,container,false);

        try {
        /*Get the context from View*/
            context = v.getContext();
            if (null == launcher) {
                launcher = ((SettingsActivity) getActivity()).pickContactLauncher;
            }
            initViews(v);

            //initiate the delegator/repository class to perform delete
            repository = CombineRepository.getInstance(context);
            //get the local Combine list
            loadCombines();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    //---------custom adapter class start-----------
    public class CombineAdapter extends BaseAdapter {

        public Context context;
        public ArrayList<Machine> items;
        public LayoutInflater inflater;

        public CombineAdapter(Context context, ArrayList<Machine> items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Machine getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so an item's id changes when a row above it is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Machine item = items.get(position);
            // Each call inflates a fresh row without using convertView, so a registered machine
            // keeps the layout's default image and only the other case needs setting.
            View v = inflater.inflate(R.layout.list_row_layout_combine,parent,false);
            TextView tv = v.findViewById(R.id.tvCombineNameListRowCombine);
            tv.setText(item.getName());
            ImageView iv  = v.findViewById(R.id.imageViewListRowCombine);

            // Both flags must equal 1 to keep the default icon; QFlag 1 with IFlag 0 shows
            // not_registered.
            if (1 != item.getQFlag() || 1 != item.getIFlag()) {
                iv.setImageResource(R.drawable.not_registered);
            }
            return v;
        }
    }
    //---------custom adapter class end -------------
}
