/*
 * Shows a list of strings as tag chips in a RecyclerView and highlights the one equal to the
 * stored selection. Tapping a chip makes it the new selection, redraws every row so the old
 * highlight clears, and then passes the tapped string to the caller's listener. The selection
 * lives only in this adapter's field, so only one string is highlighted at a time unless the list
 * contains duplicates.
 */
package com.norralix.primavera2018.DynamicJoin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.List;

public class JoinCountryAdapter extends RecyclerView.Adapter<JoinCountryAdapter.AnimeViewHolder> {

    private List<String> items;
    private Context context;
    /**
     * Compared with equals against each item; a null or unmatched value simply leaves every chip
     * unhighlighted.
     */
    private String country_selected;
    private final OnItemClickListener listener;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout layout;

        public AnimeViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.joinOptionFilter);
            layout = v.findViewById(R.id.layoutFilterJoin);
        }
    }

    public JoinCountryAdapter(String country_selected, List<String> items, Context context, OnItemClickListener listener) {
        this.country_selected = country_selected;
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_filter_tag_item, parent, false);

        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, int position) {

        String item = items.get(position);
        GradientDrawable shape = new GradientDrawable();

        // The selected chip gets a white fill with fondo_filter text, and every other chip uses
        // the preference colour with white text; both get 8 px corners and a 1 px white stroke.
        if (item.equals(country_selected)){
            shape.setCornerRadius(8);
            shape.setStroke(1, Color.WHITE);
            shape.setColor(Color.WHITE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.fondo_filter));
        }else{
            shape.setCornerRadius(8);
            shape.setStroke(1, Color.WHITE);
            shape.setColor(PreferencesNorralix.getColor(context));
            holder.textView.setTextColor(Color.WHITE);
        }

        holder.textView.setText(item);
        holder.layout.setBackground(shape);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field must change before notifyDataSetChanged so the rebind highlights the
                // new item and clears the old one; the listener is called last, after the state
                // has been updated.
                country_selected = item;
                notifyDataSetChanged();
                listener.onClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onClick(String item);
    }
}
