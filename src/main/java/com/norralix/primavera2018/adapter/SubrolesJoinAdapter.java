/*
 * Supplies one row per subrole to an AdapterView. Each row's Spinner offers a "Choose <name> ..."
 * prompt followed by the names of that subrole's roles, shown through the platform's simple
 * dropdown item layout with no extra styling. Row views are reused through convertView, and the
 * spinner adapter is rebuilt on each call.
 */
package com.norralix.primavera2018.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.Roles;
import com.norralix.primavera2018.model.Subrole;

import java.util.ArrayList;

public class SubrolesJoinAdapter extends BaseAdapter {

    private ArrayList<Subrole> subroleArrayList;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Row layout; it must contain a Spinner with id filterRolItem.
     */
    private int item_layout;

    public SubrolesJoinAdapter(Activity activity, ArrayList<Subrole> subroleArrayList, int item_layout) {
        this.activity = activity;
        this.subroleArrayList = subroleArrayList;
        this.item_layout = item_layout;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return subroleArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return subroleArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(item_layout, null);
        Spinner spinner = convertView.findViewById(R.id.filterRolItem);
        ArrayList<Roles> subroles = subroleArrayList.get(position).getItems();
        // Index 0 holds the prompt, so the role at list index i appears at spinner position i + 1;
        // a subrole with no roles yields a one-entry spinner.
        String[] itemsC = new String[subroles.size()+1];
        itemsC[0] = "Choose "+subroleArrayList.get(position).getName()+" ...";
        for(int i =0; i<subroles.size(); i++){
            itemsC[i+1] = subroles.get(i).getName();
        }
        // The same platform layout serves both the closed spinner and its dropdown, since no
        // separate dropdown resource is set.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, itemsC);
        spinner.setAdapter(spinnerAdapter);

        return convertView;
    }
}
