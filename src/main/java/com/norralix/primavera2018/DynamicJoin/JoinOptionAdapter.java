/*
 * Lets the user pick among a Join's options shown as chips, with each option's selected flag
 * stored on the JoinOption itself. When the Join's type is 6, a tap toggles only that option. For
 * any other type a tap selects one option and clears the rest, or clears the tapped option if it
 * was already on. After each tap the listener receives the option and the whole list is redrawn.
 * When the Join's ref is "lang", the language codes are shown through string resources.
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

public class JoinOptionAdapter extends RecyclerView.Adapter<JoinOptionAdapter.AnimeViewHolder> {

    private List<JoinOption> items;
    /**
     * The Join decides two things here: its type picks multichoice or single choice, and its ref
     * turns on language labels.
     */
    private Join join;
    private Context context;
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

    public JoinOptionAdapter(Join join, List<JoinOption> items, Context context, OnItemClickListener listener) {
        this.join = join;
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

        JoinOption item = items.get(position);
        GradientDrawable shape = new GradientDrawable();

        // Only a selected value of exactly 1 draws as highlighted; any other value draws as
        // unselected.
        if (item.getSelected() == 1){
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

        holder.textView.setText(item.getValue());
        holder.layout.setBackground(shape);

        // Trimmed codes en, es, ca and pt are replaced by their string resources, so " es " shows
        // R.string.es, while any other value keeps its raw text; the empty check keeps the raw
        // text if a resource is empty.
        if (join.getRef().equals("lang")) {
            String newValue = item.getValue();

            switch (newValue.trim()) {
                case "en":
                    newValue = context.getResources().getString(R.string.en);
                    break;
                case "es":
                    newValue = context.getResources().getString(R.string.es);
                    break;
                case "ca":
                    newValue = context.getResources().getString(R.string.ca);
                    break;
                case "pt":
                    newValue = context.getResources().getString(R.string.pt);
                    break;
            }

            if (!newValue.equals("")) {
                holder.textView.setText(newValue);
            }
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Multichoice toggles only the tapped option and leaves the others unchanged.
                if (join.getType() == 6) {
                    if (item.getSelected() == 1) {
                        item.setSelected(0);
                    } else {
                        item.setSelected(1);
                    }

                } else {
                    // In single choice, selecting calls updateState; for example, with options 1,
                    // 2 and 3 where 1 is on, tapping 3 sets 1 to 0 and 3 to 1, and tapping 3 again
                    // clears it through cancelSelection.
                    if (item.getSelected() == 1) {
                        item.setSelected(0);
                        cancelSelection(item.getId());
                    } else {
                        item.setSelected(1);
                        updateState(item.getId());
                    }
                }

                // The listener sees the option after its flag has changed, and the refresh here
                // also redraws the multichoice branch, which calls neither helper.
                listener.onClick(item);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets selected to 1 on every option whose id matches and 0 on the rest, so duplicate ids
     * would all end up selected.
     */
    void updateState(int id) {

        for (JoinOption joinOption : items){
            if (joinOption.getId() != id) {
                joinOption.setSelected(0);
            }else{
                joinOption.setSelected(1);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Clears only the options with the matching id and leaves every other flag as it is.
     */
    void cancelSelection(int id) {

        for (JoinOption joinOption : items){
            if (joinOption.getId() == id) joinOption.setSelected(0);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onClick(JoinOption item);
    }
}
