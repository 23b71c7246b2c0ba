/*
 * Shows the speed-meeting menu: a list of up to four options, each enabled by a flag in the
 * server's configuration. onCreateView builds the adapter over speedMeetingArrayList, shows the
 * spinner and posts a Volley request. A successful response goes to the parseSpeedMeetings
 * AsyncTask: its doInBackground fills parsedSpeedMeetings through parseJSONgetSpeedMeetings, and
 * its onPostExecute appends those options to the shared list, refreshes the adapter and shows
 * either the list or the empty page. A failed request instead shows a non-cancelable dialog that
 * leads to the home screen. Tapping an option opens the activity chosen by the option's id.
 */
package com.norralix.primavera2018.SpeedMeetings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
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
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.interfaces.MenuHomeClicked;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapSpeedMeetingsFragment extends Fragment {
    /* recyclerView speed meeting options */
    private RecyclerView recyclerView;
    /* speed meeting options */
    private ArrayList<SpeedMeeting> speedMeetingArrayList;
    /* options parsed off the main thread, added to speedMeetingArrayList on it */
    private ArrayList<SpeedMeeting> parsedSpeedMeetings;
    /* application context for the parse that runs off the main thread */
    private Context appContext;
    /* adapter speed meeting options */
    private SpeedMeetingAdapter adapter;
    /* progress bar */
    private SpinKitView spinKitView;
    /* empty page */
    private EmptyPage emptyPage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because parseJSONgetSpeedMeetings runs on a worker thread and needs strings,
        // resources and preferences, and the application context outlives this fragment if it is
        // detached before the parse ends.
        appContext = context.getApplicationContext();

        // Without this, the fragment does not take part in the options menu and
        // onPrepareOptionsMenu is not called for it.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item that the hosting activity or other fragments added, so this screen
        // shows no menu actions.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_speed_meetings, container, false);

        /* No options */
        emptyPage = (EmptyPage) view.findViewById(R.id.no_sp_options);
        // Only the first text line of the empty page is used; the second is blanked.
        emptyPage.setTextView1(getString(R.string.sm_empty_options));
        emptyPage.setTextView2("");

        /* progress bar */
        spinKitView = (SpinKitView) view.findViewById(R.id.speedmeeting_spin);
       /* adapter initialization */
        speedMeetingArrayList = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_speedmeetings);

        // The parse task's onPostExecute adds options to this same speedMeetingArrayList and then
        // notifies the adapter, so the field must not be reassigned.
        adapter = new SpeedMeetingAdapter(getContext(), new SPSession(), speedMeetingArrayList, new SpeedMeetingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SpeedMeeting item) {
                // Ids are assigned in parseJSONgetSpeedMeetings: show_help gives 1, show_requests
                // 2, show_manage 3 and show_agenda 4; any other id falls through and nothing
                // opens.
                switch (item.getId()) {
                    case 1: // session instructions

                        Intent i = new Intent(getContext(), SpeedMeetingInstructionsActivity.class);
                        i.putExtra("instructions",item.getInstructions());
                        startActivity(i);

                        break;
                   case 2: // sessions
                        Intent i1 = new Intent(getContext(), SpeedMeetingSessionsActivity.class);
                        startActivity(i1);

                        break;

                    case 3: // my requests
                        Intent i0 = new Intent(getContext(),SPListMeetingsActivity.class);
                        // Options 3 and 4 open the same list activity, and the "screen" extra
                        // tells them apart: 1 here and 2 for option 4.
                        i0.putExtra("screen",1);
                        startActivity(i0);
                        break;

                    case 4: // meetings
                        Intent i00 = new Intent(getContext(),SPListMeetingsActivity.class);
                        i00.putExtra("screen",2);
                        startActivity(i00);
                        break;


                }
            }
        });

        PreferencesNorralix.set1to1("", getActivity());

        /* recycler initialization */
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The spinner stays visible until either onPostExecute or the error listener hides it.
        spinKitView.setVisibility(View.VISIBLE);
        getSpeedMetings();

        return view;
    }

    private void getSpeedMetings() {

        // Posts the form fields built in getParams; Volley delivers both listener callbacks on the
        // main thread.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // parse the options and attach them to the adapter
                new MapSpeedMeetingsFragment.parseSpeedMeetings().execute(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // An error that comes back after the user has left the screen shows nothing.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // setCancelable(false) leaves Ok as the only way to close the dialog, so closing
                // it always goes through the home action below.
                new AlertDialog.Builder(getContext())

                        .setTitle(getString(R.string.no_internet_popup_title))
                        .setMessage(getString(R.string.no_internet_popup_text))

                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // trigger home
                                MenuHomeClicked activity = (MenuHomeClicked) getActivity();

                                if (activity != null) {
                                    activity.clickMenuMain();
                                }

                            }
                        })

                        .show();

                // No parse runs on this path, so neither the list nor the empty page is toggled;
                // only the spinner is hidden.
                spinKitView.setVisibility(View.GONE);

            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends these as form fields in the POST body; the event id and token are
                // read from preferences each time the body is built.
                params.put("action", "mm_get_config");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));

                return params;
            }

        };


        // Adding request to request queue
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);

    }

    /**
     * Fills parsedSpeedMeetings, which the caller must first point at a fresh list, with one
     * SpeedMeeting per enabled flag, in the fixed order help, requests, manage, agenda. Only an
     * error value of 0 adds anything; any other value leaves the list empty, so the screen shows
     * the empty page. A missing key or a malformed body throws JSONException and keeps whatever
     * options were added before the throw.
     */
    private void parseJSONgetSpeedMeetings(String response) throws JSONException {

        SpeedMeeting mSpeedMeeting;

        JSONObject jsonObj = new JSONObject(response);

        /* ERROR */
        int error = jsonObj.getInt("error");
        jsonObj.getString("error_name");

        // Example: show_help 1, show_requests 0, show_manage 1, show_agenda 0 gives two options
        // with ids 1 and 3, so the list shows instructions and then my requests. Any flag value
        // other than 1 counts as off.
        if ( error == 0 ) {
            int show_manage = jsonObj.getInt("show_manage");
            int show_requests = jsonObj.getInt("show_requests");
            int show_agenda = jsonObj.getInt("show_agenda");
            int show_help = jsonObj.getInt("show_help");

            jsonObj.getString("instructions");

            // instructions are taken from the stored help text
            String res = PreferencesNorralix.getSMHelp(appContext);

            if(show_help == 1){
                mSpeedMeeting = new SpeedMeeting();
                mSpeedMeeting.setId(1);
                mSpeedMeeting.setTitle(appContext.getString(R.string.sm_title_instructions));
                // Titles and drawables are resolved through appContext because this code runs on
                // the task's worker thread, not through the fragment.
                mSpeedMeeting.setDrawable(appContext.getResources().getDrawable(R.drawable.ic_question));
                mSpeedMeeting.setInstructions(res);
                parsedSpeedMeetings.add(mSpeedMeeting);
            }
            if(show_requests == 1){
                mSpeedMeeting = new SpeedMeeting();
                mSpeedMeeting.setId(2);
                mSpeedMeeting.setTitle(appContext.getString(R.string.sm_title_request_meeting));
                mSpeedMeeting.setDrawable(appContext.getResources().getDrawable(R.drawable.ic_menu_delegates));
                parsedSpeedMeetings.add(mSpeedMeeting);
            }

            if(show_manage == 1){
                mSpeedMeeting = new SpeedMeeting();
                mSpeedMeeting.setId(3);
                mSpeedMeeting.setTitle(appContext.getString(R.string.sm_title_my_requests));
                mSpeedMeeting.setDrawable(appContext.getResources().getDrawable(R.drawable.ic_meeting));
                parsedSpeedMeetings.add(mSpeedMeeting);
            }

            if(show_agenda == 1){
                mSpeedMeeting = new SpeedMeeting();
                mSpeedMeeting.setId(4);
                mSpeedMeeting.setTitle(appContext.getString(R.string.sm_title_meeting_calendar));
                mSpeedMeeting.setDrawable(appContext.getResources().getDrawable(R.drawable.ic_agenda_meeting));
                parsedSpeedMeetings.add(mSpeedMeeting);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
       /*  adapter */
       adapter.notifyDataSetChanged();

  // unread notifications

        int total1to1comments = 0;

        // Both totals sum over the static meeting_sessions_notis list. For example, two sessions
        // with feedback counts 2 and 0 and manage counts 1 and 0 give 3, which is shown as "3" in
        // the one-to-one badge.
        for ( SPSession session : MapNorralixActivity.meeting_sessions_notis){
            total1to1comments +=  session.getNotisFeedback();
        }

        int total1to1manage = 0;

        for ( SPSession session : MapNorralixActivity.meeting_sessions_notis){
            total1to1manage +=  session.getNotisManage();
        }

        int total_no_read = PreferencesNorralix.getTotalNoRead(getActivity());

        if ( total1to1comments + total1to1manage == 0){
            // A zero total clears the badge text instead of showing 0.
            MapNorralixActivity.textViewMeetings1to1.setText("");
        }else{
            MapNorralixActivity.textViewMeetings1to1.setText(""+(total1to1comments + total1to1manage));
        }

        // The drawer icon switches to the notification variant whenever the stored unread total is
        // not zero.
        if ( total_no_read == 0 ){
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
        }else {
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
        }

    }

    /***parsing */
    public class parseSpeedMeetings extends AsyncTask<String, String, String> {
        /**
         * Holds this task's own list, so onPostExecute appends the results of this run even if a
         * later task repoints parsedSpeedMeetings.
         */
        private ArrayList<SpeedMeeting> parsed;

        public parseSpeedMeetings() {

        }

        /**
         * responses[0] is the response body. Always returns null; onPostExecute ignores the
         * result.
         */
        @Override
        protected String doInBackground(String... responses) {
            try {
                // Created before parsing, so the list exists even when parsing throws;
                // onPostExecute then adds whatever was collected, possibly nothing.
                parsed = new ArrayList<>();
                // parseJSONgetSpeedMeetings writes into this fragment field rather than taking a
                // parameter, so the field must point at this task's list first.
                parsedSpeedMeetings = parsed;
                parseJSONgetSpeedMeetings(responses[0]);

            } catch (JSONException e) {
                // A parse failure is only logged; the task still finishes, and onPostExecute shows
                // what was collected.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Appends rather than replaces, so any options already in the list stay there.
            speedMeetingArrayList.addAll(parsed);
            if ( adapter != null ){
                adapter.notifyDataSetChanged();
            }

            // An empty list shows the empty page in place of the list. This happens after a
            // non-zero error, with all flags off, or when the parse fails before the first option.
            if (speedMeetingArrayList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyPage.setVisibility(View.GONE);
            }

            spinKitView.setVisibility(View.GONE);

        }

    }

}
