/*
 * Binds social network entries into grid tiles. Each tile shows the entry's picture from a
 * drawable resource id and its name. Tapping a tile passes the entry bound at that position to the
 * listener.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.SocialNetwork;

import java.util.ArrayList;

/**
 * Grid tiles of the event's social networks: the network's picture and name. Tapping a tile hands
 * the network to the listener, which opens its URL.
 */
public class SocialNetowrkAdapter extends RecyclerView.Adapter<SocialNetowrkAdapter.MyViewHolder> {
    /**
     * The caller's list itself, read on every bind and count.
     */
    private ArrayList<SocialNetwork> socialNetworkArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(SocialNetwork socialNetwork);
    }

    public SocialNetowrkAdapter(Context context, ArrayList<SocialNetwork> socialNetworkArrayList, OnItemClickListener listener) {
        this.socialNetworkArrayList = socialNetworkArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_network, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final SocialNetwork socialNetwork = socialNetworkArrayList.get(position);
        // getImg is passed as a drawable resource id, so it must name an existing resource or the
        // load fails. Setting it on every bind overwrites whatever a recycled tile showed.
        holder.image.setImageResource(socialNetwork.getImg());
        holder.name.setText(socialNetwork.getName());
        // The listener is replaced on each bind and captures the final local entry, so a tap
        // reports the entry currently bound rather than one from an earlier position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(socialNetwork);
            }
        });
    }

    @Override
    public int getItemCount() {
        return socialNetworkArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.social_network_image);
            name = view.findViewById(R.id.social_network_name);
        }
    }
}
