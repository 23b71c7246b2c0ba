/*
 * Shows a swipeable, looping set of attendee profiles and, when opened from the speed-meeting
 * screens, a button to request, cancel, accept or withdraw a meeting. onCreate takes the attendee
 * list from whichever intent extra is present: a static list held by another screen, a serialized
 * list, or the database. It then pads that list for circular paging, builds one fragment per entry
 * and hands them to MyPagerAdapter. Each page selection posts an interaction record to the server.
 * Speed-meeting actions are Volley POSTs whose responses refresh the shared request list in
 * SpeedMeetingInterestsActivity and the button text, and the cancel path depends on updateButton
 * having stored the matching request first.
 */
package com.norralix.primavera2018;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.SpeedMeetings.SPSession;
import com.norralix.primavera2018.SpeedMeetings.SendSPRequestActivity;
import com.norralix.primavera2018.SpeedMeetings.SpeedMeeting;
import com.norralix.primavera2018.SpeedMeetings.interests.SpeedMeetingInterestsActivity;
import com.norralix.primavera2018.SpeedMeetings.interests.SpeedMeetingManageRequestsActivity;
import com.norralix.primavera2018.SpeedMeetings.interests.SpeedMeetingRequest;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one instance's pager and speed-meeting state; the three public static fields are shared by
 * every instance and are overwritten by each onCreate.
 */
public class DetailAttendeeActivity extends AppCompatActivity {

    private FragmentPagerAdapter adapterViewPager;
    /**
     * Last selected position in the padded list; only onPageSelected writes it, and addInteraccion
     * reads it to pick the attendee to report.
     */
    public static int currentPage;
    /**
     * Attendees backing the pager; once padded, index 0 and the last index are copies, so the real
     * entries sit at 1 through size-2.
     */
    public static ArrayList<Attendee> arrayListLead;

    private LinearLayout linearLayoutDetail;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;

    /**
     * Attendee id from the intent, used by the explore, map and database paths to find
     * indexAttendee.
     */
    private int idAttendee;
    public static ViewPager viewPagerDetail;
    /**
     * Position of the starting attendee, first in the unpadded list and, after the padding step,
     * in the padded one.
     */
    private int indexAttendee;
    private Attendee attendee;

    private Button meetingButton;
    /**
     * Attendee passed as sm_user in meeting mode; updateButton compares request user ids with its
     * id, so it has to be assigned before that method runs.
     */
    private Attendee smUser;
    /**
     * Request that updateButton matched to smUser; cancelSpeedMeeting sends its id.
     */
    private SpeedMeetingRequest request;
    /**
     * True when updateButton found a request for smUser that was set by this side or is a match;
     * it decides whether a click cancels or requests.
     */
    private boolean exist_request = false;
    /**
     * Session from the meetingSession extra; its id filters the reloaded request list, and its
     * per-user maximum gates the request button.
     */
    private SPSession spSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PreferencesApp.isTablet(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_attendee);
        PreferencesApp.isTablet(this);
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        ActivityCompat.postponeEnterTransition(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        meetingButton = findViewById(R.id.meetingSpeedProfile);

        // The bar gets the event color but stays hidden unless the starting attendee is a speaker
        // or sponsor.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().hide();
        }


        arrayListLead = new ArrayList<>();
        arrayListLead.clear();

