/*
 * Shows a flat list of Slot objects in a RecyclerView as two kinds of row: day titles and
 * clickable time chips. Entries with header equal to 1 become titles, and all other entries become
 * chips. getItemViewType picks the row kind for each position, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. Title rows get a formatted weekday and day
 * number. Time rows get their start time, a style that reflects selection and availability, and a
 * click handler that hands the Slot back through OnItemClickListener.
 */
package com.norralix.primavera2018.MeetingSlots;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Slot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingChooseDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is stored as given, not copied, and positions index it directly on every
     * bind and type lookup.
     */
    private ArrayList<Slot> slotArrayList;
    private Context mContext;
    private final OnItemClickListener listener;

    public MeetingChooseDateAdapter(Context mContext, ArrayList<Slot> slotArrayList, OnItemClickListener listener) {
        this.slotArrayList = slotArrayList;
        this.mContext = mContext;
        this.listener = listener;
    }

    /**
     * Receives the Slot of a tapped time row; title rows are never given a click handler.
     */
    public interface OnItemClickListener {
        void onItemClick(Slot slot);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder = null;
        // Type 1 inflates the title layout, and any other value, including 2, gets the time-slot
        // layout.
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_meeting_header_choose, parent, false);
                viewHolder = new MyViewHolderHeader(itemView);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_dialog_meeting_slots, parent, false);
                viewHolder = new MyViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any view type other than 1 or 2 binds nothing, but getItemViewType only ever returns
        // those two.
        switch (holder.getItemViewType()) {
            case 1:
                MyViewHolderHeader viewHolderHeader = (MyViewHolderHeader) holder;
                Slot slot = slotArrayList.get(position);
                Log.e("slotheader","onBindViewHolder: "+slot.getHeader());
                Log.e("slotheader1","onBindViewHolder: "+slot.getDate());

                // If the date does not match yyyy-MM-dd, parsing fails and the title keeps
                // whatever text it had before, which may come from a recycled row.
                try {
                    viewHolderHeader.title.setText(parseFecha(slot.getDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                final MyViewHolder viewHolder = (MyViewHolder) holder;

                final Slot slot1 = slotArrayList.get(position);
                // bind replaces the click listener on each bind, so a recycled holder reports the
                // Slot now at its position.
                viewHolder.bind(slot1, listener);

                // Both branches set the background and the text color, so a recycled chip does not
                // keep the styling of the slot it showed before.
                if(slot1.getSelected() == 1){
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(3);
                    shape.setStroke(2, PreferencesNorralix.getColor(mContext));
                    shape.setColor(PreferencesNorralix.getColor(mContext));
                    viewHolder.date.setBackground(shape);
                    viewHolder.date.setTextColor(mContext.getResources().getColor(R.color.white));
                }else{
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(3);
                    shape.setStroke(2, mContext.getResources().getColor(R.color.blackEventsBox));
                    viewHolder.date.setBackground(shape);
                    viewHolder.date.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                }

                // Keeps only the hour and minute fields, so a start time of "09:30:00" is shown as
                // "09:30".
                String[] splinedTime = slot1.getTime_start().split(":");
                String time = splinedTime[0] + ":" + splinedTime[1];

                viewHolder.date.setText(time);

                // This runs after the selection styling, so a slot with id 0 always gets the grey
                // fill even when it is selected. It still keeps the click handler set by bind.
                if(slot1.getId() == 0){
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(3);
                    shape.setStroke(2, mContext.getResources().getColor(R.color.blackEventsBox));
                    shape.setColor(Color.parseColor("#e2e2e2"));
                    viewHolder.date.setBackground(shape);
                    viewHolder.date.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                }
                break;
            default:
                break;
        }

    }

    // 1 = date header row, 2 = time slot row
    @Override
    public int getItemViewType(int position) {
        // A header value of 1 marks a day title row (type 1), and any other value marks a time
        // slot row (type 2).
        Slot feed = slotArrayList.get(position);
        int itemType = 2;
        if (feed.getHeader() == 1) {
            itemType = 1;
        }
        return itemType;
    }

    @Override
    public int getItemCount() {
        return slotArrayList.size();
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderHeader(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title_choose);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date;

        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.item_dialog_meeting_slots_date);
        }
        public void bind(final Slot slot, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(slot);
                }
            });
        }
    }

    /**
     * Parses a yyyy-MM-dd string and formats it as the full weekday name followed by the day of
     * the month, in the default locale. For example, a Friday on the fifth of a month gives
     * "Friday 5". The first letter is then uppercased, which matters for locales whose day names
     * are written in lowercase.
     */
    private String parseFecha(String fecha) throws ParseException {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "EEEE d";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        date = inputFormat.parse(fecha);
        str = outputFormat.format(date);

        str = str.substring(0, 1).toUpperCase() + str.substring(1);

        return str;
    }

}
