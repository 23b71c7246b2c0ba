/*
 * Fills the home grid tiles from a list of DynamicMenu entries, each with its icon, its name and a
 * click that passes the entry back. The filled flag is fixed at construction. It chooses between
 * tinted icons on the default background and a white icon and text on an event-coloured
 * background. The public constructor always gives the plain style; only code in this package can
 * ask for the filled one.
 */
package com.norralix.primavera2018.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.DynamicMenu;

import java.util.ArrayList;

/**
 * The tiles of the home grid (MapHomeFragment): the entry's icon in the event colour over its
 * name. Tapping a tile hands the entry to the listener.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
    private ArrayList<DynamicMenu> dynamicMenuArrayList;
    private Context mContext;
    private final OnItemClickListener listener;
    // Filled tiles (HomeLayoutAdapter): event colour background, white icon and name.
    private final boolean filled;

    public interface OnItemClickListener {
        void onItemClick(DynamicMenu item);
    }

    public HomeAdapter(Context context, ArrayList<DynamicMenu> dynamicMenuArrayList, OnItemClickListener listener) {
        this(context, dynamicMenuArrayList, listener, false);
    }

    /**
     * Package-private, so the filled style is chosen by subclasses in this package such as
     * HomeLayoutAdapter.
     */
    HomeAdapter(Context context, ArrayList<DynamicMenu> dynamicMenuArrayList, OnItemClickListener listener, boolean filled) {
        this.mContext = context;
        this.dynamicMenuArrayList = dynamicMenuArrayList;
        this.listener = listener;
        this.filled = filled;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final DynamicMenu item = dynamicMenuArrayList.get(position);
        int color = PreferencesNorralix.getColor(mContext);
        holder.icon.setImageResource(item.getIcon());
        // SRC_ATOP paints the colour over the icon's opaque pixels only, keeping its shape.
        holder.icon.setColorFilter(filled ? Color.WHITE : color, PorterDuff.Mode.SRC_ATOP);
        holder.name.setText(item.getName());
        // No else branch is needed: filled is the same for every row of one adapter, so a recycled
        // tile never changes style.
        if (filled) {
            holder.itemView.setBackgroundColor(color);
            holder.name.setTextColor(Color.WHITE);
        }
        // A new listener on each bind captures the current entry, so a recycled tile opens what it
        // now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dynamicMenuArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.home_item_icon);
            name = view.findViewById(R.id.home_item_name);
        }
    }
}
