/*
 * Draws each agenda category as a small coloured circle behind a TextView. No text is set and rows
 * are not clickable. The colour comes from the category, and when it cannot be applied the
 * background is cleared.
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

public class CategoriaCircleAdapter extends RecyclerView.Adapter<CategoriaCircleAdapter.AnimeViewHolder> {

    private List<CatAgenda> items;
    private Context context;

    public CategoriaCircleAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_cat_agenda_circle, parent, false);
        AnimeViewHolder cvh = new AnimeViewHolder(v);
        return cvh;
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder animeViewHolder, int i) {
        // A new drawable on each bind, so a recycled row never keeps another category's colour.
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Any failure here, such as an empty or malformed colour rejected by Color.parseColor, is
        // swallowed and clears the background so no earlier colour remains.
        try {
            gradientDrawable.setColor(Color.parseColor(items.get(i).getColor()));
            // A 15 by 15 pixel intrinsic size, which the view can use as its minimum size when it
            // wraps its background.
            gradientDrawable.setSize(15,15);
            // OVAL with equal width and height gives a circle.
            gradientDrawable.setShape(GradientDrawable.OVAL);
            animeViewHolder.textView.setBackgroundDrawable(gradientDrawable);
        } catch (Exception e){
            animeViewHolder.textView.setBackgroundDrawable(null);
        }
    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCatCircle);
        }
    }
}
