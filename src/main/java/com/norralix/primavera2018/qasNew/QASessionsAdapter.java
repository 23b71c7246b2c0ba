/*
 * Shows QASession entries in a RecyclerView, one item_recycler_qa_sessions row each, with the
 * name, the location and a formatted day and time. A tapped row's session is passed to the
 * OnItemClickListener given at construction. Binding clears the date text first and fills it only
 * when the date parses. It hides the location line when the location is empty.
 */
package com.norralix.primavera2018.qasNew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class QASessionsAdapter extends RecyclerView.Adapter<QASessionsAdapter.MyViewHolder> {

    /**
     * Implemented by the host screen; it receives the session of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(QASession qaSession);
    }
    private ArrayList<QASession> qaSessionArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView date;
        public TextView location;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_qa_session_name);
            date = view.findViewById(R.id.item_qa_session_date);
            location = view.findViewById(R.id.item_qa_session_location);
        }

        /**
         * Sets a fresh click listener on every bind, so a recycled view reports the session it now
         * shows rather than the one it showed before.
         */
        public void bind(final QASession qaSession, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(qaSession);
                }
            });
        }
    }

    public QASessionsAdapter(Context mContext,ArrayList<QASession> qaSessionArrayList,OnItemClickListener listener) {
        this.mContext = mContext;
        this.qaSessionArrayList=qaSessionArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_qa_sessions, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final QASession qaSession = qaSessionArrayList.get(position);
        holder.bind(qaSessionArrayList.get(position), listener);
        holder.name.setText(qaSession.getName());
        holder.location.setText(qaSession.getLocation());
        // Cleared first because views are recycled: if parsing fails below, the row shows nothing
        // instead of a previous session's date.
        holder.date.setText("");
        // getLocation must not return null here. An empty string hides the line with GONE so it
        // takes no space, and any other value makes it VISIBLE again, which a recycled view that
        // was hidden needs.
        if (qaSession.getLocation().equals("")) {
            holder.location.setVisibility(View.GONE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
        }
        try {
            // e.g. "2018-05-30" + "10:00:00"/"11:30:00" -> "Wednesday 30, 10:00 - 11:30"
            Date mDate=new SimpleDateFormat("yyyy-MM-dd").parse(qaSession.getDate());
            // EEEE gives the full weekday name in the device's default locale, followed by the
            // two-digit day of month.
            String day=new SimpleDateFormat("EEEE dd").format(mDate);
            // Upper-cases the first letter and lower-cases the rest, so "wednesday 30" becomes
            // "Wednesday 30".
            day=day.substring(0, 1).toUpperCase() + day.substring(1).toLowerCase();
            // Each time needs at least one colon so that index 1 exists; any seconds part is
            // dropped.
            String[] time_start=qaSession.getTime_start().split(":");
            String[] time_end=qaSession.getTime_end().split(":");
            String session_time=time_start[0]+":"+time_start[1]+" - "+time_end[0]+":"+time_end[1];
            holder.date.setText(day+", "+session_time);
        } catch (ParseException e) {
            e
                    .printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return qaSessionArrayList.size();
    }
}
