/*
 * Shows Sponsor logos in a RecyclerView, one image per row from a single layout. onBindViewHolder
 * loads the logo URL through Picasso into the row's image, or hides the image when the URL is
 * empty. bind hands the tapped Sponsor to the OnItemClickListener given to the constructor.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.Sponsor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Sponsor2Adapter extends RecyclerView.Adapter<Sponsor2Adapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Sponsor> sponsorArrayList;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageSponsor;

        public MyViewHolder(View view) {
            super(view);
            imageSponsor = (ImageView) view.findViewById(R.id.itemImageSponsor);

        }

        /**
         * Rebinds the click on every call, so a recycled row passes on the sponsor it now shows.
         */
        public void bind(final Sponsor sponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(sponsor);
                }
            });
        }
    }

    public Sponsor2Adapter(Context mContext, ArrayList<Sponsor> sponsorArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.sponsorArrayList = sponsorArrayList;
        this.listener = listener;
    }

    /**
     * Returns the default type, so every row shares one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sponsor3, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Sponsor sponsor = sponsorArrayList.get(position);
        holder.bind(sponsor, listener);

        // An empty logo removes the image with GONE, collapsing its space. A non-empty one
        // restores VISIBLE, which matters for rows recycled from an empty one.
        if(!sponsor.getLogo().equals("")) {

            holder.imageSponsor.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(sponsorArrayList.get(position).getLogo())
                    .into(holder.imageSponsor);
        } else{
            holder.imageSponsor.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return sponsorArrayList.size();
    }


    /**
     * Implemented by the caller to react to a tapped Sponsor.
     */
    public interface OnItemClickListener {
        void onItemClick(Sponsor item);
    }
}
