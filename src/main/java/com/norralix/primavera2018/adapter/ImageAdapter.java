/*
 * Shows Photo items as image rows from item_listview_image, loading each photo with Picasso. A
 * tapped row's Photo is reported through OnItemClickListener.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.gallery.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
    private final OnItemClickListener listener;
    private ArrayList<Photo> photoArrayList;
    private Context mContext;

    public ImageAdapter(Context mContext, ArrayList<Photo> photoArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.photoArrayList = photoArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_image, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Photo photo = photoArrayList.get(position);
        // The click is wired before the image load starts, so the row reports this photo even
        // while its image is still loading.
        holder.bind(photo, listener);

        // Picasso ties the load to this ImageView, so a later bind of the same holder replaces
        // this request.
        Picasso.get().load(photo.getImage()).into(holder.imageView);

    }

    @Override
    public int getItemCount() {

        return photoArrayList.size();
    }

    /**
     * Holds the row's single ImageView, looked up once when the row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);

            this.imageView = (ImageView) view.findViewById(R.id.adapter_image);

        }

        /**
         * Sets a fresh listener on each bind so that a reused holder reports the current photo.
         */
        public void bind(final Photo photo, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(photo);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Photo photo);
    }

}
