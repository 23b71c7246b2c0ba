package com.norralix.primavera2018.DynamicJoin;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.norralix.primavera2018.R;

import java.util.ArrayList;

/**
 * One spinner per filter field. Entry 0 is the prompt "Choose <title> ...", and the field's
 * option values follow, so spinner position p (p ≥ 1) is getJoinOptions().get(p - 1).
 */
public class FilterAttendeeDynamicAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Join> joinArrayList;
    private int item_layout;
    private SparseIntArray selectedPositions = new SparseIntArray();

    public FilterAttendeeDynamicAdapter(Activity activity, ArrayList<Join> joinArrayList, int item_layout) {
        this.activity = activity;
        this.joinArrayList = joinArrayList;
        this.item_layout = item_layout;
    }

    @Override
    public int getCount() {
        return joinArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return joinArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(item_layout, parent, false);
        Spinner spinner = convertView.findViewById(R.id.filterRolItem);
        spinner.getBackground().setColorFilter(activity.getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_ATOP);

        Join join = joinArrayList.get(position);
        String[] items = new String[join.getJoinOptions().size() + 1];
        items[0] = "Choose " + join.getTitle() + " ...";
        for (int i = 0; i < join.getJoinOptions().size(); i++) {
            items[i + 1] = join.getJoinOptions().get(i).getValue();
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.item_spinner_filter, items);
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_filter_content);
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(selectedPositions.get(position, 0));
        final int row = position;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int pos, long id) {
                selectedPositions.put(row, pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        return convertView;
    }

    /** The spinner position chosen in the row of the given filter, 0 when none. */
    public int getSelectedPosition(int position) {
        return selectedPositions.get(position, 0);
    }
}
