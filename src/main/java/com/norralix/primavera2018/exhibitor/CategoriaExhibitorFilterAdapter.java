/*
 * Shows exhibitor categories as tag rows in a RecyclerView, each with the category name and two
 * small rounded swatches in the category's colour. The list and context are given at construction;
 * the list is read at bind time and its size sets the row count. The context is used only to fetch
 * the app colour used as a fallback when a category's colour string is empty.
 */
package com.norralix.primavera2018.exhibitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;

import java.util.List;

public class CategoriaExhibitorFilterAdapter extends RecyclerView.Adapter<CategoriaExhibitorFilterAdapter.AnimeViewHolder>{

    /**
     * Kept as passed in, so later changes to the caller's list are what the adapter shows once it
     * rebinds.
     */
    private List<CatExhibitor> items;
    private Context context;

    /**
     * Caches the four views of one item_listview_tags row so binding does not search the layout
     * again.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View status;
        public View color;
        public ConstraintLayout layout;

        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCategoria);
            status = v.findViewById(R.id.agenda_tag_status);
            color = v.findViewById(R.id.agenda_tag_color);
            layout = (ConstraintLayout) v.findViewById(R.id.agenda_tag_layout);
        }
    }

    public CategoriaExhibitorFilterAdapter(List<CatExhibitor> horarios, Context context) {
        this.items = horarios;
        this.context = context;
    }

    @Override
    public CategoriaExhibitorFilterAdapter.AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_tags, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        // Fresh drawables on every bind mean a recycled row never keeps the colour of the category
        // it showed before.
        GradientDrawable gradientDrawableStatus = new GradientDrawable();
        GradientDrawable gradientDrawableColor = new GradientDrawable();
        GradientDrawable gradientDrawableLayout = new GradientDrawable();

        // A non-empty colour is handed to Color.parseColor, which accepts strings such as
        // "#RRGGBB"; an empty one makes both swatches use R.color.colorNorralix instead.
        if(!items.get(i).getColor().equals("")){
            int color = Color.parseColor(items.get(i).getColor());
            gradientDrawableStatus.setColor(color);
            gradientDrawableColor.setColor(color);
        }else{
            gradientDrawableStatus.setColor(context.getResources().getColor(R.color.colorNorralix));
            gradientDrawableColor.setColor(context.getResources().getColor(R.color.colorNorralix));
        }

        // GradientDrawable takes the radius in pixels, so corners are 8 px whatever the screen
        // density.
        gradientDrawableStatus.setCornerRadius(8);
        gradientDrawableColor.setCornerRadius(8);

        viewHolder.color.setBackground(gradientDrawableColor);
        viewHolder.status.setBackground(gradientDrawableStatus);
        // This drawable gets no colour or radius, so it replaces any background the row layout
        // defined.
        viewHolder.layout.setBackground(gradientDrawableLayout);
        viewHolder.textView.setText(items.get(i).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
