/*
 * Shows category chips in a RecyclerView and outlines the chip whose id equals the current type
 * value with a darker border than the rest. Taps go through MyViewHolder.bind to the
 * OnItemClickListener; the owner decides the new selection and pushes it back with setType, which
 * rebinds all rows.
 */
package com.norralix.primavera2018.exhibitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;

import java.util.List;

public class ExhibitorFilterAdapter extends RecyclerView.Adapter<ExhibitorFilterAdapter.MyViewHolder> {

    /**
     * Id of the highlighted category; the default 0 highlights no chip unless some category has id
     * 0.
     */
    private int type = 0;
    private List<CatExhibitor> catExhibitorList;
    private Context mContext;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(CatExhibitor catExhibitor);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public MyViewHolder(View itemView){
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.item_recycler_video_filter_name);
        }

        /**
         * The whole row view is the click target, and each rebind replaces the earlier listener.
         */
        public void bind(final CatExhibitor exhibitor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(exhibitor);
                }
            });
        }
    }

    public ExhibitorFilterAdapter(Context context, List<CatExhibitor> catExhibitorList, OnItemClickListener listener) {
        this.mContext = context;
        this.catExhibitorList = catExhibitorList;
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged is needed because a new selection changes the border of two rows, the
     * one losing the highlight and the one gaining it.
     */
    public void setType(int type){
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video_filter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CatExhibitor exhibitor = catExhibitorList.get(position);
        holder.bind(exhibitor, listener);
        holder.name.setText(exhibitor.getName());

        // Both branches build a new rounded drawable with a white fill and a 4 pixel stroke,
        // differing only in stroke colour; with type 5, the chip of category 5 gets #333333 and
        // every other chip #e8e7e7.
        if (exhibitor.getId() == type) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(10);
            drawable.setStroke(4, Color.parseColor("#333333"));
            drawable.setColor(Color.WHITE);
            holder.name.setBackground(drawable);
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(10);
            drawable.setStroke(4, Color.parseColor("#e8e7e7"));
            drawable.setColor(Color.WHITE);
            holder.name.setBackground(drawable);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        if(catExhibitorList == null) {
            return 0;
        }
        return catExhibitorList.size();
    }
}
