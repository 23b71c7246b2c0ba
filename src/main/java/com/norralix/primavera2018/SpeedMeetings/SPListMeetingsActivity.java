package com.norralix.primavera2018.SpeedMeetings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.dynamicFilter.FilterAttendeeTags;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.notifications.NotificationUtils;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPListMeetingsActivity extends AppCompatActivity {

    private ArrayList<Join> joinArrayListFilter;

    private CardView finished_session_card, timezone_card, empty_card;
    private TextView finished_session_text, timezone_text, empty_text;
    private RecyclerView recyclerView;
    private SPListAdapter adapter;
    private ProgressDialog PD;
    private ArrayList<SpeedMeeting> meetingArrayList, auxMeetingArrayList;
    private ArrayList<SPSession> sessionsArrayList;
    private SPSession spSession;
    private int sp_screen = 0;
    private boolean activated = false, header_exists = false;
    private EventDatabase eventDatabase;
    private MeetmapDAOImplem meetmapDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;

    AlertDialog alertDialog;

    SpinKitView spinKitView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (sp_screen == 1) {
            getMenuInflater().inflate(R.menu.menu_sp_user_filter, menu);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splist_meetings);

        // create the arraylist of the filters
        joinArrayListFilter = new ArrayList<>();


        spSession = (SPSession) getIntent().getSerializableExtra("session");
        activated = getIntent().getBooleanExtra("activated", false);
        sp_screen = getIntent().getIntExtra("screen", 0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("");
            if (sp_screen == 1) {
                setTitle(getString(R.string.sm_title_my_requests));
            } else {
                setTitle(getString(R.string.sm_title_meeting_calendar));
            }
        }

        finished_session_card = (CardView) findViewById(R.id.finished_session_card);
        finished_session_text = (TextView) findViewById(R.id.finished_session_text);

        timezone_card = (CardView) findViewById(R.id.sm_banner_timezone_card);
        timezone_text = (TextView) findViewById(R.id.sm_banner_timezone_text);

        empty_card = (CardView) findViewById(R.id.empty_session_card);
        empty_text = (TextView) findViewById(R.id.empty_session_text);

        header_exists = false;

        PD = new ProgressDialog(this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Uniendose a la videollamada");
        PD.setCancelable(false);

        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        spinKitView = findViewById(R.id.speedmeeting_spin_list);

        meetingArrayList = new ArrayList<>();
        auxMeetingArrayList = new ArrayList<>();
        sessionsArrayList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_speedmeetings_list);

        spinKitView.setVisibility(View.VISIBLE);
        adapter = new SPListAdapter(getApplicationContext(), activated, meetingArrayList, sessionsArrayList, attendeeDAOImplem, eventDatabase, new SPListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(SpeedMeeting item) {
                if (!activated) return;
                if (spSession.isFinished()) {
                    return;
                }
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());
                loadDetailPopup(item, attendee);
            }

            @Override
            public void declineMeeting(final SpeedMeeting speedMeeting) {
                if (!activated) return;
                if (spSession.isFinished()) {
                    return;
                }
                final Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser());
                AlertDialog.Builder builder = new AlertDialog.Builder(SPListMeetingsActivity.this);
                builder.setMessage(getString(R.string.cancel_meeting_title) + " " + user.getName(getApplicationContext()) + " " + user.getLastName(getApplicationContext()) + " ?")
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                spinKitView.setVisibility(View.VISIBLE);
                                responseMeetings(speedMeeting, 2, 0, user);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                if (!speedMeeting.getSender().equals("me")) {
                    builder.setNeutralButton(getString(R.string.postpone_date), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            responseMeetings(speedMeeting, 2, 1, user);
                        }
                    });
                }
                builder.show();
            }

            @Override
            public void acceptMeeting(final SpeedMeeting speedMeeting) {
                if (!activated) return;
                if (spSession.isFinished()) {
                    return;
                }
                if (!speedMeeting.getSender().equals("me")) {
                    final Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser());
                    AlertDialog.Builder builder = new AlertDialog.Builder(SPListMeetingsActivity.this);
                    builder.setMessage(getString(R.string.accept_meeting_title) + " " + user.getName(getApplicationContext()) + " " + user.getLastName(getApplicationContext()) + "?")
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    spinKitView.setVisibility(View.VISIBLE);
                                    responseMeetings(speedMeeting, 1, 0, user);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            }

            @Override
            public void sendMessage(SpeedMeeting speedMeeting) {
                Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser());
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                Bundle b = new Bundle();
                b.putInt("idUser", user.getId());
                b.putString("name", user.getName(getApplicationContext()));
                b.putString("urlImage", user.getImg(getApplicationContext()));
                b.putSerializable("attendee", user);
                b.putString("detail", "detailActivity");
                intent.putExtras(b);
                startActivity(intent);
            }

            @Override
            public void giveFeedback(SpeedMeeting item) {
                if (!activated) return;
                popupFeedback(item);
            }

            @Override
            public void createCall(SpeedMeeting item) {
                if (!activated) return;
                PD.show();
                createVideoCall(item);
            }

        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        spinKitView.setVisibility(View.VISIBLE);

        if (activated) {
            if (spSession.isFinished()) {
                finished_session_card.setVisibility(View.VISIBLE);
                finished_session_text.setText(getResources().getString(R.string.sm_finished_manage));
                header_exists = true;
            } else {
                finished_session_card.setVisibility(View.GONE);
            }
        } else {
            finished_session_card.setVisibility(View.VISIBLE);
            header_exists = true;
            if (sp_screen == 1) {
                finished_session_text.setText(getResources().getString(R.string.sm_not_activated_manage));
            } else {
                finished_session_text.setText(getResources().getString(R.string.sm_not_activated_agenda));
            }
        }

        Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(SPListMeetingsActivity.this));
        if (PreferencesNorralix.getServerUTC(getApplicationContext()).equals(PreferencesApp.getLocalUTC())) {
            timezone_card.setVisibility(View.GONE);
        } else {
            if (meetmap.getUtc_notice_activated() == 1 && !meetmap.getUtc_notice_text().equals("")) {
                timezone_card.setVisibility(View.VISIBLE);
                timezone_text.setText(meetmap.getUtc_notice_text() + "\n\n" + getResources().getString(R.string.event_hour) + ": " + PreferencesApp.getServerDate(getApplicationContext()));
            } else {
                timezone_card.setVisibility(View.VISIBLE);
                timezone_text.setText(getResources().getString(R.string.event_hour) + ": " + PreferencesApp.getServerDate(getApplicationContext()));
            }
        }

        getSpeedMeetingSessions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) { //feedback
                SpeedMeeting meeting = (SpeedMeeting) data.getSerializableExtra("meeting");
                for (SpeedMeeting item : meetingArrayList) {
                    if (item.getId() == meeting.getId()) {
                        item.setFeedback(1);
                        item.setFeedback_done(meeting.getFeedback_done());
                        for (SPSession session : MapNorralixActivity.meeting_sessions_notis) {
                            if (session.getId() == item.getSession()) {
                                session.setNotisFeedback(session.getNotisFeedback() - 1);
                            }
                        }
                    }
                }
                for (SpeedMeeting item : auxMeetingArrayList) {
                    if (item.getId() == meeting.getId()) {
                        item.setFeedback(1);
                        item.setFeedback_done(meeting.getFeedback_done());
                    }
                }

                adapter.notifyDataSetChanged();
            } else if (requestCode == 2000) { // filter
                ArrayList<Join> joinList = (ArrayList<Join>) data.getSerializableExtra("join");
                joinArrayListFilter.clear();
                joinArrayListFilter.addAll(joinList);

                meetingArrayList.clear();
                ArrayList<SpeedMeeting> filter_meetings = new ArrayList<SpeedMeeting>();
                for (SpeedMeeting meeting : auxMeetingArrayList) {
                    Attendee att = new Attendee();
                    att.setId(meeting.getUser());
                    if (MapNorralixActivity.att_filter.indexOf(att) >= 0) {
                        filter_meetings.add(meeting);
                    }
                }
                meetingArrayList.addAll(orderMeetings(filter_meetings));

                if (adapter != null)
                    adapter.notifyDataSetChanged();

                if (meetingArrayList.size() == 0 && !header_exists) {
                    empty_card.setVisibility(View.VISIBLE);
                    if (sp_screen == 1) {
                        empty_text.setText(getString(R.string.sm_empty_manage));
                    } else if (sp_screen == 2) {
                        empty_text.setText(getString(R.string.sm_empty_agenda_1));
                    }
                } else {
                    empty_card.setVisibility(View.GONE);
                }
            }
        }
    }

    public void createVideoCall(SpeedMeeting meeting) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("callllllllllll", "onResponse: " + response);
                        PD.dismiss();
                        // response
                        try {
                            parseJSONgetCreateVideoCall(response, meeting);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PD.dismiss();
                        Toast.makeText(SPListMeetingsActivity.this, "" + error, Toast.LENGTH_LONG).show();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {  // passing the parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_videocall_create");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(SPListMeetingsActivity.this.getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(SPListMeetingsActivity.this.getApplicationContext()));
                params.put("meeting", String.valueOf(meeting.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    private void parseJSONgetCreateVideoCall(String response, SpeedMeeting meeting) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error != 0) {
            Toast.makeText(SPListMeetingsActivity.this, error_name, Toast.LENGTH_LONG).show();
            return;
        }
        String url_videocall = jsonObject.getString("url_videocall");
        Intent intent = new Intent(getApplicationContext(), SPCallHelp2Activity.class);
        intent.putExtra("url_videocall", url_videocall);
        intent.putExtra("meeting", meeting);
        startActivity(intent);
    }

    public void popupFeedback(SpeedMeeting item) {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SPListMeetingsActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        builder.setView(view);
        builder.setCancelable(false);
        final android.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);

        ImageView icon = (ImageView) view.findViewById(R.id.cancel_meeting_icon);
        icon.setVisibility(View.GONE);

        TextView title = (TextView) view.findViewById(R.id.cancel_meeting_title_text);
        title.setText(getString(R.string.feedback_title));

        TextView text = (TextView) view.findViewById(R.id.cancel_meeting_text);
        text.setText("");

        ImageButton close_cancel = (ImageButton) view.findViewById(R.id.cancel_meeting_close);
        close_cancel.setVisibility(View.GONE);

        Button yesButton = (Button) view.findViewById(R.id.cancel_meeting_button_no);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(SPListMeetingsActivity.this, SMFeedbackActivity.class);
                intent.putExtra("state", 1);
                intent.putExtra("meeting", item);
                startActivityForResult(intent, 100);

                alertDialog.dismiss();
            }
        });

        Button noButton = (Button) view.findViewById(R.id.cancel_meeting_button_yes);
        noButton.setVisibility(View.VISIBLE);

        yesButton.setText(getResources().getString(R.string.yes));
        noButton.setText(getResources().getString(R.string.no));
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(SPListMeetingsActivity.this, SMFeedbackActivity.class);
                intent.putExtra("state", 2);
                intent.putExtra("meeting", item);
                startActivityForResult(intent, 100);

                alertDialog.dismiss();
            }
        });

        noButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        yesButton.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gd.setCornerRadius(5);
        yesButton.setBackground(gd);
        noButton.setBackground(gd);
        yesButton.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
        noButton.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        alertDialog.show();
    }

    private void getSpeedMeetingSessions() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseSpeedMeetingSessions().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) return;
                        getSpeedMeetingList();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {  // passing the parameters
                Map<String, String> params = new HashMap<String, String>();
                if (PreferencesApp.getMulti(getApplicationContext()))
                    params.put("action", "mm_get_sessions_multi");
                else
                    params.put("action", "mm_get_sessions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(SPListMeetingsActivity.this.getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(SPListMeetingsActivity.this.getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            MapNorralixActivity.meeting_sessions.clear();
            sessionsArrayList.clear();
            try {
                parseJSONgetSpeedMeetingSessions(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isFinishing()) return;
            getSpeedMeetingList();
        }
    }

    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            JSONArray session_array = jsonObject.getJSONArray("results");
            for (int i = 0; i < session_array.length(); i++) {
                JSONObject jsonResult = session_array.getJSONObject(i);

                SPSession session = new SPSession();
                int id = jsonResult.getInt("id");
                String name = jsonResult.getString("name");
                int closed = jsonResult.getInt("closed");
                int videocall_activated = jsonResult.getInt("videocall_activated");
                int type = jsonResult.getInt("type");
                session.setId(id);
                session.setName(name);
                session.setClosed(closed);
                session.setVideocall_activated(videocall_activated);
                session.setType(type);

                int max_meetings_host = jsonResult.getInt("max_meetings_host");
                int max_meetings_user = jsonResult.getInt("max_meetings_user");

                session.setMax_meetings_host(max_meetings_host);
                session.setMax_meetings_user(max_meetings_user);

                if (jsonResult.has("type_exhibitor"))
                    session.setType_exhibitor(jsonResult.getInt("type_exhibitor"));

                if (jsonResult.has("scheds")) {
                    JSONArray scheds = jsonResult.getJSONArray("scheds");
                    if (scheds.length() > 0) {
                        JSONObject result = scheds.getJSONObject(0);

                        String date = result.getString("date");
                        String time_start = result.getString("time_start");
                        String time_end = result.getString("time_end");

                        session.setDate(date);
                        session.setTime_start(time_start);
                        session.setTime_end(time_end);
                    }
                }

                sessionsArrayList.add(session);
                MapNorralixActivity.meeting_sessions.add(session);
            }
        }
    }

    private void getSpeedMeetingList() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("heysp", "onResponse: " + response);
                        new parseSpeedMeetingList().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        spinKitView.setVisibility(View.GONE);
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {  // passing the parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(SPListMeetingsActivity.this.getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(SPListMeetingsActivity.this.getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    private void parseJSONgetSpeedMeetingList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            JSONArray meetings = jsonObject.getJSONArray("results");
            for (int i = 0; i < meetings.length(); i++) {
                JSONObject result = meetings.getJSONObject(i);
                SpeedMeeting meet = new SpeedMeeting();

                int id = result.getInt("id");
                String date = result.getString("date");
                String time_start = result.getString("time_start");
                String time_end = result.getString("time_end");
                String comment = result.getString("comment");
                int status = result.getInt("status");
                int user = result.getInt("user");
                int session = result.getInt("session");
                String sender = result.getString("sender");
                String table = result.getString("table");
                int feedback_done = result.getInt("feedback_done");
                int feedback = result.getInt("feedback");

                if (status >= 4) {
                    status = 1;
                }

                meet.setId(id);
                meet.setDate(date);
                meet.setTime_end(time_end);
                meet.setTime_start(time_start);
                meet.setComment(comment);
                meet.setStatus(status);
                meet.setUser(user);
                meet.setSender(sender);
                meet.setTable(table);

                meet.setSession(session);
                meet.setFeedback(feedback);
                meet.setFeedback_done(feedback_done);

                if (meet.getSession() == spSession.getId()) {
                    if (sp_screen == 1) {
                        if (status == 0) {
                            auxMeetingArrayList.add(meet);
                        }
                    } else {
                        if (status == 1) {
                            auxMeetingArrayList.add(meet);
                        }
                    }
                }

                MapNorralixActivity.my_meetings.add(meet);
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.removeAlarmFinishMeeting(meet);
                SimpleDateFormat simpleDateFormat;
                Date date1;
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String mapagendadatestring = meet.getDate() + " " + meet.getTime_end();
                try {
                    date1 = simpleDateFormat.parse(mapagendadatestring);
                    Log.e("mapagendanotidate", "parseJsongetAgenda: " + new Date());
                    Log.e("mapagendanotidate2", "parseJsongetAgenda: " + date1);
                    if (date1.after(new Date())) {
                        Log.e("mapagendanotidate3", "parseJsongetAgenda: " + date1);
                        notificationUtils.setAlarmFinishMeeting(date1.getTime(), meet, meet.getTime_end());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class parseSpeedMeetingList extends AsyncTask<String, String, String> {
        private ArrayList<SpeedMeeting> orderedMeetings = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            auxMeetingArrayList.clear();
            MapNorralixActivity.my_meetings.clear();
            try {
                parseJSONgetSpeedMeetingList(params[0]);
                orderedMeetings = orderMeetings(auxMeetingArrayList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            meetingArrayList.clear();
            meetingArrayList.addAll(orderedMeetings);

            if (adapter != null)
                adapter.notifyDataSetChanged();

            if (meetingArrayList.size() == 0 && !header_exists) {
                empty_card.setVisibility(View.VISIBLE);
                if (sp_screen == 1) {
                    empty_text.setText(getString(R.string.sm_empty_manage));
                } else if (sp_screen == 2) {
                    empty_text.setText(getString(R.string.sm_empty_agenda_1));
                }
            } else {
                empty_card.setVisibility(View.GONE);
            }

            spinKitView.setVisibility(View.GONE);
        }
    }

    public ArrayList<SpeedMeeting> orderMeetings(ArrayList<SpeedMeeting> auxArray) {
        ArrayList<SpeedMeeting> mylist = new ArrayList<>();

        if (sp_screen == 1) {
            ArrayList<SpeedMeeting> received = new ArrayList<>();
            ArrayList<SpeedMeeting> sent = new ArrayList<>();
            for (SpeedMeeting meeting : auxArray) {
                if (attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser()).getId() != 0) {
                    if (meeting.getSender().equals("me")) {
                        sent.add(meeting);
                    } else {
                        received.add(meeting);
                    }
                }
            }

            if (received.size() > 0) {
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setStatus(8);
                speedMeeting.setComment(getString(R.string.request_received));
                received.add(0, speedMeeting);
            }
            if (sent.size() > 0) {
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setStatus(8);
                speedMeeting.setComment(getString(R.string.request_sent));
                sent.add(0, speedMeeting);
            }

            mylist.addAll(received);
            mylist.addAll(sent);
        } else {
            String date = "";
            for (SpeedMeeting meeting : auxArray) {
                if (attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser()).getId() != 0 && meeting.getDate() != null) {
                    if (meeting.getDate().equalsIgnoreCase(date)) {
                        mylist.add(meeting);
                    } else {
                        date = meeting.getDate();
                        SpeedMeeting speedMeeting = new SpeedMeeting();
                        speedMeeting.setStatus(9);
                        speedMeeting.setComment(meeting.getDate());
                        mylist.add(speedMeeting);

                        mylist.add(meeting);
                    }
                }
            }
        }
        return mylist;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_sp_user_filter:
                Intent intent = new Intent(this, FilterAttendeeTags.class);
                intent.putExtra("sort", true);
                intent.putExtra("join", joinArrayListFilter);
                startActivityForResult(intent, 2000);
                break;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final void responseMeetings(final SpeedMeeting meeting, int status, int change, Attendee user) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONresponseMeetings(response, meeting, status, change, user);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        spinKitView.setVisibility(View.GONE);
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {  // passing the parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(SPListMeetingsActivity.this.getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(SPListMeetingsActivity.this.getApplicationContext()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    private void parseJSONresponseMeetings(String response, SpeedMeeting meeting, int status, int change, Attendee user) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            new parseMeetingOk().execute(status);

            if (change == 1) {
                Intent intent = new Intent(getApplicationContext(), SendSPRequestActivity.class);
                intent.putExtra("session", spSession);
                intent.putExtra("user", user.getId());
                intent.putExtra("name", user.getName(getApplicationContext()) + " " + user.getLastName(getApplicationContext()));
                startActivity(intent);
                finish();
            }

            if (status == 1 || status == 2) {
                for (SPSession session : MapNorralixActivity.meeting_sessions_notis) {
                    if (session.getId() == meeting.getSession()) {
                        session.setNotisManage(session.getNotisManage() - 1);
                    }
                }
            }
        } else if (error == 7) {
            AlertDialog.Builder errorDialog = new AlertDialog.Builder(SPListMeetingsActivity.this);
            spinKitView.setVisibility(View.GONE);
            errorDialog.setTitle(getString(R.string.sm_error_7_title));
            errorDialog.setMessage(getString(R.string.sm_error_7_desc));
            errorDialog.setCancelable(false);
            errorDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            errorDialog.show();
        } else if (error == 8) {
            AlertDialog.Builder errorDialog = new AlertDialog.Builder(SPListMeetingsActivity.this);
            spinKitView.setVisibility(View.GONE);
            errorDialog.setTitle(getString(R.string.sm_error_8_title));
            errorDialog.setMessage(getString(R.string.sm_error_8_desc));
            errorDialog.setCancelable(false);
            errorDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            errorDialog.show();
        } else {
            spinKitView.setVisibility(View.GONE);
        }
    }

    private class parseMeetingOk extends AsyncTask<Integer, String, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer s) {
            super.onPostExecute(s);

            if (s == 1) {
                getSpeedMeetingList();
                new AlertDialog.Builder(SPListMeetingsActivity.this)
                        .setCancelable(true)
                        .setTitle(getString(R.string.sm_accepted_title))
                        .setMessage(getString(R.string.sm_accepted_desc))
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else {
                getSpeedMeetingList();
            }

            spinKitView.setVisibility(View.GONE);
        }
    }

    private void loadDetailPopup(SpeedMeeting speedMeeting, Attendee user) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(SPListMeetingsActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.detail_meeting_floating_layout, null);
        builder.setView(view);
        builder.setCancelable(true);
        alertDialog = builder.create();

        CircleImageView image = (CircleImageView) view.findViewById(R.id.detail_meeting_image);
        TextView name = (TextView) view.findViewById(R.id.detail_meeting_name);
        TextView position = (TextView) view.findViewById(R.id.detail_meeting_position);
        TextView date = (TextView) view.findViewById(R.id.detail_meeting_date);
        TextView hour = (TextView) view.findViewById(R.id.detail_meeting_hour);
        TextView location = (TextView) view.findViewById(R.id.detail_meeting_location);
        ImageView location_icon = (ImageView) view.findViewById(R.id.icon_location_detail_meeting);
        TextView description = (TextView) view.findViewById(R.id.detail_meeting_description);
        Button add_meeting = (Button) view.findViewById(R.id.detail_meeting_add_meeting);
        Button chat = (Button) view.findViewById(R.id.detail_meeting_chat);
        Button postpone = (Button) view.findViewById(R.id.detail_meeting_pospone);
        Button check = (Button) view.findViewById(R.id.detail_meeting_check);
        TextView noImage = (TextView) view.findViewById(R.id.noImage);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(getResources().getColor(R.color.white));
        gd.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
        gd.setCornerRadius(3);

        add_meeting.setBackground(gd);
        add_meeting.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setColor(getResources().getColor(R.color.white));
        gd2.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
        gd2.setCornerRadius(3);

        chat.setBackground(gd2);
        chat.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        GradientDrawable gd3 = new GradientDrawable();
        gd3.setColor(getResources().getColor(R.color.white));
        gd3.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
        gd3.setCornerRadius(3);

        postpone.setBackground(gd3);
        postpone.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        GradientDrawable gd4 = new GradientDrawable();
        gd4.setColor(getResources().getColor(R.color.white));
        gd4.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
        gd4.setCornerRadius(3);

        check.setBackground(gd4);
        check.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        LinearLayout pendingLL = (LinearLayout) view.findViewById(R.id.detail_meeting_pending);
        LinearLayout acceptedLL = (LinearLayout) view.findViewById(R.id.detail_meeting_accepted);
        LinearLayout meLL = (LinearLayout) view.findViewById(R.id.detail_meeting_pending_me);
        LinearLayout acceptLL = (LinearLayout) view.findViewById(R.id.detail_meeting_confirm_button);
        LinearLayout declineLL = (LinearLayout) view.findViewById(R.id.detail_meeting_decline_button);

        ImageButton close_detail = (ImageButton) view.findViewById(R.id.close_detail_meeting);
        close_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        if (!user.getImg(getApplicationContext()).equals("")) {
            Picasso.get().load(user.getImg(getApplicationContext())).into(image);
        } else {
            image.setVisibility(View.INVISIBLE);

            noImage.setVisibility(View.VISIBLE);

            if (!user.getName(getApplicationContext()).equals("")) {
                noImage.setText(String.valueOf(user.getName(getApplicationContext()).charAt(0)));
            } else {
                noImage.setText("-");
            }
            noImage.setAlpha(0.7f);
            GradientDrawable gdn = (GradientDrawable) noImage.getBackground();
            gdn.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            noImage.setBackground(gdn);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getId() != 0) {
                    ArrayList<Attendee> listaAttendees = new ArrayList<>();
                    listaAttendees.clear();
                    listaAttendees.add(user);
                    Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                    Bundle b = new Bundle();
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", listaAttendees);
                    intent.putExtra("single", 1);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });

        final SPListMeetingsActivity activity = SPListMeetingsActivity.this;

        acceptLL.setOnClickListener(v -> {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
            builder1.setMessage(getString(R.string.accept_meeting_title) + " " + user.getName(activity.getApplicationContext()) + " " + user.getLastName(activity.getApplicationContext()) + " ?")
                    .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            spinKitView.setVisibility(View.VISIBLE);
                            responseMeetings(speedMeeting, 1, 0, user);
                            alertDialog.dismiss();
                        }
                    })
                    .setNegativeButton(activity.getApplicationContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog.dismiss();
                        }
                    }).show();
        });

        declineLL.setOnClickListener(v -> {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
            builder1.setMessage(getString(R.string.cancel_meeting_title) + " " + user.getName(activity.getApplicationContext()) + " " + user.getLastName(activity.getApplicationContext()) + " ?");
            builder1.setPositiveButton(activity.getResources().getString(R.string.yes), (dialog, which) -> {
                spinKitView.setVisibility(View.VISIBLE);
                responseMeetings(speedMeeting, 2, 0, user);
                alertDialog.dismiss();
            });
            builder1.setNegativeButton(activity.getResources().getString(R.string.no), (dialog, id) -> {
                alertDialog.dismiss();
            });
            if (!speedMeeting.getSender().equals("me")) {
                builder1.setNeutralButton(activity.getString(R.string.postpone_date), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        responseMeetings(speedMeeting, 2, 1, user);
                    }
                });
            }


            builder1.show();
        });

        name.setText(user.getName(getApplicationContext()) + " " + user.getLastName(getApplicationContext()));
        description.setText(speedMeeting.getComment());
        position.setText(user.getPosition(getApplicationContext()));

        if (!speedMeeting.getTable().equals("")) {
            location.setText(speedMeeting.getTable());
            location.setVisibility(View.VISIBLE);
            location_icon.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
            location_icon.setVisibility(View.GONE);
        }

        String[] hourStart = speedMeeting.getTime_start().split(":");
        String hour2Start = hourStart[0] + ":" + hourStart[1];

        String[] hourEnd = speedMeeting.getTime_end().split(":");
        String hour2End = hourEnd[0] + ":" + hourEnd[1];

        if (!speedMeeting.getTime_end().equals("00:00:00"))
            hour.setText(hour2Start + " - " + hour2End);
        else
            hour.setText(hour2Start);

        try {
            Date dateSplit = new SimpleDateFormat("yyyy-MM-dd").parse(speedMeeting.getDate());

            String weekDay = new SimpleDateFormat("EEEE").format(dateSplit);
            String newWeekDay = weekDay.substring(0, 1).toUpperCase() + weekDay.substring(1);

            String month_name = new SimpleDateFormat("MMMM").format(dateSplit);

            if (Locale.getDefault().getLanguage().equals("es"))
                date.setText(newWeekDay + " " + speedMeeting.getDate().split("-")[2] + " de " + month_name);
            else
                date.setText(newWeekDay + " " + speedMeeting.getDate().split("-")[2] + " " + month_name);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                Bundle b = new Bundle();
                b.putInt("idUser", user.getId());
                b.putString("name", user.getName(getApplicationContext()));
                b.putString("urlImage", user.getImg(getApplicationContext()));
                b.putSerializable("attendee", user);
                b.putString("detail", "detailActivity");
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        postpone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SPListMeetingsActivity.this)
                        .setMessage(getString(R.string.hour_meeting_title))
                        .setPositiveButton(getApplicationContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                spinKitView.setVisibility(View.VISIBLE);
                                responseMeetings(speedMeeting, 2, 1, user);
                                alertDialog.dismiss();
                            }
                        })
                        .setNegativeButton(getApplicationContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                alertDialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SPListMeetingsActivity.this)
                        .setMessage(getString(R.string.complete_meeting_title))
                        .setPositiveButton(getApplicationContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                spinKitView.setVisibility(View.VISIBLE);
                                responseMeetings(speedMeeting, 3, 0, user);
                                alertDialog.dismiss();
                            }
                        })
                        .setNegativeButton(getApplicationContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                alertDialog.dismiss();
                            }
                        }).show();
            }
        });

        if (speedMeeting.getStatus() == 0) {
            check.setVisibility(View.GONE);
            postpone.setVisibility(View.GONE);
            chat.setVisibility(View.VISIBLE);
            acceptedLL.setVisibility(View.GONE);
            add_meeting.setVisibility(View.GONE);

            if (speedMeeting.getSender().equals("me")) {
                meLL.setVisibility(View.GONE);
                pendingLL.setVisibility(View.VISIBLE);
            } else {
                meLL.setVisibility(View.VISIBLE);
                pendingLL.setVisibility(View.GONE);
            }
        } else if (speedMeeting.getStatus() == 1) {
            check.setVisibility(View.GONE);
            postpone.setVisibility(View.GONE);
            chat.setVisibility(View.VISIBLE);
            pendingLL.setVisibility(View.GONE);
            acceptedLL.setVisibility(View.GONE);
            meLL.setVisibility(View.GONE);
            add_meeting.setVisibility(View.VISIBLE);
            add_meeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar beginTime = Calendar.getInstance();
                    Calendar endTime = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat;
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String mapagendadatestring = speedMeeting.getDate() + " " + speedMeeting.getTime_start();

                    try {
                        beginTime = toCalendar(simpleDateFormat.parse(mapagendadatestring));
                        endTime = toCalendar(simpleDateFormat.parse(speedMeeting.getDate() + " " + speedMeeting.getTime_end()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.Events.TITLE, "Meeting with " + user.getName(getApplicationContext()) + " " + user.getLastName(getApplicationContext()));
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, speedMeeting.getComment());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                            beginTime.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                            endTime.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    startActivity(intent);
                }
            });
        } else {
            pendingLL.setVisibility(View.GONE);
            acceptedLL.setVisibility(View.GONE);
            meLL.setVisibility(View.GONE);
            add_meeting.setVisibility(View.GONE);
        }

        alertDialog.show();
    }

    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

}
