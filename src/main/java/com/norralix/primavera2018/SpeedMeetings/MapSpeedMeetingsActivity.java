/*
 * Shows the menu of the speed-meeting session passed as the "session" extra. On creation it posts
 * an mm_get_config request for the current event; the reply passes through parseSpeedMeetings to
 * the main thread, where parseJSONgetSpeedMeetings appends rows with ids 1 to 4 to the list the
 * adapter already holds and sets three activation flags. A click chooses the next screen by row
 * id, with the session type deciding between two targets, and passes the matching flag as
 * "activated". A network failure shows a dialog that can only close the screen, and onResume
 * recomputes the badge count and drawer icon held as static views in MapNorralixActivity.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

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
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SpeedMeetings.interests.SpeedMeetingInterestsActivity;
import com.norralix.primavera2018.SpeedMeetings.interests.SpeedMeetingManageRequestsActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapSpeedMeetingsActivity extends AppCompatActivity {

    private SpinKitView spinKitView;
    private EmptyPage emptyPage;
    private CardView finished_session_card;
    private TextView finished_session_text;

    private RecyclerView recyclerView;
    private SpeedMeetingAdapter adapter;
    private ArrayList<SpeedMeeting> speedMeetingArrayList;
    private SPSession spSession;
    /**
     * Set from the config reply and sent as the "activated" extra; they stay false until a
     * successful reply, so a row clicked earlier passes false.
     */
    private boolean requests_activated = false, manage_activated = false, agenda_activated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_speed_meetings);

        spSession = (SPSession) getIntent().getSerializableExtra("session");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(MapSpeedMeetingsActivity.this)));
            getSupportActionBar().setTitle(spSession.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        requests_activated = false;
        manage_activated = false;
        agenda_activated = false;

        emptyPage = (EmptyPage) findViewById(R.id.no_sp_options);
        emptyPage.setTextView1(getString(R.string.sm_empty_options));
        emptyPage.setTextView2("");

        finished_session_card = (CardView) findViewById(R.id.finished_session_card);
        finished_session_text = (TextView) findViewById(R.id.finished_session_text);

        // The finished-session card depends only on the session object from the intent, not on the
        // server reply.
        if(spSession.isFinished()){
            finished_session_card.setVisibility(View.VISIBLE);
        }else{
            finished_session_card.setVisibility(View.GONE);
        }


        spinKitView = (SpinKitView) findViewById(R.id.speedmeeting_spin);
        speedMeetingArrayList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_speedmeetings);
        // The adapter gets the same list instance that parseJSONgetSpeedMeetings fills, which is
        // why notifyDataSetChanged alone is enough to show the new rows.
        adapter = new SpeedMeetingAdapter(MapSpeedMeetingsActivity.this, spSession, speedMeetingArrayList, new SpeedMeetingAdapter.OnItemClickListener() {
            @Override public void onItemClick(final SpeedMeeting item) {
                // Ids match those assigned in parseJSONgetSpeedMeetings: 1 help, 2 requests, 3
                // manage, 4 agenda; any other id does nothing.
                switch (item.getId()) {
                    case 1:
                        Intent intent1 = new Intent(getApplicationContext(), SpeedMeetingInstructionsActivity.class);
                        intent1.putExtra("session", spSession);
                        intent1.putExtra("instructions", item.getInstructions());
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = null;
                        // Type 0 opens the user list; every other type opens the interests screen,
                        // matching the titles swapped for type 1 in parseJSONgetSpeedMeetings.
                        if(spSession.getType() == 0){
                            intent2 = new Intent(getApplicationContext(), SPUsersList2Activity.class);
                        }else{
                            intent2 = new Intent(getApplicationContext(), SpeedMeetingInterestsActivity.class);
                        }
                        intent2.putExtra("session", spSession);
                        intent2.putExtra("activated", requests_activated);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = null;
                        if(spSession.getType() == 0){
                            intent3 = new Intent(getApplicationContext(), SPListMeetingsActivity.class);
                        }else{
                            intent3 = new Intent(getApplicationContext(), SpeedMeetingManageRequestsActivity.class);
                        }
                        intent3.putExtra("session", spSession);
                        // The same SPListMeetingsActivity target is told apart by "screen": 1 here
                        // for managing, 2 for the agenda row.
                        intent3.putExtra("screen", 1);
                        intent3.putExtra("activated", manage_activated);
                        startActivity(intent3);
                        break;
                    case 4:
                        Intent intent4 = new Intent(getApplicationContext(), SPListMeetingsActivity.class);
                        intent4.putExtra("session", spSession);
                        intent4.putExtra("screen", 2);
                        intent4.putExtra("activated", agenda_activated);
                        startActivity(intent4);
                        break;
                    default:
                        break;
                }
            }
        });
        // Stores an empty string through set1to1 each time the screen is created.
        PreferencesNorralix.set1to1("", MapSpeedMeetingsActivity.this);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(MapSpeedMeetingsActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The spinner stays visible until onPostExecute or the error listener hides it.
        spinKitView.setVisibility(View.VISIBLE);
        getSpeedMetings();

    }

    private void getSpeedMetings(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://app.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("mmmmmmmmmmmmmmmmmm", "onResponse: "+response);
                        // Parsing fills the list on the main thread in onPostExecute, which then
                        // notifies the adapter.
                        new parseSpeedMeetings().execute(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog cannot be dismissed by tapping outside or pressing back; its
                        // only button finishes the activity, so a failed load never leaves an
                        // empty menu open.
                        new AlertDialog.Builder(MapSpeedMeetingsActivity.this)
                                .setTitle(MapSpeedMeetingsActivity.this.getString(R.string.no_internet_popup_title))
                                .setMessage(MapSpeedMeetingsActivity.this.getString(R.string.no_internet_popup_text))
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();

                        spinKitView.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "mm_get_config");
                params.put("event", PreferencesNorralix.getIdEvent(getApplicationContext())+"");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * onPostExecute fills speedMeetingArrayList on the main thread and refreshes the UI. JSON errors
     * are only printed, so a bad response ends with no rows and the empty page.
     */
    public class parseSpeedMeetings extends AsyncTask<String, String, String> {

        /**
         * doInBackground returns the response unchanged, so all parsing, list changes and adapter
         * updates happen in onPostExecute on the main thread.
         */
        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                parseJSONgetSpeedMeetings(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // The list stays empty when the reply has a non-zero error or fails to parse, and then
            // the empty page replaces the list.
            if(speedMeetingArrayList.size() == 0){
                recyclerView.setVisibility(View.GONE);
                emptyPage.setVisibility(View.VISIBLE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                emptyPage.setVisibility(View.GONE);
            }

            spinKitView.setVisibility(View.GONE);
        }
    }

    /**
     * A non-zero error adds no rows. The getString calls whose results are dropped still throw
     * JSONException when their key is missing, which ends parsing before any row is added. Each
     * show_ value counts as on only when it equals 1.
     */
    private void parseJSONgetSpeedMeetings(String response) throws JSONException {
        JSONObject jsonpostUserSpeedMeetings = new JSONObject(response);
        int error = jsonpostUserSpeedMeetings.getInt("error");
        jsonpostUserSpeedMeetings.getString("error_name");
        if(error == 0){
            int show_manage = jsonpostUserSpeedMeetings.getInt("show_manage");
            int show_requests = jsonpostUserSpeedMeetings.getInt("show_requests");
            int show_agenda = jsonpostUserSpeedMeetings.getInt("show_agenda");
            int show_help = jsonpostUserSpeedMeetings.getInt("show_help");
            jsonpostUserSpeedMeetings.getString("instructions");
            String instructions_meeetings = jsonpostUserSpeedMeetings.getString("instructions_meeetings");
            String instructions_detail = jsonpostUserSpeedMeetings.getString("instructions_detail");
            PreferencesNorralix.setSMInstructions(getApplicationContext(), instructions_meeetings);
            PreferencesNorralix.setSMInstructionsDetail(getApplicationContext(), instructions_detail);

            // Default titles serve type 0 and every other type except 1, which gets the interests
            // wording instead.
            String title_request = getResources().getString(R.string.sm_title_request_meeting);
            String title_manage = getResources().getString(R.string.sm_title_my_requests);

            if(spSession.getType() == 1){
                title_request = getResources().getString(R.string.my_interests);
                title_manage = getResources().getString(R.string.interested_me);
            }
            // The help row's instructions come from the stored preference, not from this reply,
            // whose instruction strings are saved to other preferences above.
            String help = PreferencesNorralix.getSMHelp(getApplicationContext());

            // Only the help row is optional; rows 2 to 4 are always added, so a successful reply
            // yields three or four rows in id order.
            if(show_help == 1){
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(1);
                speedMeeting.setTitle(getString(R.string.sm_title_instructions));
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_question));
                speedMeeting.setInstructions(help);
                speedMeetingArrayList.add(speedMeeting);
            }

            // Both branches add an identical row; only requests_activated differs, and the next
            // screen receives it as "activated". The manage and agenda blocks below follow the
            // same pattern.
            if(show_requests == 1){
                requests_activated = true;
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(2);
                speedMeeting.setTitle(title_request);
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_menu_delegates));
                speedMeetingArrayList.add(speedMeeting);
            }else{
                requests_activated = false;
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(2);
                speedMeeting.setTitle(title_request);
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_menu_delegates));
                speedMeetingArrayList.add(speedMeeting);
            }

            if(show_manage == 1){
                manage_activated = true;
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(3);
                speedMeeting.setTitle(title_manage);
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_meeting));
                speedMeetingArrayList.add(speedMeeting);
            }else{
                manage_activated = false;
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(3);
                speedMeeting.setTitle(title_manage);
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_meeting));
                speedMeetingArrayList.add(speedMeeting);
            }

            if(show_agenda == 1){
                agenda_activated = true;
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(4);
                speedMeeting.setTitle(getString(R.string.sm_title_meeting_calendar));
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_agenda_meeting));
                speedMeetingArrayList.add(speedMeeting);
            }else{
                agenda_activated = false;
                SpeedMeeting speedMeeting = new SpeedMeeting();
                speedMeeting.setId(4);
                speedMeeting.setTitle(getString(R.string.sm_title_meeting_calendar));
                speedMeeting.setDrawable(getResources().getDrawable(R.drawable.ic_agenda_meeting));
                speedMeetingArrayList.add(speedMeeting);
            }
        }

    }

    /**
     * Recomputes the badges shown by MapNorralixActivity each time this screen returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rows when returning from a screen that may have changed what the adapter
        // shows.
        adapter.notifyDataSetChanged();

        // Sums feedback and manage counts over every session in the shared list; for example
        // sessions with 2 and 1 plus 0 and 3 give a total of 6. The loop variables shadow the
        // spSession field.
        int n_feedback = 0;
        for(SPSession spSession : MapNorralixActivity.meeting_sessions_notis){
            n_feedback+= spSession.getNotisFeedback();
        }
        int n_manage = 0;
        for(SPSession spSession : MapNorralixActivity.meeting_sessions_notis){
            n_manage+= spSession.getNotisManage();
        }


        int noread = PreferencesNorralix.getTotalNoRead(getApplicationContext());

        int total = n_feedback + n_manage;
        // A total of 0 clears the badge text instead of showing "0".
        if(total==0){
            MapNorralixActivity.textViewMeetings1to1.setText("");
        }else{
            MapNorralixActivity.textViewMeetings1to1.setText(""+total);
        }

        // The drawer icon switches to its notification variant whenever the stored unread total is
        // non-zero.
        if(noread == 0){
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
        }else{
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true consumes the Up action after finishing, so the superclass does not
            // handle it as well.
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

}
