/*
 * Lists Agenda sessions in a RecyclerView with one row layout, showing each session's name,
 * location, time and the speakers and moderators attached to it. onBindViewHolder reads the Agenda
 * at the position, shortens times with parseFecha, and joins names into one line, using
 * removeLastChar to drop the closing comma. Every bind sets each optional block visible or gone
 * because rows are recycled. It also registers a click handler that hands the Agenda to the
 * listener.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.agenda.Agenda;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.model.Speaker;

import java.util.ArrayList;

public class SpeakerAgendaAdapter extends RecyclerView.Adapter<SpeakerAgendaAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Agenda> agendaArrayList;
    private final OnItemClickListener listener;

    /**
     * Caches the row's views once at creation, so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView location, speakers, moderators, name, hour;
        LinearLayout location_layout, speakers_layout, moderators_layout;
        View separator;

        public MyViewHolder(View view) {
            super(view);
            location = view.findViewById(R.id.item_speaker_agenda_date);
            location_layout = view.findViewById(R.id.item_speaker_agenda_date_layout);
            speakers = view.findViewById(R.id.item_speaker_agenda_speakers);
            speakers_layout = view.findViewById(R.id.item_speaker_agenda_speakers_layout);
            moderators = view.findViewById(R.id.item_speaker_agenda_moderators);
            moderators_layout = view.findViewById(R.id.item_speaker_agenda_moderators_layout);
            name = view.findViewById(R.id.item_speaker_agenda_name);
            hour = view.findViewById(R.id.item_speaker_agenda_hour);
            separator = view.findViewById(R.id.separatorSpeaker);
        }

        /**
         * Sets the click handler again on each call, so a reused row reports the session it
         * currently shows.
         */
        public void bind(final Agenda agenda, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(agenda);
                }
            });
        }
    }

    public SpeakerAgendaAdapter(Context mContext, ArrayList<Agenda> agendaArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.agendaArrayList = agendaArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speaker_agenda, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.bind(agendaArrayList.get(position), listener);
        final Agenda agenda = agendaArrayList.get(position);
        holder.name.setText(agenda.getName().trim());
        // An empty location hides location_layout.
        if (agenda.getLocation().equals(""))
            holder.location_layout.setVisibility(View.GONE);
        else {
            holder.location_layout.setVisibility(View.VISIBLE);
            holder.location.setText(agenda.getLocation());
        }
        // A no-end-time flag of 1, or equal start and end strings, shows only the start time.
        // Otherwise it shows a range: "09:00:00" and "10:30:00" give "09:00 - 10:30".
        if (agenda.getNo_end_time()==1)
            holder.hour.setText(parseFecha(agenda.getTime_start()));
        else {
            if (agenda.getTime_start().equals(agenda.getTime_end()))
                holder.hour.setText(parseFecha(agenda.getTime_start()));
            else
                holder.hour.setText(parseFecha(agenda.getTime_start()) + " - " + parseFecha(agenda.getTime_end()));
        }

        if (agenda.getSpeakersArray().size() == 0)
            holder.speakers_layout.setVisibility(View.GONE);
        else {
            holder.speakers_layout.setVisibility(View.VISIBLE);
            String speakers = "";
            // Entries with id 0 are skipped, and each kept entry adds "name lastname, ". trim
            // removes the final space and removeLastChar the comma. If every entry has id 0, the
            // block stays visible with empty text.
            for (Speaker s: agenda.getSpeakersArray()) {
                if (s.getId()!=0)
                    speakers += s.getName() + " " + s.getLastname() + ", ";
            }
            holder.speakers.setText(removeLastChar(speakers.trim()));
        }
        if (agenda.getModeratorsArray().size() == 0)
            holder.moderators_layout.setVisibility(View.GONE);
        else {
            holder.moderators_layout.setVisibility(View.VISIBLE);
            String moderators = "";
            for (Speaker s: agenda.getModeratorsArray()) {
                if (s.getId()!=0)
                    moderators += s.getName() + " " + s.getLastname() + ", ";
            }
            holder.moderators.setText(removeLastChar(moderators.trim()));
        }

        // The hour view is handed to PreferencesApp.showDateTooltip after its text is set.
        PreferencesApp.showDateTooltip(holder.hour, mContext);

        // The last row hides its separator with INVISIBLE, which keeps its height. Other rows set
        // it visible again, since a holder that was last may be reused higher up.
        if (position == agendaArrayList.size()-1)
            holder.separator.setVisibility(View.INVISIBLE);
        else
            holder.separator.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }


    public interface OnItemClickListener {
        void onItemClick(Agenda item);
    }

    /**
     * Keeps the first two ":"-separated fields, so "14:05:00" becomes "14:05". Input without a ":"
     * throws ArrayIndexOutOfBoundsException.
     */
    public String parseFecha(String fecha){
        String[] separador = fecha.split(":");
        String hora = separador[0]+":"+separador[1];
        return hora;
    }

    /**
     * Removes a single trailing comma only; null, empty or comma-free input comes back unchanged.
     * This is why callers trim the trailing space before calling it.
     */
    public String removeLastChar(String s) {
        return (s != null && s.length() > 0 && s.charAt(s.length() - 1) == ',')
                ? s.substring(0, s.length() - 1) : s;
    }
}
