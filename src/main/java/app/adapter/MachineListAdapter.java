/*
 * Binds a caller-owned list of machines to an Android list view. getCount, getItem and getView all
 * read that same list, so the view shows whatever the list holds when it next redraws. Each row is
 * inflated once and then reused as it scrolls.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.jdlinkmobile.R;

import app.model.CombineMachine;
import app.model.Machine;
import app.model.TractorMachine;

import java.util.ArrayList;

/**
 * Drawer list of machines: one row per machine with its kind icon and its name. The list is used
 * as given, so a click position indexes the caller's own list.
 */
public class MachineListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public ArrayList<Machine> machines;

    public MachineListAdapter(Context context, ArrayList<Machine> machines) {
        this.inflater = LayoutInflater.from(context);
        this.machines = machines;
    }

    @Override
    public int getCount() {
        return machines.size();
    }

    @Override
    public Machine getItem(int position) {
        return machines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also the id, so a row's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled one is offered. Passing parent with false
        // gives the row its layout params without the inflater attaching it, since the list view
        // adds it itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.machine_list_row, parent, false);
        }
        // No holder is kept on the row, so both views are looked up again on every call.
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_machine_list_row);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_machine_list_row);

        Machine machine = machines.get(position);
        if (machine instanceof TractorMachine) {
            iconView.setImageResource(R.drawable.tractor);
        } else if (machine instanceof CombineMachine) {
            iconView.setImageResource(R.drawable.combine11);
        }
        nameView.setText(machine.getName());
        return convertView;
    }
}
