/*
 * Feeds a RecyclerView from a list of Meeting objects with two view types: status 8 gives a header
 * row, any other status a meeting row. Binding a meeting row looks up the other attendee in the
 * local database by the meeting's user id. It then formats the time and date, fills the photo or
 * initial, and chooses the two buttons from the status and whether the sender is "me". Every tap
 * goes to the listener with the row's Meeting; the adapter itself changes no data.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Meeting;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The meetings list, twin of MeetingsSlotsAdapter in the same row layouts: status 8 rows are
 * section headers (their comment is the title), every other row a meeting with the other attendee.
 * Accepted (1): complete and cancel. Pending (0): cancel and a "pending" label when the user asked,
 * accept and reject when the other did. The list is kept by reference.
 */
public class MeetingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Meeting> meetingArrayList;
    private Context mContext;
    /**
     * Used for a database lookup on each meeting-row bind, run on the thread that binds, with no
     * caching between binds.
     */
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private final OnItemClickListener listener;

    /**
     * acceptClick receives both the complete tap on accepted meetings and the accept tap on
     * incoming pending ones. declineClick receives both cancel and reject; listeners must tell
     * them apart by the meeting's status and sender.
     */
    public interface OnItemClickListener {
        void onItemClick(Meeting meeting);

        void acceptClick(Meeting meeting);

        void declineClick(Meeting meeting);

        void messagesClick(Meeting meeting);
    }

    public MeetingsAdapter(ArrayList<Meeting> meetingArrayList, Context mContext, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase, OnItemClickListener listener) {
        this.meetingArrayList = meetingArrayList;
        this.mContext = mContext;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only two view types exist: 8 for headers, and 0 for every other status, e.g. 0 and 1
        // alike.
        return meetingArrayList.get(position).getStatus() == 8 ? 8 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 8) {
            return new MyViewHolderHeader(inflater.inflate(R.layout.item_listview_meeting_header, parent, false));
        }
        return new MyViewHolderMeeting(inflater.inflate(R.layout.item_listview_meeting_slots, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Meeting item = meetingArrayList.get(position);
        // Headers show only the meeting's comment and skip the attendee lookup entirely.
        if (holder instanceof MyViewHolderHeader) {
            ((MyViewHolderHeader) holder).title.setText(item.getComment());
            return;
        }
        MyViewHolderMeeting vh = (MyViewHolderMeeting) holder;
        // The attendee is looked up on every bind, including rebinds while scrolling.
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());
        vh.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
        // "HH:mm:ss" shows as "HH:mm"; an end of "00:00:00" means no end time.
        String hour = shortTime(item.getTime_start());
        // E.g. start "09:30:00" and end "10:00:00" show "09:30 - 10:00"; an end of "" or
        // "00:00:00" shows "09:30" only.
        if (!item.getTime_end().equals("00:00:00") && !item.getTime_end().equals("")) {
            hour += " - " + shortTime(item.getTime_end());
        }
        vh.hour.setText(hour);
        try {
            // "2018-05-31" gives e.g. "Thursday 31 May" in the default locale.
            String day = new SimpleDateFormat("EEEE d MMMM").format(new SimpleDateFormat("yyyy-MM-dd").parse(item.getDate()));
            // Only the first letter is upper-cased, since some locales give lower-case day names,
            // e.g. "jueves 31 mayo" becomes "Jueves 31 mayo".
            vh.date.setText(day.substring(0, 1).toUpperCase() + day.substring(1));
        } catch (ParseException e) {
            vh.date.setText(item.getDate());
        }
        vh.location.setText(item.getLocation());
        vh.location.setVisibility(item.getLocation().equals("") ? View.GONE : View.VISIBLE);

        if (!attendee.getImg(mContext).equals("")) {
            Picasso.get().load(attendee.getImg(mContext)).into(vh.image);
            vh.image.setVisibility(View.VISIBLE);
            vh.noImage.setVisibility(View.GONE);
        } else {
            vh.image.setVisibility(View.GONE);
            vh.noImage.setVisibility(View.VISIBLE);
            vh.noImage.setText(attendee.getName(mContext).equals("") ? "-" : attendee.getName(mContext).substring(0, 1));
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(PreferencesNorralix.getColor(mContext));
            vh.noImage.setBackground(circle);
        }
        // Meeting rows in this list never use the middle image or the calendar button of the
        // shared layout.
        vh.imageMiddle.setVisibility(View.GONE);
        vh.add_calendar.setVisibility(View.GONE);

        // Any sender value other than "me" is treated as a request from the other attendee.
        boolean mine = item.getSender().equals("me");
        // Only status 1 counts as accepted; every other non-header status falls into the pending
        // branch, e.g. a status of 2 also shows grey with pending buttons.
        if (item.getStatus() == 1) {
            vh.status.setBackgroundColor(mContext.getResources().getColor(R.color.verde));
            style(vh.accept, R.color.purple_completed, R.string.complete_check, true);
            style(vh.decline, R.color.red_scanner, R.string.cancel, true);
            vh.pending.setVisibility(View.GONE);
            vh.message.setVisibility(View.VISIBLE);
        } else {
            vh.status.setBackgroundColor(mContext.getResources().getColor(R.color.gris));
            vh.pending.setVisibility(View.VISIBLE);
            vh.message.setVisibility(View.INVISIBLE);
            if (mine) {
                style(vh.accept, R.color.white, R.string.meeting_pending, false);
                style(vh.decline, R.color.red_scanner, R.string.cancel, true);
            } else {
                style(vh.accept, R.color.green_scanner, R.string.accept, true);
                style(vh.decline, R.color.red_scanner, R.string.meeting_reject, true);
            }
        }

        vh.itemView.setOnClickListener(v -> listener.onItemClick(item));
        // setOnClickListener makes a view clickable again, so the setClickable call below must
        // stay after it or the user's own "pending" label would react to taps.
        vh.accept.setOnClickListener(v -> listener.acceptClick(item));
        vh.decline.setOnClickListener(v -> listener.declineClick(item));
        vh.message.setOnClickListener(v -> listener.messagesClick(item));
        // The user's own pending request shows "pending" as a grey label that does not click.
        vh.accept.setClickable(item.getStatus() == 1 || !mine);
    }

    /** A round button in the given colour; an inactive one is an outlined grey label. */
    private void style(TextView button, int color, int text, boolean active) {
        GradientDrawable shape = new GradientDrawable();
        // A radius of 100 px gives pill-shaped ends to any button up to 200 px tall.
        shape.setCornerRadius(100);
        shape.setColor(mContext.getResources().getColor(color));
        // Only the inactive label gets the grey outline, since its fill is white.
        if (!active) {
            shape.setStroke(1, mContext.getResources().getColor(R.color.titulos_contactos_gris));
        }
        button.setBackground(shape);
        button.setText(mContext.getString(text));
        // Active buttons get white bold text; the inactive label gets grey regular text.
        button.setTextColor(mContext.getResources().getColor(active ? R.color.white : R.color.titulos_contactos_gris));
        button.setTypeface(active ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Recycled rows may have had either button hidden before, so each call makes it visible
        // again.
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the first two colon-separated parts, e.g. "09:30:00" gives "09:30". A string with no
     * colon, such as "", comes back unchanged.
     */
    private static String shortTime(String time) {
        String[] parts = time.split(":");
        return parts.length > 1 ? parts[0] + ":" + parts[1] : time;
    }

    @Override
    public int getItemCount() {
        return meetingArrayList.size();
    }

    public class MyViewHolderMeeting extends RecyclerView.ViewHolder {
        public TextView name, location, hour, date, accept, decline, noImage;
        public ImageView image, imageMiddle, pending, message;
        public View status, add_calendar;

        public MyViewHolderMeeting(View view) {
            super(view);
            image = view.findViewById(R.id.meeting_image);
            accept = view.findViewById(R.id.meeting_accept);
            decline = view.findViewById(R.id.meeting_decline);
            message = view.findViewById(R.id.meeting_message);
            name = view.findViewById(R.id.meeting_name);
            hour = view.findViewById(R.id.meeting_hour);
            date = view.findViewById(R.id.meeting_date);
            location = view.findViewById(R.id.meeting_location);
            pending = view.findViewById(R.id.meeting_pending);
            add_calendar = view.findViewById(R.id.meeting_calendar);
            imageMiddle = view.findViewById(R.id.meeting_image_middle);
            status = view.findViewById(R.id.status_meeting);
            noImage = view.findViewById(R.id.noImage);
        }
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderHeader(View view) {
            super(view);
            title = view.findViewById(R.id.meeting_header_title);
        }
    }
}
