/*
 * Shows a list of Agenda entries as RecyclerView rows, each with a colour strip, the entry's name
 * and a line with its day, month and start and end times. Taps go to the OnItemClickListener given
 * to the constructor, with the row's Agenda. The adapter keeps the caller's list reference, so
 * changes to that list show only after the adapter is notified.
 */
package com.norralix.primavera2018.iMaps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.agenda.Agenda;
import com.norralix.primavera2018.api.ParseLocalTime;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.ArrayList;

public class MapAgendaAdapter extends RecyclerView.Adapter<MapAgendaAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Agenda> AgendaArrayList;
    private final OnItemClickListener listener;
    private int width;

    public MapAgendaAdapter(Context mContext, ArrayList<Agenda> AgendaArrayList, int width, OnItemClickListener listener) {
        this.mContext = mContext;
        this.AgendaArrayList = AgendaArrayList;
        this.listener = listener;
        this.width = width;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_map_agenda_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Agenda agenda = AgendaArrayList.get(position);

        holder.bind(agenda, listener);

        // The strip colour is read from preferences on every bind, so a changed setting shows as
        // rows are rebound.
        holder.status.setBackgroundColor(PreferencesNorralix.getColor(mContext));

        holder.titleAgenda.setText(agenda.getName());
        // Example: start "09:30:00" and end "11:00:00" give the day and month from ParseLocalTime
        // followed by ", 09:30 - 11:00".
        holder.dateAgenda.setText(ParseLocalTime.parseDateDayMonth(agenda.getDate()) + ", " + shortTime(agenda.getTime_start()) + " - " + shortTime(agenda.getTime_end()));

    }

    // Keeps only hours and minutes of an "HH:mm:ss" time
    private String shortTime(String time) {
        // Example: "18:45:00" gives "18:45". A value without a colon has a single part, so
        // parts[1] throws ArrayIndexOutOfBoundsException.
        String[] parts = time.split(":");
        return parts[0] + ":" + parts[1];
    }

    public interface OnItemClickListener {
        void onItemClick(Agenda item);
    }

    @Override
    public int getItemCount() {
        return AgendaArrayList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View status;
        private TextView titleAgenda, dateAgenda;

        public MyViewHolder(View view) {
            super(view);

            status = view.findViewById(R.id.status_agenda);
            titleAgenda = view.findViewById(R.id.agendaNameMap);
            dateAgenda = view.findViewById(R.id.agendaLocationMap);
        }

        public void bind(final Agenda agenda, final OnItemClickListener listener) {
            // A new listener is set on every bind because holders are reused across positions; it
            // captures the agenda now shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(agenda);
                }
            });
        }

    }

}
