/*
 * Adapter that shows exhibitor categories as tag chips, one item_listview_tags row per category.
 * The list given to the constructor is kept and read on every bind, so its size sets the item
 * count. Each bind paints the row's two marker views with rounded grey drawables and writes the
 * category name in bold.
 */
package com.norralix.primavera2018.exhibitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;

import java.util.List;

public class TagsExhibitorAdapter extends RecyclerView.Adapter<TagsExhibitorAdapter.AnimeViewHolder> {

    /**
     * Held by reference, so items added to the caller's list show only after the adapter is
     * notified.
     */
    private List<CatExhibitor> items;
    private Context context;

    public TagsExhibitorAdapter(List<CatExhibitor> data, Context context) {
        this.items = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the four child views found once per inflated row, so binding needs no further lookups.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public View status,color;
        public ConstraintLayout layout;

        public AnimeViewHolder(final View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCategoria);
            status = v.findViewById(R.id.agenda_tag_status);
            color = v.findViewById(R.id.agenda_tag_color);
            layout = v.findViewById(R.id.agenda_tag_layout);
        }
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_tags, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int pos) {

        // New drawables on every bind mean no two rows share one drawable instance.
        GradientDrawable statusDrawable = new GradientDrawable(),
                colorDrawable = new GradientDrawable(),
                layoutDrawable = new GradientDrawable();


        int color = Color.parseColor("#434343");


        // Both markers get the same grey with 8f corners, whatever the category.
        statusDrawable.setColor(color);
        colorDrawable.setColor(color);

        statusDrawable.setCornerRadius(8f);
        colorDrawable.setCornerRadius(8f);

        viewHolder.color.setBackground(colorDrawable);
        viewHolder.status.setBackground(statusDrawable);
        // layoutDrawable has no colour, so the row background becomes transparent and replaces
        // any background from XML.
        viewHolder.layout.setBackground(layoutDrawable);

        // Keeps the view's current typeface family and adds bold.
        viewHolder.textView.setTypeface(viewHolder.textView.getTypeface(), Typeface.BOLD);


        // Two spaces on each side pad the name inside the chip, e.g. "Food" becomes "  Food  ".
        viewHolder.textView.setText("  " + items.get(pos).getName() + "  ");

    }
}
