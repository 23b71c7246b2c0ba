/*
 * Feeds a RecyclerView from a list of attendees, one item_listview_person cell each.
 * MyViewHolder.show fills a cell from a URL and a name. onBindViewHolder passes only the first
 * name and image, and routes taps on the whole cell to the listener with that attendee.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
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

/**
 * A horizontal strip of attendees (the newly joined ones): round photo, or the first letter of the
 * name on the event colour, and the first name below. The list is kept by reference.
 */
public class AttendeeAdapterHorizontal extends RecyclerView.Adapter<AttendeeAdapterHorizontal.MyViewHolder> {

    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    /**
     * Receives the attendee bound to the tapped cell.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Attendee attendee);
    }

    public AttendeeAdapterHorizontal(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    /** Holder of item_listview_person, the layout shared with AgendaListSpeakerAdapter. */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView noImage, name;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_person_image);
            noImage = view.findViewById(R.id.item_person_no_image);
            name = view.findViewById(R.id.item_person_name);
        }

        /** Shows the photo at url, or the name's first letter ("-" for no name) when url is empty. */
        public void show(Context context, String url, String name) {
            // The label and the fallback letter both use the trimmed name.
            this.name.setText(name.trim());
            // A null URL is treated the same as an empty one and falls back to the letter.
            if (url != null && !url.equals("")) {
                Picasso.get().load(url).into(image);
                image.setVisibility(View.VISIBLE);
                noImage.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.INVISIBLE);
                noImage.setVisibility(View.VISIBLE);
                // Trimming first means "  Ana" gives "A" rather than a space; a blank name gives
                // "-".
                noImage.setText(name.trim().equals("") ? "-" : name.trim().substring(0, 1));
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(PreferencesNorralix.getColor(context));
                noImage.setBackground(circle);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_person, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Attendee attendee = attendeeArrayList.get(position);
        // Only the first name is passed, so the label under the photo never includes the last
        // name.
        holder.show(mContext, attendee.getImg(mContext), attendee.getName(mContext));
        // Set again on every bind, so a recycled cell always reports the attendee it currently
        // shows.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(attendee));
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }
}
