/*
 * Supplies one row per subrole to an AdapterView. Each row's Spinner lists a "Choose <name> ..."
 * prompt followed by the names of that subrole's roles, using custom item and dropdown layouts and
 * a background tinted with the blanco colour. Rows reuse convertView, but the spinner's adapter is
 * rebuilt on every getView call.
 */
package com.norralix.primavera2018.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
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

public class SubrolesFilterAdapter extends BaseAdapter {

    private ArrayList<Subrole> subroleArrayList;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Layout to inflate for each row; it must contain a Spinner with id filterRolItem, or getView
     * fails on the null lookup.
     */
    private int item_layout;

    public SubrolesFilterAdapter(Activity activity, ArrayList<Subrole> subroleArrayList, int item_layout) {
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(item_layout, null);
        Spinner spinner = convertView.findViewById(R.id.filterRolItem);
        // SRC_ATOP tints the existing background with the blanco colour while keeping the
        // drawable's own shape and transparency.
        spinner.getBackground().setColorFilter(activity.getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_ATOP);

        ArrayList<Roles> subroles = subroleArrayList.get(position).getItems();
        // The array is one entry longer than the roles so that slot 0 can hold the prompt. With 3
        // roles it has 4 entries, and the role at index i sits at spinner position i + 1.
        String[] itemsC = new String[subroles.size()+1];
        itemsC[0] = "Choose "+subroleArrayList.get(position).getName()+" ...";
        for(int i =0; i<subroles.size(); i++){
            itemsC[i+1] = subroles.get(i).getName();
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.item_spinner_filter, itemsC);
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_filter_content);

        // A new adapter resets the spinner to its first entry, the prompt, each time the row is
        // rendered again.
        spinner.setAdapter(spinnerAdapter);

        return convertView;
    }
}
