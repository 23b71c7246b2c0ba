/*
 * Shows the event's gamification challenges in a vertical list, fetched from the server each time
 * the view is created. onCreateView builds the adapter over gamificationArrayList and then sends
 * the request. The response handler parses the results, rewrites the task table through
 * TaskDAOImplem and refills that same list before notifying the adapter. The request carries the
 * event id and token from PreferencesNorralix and the device language.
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
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.TaskDAOImplem;
import com.norralix.primavera2018.model.Task;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gamification challenges, one GamificationAdapter card each with its progress (the tasks
 * done, read from the task table that this screen refills) and its tasks. Loaded once with
 * gamification_get_event when the view is created.
 */
public class MapGamificationChallengesFragment extends Fragment {

    /**
     * The adapter keeps this list, so it is cleared and refilled in place and never replaced;
     * final keeps the reference fixed.
     */
    private final ArrayList<Gamification> gamificationArrayList = new ArrayList<>();
    private GamificationAdapter gamificationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same single list as the points page.
        View v = inflater.inflate(R.layout.fragment_map_gamification_actions, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.recyclerGamificationActions);
        // A card toggles its own tasks, and a task leads nowhere.
        gamificationAdapter = new GamificationAdapter(getActivity(), gamificationArrayList, new GamificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Gamification item, int position) {
            }

            @Override
            public void onTaskClick(Gamification item, Task task) {
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(gamificationAdapter);
        // Sent after gamificationAdapter is assigned, because the response handler uses it.
        getChallenges();
        return v;
    }

    private void getChallenges() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                response -> {
                    // The response can arrive after the fragment has left its activity. Nothing is
                    // parsed then, since the database lookup needs the activity.
                    if (getActivity() != null && isAdded()) {
                        try {
                            parseJSONgetChallenges(response);
                        } catch (JSONException e) {
                            // A malformed response is only logged. If it fails after the list was
                            // cleared, the list keeps what was read so far and the adapter is not
                            // notified.
                            e.printStackTrace();
                        }
                    }
                }, error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "gamification_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                // Only the language code of the device locale is sent, for example "es" from
                // es_ES.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        // A failed request reaches the empty error listener, so the list stays as it was and no
        // message is shown.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * results[{id, title, desc, module, tasks[{id, title, done, points, points_user}]}]; the tasks
     * replace the stored ones.
     */
    private void parseJSONgetChallenges(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Returning here, before the delete, leaves both the stored tasks and the shown list
        // unchanged when the server reports an error.
        if (jsonObject.getInt("error") != 0) {
            return;
        }
        EventDatabase eventDatabase = EventDatabase.getInstance(getActivity());
        TaskDAOImplem taskDAOImplem = new DAOFactory().createTaskDAOImplem();
        // Called once before the loop, so every insert below comes after it.
        taskDAOImplem.delete(eventDatabase);
        gamificationArrayList.clear();
        JSONArray results = jsonObject.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            JSONObject object = results.getJSONObject(i);
            Gamification gamification = new Gamification();
            gamification.setId(object.getInt("id"));
            gamification.setTitle(object.getString("title"));
            gamification.setDesc(object.getString("desc"));
            gamification.setModule(object.getInt("module"));
            JSONArray tasks = object.getJSONArray("tasks");
            for (int j = 0; j < tasks.length(); j++) {
                JSONObject objectTask = tasks.getJSONObject(j);
                Task task = new Task();
                task.setId(objectTask.getInt("id"));
                // Each task carries its challenge's id, because the task rows are stored apart
                // from the challenge.
                task.setGamification(gamification.getId());
                task.setTitle(objectTask.getString("title"));
                task.setDone(objectTask.getInt("done"));
                task.setPoints(objectTask.getInt("points"));
                task.setPoints_user(objectTask.getInt("points_user"));
                taskDAOImplem.insert(task, eventDatabase);
                // The same Task object goes to the database and to the challenge's list, which
                // getTasks counts.
                gamification.getTaskArrayList().add(task);
            }
            gamificationArrayList.add(gamification);
        }
        // One notify after the whole loop, so the list redraws once per response.
        gamificationAdapter.notifyDataSetChanged();
    }
}
