/*
 * Shows the user's meeting slots for the current event as a grouped list, and lets the user
 * accept, cancel, postpone, complete or chat about each one. getMeetings posts a request to the
 * events API. A successful body goes to the parseMeetings task, which parses it off the main
 * thread, rewrites the stored meetings and returns a grouped list. A failed request or a failed
 * parse falls back to loadMeetings, which rebuilds the list from the stored meetings. Status
 * changes go through responseMeetings, which updates the stored row on success and regroups the
 * list from storage.
 */
package com.norralix.primavera2018.MeetingSlots;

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
import com.norralix.primavera2018.adapter.MeetingsSlotsAdapter;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetingsSlotsDAOImplem;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.DynamicMenu;
import com.norralix.primavera2018.model.MeetingSlot;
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

/**
 * The host activity must implement MenuHomeClicked, because it is cast to that interface when the
 * view is created and again inside the dialog callbacks.
 */
public class MapMeetingsSlotsFragment extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetingsSlotsDAOImplem meetingsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MeetingsSlotsAdapter meetingsAdapter;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list handed to the adapter in addAdapter. It is only cleared and refilled, never
     * reassigned, so the adapter keeps reading the same instance.
     */
    private ArrayList<MeetingSlot> meetingArrayList;
    /**
     * Receives the grouped output of parseJSONgetMeetings. Each parseMeetings task points it at
     * its own result list before parsing, so the parsed rows land in that task.
     */
    private ArrayList<MeetingSlot> parsedMeetings = new ArrayList<>();
    /**
     * Host activity seen as MenuHomeClicked, assigned in onCreateView. It is null until that runs,
     * and the add-meeting menu item calls through it.
     */
    private MenuHomeClicked menuClick;
    /**
     * The detail dialog last built by loadDetailPopup. Its inner listeners dismiss it through this
     * field, and each new popup overwrites it.
     */
    AlertDialog alertDialog;

    /** Application context for the parse that runs off the main thread. */
    private Context appContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared before inflating so that only the meetings items show and repeated
        // prepare calls do not stack duplicate entries.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_meetings, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add action asks the host activity to switch to the section whose navigation id is
        // nav_explorar, through a DynamicMenu that carries only that id.
        if (item.getItemId() == R.id.add_meeting_menu) {

            DynamicMenu dynamicMenu = new DynamicMenu();
            dynamicMenu.setId_nav(R.id.nav_explorar);

            menuClick.clickMenuItem(dynamicMenu);
        }
        // Every item, handled here or not, also goes to the default handling, and that result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // swipeRefreshLayout is null before onCreateView has run. Stopping it here keeps a pull
        // started before pausing from leaving the indicator running.
        if(swipeRefreshLayout != null){

            swipeRefreshLayout.setRefreshing(false);

            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_map_meetings_slots, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_meetings);

        // A networking setting of 2 hides the list and shows a dialog that only its button can
        // close; that button sends the host back to its main menu. The rest of the setup and the
        // load still run.
        if(PreferencesNorralix.getNetworkingActivated(getContext()) == 2){

            recyclerView.setVisibility(View.GONE);


            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setTitle(getString(R.string.networking_title))
                    .setMessage(getString(R.string.networking_desc))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MenuHomeClicked menuClick = ((MenuHomeClicked) getActivity());
                            if (menuClick != null) {
                                menuClick.clickMenuMain();
                            }


                        }
                    });
            builder.show();

        }

        // Must exist before addAdapter, because the adapter is built around this instance.
        meetingArrayList = new ArrayList<>();

        // The database handle and both DAOs must be ready before addAdapter and getMeetings, which
        // read and write through them.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetingsDAOImplem = daoFactory.createMeetingsSlotsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        emptyPage = rootView.findViewById(R.id.empty_meetings);
        spinKitView = rootView.findViewById(R.id.spin_kit_meets);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshMeets);

        // addAdapter also creates layoutManager, so it has to run before setLayoutManager;
        // swapping the two calls would pass null.
        addAdapter();
        recyclerView.setLayoutManager(layoutManager);


        menuClick = ((MenuHomeClicked) getActivity());

        PreferencesNorralix.setMeet("", getActivity());

        // The first load starts right away. The spinner is hidden only when loadMeetings or a
        // successful parseMeetings finishes.
        getMeetings();

        // Each pull issues a fresh request, and the indicator is turned off by whichever task
        // delivers the results.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Actualizar los datos
            getMeetings();
        });


        return rootView;
    }

    /**
     * Builds the adapter over meetingArrayList and wires the row callbacks. Each callback looks up
     * the meeting's attendee in the local database by the meeting's user id before it builds a
     * dialog or an intent.
     */
    public void addAdapter() {

        meetingsAdapter = new MeetingsSlotsAdapter(meetingArrayList, getActivity(), attendeeDAOImplem, eventDatabase, new MeetingsSlotsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MeetingSlot item) {


                // A row tap opens the detail popup for this meeting and for the attendee found in
                // storage.
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser());

                loadDetailPopup(item, attendee);

            }

            @Override
            public void acceptClick(MeetingSlot meetingSlot) {

                // For status 1, which orderMeetings groups under the accepted header, the accept
                // button completes the meeting: confirming sends status 3.
                if(meetingSlot.getStatus() == 1){
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.complete_meeting_title))
                            .setPositiveButton(getContext().getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            responseMeetings(meetingSlot, 3, 0);
                                        }
                                    })

                            .setNegativeButton(getContext().getResources().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }).show();
                }else{
                    // Otherwise, only a meeting sent by the other side can be accepted, and
                    // confirming sends status 1. For a meeting whose sender is "me", the button
                    // does nothing.
                    if(!meetingSlot.getSender().equals("me")){


                        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, meetingSlot.getUser());
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.accept_meeting_title) + " " + attendee.getName(getContext()) + " " + attendee.getLastName(getContext()) + "?")
                                .setPositiveButton(getContext().getResources().getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                                responseMeetings(meetingSlot, 1, 0);
                                            }
                                        })

                                .setNegativeButton(getContext().getResources().getString(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                            }
                                        }).show();
                    }
                }
            }

            @Override
            public void declineClick(MeetingSlot meetingSlot) {

                // The attendee is looked up once here and used in both dialog texts below.
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, meetingSlot.getUser());


                // A pending meeting (status 0) offers two actions. "Yes" cancels it with status 2.
                // The neutral button also sends status 2, but with openSendScreen 1, so the send
                // screen opens once the server confirms.
                if(meetingSlot.getStatus() == 0){
                    new AlertDialog.Builder(getContext())
                            .setMessage(getString(R.string.cancel_meeting_title) + " " + attendee.getName(getContext()) + " " + attendee.getLastName(getContext()) + "?")
                            .setPositiveButton(getContext().getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            responseMeetings(meetingSlot, 2, 0);
                                        }
                                    })

                            .setNegativeButton(getContext().getResources().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    })
                            .setNeutralButton(getString(R.string.postpone_date),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    responseMeetings(meetingSlot, 2, 1);
                                }
                            }).show();
                }


                // An accepted meeting (status 1) can only be cancelled, again as status 2. Any
                // other status shows no dialog at all.
                if(meetingSlot.getStatus() == 1){

                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.cancel_meeting_title) + " "  + attendee.getName(getContext()) + " " +attendee.getLastName(getContext()) + " ?")
                            .setPositiveButton(getContext().getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            responseMeetings(meetingSlot, 2, 0);
                                        }
                                    })

                            .setNegativeButton(getContext().getResources().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }).show();
                }

            }

            @Override
            public void messagesClick(MeetingSlot meetingSlot) {

                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, meetingSlot.getUser());

                // Opens the chat with the meeting's attendee, using the same extras that the
                // popup's chat button sends.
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
        // Created here but attached by onCreateView, which calls setLayoutManager right after this
        // method returns.
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setAdapter(meetingsAdapter);
        meetingsAdapter.notifyDataSetChanged();




    }

    /**
     * Fetches every meeting slot for the current event, authenticated by the stored token. Each
     * call queues a new request on the shared Volley queue.
     */
    private void getMeetings() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // The reply can arrive after the fragment has left its activity. Without this
                // check, the task would touch views and resources of a detached fragment.
                if (getActivity() != null && isAdded()) {


                    // Parsing and the database rewrite run in the background task instead of in
                    // this callback, which runs on the main thread.
                    new parseMeetings().execute(response);

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null && isAdded()) {

                    // A network or HTTP error shows the stored meetings instead of fresh ones.
                    new loadMeetings().execute();
                }


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "meeting_slots_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses the fetch response. The keys error, error_name, total and requests_left must all be
     * present; if any is missing, a JSONException reaches parseMeetings and the stored list is
     * shown instead.
     */
    private void parseJSONgetMeetings(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        int requestLeft = jsonObject.getInt("requests_left");
        // Written through appContext because this code runs on the parseMeetings background
        // thread. It is saved even when error is non-zero.
        PreferencesNorralix.setMaxSlots(requestLeft, appContext);

        ArrayList<MeetingSlot> meetingSections = new ArrayList<MeetingSlot>();



        if(error == 0){
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            // The loop trusts total rather than the array length. If total exceeds the entries in
            // results, getJSONObject throws and the whole parse falls back to storage. If total is
            // smaller, the extra entries are ignored.
            for (int i = 0; i < total; i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                // Every key read below is required. One missing key in any entry throws
                // JSONException for the whole response, and nothing is stored.
                MeetingSlot meeting = new MeetingSlot();

                int id = object.getInt("id");
                String date = object.getString("date");
                String time_start = object.getString("time_start");
                String time_end = object.getString("time_end");
                String comment = object.getString("comment");
                int status = object.getInt("status");
                int user_set = object.getInt("user_set");
                int user_get = object.getInt("user_get");
                int user = object.getInt("user");
                String sender = object.getString("sender");
                String location = object.getString("location");

                meeting.setId(id);
                meeting.setDate(date);
                meeting.setTime_end(time_end);
                meeting.setTime_start(time_start);
                meeting.setComment(comment);
                meeting.setStatus(status);
                meeting.setUser_get(user_get);
                meeting.setUser_set(user_set);
                meeting.setUser(user);
                meeting.setSender(sender);
                meeting.setLocation(location);
                // order keeps the server position counted from 1, so the third entry gets order 3.
                meeting.setOrder(i + 1);

                meetingSections.add(meeting);


            }

            // Stored meetings are replaced only after every entry has parsed, so a JSONException
            // keeps them. The offline path and the refreshes after a status change read them back.
            meetingsDAOImplem.delete(eventDatabase);
            for (MeetingSlot m : meetingSections) {
                meetingsDAOImplem.insert(m, eventDatabase);
            }

            // The list is filled only after every entry has parsed; on a JSONException the stored
            // meetings are shown instead.
            parsedMeetings.addAll(orderMeetings(meetingSections));

        } else {
            // A non-zero error also empties storage, so a later offline load shows nothing.
            // parsedMeetings stays empty, and the empty page appears.
            meetingsDAOImplem.delete(eventDatabase);
        }

    }

    /**
     * Groups meetings for display: status 0 pending, 1 accepted, 3 completed. Each non-empty group
     * is led by a header slot with status 8 whose comment is the group title. Meetings with any
     * other status, such as 2 after a cancel, are left out. So are meetings whose attendee is not
     * in local storage. Example: statuses 1, 0, 2, 0 with known attendees give pending header, 0,
     * 0, accepted header, 1, five entries in all.
     */
    public ArrayList<MeetingSlot> orderMeetings(ArrayList<MeetingSlot> meetingSections) {

        ArrayList<MeetingSlot> pendingMeet = new ArrayList<>();
        ArrayList<MeetingSlot> acceptedMeet = new ArrayList<>();
        ArrayList<MeetingSlot> completedMeet = new ArrayList<>();

        ArrayList<MeetingSlot> auxSlots = new ArrayList<>();


        for (MeetingSlot meeting : meetingSections) {

            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());

            // This unbraced if covers the whole chain below, so an attendee id of 0 skips the
            // meeting whatever its status.
            if (attendee.getId() != 0)
            if (meeting.getStatus() == 0) {
                pendingMeet.add(meeting);
            } else if (meeting.getStatus() == 1) {
                acceptedMeet.add(meeting);
            } else if (meeting.getStatus() == 3) {
                completedMeet.add(meeting);
            }

        }

        // Headers are added only to non-empty groups. An input with nothing left after filtering
        // returns an empty list.
        if (pendingMeet.size() > 0) {

            MeetingSlot category = new MeetingSlot();
            category.setStatus(8); // Pendientes
            // Header titles come from the fragment's resources, so the fragment must be attached.
            // This method is called from the background tasks as well as from the main thread.
            category.setComment(getResources().getString(R.string.meeting_pending));
            pendingMeet.add(0, category);

        }

        if (acceptedMeet.size() > 0) {
            MeetingSlot category = new MeetingSlot();
            category.setStatus(8); // Aceptados
            category.setComment(getString(R.string.meeting_accepted));
            acceptedMeet.add(0, category);
        }

        if (completedMeet.size() > 0) {

            MeetingSlot category = new MeetingSlot();
            category.setStatus(8); // Completadas
            category.setComment(getString(R.string.meeting_completed));
            completedMeet.add(0, category);

        }

        // Groups are appended in a fixed order: pending, then accepted, then completed. Within a
        // group, the input order is kept.
        auxSlots.addAll(pendingMeet);
        auxSlots.addAll(acceptedMeet);
        auxSlots.addAll(completedMeet);

        return auxSlots;
    }

    /**
     * Sends a new status for one meeting. The dialogs here use 1 to accept, 2 to cancel or
     * postpone and 3 to complete. openSendScreen is passed through to the reply handler. A network
     * error only shows a toast, leaving the list and storage unchanged.
     */
    final void responseMeetings(MeetingSlot meetingSlot, int newStatus, int openSendScreen) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (getActivity() != null && isAdded()) {

                    try {
                        parseJSONresponseMeetings(response, meetingSlot, newStatus, openSendScreen);
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the list keeps showing the old
                        // status.
                        e.printStackTrace();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null && isAdded()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "meeting_slots_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(meetingSlot.getId()));
                params.put("status", String.valueOf(newStatus));

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Applies a confirmed status change locally. The reply must carry error and error_name, or a
     * JSONException goes back to the caller.
     */
    private void parseJSONresponseMeetings(String response, MeetingSlot meetingSection, int newStatus, int openSendScreen) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");


        // A non-zero error leaves storage and the list as they are, and the user gets no message.
        if(error == 0){

            // Storage is updated first, then the list is rebuilt from storage. A meeting set to 2
            // therefore drops out, because orderMeetings keeps only 0, 1 and 3.
            meetingsDAOImplem.updateStatus(eventDatabase, meetingSection, newStatus);

            meetingArrayList.clear();
            meetingArrayList.addAll(orderMeetings(meetingsDAOImplem.select(eventDatabase)));
            meetingsAdapter.notifyDataSetChanged();

            // openSendScreen 1 follows a postpone. The meeting is cancelled with status 2, then the send
            // screen opens for the same user to propose another slot.
            if(openSendScreen == 1){

                // An interaction is recorded through AccesPageAPI before the send screen opens.
                AccesPageAPI accesPageAPI = new AccesPageAPI(getContext(), 37);
                accesPageAPI.addInteraction();

                // The send screen receives the other user's id under the key "user".
                Intent intent = new Intent(getContext(), SendMeetingSlotsActivity.class);
                intent.putExtra("user", meetingSection.getUser());

                startActivity(intent);

            }

        }

    }


    /**
     * Builds and shows the detail dialog for one meeting: photo or initial, name, position, time,
     * date, location, comment, and the action buttons that fit its status. Each confirmed action
     * goes through responseMeetings and then dismisses the popup. The layout is inflated without a
     * parent because the dialog supplies one.
     */
    private void loadDetailPopup(MeetingSlot meeting, Attendee user) {


        AlertDialog.Builder detailDialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

        View v = factory.inflate(R.layout.detail_meeting_floating_layout, null);
        detailDialogBuilder.setView(v);
        detailDialogBuilder.setCancelable(true);

        // Created before the listeners below are attached, so they can dismiss it through the
        // field.
        alertDialog = detailDialogBuilder.create();

        CircleImageView detailMeetingImage = v.findViewById(R.id.detail_meeting_image);
        TextView noImage = v.findViewById(R.id.noImage);
        TextView detailMeetingName = v.findViewById(R.id.detail_meeting_name);
        TextView detailMeetingPosition = v.findViewById(R.id.detail_meeting_position);
        TextView detailMeetingDate = v.findViewById(R.id.detail_meeting_date);
        TextView detailMeetingHour = v.findViewById(R.id.detail_meeting_hour);
        TextView detailMeetingLocation = v.findViewById(R.id.detail_meeting_location);
        TextView detailMeetingDescription = v.findViewById(R.id.detail_meeting_description);

        Button detailAddToCalendar = v.findViewById(R.id.detail_meeting_add_meeting);
        Button detailMeetingChat = v.findViewById(R.id.detail_meeting_chat);
        Button detailMeetingPospone = v.findViewById(R.id.detail_meeting_pospone);
        Button detailMeetingCheck = v.findViewById(R.id.detail_meeting_check);


        // All four action buttons share one look: a white fill, a 1 px outline and text in the
        // event color saved in preferences, with corner radius 3. Each button gets its own
        // GradientDrawable instance.
        GradientDrawable buttonAdd = new GradientDrawable();
        buttonAdd.setColor(getContext().getResources().getColor(R.color.white));
        buttonAdd.setStroke(1, PreferencesNorralix.getColor(getContext()));
        buttonAdd.setCornerRadius(3);
        detailAddToCalendar.setBackground(buttonAdd);
        detailAddToCalendar.setTextColor(PreferencesNorralix.getColor(getContext()));

        GradientDrawable buttonChat = new GradientDrawable();
        buttonChat.setColor(getContext().getResources().getColor(R.color.white));
        buttonChat.setStroke(1, PreferencesNorralix.getColor(getContext()));
        buttonChat.setCornerRadius(3);
        detailMeetingChat.setBackground(buttonChat);
        detailMeetingChat.setTextColor(PreferencesNorralix.getColor(getContext()));

        GradientDrawable buttonPosp = new GradientDrawable();
        buttonPosp.setColor(getContext().getResources().getColor(R.color.white));
        buttonPosp.setStroke(1, PreferencesNorralix.getColor(getContext()));
        buttonPosp.setCornerRadius(3);
        detailMeetingPospone.setBackground(buttonPosp);
        detailMeetingPospone.setTextColor(PreferencesNorralix.getColor(getContext()));

        GradientDrawable buttonCheck = new GradientDrawable();
        buttonCheck.setColor(getContext().getResources().getColor(R.color.white));
        buttonCheck.setStroke(1, PreferencesNorralix.getColor(getContext()));
        buttonCheck.setCornerRadius(3);
        detailMeetingCheck.setBackground(buttonCheck);
        detailMeetingCheck.setTextColor(PreferencesNorralix.getColor(getContext()));


        LinearLayout detailMeetingPending = v.findViewById(R.id.detail_meeting_pending);
        LinearLayout detailMeetingAccepted = v.findViewById(R.id.detail_meeting_accepted);
        LinearLayout detailMeetingPendingMe = v.findViewById(R.id.detail_meeting_pending_me);
        LinearLayout detailMeetingDecline = v.findViewById(R.id.detail_meeting_decline_button);
        LinearLayout detailMeetingConfirm = v.findViewById(R.id.detail_meeting_confirm_button);

        ImageButton close = v.findViewById(R.id.close_detail_meeting);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();

            }
        });

        // With no image URL, the photo is hidden and a text badge shows the first letter of the
        // name on the event color. A name starting with M shows M, and an empty name shows "-".
        String urlImageUser = user.getImg((getContext()));

            if (!urlImageUser.equals("")) {
                Picasso.get()
                        .load(urlImageUser)

                        .into(detailMeetingImage);

            } else {

                detailMeetingImage.setVisibility(View.INVISIBLE);
                noImage.setVisibility(View.VISIBLE);

                if (!user.getName(getContext()).equals("")) {
                    String firstInicial = String.valueOf(user.getName(getContext()).charAt(0));
                    noImage.setText(firstInicial);
                } else {
                    noImage.setText("-");
                }


                noImage.setAlpha(0.7F);
                // The noImage background must be a shape drawable in the layout, or this cast
                // fails.
                GradientDrawable drawable = (GradientDrawable) noImage.getBackground();
                drawable.setColor(PreferencesNorralix.getColor(getContext()));
                noImage.setBackground(drawable);

            }

            detailMeetingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only an attendee found in storage (non-zero id) opens the profile. It is
                    // sent as a one-item list with index 0 and single set to 1.
                    if(user.getId() != 0){

                        ArrayList<Attendee> attendees = new ArrayList<>();
                        attendees.clear();
                        attendees.add(user);
                        Intent intent = new Intent(getContext(), DetailAttendeeActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("indexAttendee", 0);
                        intent.putExtra("listaAttendees", attendees);
                        intent.putExtra("single", 1);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }

                }
            });

            // Both answers of this confirm dialog dismiss the popup, and "yes" also cancels the
            // meeting with status 2.
            detailMeetingDecline.setOnClickListener(view -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.cancel_meeting_title) + " " + user.getName(getContext()) + " " + user.getLastName(getContext()) + " ?");
                builder.setPositiveButton(getContext().getResources().getString(R.string.yes), (dialog, which) -> {

                    responseMeetings(meeting, 2, 0);
                    alertDialog.dismiss();

                });

                builder.setNegativeButton(getContext().getResources().getString(R.string.no), (dialog, which) -> {
                    alertDialog.dismiss();
                });

                builder.show();

            });

            // "Yes" accepts with status 1, and both answers dismiss the popup.
            detailMeetingConfirm.setOnClickListener(view -> {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.accept_meeting_title) + " " + user.getName(getContext()) + " " + user.getLastName(getContext()) + " ?")
                        .setPositiveButton(getContext().getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        responseMeetings(meeting, 1, 0);
                                        alertDialog.dismiss();

                                    }
                                })

                        .setNegativeButton(getContext().getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        alertDialog.dismiss();

                                    }
                                }).show();
            });

            // Times arrive as HH:mm:ss and are cut to HH:mm, so "09:30:00" becomes "09:30". Each
            // time must contain at least one colon for index 1 to exist.
            String[] hourFormat = meeting.getTime_start().split(":");
            String hour = hourFormat[0] + ":" + hourFormat[1];

            String[] hourFormat2 = meeting.getTime_end().split(":");
            String hour2 = hourFormat2[0] + ":" + hourFormat2[1];

            detailMeetingName.setText(user.getName(getContext()) + " " + user.getLastName(getContext()));
            detailMeetingDescription.setText(meeting.getComment());
            detailMeetingPosition.setText(user.getPosition(getContext()));

            // An empty location hides the row instead of showing a blank line.
            if(!meeting.getLocation().equals("")){
                detailMeetingLocation.setText(meeting.getLocation());
                detailMeetingLocation.setVisibility(View.VISIBLE);
            }else{
                detailMeetingLocation.setVisibility(View.GONE);
            }

            // An end time of "00:00:00" shows only the start. Otherwise both times appear, as in
            // "09:30 - 10:00".
            if (meeting.getTime_end().equals("00:00:00")) {
                detailMeetingHour.setText(hour);
            } else {
                detailMeetingHour.setText(hour + " - " + hour2);
            }

            // The yyyy-MM-dd date is shown as the weekday with its first letter upper-cased, then
            // the month name, then the day text taken straight from the string. Names use the
            // device's default locale, and a day of "05" stays "05". An unparseable date leaves
            // the field as laid out.
            try {

                String originalString = meeting.getDate();
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(originalString);
                String newString = new SimpleDateFormat("EEEE").format(date);

                newString = newString.substring(0, 1).toUpperCase() + newString.substring(1);
                String month = new SimpleDateFormat("MMMM").format(date);


                detailMeetingDate.setText(newString + ", " + month + " " + meeting.getDate().split("-")[2]);

            } catch (ParseException e) {
                e.printStackTrace();
            }


            detailMeetingChat.setOnClickListener(new View.OnClickListener() {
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

            // Postpone cancels the meeting as status 2. Through openSendScreen 1, it then opens
            // the send screen for a new proposal once the server confirms.
            detailMeetingPospone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new AlertDialog.Builder(getContext())
                            .setMessage(getString(R.string.hour_meeting_title))
                            .setPositiveButton(getContext().getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            responseMeetings(meeting, 2, 1);
                                            alertDialog.dismiss();

                                        }
                                    })

                            .setNegativeButton(getContext().getResources().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            alertDialog.dismiss();
                                        }
                                    }).show();
                }
            });


            // Check completes the meeting with status 3, and both answers dismiss the popup.
            detailMeetingCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new AlertDialog.Builder(getContext())
                            .setMessage(getString(R.string.complete_meeting_title))
                            .setPositiveButton(getContext().getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            responseMeetings(meeting, 3, 0);
                                            alertDialog.dismiss();

                                        }
                                    })

                            .setNegativeButton(getContext().getResources().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            alertDialog.dismiss();

                                        }
                                    }).show();
                }
            });


            // Pending meetings show postpone and chat. The pending block appears when the user
            // sent the meeting, and the pending_me block when it was received.
            if(meeting.getStatus() == 0){

                detailMeetingCheck.setVisibility(View.GONE);
                detailMeetingPospone.setVisibility(View.VISIBLE);
                detailMeetingChat.setVisibility(View.VISIBLE);
                detailMeetingAccepted.setVisibility(View.GONE);
                detailAddToCalendar.setVisibility(View.GONE);

                if(meeting.getSender().equals("me")){ // Enviada por mí

                    detailMeetingPendingMe.setVisibility(View.GONE);
                    detailMeetingPending.setVisibility(View.VISIBLE);


                }else{ // Recibida

                    detailMeetingPendingMe.setVisibility(View.VISIBLE);
                    detailMeetingPending.setVisibility(View.GONE);

                }

            }else if(meeting.getStatus() == 1){

                // Accepted meetings show complete, chat, the accepted block and the calendar
                // button. The calendar click is wired only in this branch.
                detailMeetingCheck.setVisibility(View.VISIBLE);
                detailMeetingPospone.setVisibility(View.GONE);
                detailMeetingChat.setVisibility(View.VISIBLE);
                detailMeetingPending.setVisibility(View.GONE);
                detailMeetingAccepted.setVisibility(View.VISIBLE);
                detailMeetingPendingMe.setVisibility(View.GONE);
                detailAddToCalendar.setVisibility(View.VISIBLE);

                detailAddToCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Calendar endTime = Calendar.getInstance();
                        Calendar startTime = Calendar.getInstance();

                        // The begin time is the date plus the start time, parsed as one yyyy-MM-dd
                        // HH:mm:ss string. If parsing fails, startTime keeps the current time.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = meeting.getDate() + " " + meeting.getTime_start();

                        try {
                            Date dateMeeting = dateFormat.parse(date);
                            startTime = toCalendar(dateMeeting);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        // A CalendarContract edit intent carries the title, description, begin
                        // time and a non-all-day flag to the calendar editor.
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra(CalendarContract.Events.TITLE, "Meeting with " + user.getName(getContext()) + " " + user.getLastName(getContext()));
                        intent.putExtra(CalendarContract.Events.DESCRIPTION, meeting.getComment());
                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTimeInMillis());
                        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);

                        startActivity(intent);

                    }
                });


            }else if(meeting.getStatus() == 3){

                // Completed meetings keep only the chat button.
                detailMeetingCheck.setVisibility(View.GONE);
                detailMeetingPending.setVisibility(View.GONE);
                detailMeetingAccepted.setVisibility(View.GONE);
                detailMeetingPendingMe.setVisibility(View.GONE);
                detailAddToCalendar.setVisibility(View.GONE);
                detailMeetingPospone.setVisibility(View.GONE);
                detailMeetingChat.setVisibility(View.VISIBLE);

            }else{

                // Any other status hides the status blocks and the calendar button. Check,
                // postpone and chat stay as the layout defines them.
                detailMeetingPending.setVisibility(View.GONE);
                detailMeetingAccepted.setVisibility(View.GONE);
                detailMeetingPendingMe.setVisibility(View.GONE);
                detailAddToCalendar.setVisibility(View.GONE);
            }


            alertDialog.show();

        }

    /**
     * Wraps a Date in a Calendar set to the default time zone and locale.
     */
    public static Calendar toCalendar(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 11 with a "changed" extra rebuilds the list from storage without a network
        // call. Any other result is ignored.
        if (requestCode == 11 && data != null) {

            if (data.hasExtra("changed")) {

                meetingArrayList.clear();
                meetingArrayList.addAll(orderMeetings(meetingsDAOImplem.select(eventDatabase)));
                meetingsAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Offline path: regroups the stored meetings in the background and shows them on the main
     * thread. It runs when the fetch fails or when parsing its reply fails.
     */
    public class loadMeetings extends AsyncTask<String, String, String> {

        private ArrayList<MeetingSlot> loaded;

        @Override
        protected String doInBackground(String... strings) {
            // Kept in a field so that onPostExecute, on the main thread, can read what the
            // background step built.
            loaded = orderMeetings(meetingsDAOImplem.select(eventDatabase));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Skipped if the fragment was detached while the task ran.
            if (isAdded() && getActivity() != null) {
                spinKitView.setVisibility(View.GONE);

                if(swipeRefreshLayout != null){
                    swipeRefreshLayout.setRefreshing(false);
                }

                meetingArrayList.clear();
                meetingArrayList.addAll(loaded);
                meetingsAdapter.notifyDataSetChanged();
                // An empty stored list shows the empty page and a no-connection dialog that only
                // its button can close. That button returns the host to its main menu.
                if (meetingArrayList.size() == 0) {

                    new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.no_internet_popup_title))
                            .setMessage(getString(R.string.no_internet_popup_text))
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    MenuHomeClicked menuClick = ((MenuHomeClicked) getActivity());
                                    if (menuClick != null) {
                                        menuClick.clickMenuMain();
                                    }


                                }
                            }).show();

                    emptyPage.setVisibility(View.VISIBLE);
                }else{
                    emptyPage.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * Online path: parses a fetch response in the background and shows the grouped result, or
     * hands over to loadMeetings if parsing threw.
     */
    private class parseMeetings extends AsyncTask<String, String, String> {

        /**
         * Filled indirectly by parseJSONgetMeetings through the parsedMeetings field.
         */
        private final ArrayList<MeetingSlot> result = new ArrayList<>();
        /**
         * Set in the background when the JSON could not be parsed, and read on the main thread
         * afterwards.
         */
        private boolean failed;

        @Override
        protected String doInBackground(String... strings) {

            try {

                // Pointing the shared field at this task's list first makes the addAll in
                // parseJSONgetMeetings fill result. Without it, the rows would go to an older
                // task's list.
                parsedMeetings = result;

                parseJSONgetMeetings(strings[0]);


            } catch (JSONException e) {
                e.printStackTrace();
                failed = true;
            }

            return null;

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {
                // After a parse failure, loadMeetings shows the stored meetings and takes care of
                // the spinner and refresh indicator itself.
                if (failed) {
                    new loadMeetings().execute();
                    return;
                }

                spinKitView.setVisibility(View.GONE);

                if(swipeRefreshLayout != null){
                    swipeRefreshLayout.setRefreshing(false);
                }

                meetingArrayList.clear();
                meetingArrayList.addAll(result);
                meetingsAdapter.notifyDataSetChanged();

                // The meet-slots-open flag is set only after a successful online load.
                PreferencesApp.setMeetSlotsOpen(getActivity(), true);

                // Unlike loadMeetings, an empty online result shows only the empty page, with no
                // dialog.
                if (meetingArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                }else{
                    emptyPage.setVisibility(View.GONE);
                }

            }

        }
    }

}
