/*
 * Binds role names into chip rows that reuse the agenda category layout and its agendaCategoria
 * text view. Each bind builds a fresh rounded background filled with the event colour from
 * PreferencesNorralix, outlined in grey, and sets it on the text before the role's name.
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
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Roles;

import java.util.List;

/**
 * Shows the roles of the active role filter as chips in the event colour, as
 * CategoriaSelectedAdapter does for agenda categories.
 */
public class RolesSelectedAdapter extends RecyclerView.Adapter<RolesSelectedAdapter.RoleViewHolder> {

    private List<Roles> items;
    private Context context;

    /**
     * Keeps the caller's list itself; changes need a notify call to show up.
     */
    public RolesSelectedAdapter(List<Roles> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RoleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_categories, parent, false);
        return new RoleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RoleViewHolder viewHolder, int i) {
        // A new drawable per bind gives each chip its own background object, so later changes to
        // one chip's drawable leave the others alone.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(PreferencesNorralix.getColor(context));
        // GradientDrawable takes the corner radius and the stroke width below in pixels, not dp,
        // so chips look smaller on denser screens.
        gradientDrawable.setCornerRadius(7);
        gradientDrawable.setStroke(1, Color.parseColor("#626262"));
        viewHolder.textView.setBackground(gradientDrawable);
        viewHolder.textView.setText(items.get(i).getName());
    }

    public class RoleViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public RoleViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.agendaCategoria);
        }
    }
}
