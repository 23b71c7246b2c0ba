/*
 * Shows which actions earn points in the current event and how many each is worth. onCreateView
 * attaches a GamificationActionAdapter over an empty list and then starts a Volley POST. When a
 * successful reply arrives, the fragment appends one row for each recognised setting with a
 * non-zero value and then notifies the adapter. The adapter has to be attached before the request
 * is sent, so that this later notify redraws the list. Tapping a row does nothing here.
 */
package com.norralix.primavera2018.gamification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapGamificationActionsFragment extends Fragment {

    /**
     * Shared by reference with the adapter; parsing appends to this list and the adapter reads it.
     */
    private ArrayList<GamificationAction> arrayList;
    private GamificationActionAdapter gamificationActionAdapter;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_gamification_actions, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerGamificationActions);

        arrayList = new ArrayList<GamificationAction>();

        gamificationActionAdapter = new GamificationActionAdapter(getActivity(), arrayList, new GamificationActionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GamificationAction item) {

            }
        });

        recyclerView.setAdapter(gamificationActionAdapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // The request runs asynchronously, so the view is returned and shown with an empty list
        // until the reply is parsed.
        getActionPoints();

        return v;
    }

    private void getActionPoints() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The reply can arrive after the fragment is detached, and parsing needs
                        // getActivity() to resolve string resources, so it runs only while the
                        // fragment is attached.
                        if(getActivity() != null && isAdded()){
                        try {
                            parseJSONgetActionPoints(response);

                        } catch (JSONException e) {
                            // Malformed JSON or a missing required key ends parsing here, and any
                            // rows already added stay in the list without a notify.
                            e.printStackTrace();
                        }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(getActivity() != null){
                            if(isAdded()){

                            }}
                    }
                }
        ) {
            // Volley calls this when it builds the form body, so the event id and token are read
            // from preferences at send time, not when the request is created.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "gamaction_get_settings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");

                return params;
            }
        };

        // The request is added to the queue shared through VolleySingleton, which runs it and
        // delivers the reply to the listeners above.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Both "error" and "error_name" must be present or getInt/getString throw; "result" is read
     * only when error is 0, and any other error code leaves the list empty with no notify.
     */
    private void parseJSONgetActionPoints(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0){
            JSONObject object = jsonObject.getJSONObject("result");

            // Each setting is optional, and a setting present with value 0 is skipped. For example
            // {"gam_meeting_confirmed":10,"gam_poll_answered":0} gives one row, "+ 10". Rows
            // follow the order of these checks, not the order of keys in the JSON.
            if(object.has("gam_meeting_confirmed")) {
                int points = object.getInt("gam_meeting_confirmed");
                if(points != 0) {
                    // The points label is prefixed with "+ ", and each action has its own title
                    // string and icon drawable.
                    arrayList.add(new GamificationAction("+ " + points, getActivity().getResources().getString(R.string.gam_meeting_confirmed), R.drawable.game_points_1));
                }
            }
            if(object.has("gam_session_assisted")) {
                int points = object.getInt("gam_session_assisted");
                if(points != 0) {
                    arrayList.add(new GamificationAction("+ " + points, getActivity().getResources().getString(R.string.gam_session_assisted), R.drawable.game_points_2));
                }
            }
            if(object.has("gam_stand_visited")) {
                int points = object.getInt("gam_stand_visited");
                if(points != 0) {
                    arrayList.add(new GamificationAction("+ " +points, getActivity().getResources().getString(R.string.gam_stand_visited), R.drawable.game_points_3));
                }
            }
            if(object.has("gam_questions_speaker")) {
                int points = object.getInt("gam_questions_speaker");
                if(points != 0) {
                    arrayList.add(new GamificationAction("+ " +points, getActivity().getResources().getString(R.string.gam_questions_speaker), R.drawable.game_points_4));
                }
            }
            if(object.has("gam_poll_answered")) {
                int points = object.getInt("gam_poll_answered");
                if(points != 0) {
                    arrayList.add(new GamificationAction("+ " +points, getActivity().getResources().getString(R.string.gam_poll_answered), R.drawable.game_points_5));
                }
            }
            if(object.has("gam_privatechat_open")) {
                int points = object.getInt("gam_privatechat_open");
                if(points != 0){
                    arrayList.add(new GamificationAction("+ " +points, getActivity().getResources().getString(R.string.gam_privatechat_open), R.drawable.game_points_6));
                }
            }

            // One notify after all appends refreshes the whole list at once, because rows are only
            // ever added in this method.
            gamificationActionAdapter.notifyDataSetChanged();
        }
    }

}
