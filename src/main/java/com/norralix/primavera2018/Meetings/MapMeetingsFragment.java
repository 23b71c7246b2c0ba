package com.norralix.primavera2018.Meetings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.adapter.MeetingsAdapter;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetingsDAOImplem;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.DynamicMenu;
import com.norralix.primavera2018.model.Meeting;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapMeetingsFragment extends Fragment{
    private RecyclerView recyclerView;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetingsDAOImplem meetingsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private ArrayList<Meeting> meetingArrayList;
    private ArrayList<Meeting> parsedMeetings = new ArrayList<>();
    private MeetingsAdapter meetingsAdapter;
    private LinearLayoutManager layoutManager;
    private MenuHomeClicked menuClick;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout swipeRefreshLayout;

    AlertDialog alertDialog;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.clear();

        getActivity().getMenuInflater().inflate(R.menu.menu_meetings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_meeting_menu:
                DynamicMenu dynamicMenu = new DynamicMenu();
                dynamicMenu.setId_nav(R.id.nav_explorar);
                menuClick.clickMenuItem(dynamicMenu);
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_meetings, container, false);
        recyclerView = v.findViewById(R.id.recycler_meetings);

        if (PreferencesNorralix.getNetworkingActivated(getContext()) == 2){
            recyclerView.setVisibility(View.GONE);

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.networking_title));
            builder.setMessage(getString(R.string.networking_desc));

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();

                    if (menuHomeClicked != null) {
                        menuHomeClicked.clickMenuMain();
                    }
                }
            });
            builder.show();

        }

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetingsDAOImplem = daoFactory.createMeetingsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        meetingArrayList = new ArrayList<>();

        emptyPage = v.findViewById(R.id.empty_meetings);
        spinKitView = v.findViewById(R.id.spin_kit_meets);

        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshMeets);

        addAdapter();

        recyclerView.setLayoutManager(layoutManager);

        PreferencesNorralix.setMeet("", getActivity());

        menuClick = (MenuHomeClicked) getActivity();
        getMeetings();


        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getMeetings();

                    }
                }
        );


        return v;
    }

    public void addAdapter(){
        meetingsAdapter = new MeetingsAdapter(meetingArrayList, getActivity(), attendeeDAOImplem, eventDatabase, new MeetingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Meeting item) {
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());

                loadDetailPopup(item, attendee);
            }

            @Override
            public void acceptClick(Meeting meeting) {
                if (meeting.getStatus() == 1){
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.complete_meeting_title))
                            .setPositiveButton(getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    responseMeetings(meeting, 3, 0);
                                }
                            })
                            .setNegativeButton(getContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();
                }else{
                    if (!meeting.getSender().equals("me")){
                        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());

                        new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.accept_meeting_title) + " " + attendee.getName(getContext()) + " " + attendee.getLastName(getContext()) + "?")
                                .setPositiveButton(getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        responseMeetings(meeting, 1, 0);
                                    }
                                })
                                .setNegativeButton(getContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                    }
                }

            }

            @Override
            public void declineClick(Meeting meeting) {
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());

                if (meeting.getStatus() == 0) {

                    new AlertDialog.Builder(getContext())
                            .setMessage(getString(R.string.cancel_meeting_title) + " " + attendee.getName(getContext()) + " " + attendee.getLastName(getContext()) + "?")
                            .setPositiveButton(getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    responseMeetings(meeting, 2, 0);
                                }
                            })
                            .setNegativeButton(getContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).setNeutralButton(getString(R.string.postpone_date), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    responseMeetings(meeting, 2, 1);

                                }
                            })
                    .show();

                }

                if (meeting.getStatus() == 1) {

                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.cancel_meeting_title) + " " + attendee.getName(getContext()) + " " + attendee.getLastName(getContext()) + " ?")
                            .setPositiveButton(getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    responseMeetings(meeting, 2, 0);
                                }
                            })
                            .setNegativeButton(getContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .show();

                }


            }

            @Override
            public void messagesClick(Meeting meeting) {
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());

                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName(getActivity()));
                bundle.putString("urlImage", attendee.getImg(getActivity()));
                bundle.putSerializable("attendee", attendee);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setAdapter(meetingsAdapter);
        meetingsAdapter.notifyDataSetChanged();

    }

    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private void loadDetailPopup(final Meeting meeting, final Attendee user){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.detail_meeting_floating_layout, null);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        alertDialog = dialogBuilder.create();

        final CircleImageView detailImage = dialogView.findViewById(R.id.detail_meeting_image);
        TextView name_detail = dialogView.findViewById(R.id.detail_meeting_name);
        TextView noImage_detail = dialogView.findViewById(R.id.noImage);
        TextView position_detail = dialogView.findViewById(R.id.detail_meeting_position);
        TextView date_detail = dialogView.findViewById(R.id.detail_meeting_date);
        TextView hour_detail = dialogView.findViewById(R.id.detail_meeting_hour);
        TextView location_detail = dialogView.findViewById(R.id.detail_meeting_location);
        ImageView markerIcon = dialogView.findViewById(R.id.icon_location_detail_meeting);

        TextView description_detail = dialogView.findViewById(R.id.detail_meeting_description);
        Button add_meeting = dialogView.findViewById(R.id.detail_meeting_add_meeting);
        Button chat_meeting = dialogView.findViewById(R.id.detail_meeting_chat);
        Button pospone_meeting = dialogView.findViewById(R.id.detail_meeting_pospone);
        Button check_meeting = dialogView.findViewById(R.id.detail_meeting_check);

        GradientDrawable gradientDrawable = new GradientDrawable();
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        GradientDrawable gradientDrawable4 = new GradientDrawable();

        gradientDrawable.setColor(getContext().getResources().getColor(R.color.white));
        gradientDrawable.setStroke(1, PreferencesNorralix.getColor(getContext()));
        gradientDrawable.setCornerRadius(3f);

        add_meeting.setBackground(gradientDrawable);
        add_meeting.setTextColor(PreferencesNorralix.getColor(getContext()));

        gradientDrawable2.setColor(getContext().getResources().getColor(R.color.white));
        gradientDrawable2.setStroke(1, PreferencesNorralix.getColor(getContext()));
        gradientDrawable2.setCornerRadius(3f);

        chat_meeting.setBackground(gradientDrawable2);
        chat_meeting.setTextColor(PreferencesNorralix.getColor(getContext()));

        gradientDrawable3.setColor(getContext().getResources().getColor(R.color.white));
        gradientDrawable3.setStroke(1, PreferencesNorralix.getColor(getContext()));
        gradientDrawable3.setCornerRadius(3f);

        pospone_meeting.setBackground(gradientDrawable3);
        pospone_meeting.setTextColor(PreferencesNorralix.getColor(getContext()));

        gradientDrawable4.setColor(getContext().getResources().getColor(R.color.white));
        gradientDrawable4.setStroke(1, PreferencesNorralix.getColor(getContext()));
        gradientDrawable4.setCornerRadius(3f);

        check_meeting.setBackground(gradientDrawable4);
        check_meeting.setTextColor(PreferencesNorralix.getColor(getContext()));


        LinearLayout pending_ll = dialogView.findViewById(R.id.detail_meeting_pending);
        LinearLayout accepted_ll = dialogView.findViewById(R.id.detail_meeting_accepted);
        LinearLayout pending_me_ll = dialogView.findViewById(R.id.detail_meeting_pending_me);
        LinearLayout acceptButton = dialogView.findViewById(R.id.detail_meeting_confirm_button);
        LinearLayout declineButton = dialogView.findViewById(R.id.detail_meeting_decline_button);

        ImageButton close_button = dialogView.findViewById(R.id.close_detail_meeting);

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });


        if (!user.getImg(getContext()).equals("")) {

            Picasso.get().load(user.getImg(getContext()))
                    .into(detailImage);
        }else{

            detailImage.setVisibility(View.INVISIBLE);
            noImage_detail.setVisibility(View.VISIBLE);

            if (!user.getName(getContext()).equals("")){
                noImage_detail.setText(String.valueOf(user.getName(getContext()).charAt(0)));
            }else{
                noImage_detail.setText("-");
            }

            noImage_detail.setAlpha(0.7f);

            GradientDrawable drawable = (GradientDrawable) noImage_detail.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(getContext())); // Changes this drawbale to use a single color instead of a gradient
            noImage_detail.setBackground(drawable);
        }

        detailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getId() != 0){
                    ArrayList<Attendee> listFilterAttendees = new ArrayList<>();
                    listFilterAttendees.clear();
                    listFilterAttendees.add(user);

                    Intent intent = new Intent(getContext(), DetailAttendeeActivity.class);

                    Bundle args = new Bundle();
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", listFilterAttendees);
                    intent.putExtra("single", 1);
                    intent.putExtras(args);

                    startActivity(intent);
                }
            }
        });

        acceptButton.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.accept_meeting_title) + " " + user.getName(getContext()) + " " + user.getLastName(getContext()) + " ?")
                .setPositiveButton(getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        responseMeetings(meeting, 1, 0);
                        alertDialog.dismiss();
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        alertDialog.dismiss();
                    }
                }).show());

        declineButton.setOnClickListener(v -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

            dialog.setMessage(getString(R.string.cancel_meeting_title) + " " + user.getName(getContext()) + " " + user.getLastName(getContext()) + " ?");
            dialog.setPositiveButton(getContext().getResources().getString(R.string.yes), (d, e) -> {
                responseMeetings(meeting, 2, 0);
                alertDialog.dismiss();
            });
            dialog.setNegativeButton(getContext().getResources().getString(R.string.no), (d, e) -> alertDialog.dismiss());
            dialog.show();
        });


        name_detail.setText(user.getName(getContext()) + " " + user.getLastName(getContext()));
        description_detail.setText(meeting.getComment());
        position_detail.setText(user.getPosition(getContext()));

        if (!meeting.getLocation().equals("")){
            location_detail.setText(meeting.getLocation());
            location_detail.setVisibility(View.VISIBLE);
            markerIcon.setVisibility(View.VISIBLE);
        }else{
            location_detail.setVisibility(View.GONE);
            markerIcon.setVisibility(View.GONE);
        }

        String time_start = meeting.getTime_start();
        String[] array_start = time_start.split(":");
        String time_start_final = array_start[0] + ":" + array_start[1];

        String time_end = meeting.getTime_end();
        String[] array_end = time_end.split(":");
        String time_end_final = array_end[0] + ":" + array_end[1];

        if (!meeting.getTime_end().equals("00:00:00")){
            hour_detail.setText(time_start_final + " - " + time_end_final);
        }else{
            hour_detail.setText(time_start_final);
        }

        // -- DATE
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = simpleDateFormat.parse(meeting.getDate());
            SimpleDateFormat dayOfTheWeek = new SimpleDateFormat("EEEE");
            String day = dayOfTheWeek.format(date);
            String dayInWord = day.substring(0, 1).toUpperCase() + day.substring(1);
            SimpleDateFormat month = new SimpleDateFormat("MMMM");
            String monthInWord = month.format(date);
            String dateInWord = dayInWord + ", " + monthInWord + " " + meeting.getDate().split("-")[2];

            date_detail.setText(dateInWord);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        chat_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", user.getId());
                bundle.putString("name", user.getName(getActivity()));
                bundle.putString("urlImage", user.getImg(getActivity()));
                bundle.putSerializable("attendee", user);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        pospone_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.hour_meeting_title))
                        .setPositiveButton(getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                responseMeetings(meeting, 2, 1);
                                alertDialog.dismiss();
                            }
                        })
                        .setNegativeButton(getContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                alertDialog.dismiss();
                            }
                        }).show();
            }
        });

        check_meeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.complete_meeting_title))
                        .setPositiveButton(getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                responseMeetings(meeting, 3, 0);
                                alertDialog.dismiss();
                            }
                        })
                        .setNegativeButton(getContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                alertDialog.dismiss();
                            }
                        }).show();
            }
        });

        if (meeting.getStatus() == 0){
            // pending meeting
            check_meeting.setVisibility(View.GONE);
            pospone_meeting.setVisibility(View.VISIBLE);
            chat_meeting.setVisibility(View.VISIBLE);
            accepted_ll.setVisibility(View.GONE);
            add_meeting.setVisibility(View.GONE);
            if (meeting.getSender().equals("me")){
                pending_me_ll.setVisibility(View.GONE);
                pending_ll.setVisibility(View.VISIBLE);
            }else {
                pending_me_ll.setVisibility(View.VISIBLE);
                pending_ll.setVisibility(View.GONE);
            }
        }else if(meeting.getStatus() == 1){
            // accepted meeting
            check_meeting.setVisibility(View.VISIBLE);
            pospone_meeting.setVisibility(View.GONE);
            chat_meeting.setVisibility(View.VISIBLE);
            pending_ll.setVisibility(View.GONE);
            accepted_ll.setVisibility(View.VISIBLE);
            pending_me_ll.setVisibility(View.GONE);
            add_meeting.setVisibility(View.VISIBLE);

            add_meeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ------ ADD TO CALENDAR

                    Calendar cal = Calendar.getInstance();
                    Calendar cal2 = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = meeting.getDate() + " " + meeting.getTime_start();
                    try {
                        cal = toCalendar(sdf.parse(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.Events.TITLE,
                            "Meeting with " + user.getName(getContext()) + " " + user.getLastName(getContext()));
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, meeting.getComment());

                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    startActivity(intent);
                }
            });

        }else {
            if (meeting.getStatus() == 3){
                check_meeting.setVisibility(View.GONE);
                pending_ll.setVisibility(View.GONE);
                accepted_ll.setVisibility(View.GONE);
                pending_me_ll.setVisibility(View.GONE);
                add_meeting.setVisibility(View.GONE);
                pospone_meeting.setVisibility(View.GONE);
                chat_meeting.setVisibility(View.VISIBLE);
            }else {
                pending_ll.setVisibility(View.GONE);
                accepted_ll.setVisibility(View.GONE);
                pending_me_ll.setVisibility(View.GONE);
                add_meeting.setVisibility(View.GONE);
            }
        }

        check_meeting.setVisibility(View.GONE);
        alertDialog.show();
    }


    // CARGA LOS MEETINGS
    private void getMeetings(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null && isAdded()){
                    // PROCESAR RESPUESTA
                    new parseMeetings().execute(response);
                }
            }
            //En caso de no conexion
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && isAdded()){
                    new loadMeetings().execute();
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meeting_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }

        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetMeetings(String response) throws JSONException {
        JSONObject rootObject = new JSONObject(response);
        int error = rootObject.getInt("error");
        String error_name = rootObject.getString("error_name");
        int total = rootObject.getInt("total");

        ArrayList<Meeting> good = new ArrayList<>();

        if (error == 0) {
            JSONArray resultsArray = rootObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {
                JSONObject meetingObject = resultsArray.getJSONObject(i);

                Meeting meet = new Meeting();

                int id = meetingObject.getInt("id");
                String date = meetingObject.getString("date");
                String time_start = meetingObject.getString("time_start");
                String time_end = meetingObject.getString("time_end");
                String comment = meetingObject.getString("comment");
                int status = meetingObject.getInt("status");
                int user_set = meetingObject.getInt("user_set");
                int user_get = meetingObject.getInt("user_get");
                int user = meetingObject.getInt("user");
                String sender = meetingObject.getString("sender");
                String loc = meetingObject.getString("location");

                meet.setId(id);
                meet.setDate(date);
                meet.setTime_end(time_end);
                meet.setTime_start(time_start);
                meet.setComment(comment);
                meet.setStatus(status);
                meet.setUser_get(user_get);
                meet.setUser_set(user_set);
                meet.setUser(user);
                meet.setSender(sender);
                meet.setOrder(i + 1);
                meet.setLocation(loc);

                good.add(meet);

            }

            meetingsDAOImplem.delete(eventDatabase);
            for (Meeting m : good) {
                meetingsDAOImplem.insert(m, eventDatabase);
            }

            ArrayList<Meeting> aux = orderMeetings(good);

            parsedMeetings = aux;

        } else {
            meetingsDAOImplem.delete(eventDatabase);
        }
    }

    public ArrayList<Meeting> orderMeetings(ArrayList<Meeting> list) {
        ArrayList<Meeting> pending = new ArrayList<>();
        ArrayList<Meeting> accepted = new ArrayList<>();
        ArrayList<Meeting> finc_list = new ArrayList<>();

        for (Meeting m : list){
            Attendee a = attendeeDAOImplem.selectAttendee(eventDatabase, m.getUser());
            if (a.getId() != 0){
                if (m.getStatus() == 0){
                    pending.add(m);
                }else if (m.getStatus() == 1){
                    accepted.add(m);
                }
            }
        }

        if (pending.size() > 0){
            Meeting meeting_header = new Meeting();
            meeting_header.setStatus(8);
            meeting_header.setComment(getResources().getString(R.string.meeting_pending));

            pending.add(0, meeting_header);
        }

        if (accepted.size() > 0){
            Meeting meeting_header2 = new Meeting();
            meeting_header2.setStatus(8);
            meeting_header2.setComment(getResources().getString(R.string.meeting_accepted));

            accepted.add(0, meeting_header2);
        }

        finc_list.addAll(pending);
        finc_list.addAll(accepted);

        return finc_list;
    }

    final void responseMeetings(final Meeting meetings, final int status, final int change){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null && isAdded()){
                    // PROCESAR RESPUESTA
                    try {
                        parseJSONresponseMeetings(response, meetings, status, change);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //En caso de no conexion
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && isAdded()){
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meeting_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(meetings.getId()));
                params.put("status", String.valueOf(status));
                return params;
            }

        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONresponseMeetings(String response, Meeting meetings, int status, int change) throws JSONException {
        JSONObject rootObject = new JSONObject(response);
        int error = rootObject.getInt("error");
        String mess = rootObject.getString("error_name");

        if (error == 0) {
            meetingsDAOImplem.updateStatus(eventDatabase, meetings, status);

            meetingArrayList.clear();
            ArrayList<Meeting> aux = orderMeetings(meetingsDAOImplem.select(eventDatabase));
            meetingArrayList.addAll(aux);

            meetingsAdapter.notifyDataSetChanged();

            if (change == 1){
                AccesPageAPI accesPageAPI = new AccesPageAPI(getContext(), 37);
                accesPageAPI.addInteraction();

                Intent intent = new Intent(getContext(), SendMeetingActivity.class);
                intent.putExtra("user", meetings.getUser());
                startActivity(intent);
            }

        }
    }

    /// CARGA LOS MEETING OFFLINE
    public class loadMeetings extends AsyncTask<String, String, String> {
        private ArrayList<Meeting> aux;

        @Override
        protected String doInBackground(String... params) {

            aux = orderMeetings(meetingsDAOImplem.select(eventDatabase));

            return null;
        }


        protected void onPostExecute(String page) {
            super.onPostExecute(page);

            if (isAdded() && getActivity() != null) {
                meetingArrayList.clear();
                meetingArrayList.addAll(aux);

                // OBJETOS GRAFICOS DE CARGA Y MENSAJE DE "SIN INTERNET"
                spinKitView.setVisibility(View.GONE);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                meetingsAdapter.notifyDataSetChanged();

                if (meetingArrayList.size() == 0) {
                    AlertDialog.Builder merror = new AlertDialog.Builder(getContext());
                    merror.setTitle(getString(R.string.no_internet_popup_title));
                    merror.setMessage(getString(R.string.no_internet_popup_text));
                    merror.setCancelable(false);

                    merror.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();

                                    if (menuHomeClicked != null) {
                                        menuHomeClicked.clickMenuMain();
                                    }
                                }
                            });

                    merror.show();
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
            }

        }
    }

    private class parseMeetings extends AsyncTask<String, String, String> {

        private boolean failed;

        @Override
        protected String doInBackground(String... params) {
            try {
                parsedMeetings = new ArrayList<>();
                parseJSONgetMeetings(params[0]);

            } catch (JSONException e) {
                e.printStackTrace();
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            if (isAdded() && getActivity() != null) {

                if (failed) {
                    new loadMeetings().execute();
                    return;
                }

                meetingArrayList.clear();
                meetingArrayList.addAll(parsedMeetings);

                spinKitView.setVisibility(View.GONE);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                meetingsAdapter.notifyDataSetChanged();

                PreferencesApp.setMeetsOpen(getActivity(), true);


                if (meetingArrayList.size() == 0){
                    emptyPage.setVisibility(View.VISIBLE);
                }else{
                    emptyPage.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // Check which request we're responding to

            if (data != null) {
                if (data.hasExtra("changed")) {

                    meetingArrayList.clear();
                    ArrayList<Meeting> aux2 = orderMeetings(meetingsDAOImplem.select(eventDatabase));
                    meetingArrayList.addAll(aux2);

                    meetingsAdapter.notifyDataSetChanged();

                }
            }
        }
    }

}
