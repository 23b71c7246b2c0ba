package com.norralix.primavera2018.SpeedMeetings;

import android.content.Context;
import android.graphics.Color;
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
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SPListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SpeedMeeting> speedMeetingArrayList;
    private ArrayList<SPSession> sessionsArrayList;
    private final OnItemClickListener listener;
    private EventDatabase eventDatabase;
    private Context mContext;
    private boolean activated;
    private AttendeeDAOImplem attendeeDAOImplem;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView accept, decline, name, hour, date, location, noImage, feedback;
        public ImageView message, image, pending;
        public View status;
        public ImageButton add_calendar;
        public CardView cardView;
        public MyViewHolder(View view) {

            super(view);

            image = (ImageView) view.findViewById(R.id.sp_image);
            accept = (TextView) view.findViewById(R.id.sp_accept);
            decline = (TextView) view.findViewById(R.id.sp_decline);
            message = (ImageView) view.findViewById(R.id.sp_message);
            name = (TextView) view.findViewById(R.id.sp_name);
            hour = (TextView) view.findViewById(R.id.sp_hour);
            date = (TextView) view.findViewById(R.id.sp_date);
            location = (TextView) view.findViewById(R.id.sp_location);
            pending = (ImageView) view.findViewById(R.id.sp_pending);
            add_calendar = (ImageButton) view.findViewById(R.id.sp_calendar);
            status = view.findViewById(R.id.status_sp);
            cardView = view.findViewById(R.id.sp_layout);
            noImage = view.findViewById(R.id.noImage);
            feedback = view.findViewById(R.id.sp_feedback);
        }

        public void bind(final SpeedMeeting speedMeeting, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(speedMeeting);
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.acceptMeeting(speedMeeting);
                }
            });

            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.declineMeeting(speedMeeting);
                }
            });

            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.sendMessage(speedMeeting);
                }
            });

            if (speedMeeting.getFeedback() == 0) {
                feedback.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        listener.giveFeedback(speedMeeting);
                    }
                });
            }


        }
    }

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

    @Override
    public int getItemViewType(int position) {
        return speedMeetingArrayList.get(position).getStatus();
    }

    public SPListAdapter(Context mContext, boolean activated, ArrayList<SpeedMeeting> speedMeetingArrayList, ArrayList<SPSession> sessionsArrayList, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase, OnItemClickListener listener) {
        this.mContext = mContext;
        this.speedMeetingArrayList = speedMeetingArrayList;
        this.sessionsArrayList = sessionsArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.activated = activated;
        this.eventDatabase = eventDatabase;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch(viewType) {
            case 8:
            View menuItemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_listview_meeting_header, parent, false);

                return new MyViewHolderHeader(menuItemLayoutView);
            case 9:
                menuItemLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_meeting_header, parent, false);

                return new MyViewHolderDate(menuItemLayoutView);
            default:
                menuItemLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_sp_list, parent, false);

                return new MyViewHolder(menuItemLayoutView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final SpeedMeeting speedMeeting = speedMeetingArrayList.get(position);
        switch (holder.getItemViewType()) {
            case 8:
                ((MyViewHolderHeader) holder).title.setText(speedMeeting.getComment());
                break;
            case 9:
                MyViewHolderDate myViewHolderDate = (MyViewHolderDate) holder;
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(speedMeeting.getComment());
                    String dayWeek = new SimpleDateFormat("EEEE").format(date);
                    dayWeek = dayWeek.substring(0, 1).toUpperCase() + dayWeek.substring(1);
                    String month = new SimpleDateFormat("MMMM").format(date);

                    myViewHolderDate.title.setText(dayWeek + " " + speedMeeting.getComment().split("-")[2]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            default:
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.bind(speedMeetingArrayList.get(position), listener);
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser());
                ((MyViewHolder) holder).name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
                String[] splited_hours = speedMeeting.getTime_start().split(":");
                String hour1 = splited_hours[0] + ":" + splited_hours[1];
                splited_hours = speedMeeting.getTime_end().split(":");
                String hour2 = splited_hours[0] + ":" + splited_hours[1];
                ((MyViewHolder) holder).hour.setText(hour1 + " - " + hour2);
                if (!hour1.equals(hour2)) {
                    ((MyViewHolder) holder).hour.setText(hour1 + " - " + hour2);
                } else {
                    ((MyViewHolder) holder).hour.setText(hour1);
                }
                PreferencesApp.showDateTooltip(((MyViewHolder) holder).hour, mContext);
                if (!speedMeeting.getTable().equals("")) {
                    ((MyViewHolder) holder).location.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).location.setText(speedMeeting.getTable());
                } else {
                    ((MyViewHolder) holder).location.setVisibility(View.GONE);
                }
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(speedMeeting.getDate());
                    String dayWeek = new SimpleDateFormat("EEEE").format(date);
                    dayWeek = dayWeek.substring(0, 1).toUpperCase() + dayWeek.substring(1);
                    String month = new SimpleDateFormat("MMMM").format(date);

                    String lan = Locale.getDefault().getLanguage();
                    if (lan.equals("es")) {
                        ((MyViewHolder) holder).date.setText(dayWeek + " " + speedMeeting.getDate().split("-")[2] + " de " + month);
                    } else {
                        ((MyViewHolder) holder).date.setText(dayWeek + " " + speedMeeting.getDate().split("-")[2] + " " + month);

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (!attendee.getImg(mContext).equals("")) {
                    ((MyViewHolder) holder).noImage.setVisibility(View.GONE);
                    ((MyViewHolder) holder).image.setVisibility(View.VISIBLE);
                    Picasso.get().load(attendee.getImg(mContext)).into(((MyViewHolder) holder).image);
                } else {
                    ((MyViewHolder) holder).noImage.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).image.setVisibility(View.GONE);
                    if (!attendee.getName(mContext).equals("")) {
                        ((MyViewHolder) holder).noImage.setText(String.valueOf(attendee.getName(mContext).charAt(0)));
                    } else {
                        ((MyViewHolder) holder).noImage.setText("-");
                    }
                    ((MyViewHolder) holder).noImage.setAlpha((float) 0.7);
                    GradientDrawable drawableButton = (GradientDrawable) ((MyViewHolder) holder).noImage.getBackground();
                    drawableButton.setColor(PreferencesNorralix.getColor(mContext));
                    ((MyViewHolder) holder).noImage.setBackground(drawableButton);
                }

                if (speedMeeting.getStatus() == 1) {
                    ((MyViewHolder) holder).status.setBackgroundColor(mContext.getResources().getColor(R.color.verde));
                    ((MyViewHolder) holder).accept.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).decline.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).pending.setVisibility(View.GONE);
                    ((MyViewHolder) holder).message.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).add_calendar.setVisibility(View.GONE);
                    ((MyViewHolder) holder).image.setVisibility(View.VISIBLE);
                    GradientDrawable drawableButton = new GradientDrawable();
                    drawableButton.setCornerRadius(100);
                    drawableButton.setColor(mContext.getResources().getColor(R.color.red_scanner));
                    ((MyViewHolder) holder).decline.setBackground(drawableButton);
                    ((MyViewHolder) holder).accept.setVisibility(View.GONE);
                    ((MyViewHolder) holder).decline.setText(mContext.getResources().getString(R.string.cancel));

                    String time_end = speedMeeting.getDate() + " " + speedMeeting.getTime_end();
                    String time_start = speedMeeting.getDate() + " " + speedMeeting.getTime_start();
                    DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dateend = null;
                    Date datestart = null;
                    try {
                        dateend = simpleDateFormat.parse(time_end);
                        datestart = simpleDateFormat.parse(time_start);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (speedMeeting.getFeedback() == 1) {
                        ((MyViewHolder) holder).feedback.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).decline.setVisibility(View.GONE);
                        ((MyViewHolder) holder).feedback.setTextColor(PreferencesNorralix.getColor(mContext));
                        ((MyViewHolder) holder).feedback.setTypeface(Typeface.DEFAULT);
                        ((MyViewHolder) holder).feedback.setBackground(null);
                        if (speedMeeting.getFeedback_done() == 1) {
                            ((MyViewHolder) holder).feedback.setText(mContext.getString(R.string.complete_check));
                        } else {
                            ((MyViewHolder) holder).feedback.setText(mContext.getString(R.string.meeting_not_completed));
                        }
                    } else if (PreferencesApp.getServerDateDate(mContext).after(dateend)) {
                        ((MyViewHolder) holder).feedback.setText(mContext.getString(R.string.feedback));
                        ((MyViewHolder) holder).feedback.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).decline.setVisibility(View.GONE);
                        GradientDrawable drawableButton2 = new GradientDrawable();
                        drawableButton2.setCornerRadius(100);
                        drawableButton2.setColor(mContext.getResources().getColor(R.color.green_scanner));
                        ((MyViewHolder) holder).feedback.setBackground(drawableButton2);
                        ((MyViewHolder) holder).feedback.setTextColor(Color.WHITE);
                        ((MyViewHolder) holder).feedback.setTypeface(Typeface.DEFAULT_BOLD);
                    } else if (PreferencesApp.getServerDateDate(mContext).before(datestart)) {
                        ((MyViewHolder) holder).feedback.setVisibility(View.GONE);
                    } else {
                        //Cuando aun no pasa el tiempo del meeting habrá botón de Entrar a la reunión.
                        for (SPSession spSession : sessionsArrayList) {
                            if (spSession.getId()== speedMeeting.getSession() && spSession.getVideocall_activated()==1){
                                ((MyViewHolder) holder).feedback.setText("Entrar a la reunion");
                                ((MyViewHolder) holder).feedback.setVisibility(View.VISIBLE);
                                ((MyViewHolder) holder).decline.setVisibility(View.GONE);
                                GradientDrawable drawableButton2 = new GradientDrawable();
                                drawableButton2.setCornerRadius(100);
                                drawableButton2.setColor(mContext.getResources().getColor(R.color.green_scanner));
                                ((MyViewHolder) holder).feedback.setBackground(drawableButton2);
                                ((MyViewHolder) holder).feedback.setTextColor(Color.WHITE);
                                ((MyViewHolder) holder).feedback.setTypeface(Typeface.DEFAULT_BOLD);

                                ((MyViewHolder) holder).feedback.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        listener.createCall(speedMeeting);
                                    }
                                });

                            }
                        }
                    }

                } else if (speedMeeting.getStatus() == 0) {
                    ((MyViewHolder) holder).feedback.setVisibility(View.GONE);
                    ((MyViewHolder) holder).status.setBackgroundColor(mContext.getResources().getColor(R.color.gris));
                    ((MyViewHolder) holder).message.setVisibility(View.INVISIBLE);
                    if (speedMeeting.getSender().equals("me")) {
                        ((MyViewHolder) holder).accept.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).decline.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).pending.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).add_calendar.setVisibility(View.GONE);
                        ((MyViewHolder) holder).image.setVisibility(View.VISIBLE);
                        GradientDrawable drawableButton = new GradientDrawable();
                        drawableButton.setCornerRadius(100);
                        drawableButton.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        ((MyViewHolder) holder).decline.setBackground(drawableButton);
                        ((MyViewHolder) holder).decline.setText(mContext.getResources().getString(R.string.cancel));

                        GradientDrawable drawableButton2 = new GradientDrawable();
                        drawableButton2.setCornerRadius(100);
                        drawableButton2.setColor(mContext.getResources().getColor(R.color.white));
                        drawableButton2.setStroke(1, mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        ((MyViewHolder) holder).accept.setBackground(drawableButton2);
                        ((MyViewHolder) holder).accept.setText(mContext.getResources().getString(R.string.meeting_pending));
                        ((MyViewHolder) holder).accept.setClickable(false);
                        ((MyViewHolder) holder).accept.setFocusable(false);
                        ((MyViewHolder) holder).accept.setTextColor(mContext.getResources().getColor(R.color.titulos_contactos_gris));
                        ((MyViewHolder) holder).accept.setTypeface(Typeface.DEFAULT);
                    } else if (speedMeeting.getSender().equals("he")) {
                        ((MyViewHolder) holder).accept.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).decline.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).pending.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).add_calendar.setVisibility(View.GONE);
                        GradientDrawable drawableButton = new GradientDrawable();
                        GradientDrawable drawableButton2 = new GradientDrawable();
                        drawableButton.setCornerRadius(100);
                        drawableButton2.setColor(mContext.getResources().getColor(R.color.green_scanner));
                        drawableButton.setColor(mContext.getResources().getColor(R.color.red_scanner));
                        drawableButton2.setCornerRadius(100);
                        ((MyViewHolder) holder).decline.setBackground(drawableButton);
                        ((MyViewHolder) holder).accept.setBackground(drawableButton2);
                        ((MyViewHolder) holder).image.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).accept.setClickable(true);
                        ((MyViewHolder) holder).accept.setFocusable(true);

                        ((MyViewHolder) holder).accept.setTextColor(mContext.getResources().getColor(R.color.white));
                        ((MyViewHolder) holder).accept.setTypeface(Typeface.DEFAULT_BOLD);
                        ((MyViewHolder) holder).accept.setText(mContext.getResources().getString(R.string.accept));
                        ((MyViewHolder) holder).decline.setText(mContext.getResources().getString(R.string.meeting_reject));


                    }
                }
                if (!activated) {
                    ((MyViewHolder) holder).feedback.setVisibility(View.GONE);
                    ((MyViewHolder) holder).accept.setVisibility(View.GONE);
                    ((MyViewHolder) holder).decline.setVisibility(View.GONE);
                    ((MyViewHolder) holder).pending.setVisibility(View.GONE);
                    ((MyViewHolder) holder).add_calendar.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return speedMeetingArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(SpeedMeeting speedMeeting);

        void acceptMeeting(SpeedMeeting speedMeeting);

        void declineMeeting(SpeedMeeting speedMeeting);

        void sendMessage(SpeedMeeting speedMeeting);

        void giveFeedback(SpeedMeeting speedMeeting);

        void createCall(SpeedMeeting speedMeeting);
    }

}
