/*
 * Shows a list of attendees as rows built from item_listview_attendee. Each row shows the
 * attendee's name and company, and either a Picasso-loaded rounded photo or a one-letter badge. A
 * check marker appears when a matching speed-meeting request exists. The attendee and request
 * lists are stored as the caller's own references, and onBindViewHolder scans the requests again
 * for every row it binds. Tapping a row passes the attendee and its image view to the listener, so
 * the caller can run a shared-element transition using the per-position transition name set here.
 */
package com.norralix.primavera2018.SpeedMeetings.interests;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.CustomView.RoundedBitmap;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SMInterestsAdapter extends RecyclerView.Adapter<SMInterestsAdapter.MyViewHolder> {

    /**
     * Adapter positions index this list directly, and getItemCount reports its size.
     */
    private ArrayList<Attendee> attendeeArrayList;
    private Context mContext;
    private Activity mActivity;
    /**
     * This list is searched on every bind, so the markers follow changes to the caller's list the
     * next time rows are rebound.
     */
    private ArrayList<SpeedMeetingRequest> requests;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * The CircleImageView is passed along with the attendee so the receiver can use it as the
         * transition view.
         */
        void onItemClick(Attendee id, CircleImageView transitionImage);
    }

    public SMInterestsAdapter(Activity mActivity, Context mContext, ArrayList<Attendee> attendeeArrayList, ArrayList<SpeedMeetingRequest> requests, OnItemClickListener listener) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.attendeeArrayList = attendeeArrayList;
        this.requests = requests;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_attendee, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Holders are recycled, so the click listener is replaced on every bind to capture the
        // attendee now at this position.
        holder.bind(attendeeArrayList.get(position), listener);
        final Attendee attendee = attendeeArrayList.get(position);
        // Both parts are trimmed before being joined by one space, so " Ana " and "Ruiz " become
        // "Ana Ruiz".
        holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());
        // An empty company collapses the field with GONE. The other branch sets VISIBLE explicitly
        // because a recycled holder may still be hidden.
        if (attendeeArrayList.get(position).getCompany(mContext).equals("")) {
            holder.companyAttendee.setVisibility(View.GONE);
        } else {
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }
        if (!attendeeArrayList.get(position).getImg(mContext).equals("")) {
            Picasso.get()
                    .load(attendeeArrayList.get(position).getImg(mContext))
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(holder.imageAttendee);
            // The badge and the photo are always toggled as a pair, so exactly one of them shows.
            holder.noImageAttendee.setVisibility(View.GONE);
            holder.imageAttendee.setVisibility(View.VISIBLE);
        } else {
            holder.noImageAttendee.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the photo's layout space, so the row does not shift
            // when it shows the badge.
            holder.imageAttendee.setVisibility(View.INVISIBLE);
            if (!attendeeArrayList.get(position).getName(mContext).equals("")) {
                // The badge uses the first character of the untrimmed name, so "Ana" gives "A". An
                // empty name falls through to "-".
                String s = String.valueOf(attendeeArrayList.get(position).getName(mContext).charAt(0));
                holder.noImageAttendee.setText(s);
            } else {
                holder.noImageAttendee.setText("-");
            }
            holder.noImageAttendee.setAlpha((float) 0.7);
            // The badge background is tinted with the color from PreferencesNorralix. The cast
            // requires the layout's background to be a GradientDrawable.
            GradientDrawable drawable = (GradientDrawable) holder.noImageAttendee.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImageAttendee.setBackground(drawable);
        }

        holder.already.setVisibility(View.VISIBLE);
        holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_mini_circle));
        holder.already.setColorFilter(mContext.getResources().getColor(R.color.red_scanner));
        // The marker is reset to GONE before the search, so a recycled row never keeps a check
        // from the previous attendee. The loop below is the only path that shows it.
        holder.already.setVisibility(View.GONE);
        for (SpeedMeetingRequest request : requests) {

            // A request counts when its user id equals the attendee's id and either its setter
            // flag or its match flag is 1. The first such request shows the check and ends the
            // search.
            if (request.getUser_id() == attendee.getId() && (request.getSetter() == 1 || request.getIs_match() == 1)) {
                holder.already.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
                holder.already.setColorFilter(mContext.getResources().getColor(R.color.verde));
                holder.already.setVisibility(View.VISIBLE);
                break;
            }
        }
        // Transition names need API 21 or higher. Position 3 gets "profile3", so each visible row
        // has a distinct name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.imageAttendee.setTransitionName("profile" + position);
        }
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    /**
     * Looks up the row's views once and keeps them for reuse. As an inner class it can reach the
     * adapter's fields.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imageAttendee;
        TextView nameAttendee, companyAttendee, noImageAttendee;
        ImageView already;
        RelativeLayout relativeLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageAttendee = (CircleImageView) itemView.findViewById(R.id.itemImageContactAdapter);
            nameAttendee = (TextView) itemView.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = (TextView) itemView.findViewById(R.id.itemCompanyContact);
            already = (ImageView) itemView.findViewById(R.id.itemMeetingAlready);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.itemAllItem);
            noImageAttendee = (TextView) itemView.findViewById(R.id.itemNoImageExplore);
        }

        /**
         * The click handler reports the attendee captured at bind time together with this holder's
         * image view.
         */
        public void bind(final Attendee attendee, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee, imageAttendee);
                }
            });
        }
    }
}
