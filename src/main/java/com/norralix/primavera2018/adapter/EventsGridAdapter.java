/*
 * Shows Event items in a RecyclerView, and every row is inflated from one card layout that holds
 * both a header strip and an event card. onBindViewHolder picks which of the two is visible, loads
 * the main image with Picasso and turns date_start into a readable day, month and year. It then
 * calls ViewHolder.bind so that a tap on the row reports the Event through OnItemClickListener.
 * The adapter keeps the list it is given and reads it by position on every call.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.model.Event;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final OnItemClickListener listener;
    private List<Event> events;
    private Context mContext;

    public EventsGridAdapter(Context mContext, List<Event> events, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.events = events;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the event's getIsSeparator value. onCreateViewHolder ignores viewType,
        // so every type gets the same layout, and the header-or-card choice is made in
        // onBindViewHolder instead.
        return events.get(position).getIsSeparator();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_events_card, parent, false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        final Event event = events.get(position);
        viewHolder.title.setText(event.getName());

        // An id of -1 marks a header row, which shows the header strip and hides the card. Both
        // branches set both views, because a recycled holder may still be in the other state.
        if(event.getId()==-1){
            viewHolder.header_view.setVisibility(View.VISIBLE);
            viewHolder.cardView.setVisibility(View.GONE);
        }else{
            viewHolder.header_view.setVisibility(View.GONE);
            viewHolder.cardView.setVisibility(View.VISIBLE);
        }

        // getMain_image() must not be null. An empty string skips the image load and clears the image.
        if(!event.getMain_image().equals("")) {
            Picasso.get().load(event.getMain_image()).into(viewHolder.image);
        } else {
            // Cancelling first stops a load started for an earlier item on this recycled holder
            // from landing in the image after it has been cleared.
            Picasso.get().cancelRequest(viewHolder.image);
            viewHolder.image.setImageDrawable(null);
        }

        try {

            // date_start must match yyyy-MM-dd HH:mm:ss. It is shown as the two-digit day, then
            // the full month name in the device's default locale, then a comma and the four-digit
            // year.
            Date date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(event.getDate_start());

            SimpleDateFormat formatDay = new SimpleDateFormat("dd");
            SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
            SimpleDateFormat formatMonth = new SimpleDateFormat("MMMM");

            String camp_day = formatDay.format(date);
            String camp_year = formatYear.format(date);
            String camp_month = formatMonth.format(date);

            String completeDate = camp_day+" "+camp_month+", "+camp_year;

            viewHolder.day.setText(completeDate);

        } catch (ParseException e) {
            // A value that does not match the pattern leaves the day text empty, rather than
            // showing the date left over from the holder's previous item.
            e.printStackTrace();
            viewHolder.day.setText("");
        }

        // The click listener is set again on each bind because holders are reused, and the new
        // listener captures the event now at this position.
        viewHolder.bind(event, listener);

    }

    @Override
    public int getItemCount() {

        return events.size();
    }

    /**
     * Looks up the views of item_recycler_events_card once per inflated row, so binding does not
     * search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView day, title, header_title;
        public CardView cardView;
        public LinearLayout header_view;

        public ViewHolder(View view) {
            super(view);

            this.image = (ImageView) view.findViewById(R.id.item_event_image);
            this.title = (TextView) view.findViewById(R.id.item_event_title);
            this.day = (TextView) view.findViewById(R.id.item_event_day);
            this.cardView = (CardView)view.findViewById(R.id.item_event_cardview);
            this.header_title = (TextView)view.findViewById(R.id.itemHeaderEventTitle);
            this.header_view = (LinearLayout)view.findViewById(R.id.itemHeaderEvent);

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

    public interface OnItemClickListener {
        void onItemClick(Event event);
    }

}
