/*
 * Renders VideoFilter options as text chips and marks the selected one with a border. Each bind
 * builds a fresh rounded white background whose border is dark only when the chip's type equals
 * the adapter's type field, and light otherwise. A tap only passes the VideoFilter to the listener
 * and does not move the highlight. The highlight moves only when something calls setType, which
 * stores the type and rebinds every chip. Selection compares types, so all chips that share a type
 * are highlighted together.
 */
package com.norralix.primavera2018.videos;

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

/**
 * Shows sort or filter options as chips. The chip whose type equals the one given to setType gets
 * a dark border.
 */
public class VideosFilterAdapter extends RecyclerView.Adapter<VideosFilterAdapter.MyViewHolder> {

    /**
     * Starts at 0, so before any setType call, every chip whose type is 0 already gets the dark
     * border.
     */
    private int type = 0;
    private List<VideoFilter> videoFilterList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(VideoFilter item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_recycler_video_filter_name);
        }

        /**
         * Rebinding replaces the handler, so a recycled chip reports the item it now shows.
         */
        public void bind(final VideoFilter item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public VideosFilterAdapter(Context context, List<VideoFilter> videoFilterList, OnItemClickListener listener) {
        this.videoFilterList = videoFilterList;
        this.listener = listener;
    }

    /**
     * Rebinds every chip so the highlight moves to the one of this type.
     */
    public void setType(int type) {
        this.type = type;
        // The border colour is computed only in onBindViewHolder, so without this full rebind the
        // visible chips would keep their old borders.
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
        VideoFilter item = videoFilterList.get(position);
        holder.bind(item, listener);
        holder.name.setText(item.getName());

        // A new drawable on each bind gives every chip its own background object, so one chip's
        // border colour never leaks to another.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10);
        // The stroke width 4 and corner radius 10 are in pixels. For example, after setType(2), a
        // chip of type 2 gets "#333333" and all other chips get "#e8e7e7".
        drawable.setStroke(4, Color.parseColor(item.getType() == type ? "#333333" : "#e8e7e7"));
        drawable.setColor(Color.WHITE);
        holder.name.setBackground(drawable);
    }

    @Override
    public int getItemCount() {
        return videoFilterList.size();
    }
}
