/*
 * Binds a list of PollSession objects to RecyclerView rows, showing each session's name, its
 * location and a "weekday day, start - end" label. Row taps go to the OnItemClickListener given at
 * construction. The adapter keeps a reference to the list it was given, so its item count and rows
 * follow that list.
 */
package com.norralix.primavera2018.polls;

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

public class PollSessionsAdapter extends RecyclerView.Adapter<PollSessionsAdapter.MyViewHolder> {

    private ArrayList<PollSession> pollSessionArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name, location, date;

        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.item_qa_session_name);
            date = (TextView) view.findViewById(R.id.item_qa_session_date);
            location = (TextView) view.findViewById(R.id.item_qa_session_location);
        }

        /**
         * The listener is reattached on every bind, so a recycled row reports the session it now
         * shows, not the one it held before.
         */
        public void bind(final PollSession pollSession, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(pollSession);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PollSession item);
    }

    public PollSessionsAdapter(Context mContext, ArrayList<PollSession> pollSessions, OnItemClickListener listener) {
        this.mContext = mContext;
        this.pollSessionArrayList = pollSessions;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_qa_sessions, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PollSession item = pollSessionArrayList.get(position);
        holder.bind(item, listener);

        holder.name.setText(item.getName());
        holder.location.setText(item.getLocation());
        // The date is cleared first, so a recycled row never keeps an earlier session's date when
        // parsing below fails.
        holder.date.setText("");

        // An empty location hides the view so the row collapses; a non-empty one restores
        // visibility, which a recycled row may have lost.
        if (item.getLocation().equals("")) {
            holder.location.setVisibility(View.GONE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
        }

        //Formatear la fecha al nombre del día de la semana y la hora de la sesión
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date resultDate = null;
        try {
            // Dates are expected as yyyy-MM-dd; text that does not parse throws ParseException,
            // which is caught below and leaves the date line empty.
            resultDate = df.parse(item.getDate());

            // The default locale is used, so the weekday name is localised.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd");
            String dateDay = sdf.format(resultDate);

            // Only the first letter is capitalised and the rest lowercased, e.g. "monday 07"
            // becomes "Monday 07".
            String dateDayWeek = dateDay.substring(0,1).toUpperCase() + dateDay.substring(1).toLowerCase();

            String[] time_start = item.getTime_start().split(":");
            String[] time_end = item.getTime_end().split(":");

            // Keeps hours and minutes and drops any seconds, e.g. "10:30:00" and "12:00:00" give
            // "10:30 - 12:00". Each time must contain a colon, because a missing part fails
            // outside the caught exception.
            String timeSesion = time_start[0] + ":" + time_start[1] + " - " + time_end[0] + ":" + time_end[1] ;

            String cellDate = dateDayWeek + ", " + timeSesion;
            holder.date.setText(cellDate);


        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return pollSessionArrayList.size();
    }
}
