/*
 * Lists Event items as cards, each showing a background image or an empty-image placeholder, the
 * name and a date or date range. onBindViewHolder hands each event, together with the context and
 * listener, to EventosViewHolder.bindEvent, which fills the card. parseFecha turns the stored
 * timestamps into readable dates. Each card's click passes its event to the listener given at
 * construction.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventsAdapterNewDesign extends RecyclerView.Adapter<EventsAdapterNewDesign.EventosViewHolder> {

    private ArrayList<Event> datos;
    private Context context;
    private final OnItemClickListener listener;

    /**
     * Keeps the list by reference. The context is later used for the localised "of" string in
     * parseFecha.
     */
    public EventsAdapterNewDesign(ArrayList<Event> final_events, Context applicationContext, OnItemClickListener listener) {
        this.datos = final_events;
        this.context = applicationContext;
        this.listener = listener;

    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and builds: day of month without a leading zero, the
     * R.string.of text, the default-locale month abbreviation, then the year. For example,
     * "2018-04-05 10:30:00" gives "5 of Apr 2018" when that string is "of". A malformed date
     * throws ParseException.
     */
    private String parseFecha(String fecha) throws ParseException {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date fechaDate = formato.parse(fecha);
        Calendar c = Calendar.getInstance();
        c.setTime(fechaDate);
        String fechaHora = c.get(Calendar.DATE) +" "+context.getString(R.string.of) +" "+ (new SimpleDateFormat("MMM")).format(c.getTime())+" "+c.get(Calendar.YEAR);
        return fechaHora;
    }

    @Override
    public EventosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_event_cardview_layout, parent, false);

        return new EventosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventosViewHolder holder, int position) {
        // All view setup for a card happens in the holder's bindEvent.
        holder.bindEvent(datos.get(position), context, listener);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    public class EventosViewHolder extends RecyclerView.ViewHolder {
        private ImageView logo;
        private ImageView emptyImage;
        private TextView title;
        private TextView date;

        public EventosViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.item_event_image);
            emptyImage = itemView.findViewById(R.id.empty_event_image);
            title = itemView.findViewById(R.id.item_event_title);
            date = itemView.findViewById(R.id.item_event_day);
        }

        public void bindEvent(final com.norralix.primavera2018.model.Event event, final Context context, final OnItemClickListener listener) {
            // A null event is only logged. The card's views are left as they were.
            if (event == null) {
                Log.e("SOCOSOSO", "bindInscritos: SOC NULL " + event);
            } else {
                // A non-empty background URL shows the Picasso-loaded image and hides the
                // placeholder. An empty one does the reverse. Both views are set each time because
                // holders are recycled.
                if(!event.getBackground().equals("")){
                    emptyImage.setVisibility(View.GONE);
                    logo.setVisibility(View.VISIBLE);
                    Picasso.get().load(event.getBackground()).into(logo);
                }
                else {
                    logo.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }
                // An empty end date shows only the start date. Otherwise the card shows "start -
                // end". A parse failure on either date leaves the text empty.
                date.setText("");
                if (!event.getDate_end().equals("")){
                    try {
                        // With start "2018-04-05 10:30:00" and end "2018-04-07 18:00:00", the card
                        // reads "5 of Apr 2018 - 7 of Apr 2018".
                        date.setText(parseFecha(event.getDate_start()) + " - "+parseFecha(event.getDate_end()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        date.setText(parseFecha(event.getDate_start()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                title.setText(event.getName());
                // Re-set on every bind so a recycled card reports the event it now shows.
                itemView.setOnClickListener(v -> listener.onItemClick(event));
            }
        }
    }

    /**
     * Implemented by the owner of the list to receive the tapped event.
     */
    public interface OnItemClickListener {
        void onItemClick(Event item);
    }
}
