/*
 * Shows each selected agenda category as a named chip. The chip has a category-coloured, rounded
 * background, 7 pixels at the corners, with a thin grey outline. Rows have no click handling.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.CatAgenda;

import java.util.List;

public class CategoriaSelectedAdapter extends RecyclerView.Adapter<CategoriaSelectedAdapter.AnimeViewHolder> {

    private List<CatAgenda> items;
    private Context context;

    public CategoriaSelectedAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_categories, parent, false);
        return new AnimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {
        GradientDrawable gradientDrawable = new GradientDrawable();

        // An empty colour falls back to the colorNorralix resource, not the event colour from
        // preferences used by CategoriaAgendaFilterAdapter. Other values must parse with
        // Color.parseColor.
        if(!items.get(i).getColor().equals("")) {
            gradientDrawable.setColor(Color.parseColor(items.get(i).getColor()));
        } else {
            gradientDrawable.setColor(context.getResources().getColor(R.color.colorNorralix));
        }
        // The corner radius and the 1-pixel stroke in "#626262" are the same for every chip,
        // whatever its colour.
        gradientDrawable.setCornerRadius(7);
        gradientDrawable.setStroke(1, Color.parseColor("#626262"));
        viewHolder.textView.setBackgroundDrawable(gradientDrawable);
        // The name is set after the background, and every bind overwrites both, so a recycled row
        // shows only the new category.
        viewHolder.textView.setText(items.get(i).getName());
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCategoria);
        }
    }
}