       // The first matching extra decides the list source, so an intent carrying several of these
       // keys uses the earliest branch below.
       if (getIntent().hasExtra("explore")) {
           arrayListLead.clear();
           // If the explore screen has no list to copy there is nothing to page through, so the
           // activity closes at once.
           if(MapExploreFragment.attendesView!=null) {
               arrayListLead.addAll(MapExploreFragment.attendesView);
           }else{
               finish();
               return;
           }
           idAttendee = getIntent().getIntExtra("idAttendee",0);
           // Linear scan by id: with duplicate ids the last match wins, and with no match
           // indexAttendee keeps its default 0, so the first attendee is shown.
           for(int i = 0;i<arrayListLead.size();i++){
               if(arrayListLead.get(i).getId() == idAttendee){
                   indexAttendee = i;
               }
           }
           attendee = arrayListLead.get(indexAttendee);
       }else if (getIntent().hasExtra("map")) {
           arrayListLead.clear();
           // Copies the map fragment's full list; the index lookup below works like the explore
           // path.
           arrayListLead.addAll(MeetmapFragment.allAttendees);
           idAttendee = getIntent().getIntExtra("idAttendee",0);
           for(int i = 0;i<arrayListLead.size();i++){
               if(arrayListLead.get(i).getId() == idAttendee){
                   indexAttendee = i;
               }
           }
           attendee = arrayListLead.get(indexAttendee);
        }else if(getIntent().hasExtra("delegates")){
           arrayListLead.clear();
           if(MapDelegates2Fragment.attendesView!=null) {
               arrayListLead.addAll(MapDelegates2Fragment.attendesView);
           }else{
               arrayListLead = new ArrayList<>();
               finish();
               return;
           }
           // This path uses the position the caller passed instead of searching by id.
           indexAttendee = getIntent().getIntExtra("indexAttendee",0);
           attendee = arrayListLead.get(indexAttendee);
        } else if(getIntent().hasExtra("listaAttendees")) {
           // Here the list arrives serialized in the intent and replaces the field outright rather
           // than being copied into it.
           arrayListLead = (ArrayList<Attendee>) getIntent().getSerializableExtra("listaAttendees");
           indexAttendee = getIntent().getIntExtra("indexAttendee",0);
           attendee = arrayListLead.get(indexAttendee);
        }else if(getIntent().hasExtra("isSearch")){
            arrayListLead.clear();
            arrayListLead.addAll(SearchActivity.arrayListSearch);
            // An empty search result leaves nothing to show, so the activity closes before any
            // indexing.
            if(arrayListLead.isEmpty()){
                finish();
                return;
            }
            indexAttendee = getIntent().getIntExtra("indexAttendee",0);
            attendee = arrayListLead.get(indexAttendee);
        } else {
            Log.e("favheklpoatt", "onCreate: "+indexAttendee);
            Log.e("favheklpoatt2", "onCreate: "+arrayListLead.size());

            // Fallback: loads attendees from the local database and finds the requested id as in
            // the explore path.
            arrayListLead = attendeeDAOImplem.onlyAttendees(eventDatabase,this);
            idAttendee = getIntent().getIntExtra("idAttendee",0);
            for(int i = 0;i<arrayListLead.size();i++){
                if(arrayListLead.get(i).getId() == idAttendee){
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);
        }

        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetail);
        linearLayoutDetail = (LinearLayout)  findViewById(R.id.linearLayoutDetail);

        // Token cached for addInteraccion; the speed-meeting calls read it fresh from preferences
        // instead.
        tokenShared = PreferencesNorralix.getToken(this);

        // Pad the list with the last item in front and the first item at the end for circular paging
        if(arrayListLead.size()>1) {
            // Example: [A,B,C] becomes [C,A,B,C] here and [C,A,B,C,A] on the next line, and a
            // start index of 1 (B) becomes 2, still pointing at B. A single attendee is left
            // unpadded.
            arrayListLead.add(0, arrayListLead.get(arrayListLead.size() - 1));
            arrayListLead.add(arrayListLead.get(1));
            indexAttendee++;
        }

        // One fragment per padded entry, so each padding copy gets its own fragment showing the
        // same attendee as the entry it mirrors.
        List<Fragment> fragments = new ArrayList<>();

