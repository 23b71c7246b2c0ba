/*
 * Shows speed-meeting requests as rows built from item_listview_sp_request. Each row shows the
 * attendee's full name, a photo or a default avatar, the company when there is one, and a check
 * icon whose image and tint depend on whether the request is accepted. The request list is kept as
 * the caller's reference and indexed by adapter position. Every bind installs fresh click
 * listeners, so a recycled row always reports the request it currently shows.
 */
package com.norralix.primavera2018.SpeedMeetings.interests;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SMRequestsAdapter extends RecyclerView.Adapter<SMRequestsAdapter.MyViewHolder> {

    private ArrayList<SpeedMeetingRequest> requests;
    private Context mContext;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * Receives the request whose row was tapped.
         */
        void onItemClick(SpeedMeetingRequest request);

        void onCheckItemClick(SpeedMeetingRequest request);
    }

    public SMRequestsAdapter(Context mContext, ArrayList<SpeedMeetingRequest> requests, OnItemClickListener listener) {
        this.mContext = mContext;
        this.requests = requests;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_sp_request, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // The request is read once, and both the click binding and the displayed fields come from
        // it.
        final SpeedMeetingRequest request = requests.get(position);
        holder.bind(request, listener);
        Attendee attendee = request.getAttendee();
        // Unlike the attendee list, the name parts are joined here without trimming.
        holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
        if (!attendee.getImg(mContext).equals("")) {
            // The photo is loaded with no transform. The else branch sets the avatar explicitly so
            // a recycled row does not keep an earlier photo.
            Picasso.get().load(attendee.getImg(mContext)).into(holder.image);
        } else {
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }
        // The company field is hidden when the company is empty so the name stands alone.
        holder.company.setText(attendee.getCompany(mContext));
        // The branches set GONE or VISIBLE every time because recycled holders keep their previous
        // visibility.
        if (attendee.getCompany(mContext).equals("")) {
            holder.company.setVisibility(View.GONE);
        } else {
            holder.company.setVisibility(View.VISIBLE);
        }

        // Only the value 1 counts as accepted and shows a double check. Any other value shows a
        // single check in a grey tint. SRC_IN replaces the icon's own colors with the chosen tint.
        if (request.getAccepted() == 1) {
            holder.check.setImageResource(R.drawable.ic_double_check);
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setColorFilter(Color.parseColor("#2DCC71"), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            holder.check.setImageResource(R.drawable.ic_check);
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setColorFilter(Color.parseColor("#c9c9c9"), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, check;
        public TextView name, company;
        public View status;
        public CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.sp_image);
            check = (ImageView) view.findViewById(R.id.sp_check);
            name = (TextView) view.findViewById(R.id.sp_name);
            // The company text is written into the view with id sp_hour.
            company = (TextView) view.findViewById(R.id.sp_hour);
            status = view.findViewById(R.id.status_sp);
            cardView = (CardView) view.findViewById(R.id.sp_layout);
        }

        public void bind(final SpeedMeetingRequest request, final OnItemClickListener listener) {

            // Clicks on the check icon are consumed without any action
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Tapping anywhere on the row outside the check icon sends the captured request to
            // onItemClick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(request);
                }
            });
        }
    }
}
