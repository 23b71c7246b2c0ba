/*
 * Binds SpeedMeeting entries to item_listview_speedmeeting rows. Of the layout's three sections,
 * only the speed-meeting one is shown, with the entry's title, a multiply-tinted icon and an
 * optional numeric badge. Row taps reach the listener given to the constructor through
 * MyViewHolder.bind. Badge counts are recomputed on every bind from the static
 * MapNorralixActivity.meeting_sessions_notis list, matched by the id of the session passed in.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;

import java.util.ArrayList;

/**
 * Shows the speed-meeting entries for one session. Entries with id 3 or 4 get a badge counted from
 * MapNorralixActivity.meeting_sessions_notis.
 */
public class SpeedMeetingAdapter extends RecyclerView.Adapter<SpeedMeetingAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<SpeedMeeting> speedMeetingArrayList;
    private final OnItemClickListener listener;
    /**
     * Only its id is used, to pick matching entries out of meeting_sessions_notis.
     */
    private SPSession spSession;

    public interface OnItemClickListener {
        void onItemClick(SpeedMeeting item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView imageView;
        LinearLayout speedmeetingLayout, sessionLayout, attendeeLayout;
        TextView notification;

        public MyViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.item_speedmeeting_title);
            imageView = view.findViewById(R.id.item_speedmeeting_image);
            speedmeetingLayout = view.findViewById(R.id.layout_adapter_speedmeting);
            sessionLayout = view.findViewById(R.id.layout_adapter_spsession);
            attendeeLayout = view.findViewById(R.id.layout_adapter_sp_att);

            notification = view.findViewById(R.id.item_sp_noti);

        }

        /**
         * The click listener is set again on every bind, so a recycled holder reports the item it
         * currently shows rather than an earlier one.
         */
        public void bind(final SpeedMeeting item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public SpeedMeetingAdapter(Context mContext, SPSession spSession, ArrayList<SpeedMeeting> speedMeetingArrayList, OnItemClickListener listener) {

        this.mContext = mContext;
        this.speedMeetingArrayList = speedMeetingArrayList;
        this.listener = listener;
        this.spSession = spSession;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speedmeeting, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.bind(speedMeetingArrayList.get(position), listener);

        final SpeedMeeting speedMeeting = speedMeetingArrayList.get(position);

        // Visibility is set on every bind because a recycled holder may come from code that showed
        // the other sections.
        holder.speedmeetingLayout.setVisibility(View.VISIBLE);
        holder.sessionLayout.setVisibility(View.GONE);
        holder.attendeeLayout.setVisibility(View.GONE);
        holder.title.setText(speedMeeting.getTitle());
        holder.imageView.setImageDrawable(speedMeeting.getDrawable());
        holder.imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.blackEventsBox), PorterDuff.Mode.MULTIPLY);
        // The badge is reset before the id checks, so a recycled row never keeps a count from a
        // previous position.
        holder.notification.setVisibility(View.GONE);

        // Sums getNotisManage over every notification entry whose id equals this adapter's
        // session. For example, two entries for session 7 holding 2 and 1 give a badge of "3".
        if (speedMeeting.getId() == 3) {
            int contador = 0;
            for (SPSession currentSession: MapNorralixActivity.meeting_sessions_notis) {
                if (currentSession.getId() == spSession.getId()) {
                    contador = contador + currentSession.getNotisManage();
                }
            }
            // A total of zero or less leaves the badge hidden.
            if (contador > 0) {
                holder.notification.setVisibility(View.VISIBLE);
                holder.notification.setText(contador + "");
            }
        } else if (speedMeeting.getId() == 4) {
            int contador = 0;
            for (SPSession currentSession: MapNorralixActivity.meeting_sessions_notis) {
                if (currentSession.getId() == spSession.getId()) {
                    contador = contador + currentSession.getNotisFeedback();
                }
            }
            if (contador > 0) {
                holder.notification.setVisibility(View.VISIBLE);
                holder.notification.setText(contador + "");
            }
        }

    }


    @Override
    public int getItemCount() {
        // The constructor keeps the caller's list reference, so changes made by the caller show up
        // after a notify call.
        return speedMeetingArrayList.size();
    }
}
