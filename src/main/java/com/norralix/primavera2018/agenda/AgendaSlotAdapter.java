/*
 * Binds each AgendaSlot of one session to a row showing its hours, the places left out of its
 * capacity, and a rounded button. The button depends on the whole list. The slot whose my flag is
 * 1 gets a cancel button wired to unsetAgendaSlot. While no slot in the list is flagged, every
 * slot gets a register button in the event colour wired to setAgendaSlot. The remaining rows hide
 * the button. The Agenda decides whether end times show. The listener does the booking, and the
 * adapter reads the list only at bind time, so a change shows once the adapter is notified.
 */
package com.norralix.primavera2018.agenda;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.AgendaSlot;

import java.util.ArrayList;

/**
 * Lists the time slots of one session with the places left in each. The user's own slot offers to
 * cancel; while the user holds none, every slot offers to register (the server answers when it is
 * full). The list is kept by reference.
 */
public class AgendaSlotAdapter extends RecyclerView.Adapter<AgendaSlotAdapter.MyViewHolder> {

    private ArrayList<AgendaSlot> agendaSlotArrayList;
    private Agenda agenda;
    private Context mContext;
    private final OnItemClickListener listener;

    /**
     * setAgendaSlot is called for a register tap and unsetAgendaSlot for a cancel tap, each with
     * the slot bound to that row.
     */
    public interface OnItemClickListener {
        void setAgendaSlot(AgendaSlot agendaSlot);

        void unsetAgendaSlot(AgendaSlot agendaSlot);
    }

    public AgendaSlotAdapter(ArrayList<AgendaSlot> agendaSlotArrayList, Agenda agenda, Context mContext, OnItemClickListener listener) {
        this.agendaSlotArrayList = agendaSlotArrayList;
        this.agenda = agenda;
        this.mContext = mContext;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView hour, places, button;

        public MyViewHolder(View view) {
            super(view);
            hour = view.findViewById(R.id.agenda_slot_hour);
            places = view.findViewById(R.id.agenda_slot_places);
            button = view.findViewById(R.id.agenda_slot_button);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agenda_slot, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final AgendaSlot slot = agendaSlotArrayList.get(position);
        // "09:30:00" shows as "09:30"; sessions without an end time show the start only.
        String hour = shortTime(slot.getTime_start());
        // Only a no_end_time of 1 hides the end. Any other value, 0 included, appends it, giving
        // for example "09:30 - 10:15".
        if (agenda.getNo_end_time() != 1) {
            hour += " - " + shortTime(slot.getTime_end());
        }
        holder.hour.setText(hour);
        // Places left is capacity minus assistance, floored at 0. An overbooked slot with capacity
        // 20 and assistance 23 therefore shows 0 of 20 rather than -3.
        holder.places.setText(mContext.getString(R.string.agenda_slot_places,
                Math.max(slot.getCapacity() - slot.getAssistance(), 0), slot.getCapacity()));

        // The whole list is scanned on each bind, because whether a row that is not the user's own
        // offers registration depends on the other slots. With one slot flagged, every other row
        // hides its button.
        boolean holdsOne = false;
        for (AgendaSlot s : agendaSlotArrayList) {
            if (s.getMy() == 1) {
                holdsOne = true;
            }
        }
        // A new drawable is made per bind so rows never share one, and the radius of 100 rounds
        // the button's ends into a pill. The fill colour is chosen in the branches below.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(100);
        if (slot.getMy() == 1) {
            shape.setColor(mContext.getResources().getColor(R.color.red_scanner));
            holder.button.setText(mContext.getString(R.string.cancel));
            holder.button.setOnClickListener(v -> listener.unsetAgendaSlot(slot));
            holder.button.setVisibility(View.VISIBLE);
        } else if (!holdsOne) {
            shape.setColor(PreferencesNorralix.getColor(mContext));
            holder.button.setText(mContext.getString(R.string.agenda_slot_register));
            holder.button.setOnClickListener(v -> listener.setAgendaSlot(slot));
            holder.button.setVisibility(View.VISIBLE);
        } else {
            holder.button.setVisibility(View.GONE);
        }
        holder.button.setBackground(shape);
    }

    /**
     * Keeps the first two colon-separated fields, so "09:30:00" becomes "09:30". A string with no
     * colon, such as "0930", is returned unchanged.
     */
    private static String shortTime(String time) {
        String[] parts = time.split(":");
        return parts.length > 1 ? parts[0] + ":" + parts[1] : time;
    }

    @Override
    public int getItemCount() {
        return agendaSlotArrayList.size();
    }
}
