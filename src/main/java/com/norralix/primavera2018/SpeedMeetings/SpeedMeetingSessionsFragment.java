/*
 * Shows the speed-meeting sessions inside the main screen and keeps the meeting badge counts up to
 * date. onCreateView, after an optional dialog for disabled networking, calls
 * getPendingMeetings1to1. Both that request's success and its failure then call
 * getSpeedMeetingSessions, so the two requests run one after the other. The pending-meetings reply
 * resets and recounts per-session counters on the static meeting_sessions_notis list, then
 * refreshes the badges through updateNotis. The sessions reply is parsed on the main thread in
 * onPostExecute: sessions whose type_exhibitor is 0 go to the adapter's list, and every parsed
 * session goes to the static meeting_sessions list. Tapping a session opens
 * MapSpeedMeetingsActivity.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class SpeedMeetingSessionsFragment extends Fragment {


    private RecyclerView recyclerView;
    private SPSessionAdapter adapter;
    /**
     * The adapter's backing list. It is cleared and refilled in place, so notifyDataSetChanged
     * redraws it.
     */
    private ArrayList<SPSession> sessionsArrayList;
    private SpinKitView spinKitView;

    private EmptyPage emptyPage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Needed so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the host's options menu, including the activity's own, while
        // this fragment is shown.
        menu.clear();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speed_meeting_sessions, container, false);

        recyclerView = view.findViewById(R.id.recycler_speedmeetings_sessions);

        // Networking disabled: hide the list and send the user back to the main menu
        if(PreferencesNorralix.getNetworkingActivated(getContext()) == 2) {
            recyclerView.setVisibility(View.GONE);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            // Not cancelable, so the dialog can only be left through Ok, which asks the host to
            // show the main menu.
            alertDialogBuilder
                    .setCancelable(false).setTitle(getString(R.string.networking_title))
                    .setMessage(getString(R.string.networking_desc))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            // The host activity must implement MenuHomeClicked for this cast. The
                            // null check covers a fragment that is no longer attached.
                            MenuHomeClicked menuHomeClicked = (MenuHomeClicked)getActivity();
                            if (menuHomeClicked != null) {
                                menuHomeClicked.clickMenuMain();
                            }
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        emptyPage = view.findViewById(R.id.no_sp_sessions);
        emptyPage.setTextView1(getString(R.string.sm_empty_sessions));
        emptyPage.setTextView2("");

        spinKitView = view.findViewById(R.id.speedmeeting_session_spin);
        sessionsArrayList = new ArrayList<>();
        adapter = new SPSessionAdapter(getActivity(),sessionsArrayList, true, new SPSessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SPSession session) {

                Intent intent = new Intent(getActivity(), MapSpeedMeetingsActivity.class);
                intent.putExtra("session",session);
                startActivity(intent);

            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);


        spinKitView.setVisibility(View.VISIBLE);

        // Pending meetings are fetched first. Their listeners then request the sessions, which
        // keeps the two calls in order.
        getPendingMeetings1to1();

        return view;
    }

    /**
     * doInBackground only passes the string through. Parsing happens in onPostExecute on the main
     * thread, so both lists change on that thread.
     */
    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);

            // Both lists are cleared before parsing, so a new reply replaces the old sessions
            // instead of adding to them.
            MapNorralixActivity.meeting_sessions.clear();
            sessionsArrayList.clear();

            try {
                // On a JSONException the sessions parsed before the failure stay in the lists and
                // are shown.
                parseJSONgetSpeedMeetingSessions(results);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (adapter!=null) {
                adapter.notifyDataSetChanged();
            }

            spinKitView.setVisibility(View.GONE);

            if (sessionsArrayList.size() == 0){
                emptyPage.setVisibility(View.VISIBLE);
            }else{
                emptyPage.setVisibility(View.GONE);
            }

        }
    }

    private void getSpeedMeetingSessions()
    {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Writes the full server reply to the debug log.
                Log.d("iossssssssssssss", "onResponse: "+response+"");
                new parseSpeedMeetingSessions().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Skips everything once the fragment is detached. getString and getContext below
                // need an attached fragment.
                if (!isAdded()) {
                    return;
                }

                // Not cancelable. Pressing Ok sends the user to the main menu through the host's
                // MenuHomeClicked.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.no_internet_popup_title))
                        .setMessage(getString(R.string.no_internet_popup_text))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                MenuHomeClicked menuHomeClicked = (MenuHomeClicked)getActivity();
                                if (menuHomeClicked != null) {
                                    menuHomeClicked.clickMenuMain();
                                }
                            }});

                builder.show();

                // The list and the empty page keep their previous state, so the empty page does
                // not appear after a failure.
                spinKitView.setVisibility(View.GONE);

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                if(PreferencesApp.getMulti(getActivity())){
                    params.put("action","mm_get_sessions_multi");
                }else{
                    params.put("action","mm_get_sessions");
                }

                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Uses the same required keys as the activity's parser, and any missing key aborts the rest of
     * the array. In addition, each session with a schedule gets a finished flag. Only sessions
     * whose type_exhibitor reads 0 are shown, while all of them go to the shared list.
     */
    private void parseJSONgetSpeedMeetingSessions(String responseServer) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseServer);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0){

            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for(int i=0;i<jsonArray.length();i++){

                JSONObject object = jsonArray.getJSONObject(i);

                SPSession s = new SPSession();

                int id = object.getInt("id");
                String name = object.getString("name");
                int closed = object.getInt("closed");
                int videocall_activated = object.getInt("videocall_activated");
                int type = object.getInt("type");

                s.setId(id);
                s.setName(name);
                s.setClosed(closed);
                s.setVideocall_activated(videocall_activated);
                s.setType(type);

                int max_meetings_host = object.getInt("max_meetings_host");

                int max_meetings_user = object.getInt("max_meetings_user");

                s.setMax_meetings_host(max_meetings_host);
                s.setMax_meetings_user(max_meetings_user);

                if (object.has("type_exhibitor")) {

                    int type_exhibitor = object.getInt("type_exhibitor");
                    s.setType_exhibitor(type_exhibitor);

                }

                if (object.has("scheds")) {

                    JSONArray scheds = object.getJSONArray("scheds");

                    if (scheds.length() > 0){

                        JSONObject objetc2 = scheds.getJSONObject(0);
                        String date = objetc2.getString("date");
                        String time_start = objetc2.getString("time_start");
                        String time_end = objetc2.getString("time_end");

                        s.setDate(date);
                        s.setTime_start(time_start);
                        s.setTime_end(time_end);

                        // The first schedule's date and time_end are joined with a space and must
                        // match yyyy-MM-dd HH:mm:ss. If the current time is later than that
                        // instant, the session is marked finished.
                        try
                        {
                            // Uses the device's default locale and time zone, so the end instant
                            // is taken as local time.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String text = date+ " " + time_end;
                            Date dateDefinitive = sdf.parse(text);

                            Date date2 = new Date();

                            if (date2.after(dateDefinitive)){
                                s.setFinished(true);
                            }else{
                                s.setFinished(false);
                            }

                        }
                        catch(ParseException px)
                        {
                            // If the text cannot be parsed, setFinished is not called and the
                            // session keeps its default finished value.
                            px.printStackTrace();
                        }

                    }

                }

                // Exhibitor-type sessions are left out of the list this fragment shows. They are
                // still added to the shared list on the next line.
                if (s.getType_exhibitor() == 0){
                    sessionsArrayList.add(s);
                }

                MapNorralixActivity.meeting_sessions.add(s);



            }

        }

    }

    /**
     * Asks for the user's meetings, sending the OS name and the device language code. On success
     * or failure, as long as the fragment is still attached, the session request follows, so
     * sessions load even when this call fails.
     */
    private void getPendingMeetings1to1(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // getSpeedMeetingSessions reads preferences through getActivity, so it is started
                // only while the fragment is attached to an activity.
                if (isAdded())
                {
                    if (getActivity() != null) {

                        try {
                            // A parse error is only logged. The session request below still runs.
                            parseJSONgetPendingMeetings1to1(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        getSpeedMeetingSessions();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (isAdded())
                {
                    if (getActivity() != null) {


                        getSpeedMeetingSessions();
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action","mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os","android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * All counters on meeting_sessions_notis are zeroed before "error" is checked. A reply with a
     * non-zero error therefore leaves every count at 0 without calling updateNotis.
     */
    private void parseJSONgetPendingMeetings1to1(String responseServer) throws JSONException {

        JSONObject jsonObject = new JSONObject(responseServer);

        int error = jsonObject.getInt("error");

        for(SPSession s : MapNorralixActivity.meeting_sessions_notis){
            s.setNotisManage(0);
            s.setNotisFeedback(0);
        }

        if (error == 0){

            JSONArray jsonArray = jsonObject.getJSONArray("results");


            for(int i=0;i<jsonArray.length();i++) {

                JSONObject object = jsonArray.getJSONObject(i);
                int status = object.getInt("status");
                String sender = object.getString("sender"); //me // he
                int session_id = object.getInt("session");

                // Statuses from 4 upward are handled like status 1
                if (status >= 4){

                    status = 1;

                }

                // An unanswered request from the other side counts toward its session's manage
                // counter, but only for sessions whose type is 0. Example: two such entries for
                // session 7 give that session a notisManage of 2.
                if (status == 0 && sender.equals("he")){

                    for(SPSession s : MapNorralixActivity.meeting_sessions_notis){

                        if (s.getType() == 0){

                            if (s.getId() == session_id){

                                int notis_manage = s.getNotisManage();
                                s.setNotisManage(notis_manage+1);

                            }

                        }

                    }


                }

                // Also reached for statuses 4 and above after the remap. Unlike the manage count,
                // this count does not check the session type.
                if (status == 1){

                    // These keys are required for confirmed meetings. A missing one throws, ends
                    // the loop and skips updateNotis.
                    String date = object.getString("date");
                    String time_end = object.getString("time_end");
                    int feedback = object.getInt("feedback");

                    try
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String text = date+ " " + time_end;
                        Date dateDefinitive = sdf.parse(text);

                        Date date2 = new Date();

                        // A meeting whose end time has passed and whose feedback is still 0 adds
                        // one to its session's feedback counter. A meeting that has not ended yet
                        // adds nothing.
                        if (date2.after(dateDefinitive)){

                            if (feedback == 0){

                                for(SPSession s : MapNorralixActivity.meeting_sessions_notis){

                                    if (s.getId() == session_id){

                                        int notis_feedback = s.getNotisFeedback();
                                        s.setNotisFeedback(notis_feedback+1);

                                    }

                                }

                            }

                        }

                    }
                    catch(ParseException px)
                    {
                        px.printStackTrace();
                    }

                }



            }


            // Reached only for error 0 and a loop that finished without throwing.
            updateNotis();


        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateView has already created the adapter by now. This call and updateNotis show any
        // changes to the shared lists made while the fragment was paused.
        adapter.notifyDataSetChanged();

        updateNotis();

    }


    /**
     * Sums both counters over meeting_sessions_notis to set the meetings text badge. The unread
     * total stored in preferences drives the drawer icon and the bottom-navigation badge.
     */
    void updateNotis(){

        int notis_manage_total = 0;
        int notis_feedback_total = 0;

        for(SPSession s : MapNorralixActivity.meeting_sessions_notis){

            notis_feedback_total += s.getNotisFeedback();

        }

        for(SPSession s : MapNorralixActivity.meeting_sessions_notis){

            notis_manage_total += s.getNotisManage();

        }

        final int total = PreferencesNorralix.getTotalNoRead(getActivity());

        // Example: one pending feedback and two requests to manage show "3". A sum of 0 clears the
        // text instead of showing "0".
        int notis_total = notis_feedback_total + notis_manage_total;

        if (notis_total == 0){
            MapNorralixActivity.textViewMeetings1to1.setText("");
        }else{
            MapNorralixActivity.textViewMeetings1to1.setText(notis_total +"");
        }

        // This uses the preference total, which is separate from notis_total, to pick the drawer
        // icon with or without the notification mark.
        if (total == 0){
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
        }else{
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
        }

        // A position of -1 skips the bottom-navigation badge. Otherwise it is posted 200 ms later
        // on the current thread's looper, showing the preference total rather than notis_total.
        if (MapNorralixActivity.meetings1to1Position != -1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    AHNotification notification = new AHNotification.Builder()
                            .setText(total+"")
                            .setBackgroundColor(Color.RED)
                            .setTextColor(Color.WHITE)
                            .build();

                    MapNorralixActivity.bottomNavigation.setNotification(notification, MapNorralixActivity.meetings1to1Position);

                }
            }, 200);
        }

    }

}
