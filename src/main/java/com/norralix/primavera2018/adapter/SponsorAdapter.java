/*
 * Lists Attendee entries as sponsor rows in a RecyclerView. The event id from PreferencesNorralix
 * picks between two row layouts: for ids 5143 and 5144 the row is filled with an image only, and
 * for any other id with a name and an image. onCreateViewHolder and onBindViewHolder each read the
 * id, so they stay in step only while it does not change. Images come from Attendee.getImg through
 * Picasso, with a bundled avatar when the URL is empty. Taps return the Attendee to the listener.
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
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameAttendee;
        public ImageView imageAttendee;

        /**
         * Both row layouts are searched with the same two ids.
         */
        public MyViewHolder(View view) {
            super(view);
            imageAttendee = (ImageView) view.findViewById(R.id.itemImageSponsor);
            nameAttendee = (TextView) view.findViewById(R.id.itemNameSponsor);

        }

        /**
         * Sets the click handler again on every bind, so recycled rows report their current
         * attendee.
         */
        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee);
                }
            });
        }
    }

    public SponsorAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same test as in onBindViewHolder. The sponsor2 layout is used only for these two event
        // ids, and the sponsor layout for every other id.
        if(PreferencesNorralix.getIdEvent(mContext)==5143 || PreferencesNorralix.getIdEvent(mContext)==5144){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sponsor2, parent, false);
            return new MyViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_sponsor, parent, false);
            return new MyViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Attendee attendee = attendeeArrayList.get(position);
        holder.bind(attendee, listener);

        if(PreferencesNorralix.getIdEvent(mContext)==5143 || PreferencesNorralix.getIdEvent(mContext)==5144){

            // This branch leaves the name view untouched and sets only the image.
            if(!attendee.getImg(mContext).equals("")) {

                // resize(0,150) targets a height of 150 pixels; the width of 0 lets Picasso keep
                // the image's aspect ratio.
                Picasso.get()
                        .load(attendeeArrayList.get(position).getImg(mContext))
                        .resize(0,150)
                        .into(holder.imageAttendee);
            } else{
                // Setting the avatar when there is no URL replaces whatever image a recycled row
                // last held.
                holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }

        } else {

            // Name and last name are joined with one space and are not trimmed.
            holder.nameAttendee.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
            if(!attendee.getImg(mContext).equals("")) {

                Picasso.get()
                        .load(attendeeArrayList.get(position).getImg(mContext))
                        .resize(0,150)
                        .into(holder.imageAttendee);
            } else{
                holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }

        }


    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }


    /**
     * Implemented by the caller; it receives the Attendee of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(Attendee item);
    }
}
