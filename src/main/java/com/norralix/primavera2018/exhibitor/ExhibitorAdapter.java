/*
 * Shows exhibitors in a RecyclerView, each row with the stand text and a logo loaded through
 * Picasso, and reports the tapped row's Exhibitor to the listener given at construction.
 * onBindViewHolder fills a row and calls bind to attach the click handler, so each row always
 * reports the exhibitor it currently shows.
 */
package com.norralix.primavera2018.exhibitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitorAdapter extends RecyclerView.Adapter<ExhibitorAdapter.MyViewHolder> {

    // Interfaz para notificar los clics en los elementos
    public interface OnItemClickListener {
        /**
         * Receives the Exhibitor bound to the row that was tapped.
         */
        void onItemClick(Exhibitor item);
    }

    private Context mContext;
    /**
     * Used as given; the adapter reads it at bind time and its size sets the row count.
     */
    private ArrayList<Exhibitor> exhibitorArrayList;
    private final OnItemClickListener listener;

    public ExhibitorAdapter(Context mContext, ArrayList<Exhibitor> exhibitorArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.exhibitorArrayList = exhibitorArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageExhibitor;
        TextView nameExhibitor;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageExhibitor = (ImageView) itemView.findViewById(R.id.item_exhibitor_image);
            nameExhibitor = (TextView) itemView.findViewById(R.id.item_exhibitor_name);
        }

        /**
         * A new click listener is set on each bind, replacing the old one, so a recycled row never
         * reports an exhibitor it used to show.
         */
        public void bind(final Exhibitor exhibitor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(exhibitor);
                }
            });

        }
    }

    @Override
    public ExhibitorAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_adapter_exhibitor, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ExhibitorAdapter.MyViewHolder viewHolder, int i) {
        viewHolder.bind(exhibitorArrayList.get(i), listener);
        Exhibitor exhibitor = exhibitorArrayList.get(i);

        // The name view shows the stand value: an empty stand shows "-", any other is trimmed of
        // leading and trailing spaces.
        if(exhibitor.getStand().equals("")){
            viewHolder.nameExhibitor.setText("-");
        } else {
            viewHolder.nameExhibitor.setText(exhibitor.getStand().trim());
        }

        if(!exhibitor.getLogo().equals("")){
            // The logo string is passed to Picasso as the image location to load into the row's
            // image view.
            Picasso.get().load(exhibitor.getLogo()).into(viewHolder.imageExhibitor);
        }else{
            // Cancelling any pending load stops an earlier request for this recycled row from
            // replacing the avatar once it finishes.
            Picasso.get().cancelRequest(viewHolder.imageExhibitor);
            viewHolder.imageExhibitor.setImageResource(R.mipmap.ic_flat_avatar);
        }
    }

    @Override
    public int getItemCount() {
        return exhibitorArrayList.size();
    }



}
