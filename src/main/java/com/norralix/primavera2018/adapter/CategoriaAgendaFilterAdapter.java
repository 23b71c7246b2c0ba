/*
 * Renders agenda categories as tag rows without click handling. Each row's colour view and status
 * view are painted with the category colour, rounded by 8 pixels. An empty category colour falls
 * back to the event colour stored in PreferencesNorralix. The row layout's own background is
 * replaced by a drawable with no fill.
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

public class CategoriaAgendaFilterAdapter extends RecyclerView.Adapter<CategoriaAgendaFilterAdapter.AnimeViewHolder> {

    private List<CatAgenda> items;
    private Context context;

    public CategoriaAgendaFilterAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_tags, parent, false);
        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {
        // Fresh drawables on each bind give every view its own instance, so rows and views never
        // share one object whose colour a later bind would change.
        GradientDrawable gradientDrawable = new GradientDrawable();
        GradientDrawable gradientDrawableColor = new GradientDrawable();
        // No colour is ever set on this one, so it draws nothing and leaves the row background
        // transparent in place of whatever the layout defined.
        GradientDrawable gradientDrawableLayout = new GradientDrawable();

        // Any non-empty colour goes straight to Color.parseColor, which accepts forms like
        // "#RRGGBB" and throws IllegalArgumentException on others. Nothing here catches that
        // exception.
        if(!items.get(i).getColor().equals("")) {
            int color = Color.parseColor(items.get(i).getColor());
            gradientDrawable.setColor(color);
            gradientDrawableColor.setColor(color);
        } else {
            gradientDrawable.setColor(PreferencesNorralix.getColor(context));
            gradientDrawableColor.setColor(PreferencesNorralix.getColor(context));
        }
        // Both coloured views get the same 8-pixel corner radius.
        gradientDrawable.setCornerRadius(8);
        gradientDrawableColor.setCornerRadius(8);

        viewHolder.color.setBackground(gradientDrawableColor);
        viewHolder.status.setBackground(gradientDrawable);
        viewHolder.layout.setBackground(gradientDrawableLayout);
        viewHolder.textView.setText(items.get(i).getName());
    }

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
}
