/*
 * Adapts a list of Video objects to RecyclerView rows. onCreateViewHolder inflates
 * item_recycler_video, and MyViewHolder looks up the poster and the two text views once per row.
 * onBindViewHolder fills those views from the Video at the given position and attaches a click
 * handler that hands that same Video to the listener given at construction. Posters load through
 * Picasso, and the bundled default poster shows whenever there is no image address.
 */
package com.norralix.primavera2018.videos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists videos with their poster, name and date. A tap passes the Video to the listener.
 */
public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.MyViewHolder> {

    /**
     * The list reference passed to the constructor, read at each bind and count; changes to it
     * appear only once the adapter is notified.
     */
    private List<Video> videoList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Video video);
    }

    public VideosAdapter(List<Video> videoList, OnItemClickListener listener) {
        this.videoList = videoList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name, date;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_video_image);
            name = view.findViewById(R.id.item_video_name);
            date = view.findViewById(R.id.item_video_date);
        }

        public void bind(final Video video, final OnItemClickListener listener) {
            // A new handler is set on every bind, so a recycled row reports the Video it now
            // shows, not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(video);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_video, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // RecyclerView only passes positions below getItemCount, so this index stays within
        // videoList.
        Video video = videoList.get(position);
        holder.bind(video, listener);
        holder.name.setText(video.getName());
        holder.date.setText(video.getDate());
        // Without an image the bundled poster stays, also on a recycled row.
        if (video.getImage() != null && !video.getImage().equals("")) {
            // The default poster fills the view while the address loads, so a recycled row never
            // shows the previous row's poster meanwhile.
            Picasso.get().load(video.getImage()).placeholder(R.drawable.default_video_poster).into(holder.image);
        } else {
            // Stops a load still pending for this recycled view, so a poster requested for an
            // earlier row cannot arrive later and replace the default.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.default_video_poster);
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }
}
