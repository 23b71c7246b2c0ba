/*
 * Feeds a RecyclerView grid with square photo images, capped at the first four photos of the list
 * it is given. Each bind loads the photo's image URL with Picasso. It also attaches a click
 * listener that hands the bound Photo to the OnItemClickListener supplied to the constructor. The
 * adapter reads the caller's list directly, so changes to that list show up after a notify call.
 */
package com.norralix.primavera2018.gallery;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GallerySquareAdapter extends RecyclerView.Adapter<GallerySquareAdapter.MyViewHolder> {
    private ArrayList<Photo> photoArrayList;
    private Activity mActivity;
    private int size;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Photo photo);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imagePhoto;

        public MyViewHolder(View view) {
            super(view);

            imagePhoto = (ImageView) view.findViewById(R.id.adapter_image);
        }

        /**
         * Called on every bind, so a recycled holder's listener always reports the photo it now
         * shows.
         */
        public void bind(final Photo photo) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(photo);
                }
            });
        }
    }

    public GallerySquareAdapter(int size, Activity mActivity, ArrayList<Photo> photoArrayList, OnItemClickListener listener) {
        this.mActivity = mActivity;
        this.photoArrayList = photoArrayList;
        this.size = size;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_image, parent, false);

        return new MyViewHolder(itemView);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.bind(photoArrayList.get(position));

        Photo photo = photoArrayList.get(position);

        holder.imagePhoto.setVisibility(View.VISIBLE);

        /// CARGAR FOTO DE LA GALERIA
        if(!photo.getImage().equals("")) {
            // Picasso replaces any earlier request for this ImageView, so a recycled view does not
            // end up showing a previous photo.
            Picasso.get().load(photo.getImage()).into(holder.imagePhoto);
        } else {
            // Cancelling matters for recycled holders: a load started for an earlier photo could
            // otherwise finish and fill this empty slot.
            Picasso.get().cancelRequest(holder.imagePhoto);
            holder.imagePhoto.setImageDrawable(null);
            // Empty slots get a flat background colour instead of an image.
            holder.imagePhoto.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }
    }

    @Override
    public int getItemCount() {
        // return 4 if there is more than 4 photos
        if (photoArrayList.size() > 4) {
            return 4;
        } else {
            // return list count if there are 4 items or fewer
            return photoArrayList.size();
        }
    }
}