        // Every page uses the fragment type chosen from the starting attendee's flags, even where
        // other attendees in the list have different flags; speaker or sponsor takes precedence
        // over exhibitor.
        if (attendee.getSpeaker() == 1 || attendee.getSponsor() == 1) {
            for(Attendee attendee1 : arrayListLead){
                fragments.add(DetailAttendeeFragment.newInstance(attendee1.getId()));
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        } else if (attendee.getExhibitor() == 1) {
            for(Attendee attendee1 : arrayListLead){
                fragments.add(ProfileAttendeeExhibitorFragment.newInstance(attendee1.getId()));
            }
        } else {
            for(Attendee attendee1 : arrayListLead){
                // The second argument is 0 in meeting mode and 1 otherwise.
                if(getIntent().hasExtra("isMeeting")) {
                    fragments.add(ProfileAttendeeNewFragment.newInstance(attendee1.getId(), 0));
                }else{
                    fragments.add(ProfileAttendeeNewFragment.newInstance(attendee1.getId(),1));
                }
            }
        }

        adapterViewPager = new DetailAttendeeActivity.MyPagerAdapter(getSupportFragmentManager(),fragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        viewPagerDetail.setPageTransformer(true, new DetailAttendeeActivity.ZoomOutPageTransformer());
        // The listener is attached after this call, so the starting page gets no title update and
        // no interaction post until the user swipes.
        viewPagerDetail.setCurrentItem(indexAttendee);
        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Landing on a padding copy jumps to the real entry it mirrors: with [C,A,B,C,A],
                // position 0 jumps to 3 (C) and position 4 jumps to 1 (A). That jump selects a
                // real page and calls this method again, which then sets the title and posts.
                if( currentPage ==  0){
                    viewPagerDetail.setCurrentItem(arrayListLead.size() - 2);
                }
                else if( currentPage ==  arrayListLead.size() - 1){
                    viewPagerDetail.setCurrentItem(1);
                }
                else{
                    setTitle(arrayListLead.get(currentPage).getName(getApplicationContext()));
                    addInteraccion();
                }
            }

        });

        // Meeting mode: the button state is worked out once here from the extras and the shared
        // lists.
        if(getIntent().hasExtra("isMeeting")) {
            Attendee sm_user = (Attendee) getIntent().getSerializableExtra("sm_user");
            int total_meets = getIntent().getIntExtra("total_meets", 0);
            smUser = sm_user;
            // Target user of a new request; the interests click listener below captures it.
            int id_att = getIntent().getIntExtra("meetingAtt",0);
            final SPSession meet_sessions = (SPSession) getIntent().getSerializableExtra("meetingSession");
            spSession = meet_sessions;
            meetingButton.setVisibility(View.VISIBLE);
            meetingButton.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

            // Opened from the interests list: the button toggles between requesting and
            // cancelling, and updateButton sets the matching label before any click.
            if (getIntent().hasExtra("interests")) {

                updateButton();

                meetingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (exist_request) {
                            cancelSpeedMeeting();
                        } else {
                            requestSpeedMeeting(meet_sessions, id_att);
                        }
                    }
                });


            } else if (sm_user.getMe() == 1) {
                // The remaining checks run in order and stop at the first that applies; each
                // blocking case dims the button to alpha 180 of 255 and sets no click listener
                // here.
                meetingButton.setText(getResources().getString(R.string.meeting_request_error_2));
                meetingButton.getBackground().setAlpha(180);
            } else if (sm_user.getAvailable() == 0) {
                meetingButton.setText(getResources().getString(R.string.empty_slots));
                meetingButton.getBackground().setAlpha(180);
            } else {

                boolean already_request = false;

                // Marks a duplicate if any existing meeting has the same session and the same
                // target user.
                for (SpeedMeeting meet : MapNorralixActivity.my_meetings) {
                    if (meet.getSession() == meet_sessions.getId() && meet.getUser() == id_att) {
                        already_request = true;
                    }
                }

                if (already_request) {
                    meetingButton.setText(getResources().getString(R.string.meeting_already_request));
                    meetingButton.getBackground().setAlpha(180);
                } else if (total_meets >= spSession.getMax_meetings_user()) {
                    // Blocks when the caller-supplied meeting count has reached the session's
                    // per-user maximum.
                    meetingButton.setText(getResources().getString(R.string.meeting_request_error_6));
                    meetingButton.getBackground().setAlpha(180);
                } else if (sm_user.getNum_meetings_used() >= sm_user.getNum_meetings_max()) {
                    // Blocks when the target user's used count has reached their own maximum.
                    meetingButton.setText(getResources().getString(R.string.meeting_request_error_7));
                    meetingButton.getBackground().setAlpha(180);
                } else {
                    meetingButton.setText(getResources().getString(R.string.sm_request_meeting));

                    meetingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sending happens in SendSPRequestActivity; request code 100 is what
                            // onActivityResult matches to mark the request as sent.
                            Intent intent = new Intent(getApplicationContext(), SendSPRequestActivity.class);
                            intent.putExtra("session", meet_sessions);
                            intent.putExtra("user", attendee.getId());
                            String name = attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext());
                            intent.putExtra("name", name);
                            startActivityForResult(intent, 100);
                        }
                    });
                }


            }


        }else if(getIntent().hasExtra("request_meet")){
            // Manage-requests mode: the listener captures this request object, and a successful
            // response changes its accepted value, so repeated clicks alternate between accepting
            // and withdrawing.
            final SpeedMeetingRequest request = (SpeedMeetingRequest) getIntent().getSerializableExtra("request_meet");
            meetingButton.setVisibility(View.VISIBLE);
            meetingButton.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

            updateButtonRequest(request);

            meetingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // accepted 0 sends 1; any other value sends 0.
                    if(request.getAccepted() == 0){
                        setAccept(request,1);
                    }else{
                        setAccept(request,0);
                    }
                }
            });
        }else{
            // Without either meeting extra the button is hidden.
            meetingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds exist_request and request from the shared list, then sets the label. It reads
     * smUser, which onCreate assigns only in meeting mode. When several requests qualify, the last
     * one in list order is kept.
     */
    public void updateButton(){

        // Reset first, so that after a reload drops the request the button goes back to the
        // request label.
        exist_request=false;

        for(SpeedMeetingRequest r : SpeedMeetingInterestsActivity.speedMeetingRequests){
            if(r.getUser_id()==smUser.getId()){
                if(r.getSetter()==1 || r.getIs_match()==1){
                    request=r;
                    exist_request=true;
                }
            }
        }

        if(!exist_request){
            meetingButton.setText(getResources().getString(R.string.sm_request_accept));
        }else{
            meetingButton.setText(getResources().getString(R.string.sm_request_cancel));
        }

    }

    /**
     * Sets only the label; the click listener picks the action at click time from the same
     * accepted value.
     */
    public void updateButtonRequest(SpeedMeetingRequest req){
        if(req.getAccepted() == 0) {
            meetingButton.setText(getResources().getString(R.string.sm_request_accept));
        }else{
            meetingButton.setText(getResources().getString(R.string.sm_request_cancel));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from SendSPRequestActivity changes anything; a cancelled or
        // other result leaves the button as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    meetingButton.setText(getResources().getString(R.string.sm_request_meeting_sent));
                    meetingButton.getBackground().setAlpha(180);

                    // A no-op listener replaces the send listener, so a second tap cannot open the
                    // send screen again.
                    meetingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    break;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves a fixed, prebuilt list of fragments, one per padded attendee entry.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        /**
         * Removes every fragment the manager already holds and commits synchronously before
         * storing the new list. FragmentPagerAdapter looks up existing fragments by a per-position
         * tag, so leftovers from an earlier adapter would be shown instead of these.
         */
        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            if(fragmentManager.getFragments()!=null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment fragment : fragmentManager.getFragments()) {
                    transaction.remove(fragment);
                }
                transaction.commitNow();
            }
            // The list is kept by reference; getCount and getItem read it directly.
            this.fragments = fragments;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a static flag on the profile fragment each time this screen returns to the
        // foreground.
        ProfileAttendeeNewFragment.interacted = false;
    }

    /**
     * Endpoint for the interaction post; the speed-meeting calls use the same address written
     * inline.
     */
    private String REGISTER_URL = "https://events.example/api/index.php";
    private String tokenShared;

    /**
     * Fire-and-forget POST that records an interaction of type attendee for the entry at
     * currentPage; both listeners ignore the outcome. Volley builds the parameters when it
     * prepares the body, so currentPage and tokenShared are read at that moment.
     */
    public void addInteraccion(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "add_interaction");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user",String.valueOf(arrayListLead.get(currentPage).getId()));
                params.put("device","android");
                params.put("token",tokenShared);
                params.put("text","attendee");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Leaves pages at or left of center sliding normally, while the page to the right is held in
     * place, faded and shrunk as it is uncovered.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Resets values a page may still carry from an earlier pass through the right-hand
                // branch.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Example: at position 0.5 the page has alpha 0.5, is shifted left by half its
                // width so it stays put, and is scaled to 0.75 + 0.25 × 0.5 = 0.875.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Asks the server to add a meeting request for user in sess; on success the shared request
     * list is reloaded, which then refreshes the button.
     */
    private void requestSpeedMeeting(final SPSession sess, final int user) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("requesttttttttt", "onResponse: " + response);
                        // The response can arrive after the user has left; returning here avoids
                        // building dialogs on a finishing activity.
                        if (isFinishing()) {
                            return;
                        }

                        try {
                            // A malformed response is only logged, and the button keeps its old
                            // state.
                            parseJSONgetSpeedMeetingRequest(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        // error
                        Toast.makeText(DetailAttendeeActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_add_request");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(sess.getId()));
                params.put("user", String.valueOf(user));
                // Sent empty because this path has no comment input.
                params.put("comment", "");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Error 0 triggers the reload, error 3 gets its own message, and every other code shows the
     * connection message. Each dialog's only button just dismisses it.
     */
    private void parseJSONgetSpeedMeetingRequest(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        Log.e("errorreqeust", "parseJSONgetSpeedMeetingRequest: " + error + " : " + error_name);
        if (error == 0) {
            getRequestList();
        } else if (error == 3) {

            new AlertDialog.Builder(this).setMessage(getString(R.string.meeting_request_error_2)).setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

        } else {
            new AlertDialog.Builder(this).setMessage(getString(R.string.no_internet)).setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Cancels the request that updateButton stored in request; the click listener calls this only
     * when exist_request is true, and that flag is set together with request.
     */
    private void cancelSpeedMeeting() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        Log.d("requesttttttttt cancel", "onResponse: " + response);
                        try {
                            cancelJSONgetSpeedMeetingRequest(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        // error
                        Toast.makeText(DetailAttendeeActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_cancel");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // Reads the field rather than a parameter, so it sends whichever request the last
                // updateButton stored.
                params.put("meeting", String.valueOf(request.getId()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void cancelJSONgetSpeedMeetingRequest(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        // On success the list is reloaded so the label follows the server's current list; any
        // other code shows the connection message.
        if (error == 0) {
            getRequestList();
        } else {
            new AlertDialog.Builder(this).setMessage(getString(R.string.no_internet)).setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Fetches the user's requests. The listener parses them into the shared list and then calls
     * updateButton even when parsing threw, so the label always matches whatever the list holds.
     */
    private void getRequestList() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (isFinishing()) {
                            return;
                        }

                        try {
                            parseJSONgetRequestListt(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        updateButton();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        Toast.makeText(DetailAttendeeActivity.this, getResources().getString(R.string.no_internet) + "", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_get_requests");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * On error 0 the shared list is cleared and refilled only with requests whose session equals
     * spSession's id; a non-zero error leaves the list unchanged. A JSONException part way through
     * leaves only the entries read before it.
     */
    private void parseJSONgetRequestListt(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            JSONArray result = jsonObject.getJSONArray("results");
            SpeedMeetingInterestsActivity.speedMeetingRequests.clear();
            for (int i = 0; i < result.length(); i++) {
                JSONObject object = result.getJSONObject(i);

                SpeedMeetingRequest meeting = new SpeedMeetingRequest();

                int id = object.getInt("id");
                int status = object.getInt("status");
                int session = object.getInt("session");
                int accepted = object.getInt("accepted");
                String comment = object.getString("comment");
                int setter = object.getInt("setter");
                int match = object.getInt("is_match");
                String date = object.getString("date");
                String start = object.getString("time_start");
                String end = object.getString("time_end");

                // Nested user object; its id becomes user_id, which updateButton compares with
                // smUser.
                JSONObject user = object.getJSONObject("user");
                int id_user = user.getInt("id");
                String name_user = user.getString("name");
                String email_user = user.getString("email");
                String company_user = user.getString("company");

                meeting.setId(id);
                meeting.setStatus(status);
                meeting.setSession(session);
                meeting.setAccepted(accepted);
                meeting.setComment(comment);
                meeting.setSetter(setter);
                meeting.setIs_match(match);
                meeting.setDate(date);
                meeting.setTime_start(start);
                meeting.setTime_end(end);
                meeting.setUser_id(id_user);
                meeting.setUser_name(name_user);
                meeting.setUser_email(email_user);
                meeting.setUser_company(company_user);

                if (meeting.getSession() == spSession.getId()) {
                    SpeedMeetingInterestsActivity.speedMeetingRequests.add(meeting);
                }
            }
        }
    }

    /**
     * Asks the server to set the accepted value of request to new_value;
     * parseJSONgetSpeedMeetingAccept handles the outcome.
     */
    private void setAccept(final SpeedMeetingRequest request, final int new_value) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (isFinishing()) {
                            return;
                        }

                        try {
                            parseJSONgetSpeedMeetingAccept(response, request, new_value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        // error
                        Toast.makeText(DetailAttendeeActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_accept");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(request.getId()));
                params.put("accept", String.valueOf(new_value));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Success updates the passed request, the button label, and entries with the same id in both
     * static lists of SpeedMeetingManageRequestsActivity so those lists hold the new value. A
     * non-zero error changes nothing and shows no message.
     */
    private void parseJSONgetSpeedMeetingAccept(String response, SpeedMeetingRequest request, int newValue) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {
            request.setAccepted(newValue);
            updateButtonRequest(request);

            // Each list is null-checked on its own because either may not have been created.
            if(SpeedMeetingManageRequestsActivity.meetingRequests!=null) {
                for (SpeedMeetingRequest r : SpeedMeetingManageRequestsActivity.meetingRequests) {
                    if (r.getId() == request.getId()) {
                        r.setAccepted(newValue);
                    }
                }
            }

            if(SpeedMeetingManageRequestsActivity.allRequests!=null) {
                for (SpeedMeetingRequest r : SpeedMeetingManageRequestsActivity.allRequests) {
                    if (r.getId() == request.getId()) {
                        r.setAccepted(newValue);
                    }
                }
            }

        }
    }
}
