/*
 * Feeds a RecyclerView of meeting slots, using each slot's status both as its view type and as the
 * state that decides how a meeting card looks. Statuses 8 and 9 inflate the header layout and show
 * only the slot's comment. Every other status gets a meeting card, filled from the slot and from
 * the attendee looked up through the DAO and database given to the constructor. The card and its
 * buttons forward clicks to the single OnItemClickListener, passing the slot bound to that row.
 * The list passed in is held and refilled in place by updateData, which then redraws every row.
 */
package com.norralix.primavera2018.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.MeetingSlot;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingsSlotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied: the same list the caller passed is what getItemCount sizes
     * and what updateData clears and refills.
     */
    private ArrayList<MeetingSlot> meetingArrayList;
    /**
     * One listener is shared by every meeting row, and bind hands it the slot of the row that was
     * tapped.
     */
    private final OnItemClickListener listener;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    @Override
    public int getItemViewType(int position) {
        // Status doubles as the view type, so onCreateViewHolder receives 8, 9 or a meeting status
        // such as 0, 1 or 3, and picks a layout from that value.
        return meetingArrayList.get(position).getStatus();
    }


    public MeetingsSlotsAdapter(ArrayList<MeetingSlot> itemArrayList, Context mContext, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase, OnItemClickListener listener) {
        meetingArrayList = itemArrayList;
        this.mContext = mContext;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Types 8 and 9 inflate the same header layout and differ only in holder class. Any other
        // value, including every meeting status, falls to the meeting card.
        switch (viewType) {
            case 8: { // header
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_meeting_header, parent, false);
                return new MyViewHolderHeader(itemView);
            }
            case 9: { // date
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_meeting_header, parent, false);
                return new MyViewHolderDate(itemView);
            }
            default: {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_meeting_slots, parent, false);
                return new MyViewHolderMeeting(itemView);
            }
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MeetingSlot item = meetingArrayList.get(position);
        // Switching on the holder's own type keeps each cast below in step with the class that
        // onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case 8: {
                MyViewHolderHeader vh = (MyViewHolderHeader) holder;
                vh.title.setText(item.getComment());
                break;
            }
            case 9: {
                MyViewHolderDate vh = (MyViewHolderDate) holder;
                vh.title.setText(item.getComment());
                break;
            }
            default:

                Attendee attendee;
                MyViewHolderMeeting vh = (MyViewHolderMeeting) holder;

                // The attendee is read from the database on every bind and used without a null
                // check, so each meeting slot's user must resolve to an attendee.
                attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());

                vh.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));

                // Drops the seconds: a start of "09:30:00" splits into 09, 30 and 00 and becomes
                // "09:30". Each time needs at least one colon, or reading index 1 throws.
                String[] separated_start = item.getTime_start().split(":");
                String time_start = separated_start[0] + ":" + separated_start[1];

                String[] separated_end = item.getTime_end().split(":");
                String time_end = separated_end[0] + ":" + separated_end[1];

                // An end of exactly "00:00:00" counts as no end time, so only the start is shown.
                // For example, 09:30:00 to 10:15:00 shows "09:30 - 10:15".
                if (!item.getTime_end().equals("00:00:00")) {
                    vh.hour.setText(time_start + " - " + time_end);
                } else {
                    vh.hour.setText(time_start);
                }

                // GONE removes the location's space when it is empty. A non-empty location must
                // set VISIBLE again, because a recycled holder may have been hidden by an earlier
                // row.
                if (!item.getLocation().equals("")) {
                    vh.location.setVisibility(View.VISIBLE);

                    vh.location.setText(item.getLocation());

                } else {
                    vh.location.setVisibility(View.GONE);
                }

                try {
                    // The date must be yyyy-MM-dd. Day and month names come from the default
                    // locale, so 2018-05-14 in an English locale reads "Monday 14 May". The day
                    // number is the raw third dash-separated part, so a day such as 07 keeps its
                    // leading zero.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(item.getDate());
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");
                    String day_name = simpleDateformat.format(date);
                    // Upper-cases only the first letter, because some locales give day names in
                    // lower case.
                    day_name = day_name.substring(0, 1).toUpperCase() + day_name.substring(1);

                    SimpleDateFormat simpleDateformatM = new SimpleDateFormat("MMMM");
                    String month_name = simpleDateformatM.format(date);

                    vh.date.setText(day_name + " " + item.getDate().split("-")[2] + " " + month_name);

                } catch (ParseException e) {
                    // A parse failure only logs the trace, and the date view is not set for this
                    // row.
                    e.printStackTrace();
                }

                // With a picture URL, Picasso loads it into the image view. Without one, a letter
                // badge is shown instead: the first character of the name, such as "J" for a name
                // starting with J, or "-" when the name is empty.
                if (!attendee.getImg(mContext).equals("")) {
                    Picasso.get()
                            .load(attendee.getImg(mContext))
                            .into(vh.image);
                    vh.image.setVisibility(View.VISIBLE);
                    vh.noImage.setVisibility(View.GONE);
                } else {
                    vh.noImage.setVisibility(View.VISIBLE);
                    vh.image.setVisibility(View.GONE);
                    if (!attendee.getName(mContext).equals("")) {
                        String letter = String.valueOf(attendee.getName(mContext).charAt(0));
                        vh.noImage.setText(letter);
                    } else {
                        vh.noImage.setText("-");
                    }
                    vh.noImage.setAlpha(0.7f);
                    // The badge background must be a GradientDrawable in the layout, or this cast
                    // throws. It is tinted with the colour from PreferencesNorralix.
                    GradientDrawable shape = (GradientDrawable) vh.noImage.getBackground();
                    shape.setColor(PreferencesNorralix.getColor(mContext));
                    vh.noImage.setBackground(shape);
                }

                // imageMiddle gets the same picture. The status branches below hide it in every
                // case except a status 0 slot whose sender is neither "me" nor "he".
                if (!attendee.getImg(mContext).equals("")) {
                    Picasso.get()
                            .load(attendee.getImg(mContext))
                            .into(vh.imageMiddle);
                }

                // Status 1 gets a green status bar and both buttons: accept labelled
                // complete_check on purple and decline labelled cancel on red. Each button is
                // drawn as a pill with a 100 px corner radius.
                if (item.getStatus() == 1) {
                    vh.status.setBackgroundColor(mContext.getResources().getColor(R.color.verde));
                    vh.accept.setVisibility(View.VISIBLE);
                    vh.decline.setVisibility(View.VISIBLE);
                    vh.pending.setVisibility(View.GONE);
                    vh.message.setVisibility(View.VISIBLE);
                    vh.add_calendar.setVisibility(View.GONE);
                    vh.imageMiddle.setVisibility(View.GONE);
                    vh.image.setVisibility(View.VISIBLE);

                    GradientDrawable shape = new GradientDrawable();
                    GradientDrawable shape2 = new GradientDrawable();
                    shape.setCornerRadius(100);
                    shape2.setColor(mContext.getResources().getColor(R.color.purple_completed));
                    shape.setColor(mContext.getResources().getColor(R.color.red_scanner));
                    shape2.setCornerRadius(100);
                    vh.decline.setBackground(shape);
                    vh.accept.setBackground(shape2);

                    vh.accept.setText(mContext.getResources().getString(R.string.complete_check));
                    vh.decline.setText(mContext.getResources().getString(R.string.cancel));
                    vh.accept.setTextColor(mContext.getResources().getColor(R.color.white));
                    vh.accept.setTypeface(Typeface.DEFAULT_BOLD);
                    vh.decline.setTextColor(mContext.getResources().getColor(R.color.white));
                } else if (item.getStatus() == 0) { //ITEMS GREYS PENDING
                    vh.status.setBackgroundColor(mContext.getResources().getColor(R.color.gris));
                    vh.message.setVisibility(View.INVISIBLE);

                    // The sender string picks the actions. "me" turns accept into a grey-outlined,
                    // unclickable pending label beside a red cancel, while "he" gets a green
                    // accept and a red reject. Any other sender leaves these views as the recycled
                    // holder last set them.
                    if (item.getSender().equals("me")) {
                        vh.accept.setVisibility(View.VISIBLE);
                        vh.decline.setVisibility(View.VISIBLE);
                        vh.pending.setVisibility(View.VISIBLE);
                        vh.add_calendar.setVisibility(View.GONE);
                        vh.imageMiddle.setVisibility(View.GONE);
                        vh.image.setVisibility(View.VISIBLE);

                        GradientDrawable shape = new GradientDrawable();
                        shape.setCornerRadius(100);
                        shape.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        vh.decline.setBackground(shape);
                        vh.decline.setText(mContext.getResources().getString(R.string.cancel));
                        vh.decline.setTextColor(mContext.getResources().getColor(R.color.white));

                        GradientDrawable shape2 = new GradientDrawable();
                        shape2.setCornerRadius(100);
                        shape2.setColor(mContext.getResources().getColor(R.color.white));
                        shape2.setStroke(1, mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        vh.accept.setBackground(shape2);

                        vh.accept.setText(mContext.getResources().getString(R.string.meeting_pending));
                        vh.accept.setClickable(false);
                        vh.accept.setFocusable(false);
                        vh.accept.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        vh.accept.setTypeface(Typeface.DEFAULT);

                    } else if (item.getSender().equals("he")) {
                        vh.accept.setVisibility(View.VISIBLE);
                        vh.decline.setVisibility(View.VISIBLE);
                        vh.pending.setVisibility(View.VISIBLE);
                        vh.add_calendar.setVisibility(View.GONE);

                        GradientDrawable shape = new GradientDrawable();
                        GradientDrawable shape2 = new GradientDrawable();
                        shape.setCornerRadius(100);
                        shape2.setColor(mContext.getResources().getColor(R.color.green_scanner));
                        shape.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        shape2.setCornerRadius(100);
                        vh.decline.setBackground(shape);
                        vh.accept.setBackground(shape2);

                        vh.imageMiddle.setVisibility(View.GONE);
                        vh.image.setVisibility(View.VISIBLE);

                        // Holders are reused, so clickable and focusable are set back to true here
                        // after a pending "me" row may have turned them off.
                        vh.accept.setClickable(true);
                        vh.accept.setFocusable(true);
                        vh.accept.setTextColor(mContext.getResources().getColor(R.color.white));
                        vh.accept.setTypeface(Typeface.DEFAULT_BOLD);

                        vh.accept.setText(mContext.getResources().getString(R.string.accept));
                        vh.decline.setText(mContext.getResources().getString(R.string.meeting_reject));
                        vh.decline.setTextColor(mContext.getResources().getColor(R.color.white));

                    }

                } else if (item.getStatus() == 3) { //ITEMS FINISHED
                    // A finished meeting keeps only the decline view, turned into a flat white
                    // label with grey finished text and clicks off. Accept and pending are hidden.
                    vh.accept.setVisibility(View.GONE);
                    vh.decline.setVisibility(View.VISIBLE);
                    vh.pending.setVisibility(View.GONE);
                    vh.add_calendar.setVisibility(View.GONE);
                    vh.imageMiddle.setVisibility(View.GONE);
                    vh.image.setVisibility(View.VISIBLE);
                    vh.message.setVisibility(View.VISIBLE);
                    vh.status.setBackgroundColor(mContext.getResources().getColor(R.color.purple_completed));

                    GradientDrawable shape3 = new GradientDrawable();
                    shape3.setColor(mContext.getResources().getColor(R.color.white));
                    vh.decline.setText(mContext.getResources().getString(R.string.meeting_finished));
                    vh.decline.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                    vh.decline.setBackground(shape3);
                    vh.decline.setClickable(false);
                    vh.decline.setFocusable(false);
                }


                // bind runs after the styling because setOnClickListener makes a view clickable
                // again. The disabled states chosen above are therefore re-applied afterwards for
                // the pending "me" row and the finished row.
                vh.bind(item, listener);
                if (item.getStatus() == 0 && item.getSender().equals("me")) {
                    vh.accept.setClickable(false);
                } else if (item.getStatus() == 3) {
                    vh.decline.setClickable(false);
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        return meetingArrayList.size();
    }

    public void updateData(ArrayList<MeetingSlot> viewModels) {
        // The held list is the caller's own list, so it changes too. Passing the adapter's own
        // list here would clear it before the copy and leave it empty.
        this.meetingArrayList.clear();
        this.meetingArrayList.addAll(viewModels);
        notifyDataSetChanged();
    }


    /**
     * Holds a meeting card's views, looked up once per inflation so binding does not repeat
     * findViewById.
     */
    public class MyViewHolderMeeting extends RecyclerView.ViewHolder {
        public CardView cardView;

        public TextView name;
        public TextView location;
        public TextView hour, date;
        public ImageView image, imageMiddle, pending, message;
        public TextView accept, decline;
        public View status;
        public ImageButton add_calendar;
        public TextView noImage;


        public MyViewHolderMeeting(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.meeting_image);
            accept = (TextView) view.findViewById(R.id.meeting_accept);
            decline = (TextView) view.findViewById(R.id.meeting_decline);
            message = (ImageView) view.findViewById(R.id.meeting_message);
            name = (TextView) view.findViewById(R.id.meeting_name);
            hour = (TextView) view.findViewById(R.id.meeting_hour);
            date = (TextView) view.findViewById(R.id.meeting_date);
            location = (TextView) view.findViewById(R.id.meeting_location);
            pending = (ImageView) view.findViewById(R.id.meeting_pending);
            add_calendar = (ImageButton) view.findViewById(R.id.meeting_calendar);
            imageMiddle = (ImageView) view.findViewById(R.id.meeting_image_middle);
            status = view.findViewById(R.id.status_meeting);
            cardView = (CardView) view.findViewById(R.id.meeting_layout);
            noImage = (TextView) view.findViewById(R.id.noImage);
        }

        /**
         * Wires four targets to the listener, each capturing the slot given here. Calling bind on
         * every bind replaces the previous row's handlers, so a recycled card never reports an old
         * slot.
         */
        public void bind(final MeetingSlot slot, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(slot);
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.acceptClick(slot);
                }
            });

            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.declineClick(slot);
                }
            });

            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.messagesClick(slot);
                }
            });

        }
    }

    /**
     * Both header holders read the same title id, since onCreateViewHolder inflates the same
     * header layout for both.
     */
    public class MyViewHolderDate extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderDate(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title);
        }
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderHeader(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.meeting_header_title);
        }
    }

    /**
     * Implemented by the host. Each callback receives the slot of the tapped row: the whole card,
     * accept, decline or message view respectively.
     */
    public interface OnItemClickListener {
        void onItemClick(MeetingSlot slot);

        void acceptClick(MeetingSlot slot);

        void declineClick(MeetingSlot slot);

        void messagesClick(MeetingSlot slot);
    }
}
