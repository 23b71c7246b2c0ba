/*
 * Shows speakers in the horizontal person row, reusing AttendeeAdapterHorizontal.MyViewHolder and
 * its show method rather than a holder of its own. Each bind passes show the context, the
 * speaker's image and a display name, and wires the tap to the listener with that row's speaker.
 */
package com.norralix.primavera2018.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.adapter.AttendeeAdapterHorizontal;
import com.norralix.primavera2018.model.Speaker;

import java.util.ArrayList;

/**
 * A horizontal strip of a session's speakers or moderators (tablet agenda rows), drawn like the new
 * attendees strip: photo or initial, and the full name.
 */
public class AgendaListSpeakerAdapter extends RecyclerView.Adapter<AttendeeAdapterHorizontal.MyViewHolder> {

    private Context mContext;
    private ArrayList<Speaker> speakerArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Speaker speaker);
    }

    /**
     * Stores the caller's list directly; additions or removals need a notify call before the strip
     * reflects them.
     */
    public AgendaListSpeakerAdapter(Context mContext, ArrayList<Speaker> speakerArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.speakerArrayList = speakerArrayList;
        this.listener = listener;
    }

    @Override
    public AttendeeAdapterHorizontal.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttendeeAdapterHorizontal.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_person, parent, false));
    }

    @Override
    public void onBindViewHolder(AttendeeAdapterHorizontal.MyViewHolder holder, int position) {
        final Speaker speaker = speakerArrayList.get(position);
        // First and last names are trimmed separately before joining: " First " and "Last " become
        // "First Last". An empty last name leaves a trailing space, "First ".
        holder.show(mContext, speaker.getImage(), speaker.getName().trim() + " " + speaker.getLastname().trim());
        // The lambda captures this row's speaker, and each bind replaces the listener a recycled
        // row held before.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(speaker));
    }

    @Override
    public int getItemCount() {
        // The strip is as long as the list given, so an empty list shows nothing.
        return speakerArrayList.size();
    }
}
