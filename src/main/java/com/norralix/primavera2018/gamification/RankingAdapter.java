/*
 * Binds each ranking entry to a row and looks up its attendee by the entry's user id in the local
 * event database on every bind. The rank shown is the list position plus 4. A click listener is
 * attached only when the attendee has a name. The list is kept by reference, so the caller must
 * notify the adapter after changing it.
 */
package com.norralix.primavera2018.gamification;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Ranking rows below the podium of MapRankingGamificationFragment, which holds ranks 1 to 3, so row
 * 0 is rank 4. Each row shows the rank, the user's photo (or first letter), name and points; a tap
 * hands the row and its attendee to the listener.
 */
public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RankingGamification item, Attendee attendee);
    }

    private Context mContext;
    private ArrayList<RankingGamification> rankingList;
    /**
     * Called with the bound entry and the attendee looked up for it, not with a position.
     */
    private final OnItemClickListener listener;

    public RankingAdapter(Context mContext, ArrayList<RankingGamification> rankingList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.rankingList = rankingList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView position, noImage, name, points;
        CircleImageView image;

        public MyViewHolder(View view) {
            super(view);
            position = view.findViewById(R.id.ranking_item_position);
            image = view.findViewById(R.id.ranking_item_image);
            noImage = view.findViewById(R.id.ranking_item_noimage);
            name = view.findViewById(R.id.ranking_item_name);
            points = view.findViewById(R.id.ranking_item_points);
        }

        /**
         * Replaces any listener the recycled row had. It is called only for named attendees;
         * otherwise the else branch in onBindViewHolder clears the listener.
         */
        public void bind(final RankingGamification item, final Attendee attendee) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, attendee);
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
        RankingGamification item = rankingList.get(position);
        // Reads the database again on every bind, on the thread that binds the row.
        Attendee attendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(mContext), item.getUser());

        // Position 0 shows "4" and position 6 shows "10", continuing after the podium.
        holder.position.setText(String.valueOf(position + 4));
        holder.points.setText(item.getPoints() + " " + mContext.getString(R.string.points));
        holder.points.setTextColor(PreferencesNorralix.getColor(mContext));

        // An empty name is a deleted user, as on the podium; such a row opens nothing.
        String name = attendee.getName(mContext);
        if (name.equals("")) {
            holder.name.setText(mContext.getString(R.string.user_deleted));
            // Rows are recycled, so without clearing the listener a row that once showed a named
            // user would still open that user.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.name.setText(name + " " + attendee.getLastName(mContext));
            holder.bind(item, attendee);
        }

        // Each branch sets the visibility of both views because a recycled row may arrive in the
        // other state. INVISIBLE keeps the photo's space in the layout; GONE would not.
        if (!attendee.getImg(mContext).equals("")) {
            holder.image.setVisibility(View.VISIBLE);
            holder.noImage.setVisibility(View.GONE);
            Picasso.get().load(attendee.getImg(mContext)).into(holder.image);
        } else {
            holder.image.setVisibility(View.INVISIBLE);
            holder.noImage.setVisibility(View.VISIBLE);
            // An empty name gives "-"; otherwise the first character is used, so "Ana" shows "A".
            holder.noImage.setText(name.equals("") ? "-" : name.substring(0, 1));
            // A new oval in the event colour is made on each bind and set as the letter's
            // background.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImage.setBackground(circle);
        }
    }

    @Override
    public int getItemCount() {
        return rankingList.size();
    }
}
