/*
 * Shows one quiz's ranking, built once when the screen is created. onCreate reads the quiz, sets
 * up the list and adapter, then sends one POST request. The reply callback parses the JSON into
 * the shared list on the main thread and then refreshes the adapter and the progress and empty
 * views. The quiz field and the list are the state shared by the request's parameters, the parser
 * and the adapter. Because of that, the quiz must be read and the adapter attached before
 * getLeaderboard runs.
 */
package com.norralix.primavera2018.quiz;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.quiz.model.LeaderBoard;
import com.norralix.primavera2018.quiz.model.Quiz;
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
 * Leaderboard of the quiz of the "quiz" extra, fetched with quiz_get_leaderboard: results
 * [{user, time (seconds), correct}] in rank order, each user looked up in the attendee table. A
 * tap opens that attendee.
 */
public class QuizLeaderboardActivity extends AppCompatActivity {

    /**
     * The adapter gets this same list instance, so rows are cleared and added in place and never
     * replaced by a new list. Every change must be followed by notifyDataSetChanged.
     */
    private final ArrayList<LeaderBoard> leaderBoardArrayList = new ArrayList<>();
    private LeaderboardAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyText;
    private Quiz quiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_leaderboard);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // This must come before getLeaderboard, because getParams reads quiz.getId(). Without the
        // extra, getSerializableExtra returns null and getTitle fails.
        quiz = (Quiz) getIntent().getSerializableExtra("quiz");
        setTitle(quiz.getTitle());

        progressBar = findViewById(R.id.quiz_leaderboard_progress);
        emptyText = findViewById(R.id.quiz_leaderboard_empty);
        RecyclerView recyclerView = findViewById(R.id.quiz_leaderboard_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        // Each row's tap is routed back here with its LeaderBoard item. The attendee it opens is
        // the one set by parseLeaderboard.
        adapter = new LeaderboardAdapter(leaderBoardArrayList, this, new LeaderboardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LeaderBoard leaderBoard) {
                // Id 0 is a user missing from the attendee table.
                if (leaderBoard.getAttendee().getId() == 0) return;
                // The detail screen gets a list of just this attendee with index 0. The "single"
                // flag of 1 is passed as well.
                ArrayList<Attendee> att = new ArrayList<>();
                att.add(leaderBoard.getAttendee());
                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                intent.putExtra("listaAttendees", att);
                intent.putExtra("indexAttendee", 0);
                intent.putExtra("single", 1);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // This runs last so that the views and adapter the callbacks touch already exist.
        getLeaderboard();
    }

    private void getLeaderboard() {
        // Volley builds the form body from getParams and delivers both callbacks on the main
        // thread.
        StringRequest request = new StringRequest(Request.Method.POST, "https://quiz-api.example/api/index.php",
                response -> {
                    // The reply can arrive after the screen has been closed, so it returns early
                    // instead of updating finishing views.
                    if (isFinishing()) return;
                    try {
                        // If the JSON cannot be read, the error is only logged and the views below
                        // are still updated. The rows parsed before the failure stay in the list.
                        parseLeaderboard(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                    // The empty text also shows when the reply has a non-zero error, because the
                    // list is then left as it was, which is empty on first load.
                    emptyText.setVisibility(leaderBoardArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                },
                error -> {
                    // After a network failure the screen shows the empty text and a no-internet
                    // toast, and it does not retry.
                    if (isFinishing()) return;
                    progressBar.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "quiz_get_leaderboard");
                params.put("quiz", String.valueOf(quiz.getId()));
                // The event id and token come from the stored preferences, so they match the
                // logged-in event.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                // This is the two-letter language code of the device locale, for example "en".
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void parseLeaderboard(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        // A non-zero error makes the method return without touching the list.
        if (obj.getInt("error") != 0) return;
        // The database and DAO are created once per reply rather than once per row.
        EventDatabase eventDatabase = EventDatabase.getInstance(this);
        AttendeeDAOImplem attendeeDAOImplem = new DAOFactory().createAttendeeDAO();
        JSONArray results = obj.getJSONArray("results");
        // The list is cleared before refilling so that parsing again does not duplicate rows.
        // Because rows are appended in reply order, a row's position is its rank.
        leaderBoardArrayList.clear();
        for (int i = 0; i < results.length(); i++) {
            JSONObject row = results.getJSONObject(i);
            LeaderBoard leaderBoard = new LeaderBoard();
            // The user id is looked up in the attendee table. The tap handler above expects an
            // attendee with id 0 for users the table lacks.
            leaderBoard.setAttendee(attendeeDAOImplem.selectAttendee(eventDatabase, row.getInt("user")));
            leaderBoard.setTime(row.getInt("time"));
            leaderBoard.setCorrect(row.getInt("correct"));
            leaderBoardArrayList.add(leaderBoard);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this screen, returning to whatever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
