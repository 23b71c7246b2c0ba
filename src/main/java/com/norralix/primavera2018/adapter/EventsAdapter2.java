/*
 * Shows a list of Event items that mixes two kinds of row: event cards and separator headers.
 * getItemViewType returns each event's separator flag, onCreateViewHolder chooses the holder class
 * for that type, and onBindViewHolder casts the holder back by the same type to fill it. Event
 * rows show the name, a short start date with the location, a logo or default avatar, and an
 * elevated or plain background, and they forward taps to the listener. Separator rows show only
 * the event's name, as header text.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private final OnItemClickListener listener;
    private List<Event> events;

    public EventsAdapter2(Context context, List<Event> events, OnItemClickListener listener) {
        this.mContext = context;
        this.events = events;
        this.listener = listener;
    }

    /**
     * Uses the event's separator flag directly as the view type: 0 means an event card and 1 means
     * a separator header.
     */
    public int getItemViewType(int position) {
        return events.get(position).getIsSeparator();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View eventView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_events, parent, false);

        View separatorView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_events_separator, parent, false);
        // viewType is the value from getItemViewType. A value of 1 gets a separator holder, while
        // 0 and any other value get an event holder through the default case.
        switch (viewType) {
            case 0:
                return new ViewHolder1(eventView);
            case 1:
                return new ViewHolderSeparator(separatorView);
            default:
                return new ViewHolder1(eventView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Switches on the holder's own view type, which is the type it was created for, so each
        // cast matches the holder class built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 0:
                final ViewHolder1 eventHolder = (ViewHolder1) holder;
                eventHolder.nameEvent.setText(events.get(position).getName());
                // If the start date cannot be parsed, the ParseException is printed and the
                // description shows only the location.
                try {
                    eventHolder.descEvent.setText(parseFecha(events.get(position).getDate_start()) + " · " + events.get(position).getUbicacion());
                } catch (ParseException e) {
                    eventHolder.descEvent.setText(events.get(position).getUbicacion());
                    e.printStackTrace();
                }
                // An elevated flag of 1 uses the shadow-border drawable. Any other value sets a
                // plain colour. Both branches replace the background, so recycled rows do not keep
                // the other style.
                if (events.get(position).getIsElevated() == 1) {
                    eventHolder.layout.setBackground(mContext.getResources().getDrawable(R.drawable.border_shadow_event));
                } else {
                    eventHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.blanco));
                }
                // A non-empty logo URL is loaded with Picasso. Otherwise the default avatar is
                // set, which also replaces any logo left from earlier use.
                if(!events.get(position).getLogo().equals("")){
                    Picasso.get().load(events.get(position).getLogo()).into(eventHolder.imageEvent);
                }
                else {
                    eventHolder.imageEvent.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                }
                // Rebinds the click on each bind so the tap reports this position's event.
                eventHolder.bind(events.get(position), listener);
                break;
            case 1:
                // Separator rows have no click handler and show only the event's name.
                ViewHolderSeparator viewHolderSeparator = (ViewHolderSeparator) holder;
                viewHolderSeparator.separatorEvent.setText(events.get(position).getName());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Event event);
    }

    /**
     * Holder for event cards. Its layout field is the row container whose background marks
     * elevation.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        public TextView nameEvent, descEvent;
        public ImageView imageEvent;
        public RelativeLayout layout;

        public ViewHolder1(View view) {
            super(view);
            imageEvent = view.findViewById(R.id.itemImageEvent);
            nameEvent = view.findViewById(R.id.itemNameEvent);
            descEvent = view.findViewById(R.id.itemDescEvent);
            layout = view.findViewById(R.id.layoutEventItem);
        }

        public void bind(final Event event, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(event);
                }
            });
        }
    }

    /**
     * Holder for separator headers. It looks up the same container id as the event layout.
     */
    class ViewHolderSeparator extends RecyclerView.ViewHolder {

        public TextView separatorEvent;
        public RelativeLayout layout;

        public ViewHolderSeparator(View view) {
            super(view);
            separatorEvent = view.findViewById(R.id.itemSeparatorEvent);
            layout = view.findViewById(R.id.layoutEventItem);
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reformats it as "MMM, dd" using the default locale and time
     * zone. For example, "2018-04-05 10:30:00" becomes "Apr, 05" in an English locale. Input in
     * any other form throws ParseException to the caller.
     */
    private String parseFecha(String fecha) throws ParseException {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date fechaDate = formato.parse(fecha);
        formato = new SimpleDateFormat("MMM, dd");
        return formato.format(fechaDate);
    }
}
