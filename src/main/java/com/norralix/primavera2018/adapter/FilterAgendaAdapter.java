/*
 * Supplies agenda category filters to an AdapterView, one TextView per CatAgenda, using the layout
 * resource passed in. getView styles each entry by its selected flag, so the list must be redrawn
 * after a flag changes for the look to follow.
 */
package com.norralix.primavera2018.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.CatAgenda;

import java.util.ArrayList;

public class FilterAgendaAdapter extends BaseAdapter {
    private Activity activity;
    private int item_layout;
    private ArrayList<CatAgenda> catAgendaArrayList;
    private LayoutInflater inflater;

    public FilterAgendaAdapter(Activity a, ArrayList<CatAgenda> catAgendaArrayList, int item_layout) {
        this.activity = a;
        this.catAgendaArrayList = catAgendaArrayList;
        this.item_layout = item_layout;

        // The inflater is fetched once here and reused for every new row.
        inflater = (LayoutInflater)activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return catAgendaArrayList.size();
    }

    public Object getItem(int position) {
        return this.catAgendaArrayList.get(position);
    }

    public long getItemId(int position) {
        // Row ids are simply positions, so they do not stay stable when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A null convertView means there is no old row to reuse, so a new one is inflated;
            // otherwise the old row is restyled below.
            convertView = inflater.inflate(this.item_layout, null);
        }


        TextView textView= (TextView)convertView.findViewById(R.id.agendaCategoriaFilter);

        // Only a selected value of exactly 1 counts as selected, and the selected text colour
        // comes from PreferencesNorralix.getColor. Each branch sets both the background and the
        // text colour, so a reused row never keeps the other state.
        if(catAgendaArrayList.get(position).getSelected()==1){
            textView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.border_filter_agenda_selected));
            textView.setTextColor(PreferencesNorralix.getColor(activity));
        }else{
            textView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.border_filter_agenda));
            textView.setTextColor(activity.getResources().getColor(R.color.blanco));
        }

        textView.setText(catAgendaArrayList.get(position).getName());



        return convertView;
    }





}
