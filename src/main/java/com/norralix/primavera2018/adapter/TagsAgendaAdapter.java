/*
 * Renders agenda category tags, each showing the category name and two coloured swatches, status
 * and color. The swatch colour comes from the category's hex string, or from the colour stored in
 * preferences when that string is empty, in which case the color swatch is drawn at 0.8 alpha. The
 * adapter has no click handling.
 */
package com.norralix.primavera2018.adapter;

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
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.CatAgenda;

import java.util.List;

/**
 * The adapter's only state is the category list and a context used to read preferences; neither is
 * changed after construction.
 */
public class TagsAgendaAdapter extends RecyclerView.Adapter<TagsAgendaAdapter.AnimeViewHolder> {

    private Context context;
    private List<CatAgenda> items;

    public TagsAgendaAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_tags, parent, false);
        AnimeViewHolder vh = new AnimeViewHolder(v);
        return vh;
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View status, color;
        public ConstraintLayout layout;

        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCategoria);
            status = v.findViewById(R.id.agenda_tag_status);
            color = v.findViewById(R.id.agenda_tag_color);
            layout = v.findViewById(R.id.agenda_tag_layout);
        }

    }

    @Override
    public void onBindViewHolder(AnimeViewHolder holder, int position) {
        // Each view gets its own drawable instance, because a drawable set on two views would
        // share its bounds and state.
        GradientDrawable shapeTag = new GradientDrawable();
        GradientDrawable shapeColor = new GradientDrawable();
        GradientDrawable shapeLayout = new GradientDrawable();

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for any other non-empty string; getColor must not be null.
        if(!items.get(position).getColor().equals("")) {
            int color =  Color.parseColor(items.get(position).getColor());
            shapeTag.setColor(color);
            shapeColor.setColor(color);
            // Alpha is set in both branches so a recycled holder does not keep the 0.8 fade of an
            // earlier fallback row.
            holder.color.setAlpha((float)1.0);
        } else {
            shapeTag.setColor(PreferencesNorralix.getColor(context));
            shapeColor.setColor(PreferencesNorralix.getColor(context));
            holder.color.setAlpha((float)0.8);
        }
        // Radius is 8 px, applied to both swatches.
        shapeTag.setCornerRadius( 8 );
        shapeColor.setCornerRadius( 8 );
        holder.color.setBackground(shapeColor);
        holder.status.setBackground(shapeTag);

        // shapeLayout has no colour or stroke set, so it replaces any earlier background with one
        // that draws no fill or outline.
        holder.layout.setBackground(shapeLayout);

        holder.textView.setText(items.get(position).getName());
    }


}
