/*
 * Binds a list of photos to ranking rows strictly in list order, so the caller must pass the list
 * already sorted by rank. Each bind fills the row's number, likes text, picture and uploader name,
 * and wires the tap to the listener. The uploader name comes from a database lookup made on every
 * bind, through the DAO passed in and the EventDatabase instance.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.gallery.Photo;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Rows of the photo ranking (MapRankingPhotos), in list order: rank, photo, uploader (looked up
 * with the given AttendeeDAOImplem) and likes. A tap hands the photo to the listener.
 */
public class RankingPhotosAdapter extends RecyclerView.Adapter<RankingPhotosAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Photo item);
    }

    /**
     * The caller's own list, not a copy, so a change to it shows up only after a notify call.
     */
    private ArrayList<Photo> photoArrayList;
    private Context mContext;
    private final OnItemClickListener listener;
    private AttendeeDAOImplem attendeeDAOImplem;

    public RankingPhotosAdapter(ArrayList<Photo> photoArrayList, Context mContext, OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem) {
        this.photoArrayList = photoArrayList;
        this.mContext = mContext;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView position, name, likes;
        CircleImageView image;

        public MyViewHolder(View view) {
            super(view);
            position = view.findViewById(R.id.ranking_item_position);
            image = view.findViewById(R.id.ranking_item_image);
            name = view.findViewById(R.id.ranking_item_name);
            likes = view.findViewById(R.id.ranking_item_points);
        }

        /**
         * Runs on every bind and replaces the row's previous click listener, so a recycled row
         * always reports the photo it shows now.
         */
        public void bind(final Photo item) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Photo photo = photoArrayList.get(position);
        holder.bind(photo);

        // The rank is the index plus one: the row at position 0 shows "1" and position 4 shows
        // "5".
        holder.position.setText(String.valueOf(position + 1));
        // The count is joined with a space before the localized word, giving for example "12 "
        // followed by the likes string.
        holder.likes.setText(photo.getLikes() + " " + mContext.getString(R.string.likes));
        holder.likes.setTextColor(PreferencesNorralix.getColor(mContext));

        // Picasso rejects an empty path; a recycled row is cleared instead.
        if (!photo.getImage().equals("")) {
            Picasso.get().load(photo.getImage()).into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }

        // The photo's user id is looked up again each time a row is bound or rebound.
        Attendee attendee = attendeeDAOImplem.selectAttendee(EventDatabase.getInstance(mContext), photo.getUser());
        // An attendee with an empty first name counts as deleted, and the row shows the
        // user_deleted text instead of a name.
        if (attendee.getName(mContext).equals("")) {
            holder.name.setText(mContext.getString(R.string.user_deleted));
        } else {
            holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
        }
    }

    @Override
    public int getItemCount() {
        return photoArrayList.size();
    }
}
