/*
 * Builds one radio group per question of the quiz passed in, runs an optional countdown and posts
 * the picks once, then marks the quiz done locally and returns it. The groups list is the shared
 * state: onCreate fills it, onSaveInstanceState and the restore path keep the checked index of
 * each group, and sendAnswers and the timer's onFinish read it. startTime comes from the
 * elapsed-realtime clock and is kept across re-creation; it drives both the remaining countdown
 * and the seconds sent. The sending flag blocks a second post until a failure resets it.
 */
package com.norralix.primavera2018.quiz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.quiz.model.Quiz;
import com.norralix.primavera2018.quiz.model.QuizAnswer;
import com.norralix.primavera2018.quiz.model.QuizQuestion;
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
 * Takes the quiz of the "quiz" extra: one choice per question, within limit_time seconds (0 = no
 * limit). The answers go out with quiz_send_answers when the user sends them or the time runs out.
 * Once the server accepts them the quiz is marked done with the user's picks, in
 * MapGameQuizFragment.quizArrayList and in the quiz table, and the screen finishes with RESULT_OK,
 * "results" 1 when the quiz shows its answers (the caller then opens QuizResultsActivity) and the
 * "quiz".
 */
public class DetailQuizActivity extends AppCompatActivity {

    /**
     * Read once in onCreate from the intent; answered changes its answers and its done flag before
     * handing it back.
     */
    private Quiz quiz;
    /**
     * One group per question, in question order; each button's tag is its QuizAnswer.
     */
    private final ArrayList<RadioGroup> groups = new ArrayList<>();
    private Button sendButton;
    private ProgressBar progressBar;
    private CountDownTimer timer;
    /**
     * The elapsedRealtime value at first open, restored on re-creation so a rotation does not
     * restart the clock; because the wall clock is not used, changing the device time has no
     * effect.
     */
    private long startTime;
    /**
     * Set on entry to sendAnswers and cleared only by sendFailed, so after a success it stays true
     * while the screen finishes.
     */
    private boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_quiz);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The extra is cast without any check, so the caller must always pass a Quiz; otherwise
        // the next line fails.
        quiz = (Quiz) getIntent().getSerializableExtra("quiz");
        setTitle(quiz.getTitle());
        ((TextView) findViewById(R.id.detail_quiz_desc)).setText(quiz.getDesc());
        progressBar = findViewById(R.id.detail_quiz_progress);
        sendButton = findViewById(R.id.detail_quiz_send);
        sendButton.setBackgroundColor(PreferencesNorralix.getColor(this));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswers();
            }
        });

        LinearLayout questionsLayout = findViewById(R.id.detail_quiz_questions);
        for (QuizQuestion question : quiz.getQuizQuestionArrayList()) {
            TextView questionText = new TextView(this);
            questionText.setTypeface(Typeface.DEFAULT_BOLD);
            questionText.setPadding(0, 24, 0, 8);
            questionText.setText(question.getQuestion());
            questionsLayout.addView(questionText);
            RadioGroup group = new RadioGroup(this);
            for (QuizAnswer answer : question.getQuizAnswerArrayList()) {
                RadioButton button = new RadioButton(this);
                // RadioGroup.check and getCheckedRadioButtonId need a unique id on each button.
                // Generated ids can differ after re-creation, which is why the saved state stores
                // child indexes instead of ids.
                button.setId(View.generateViewId());
                button.setText(answer.getAnswer());
                // The tag carries the QuizAnswer, so sendAnswers can read the pick back from the
                // checked view.
                button.setTag(answer);
                group.addView(button);
            }
            questionsLayout.addView(group);
            groups.add(group);
        }

        // The groups were just rebuilt in the same question order, so index i of the saved array
        // matches question i; a value of -1 means nothing was checked.
        if (savedInstanceState != null) {
            startTime = savedInstanceState.getLong("startTime");
            int[] checked = savedInstanceState.getIntArray("checked");
            for (int i = 0; checked != null && i < checked.length && i < groups.size(); i++) {
                if (checked[i] >= 0) {
                    // Checks the saved child through its new id. For example, a saved array of {1,
                    // -1} checks the second answer of the first question and leaves the second
                    // question blank.
                    groups.get(i).check(groups.get(i).getChildAt(checked[i]).getId());
                }
            }
        } else {
            startTime = SystemClock.elapsedRealtime();
        }
        final TextView timeText = findViewById(R.id.detail_quiz_time);
        timeText.setTextColor(PreferencesNorralix.getColor(this));
        if (quiz.getLimit_time() > 0) {
            // The countdown starts from the time left. With a 60 s limit and 20 s spent before a
            // rotation, it runs for 40 000 ms. If the limit has already passed, the duration is
            // zero or negative, and CountDownTimer calls onFinish at once.
            timer = new CountDownTimer(quiz.getLimit_time() * 1000L - (SystemClock.elapsedRealtime() - startTime), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds up, so the display shows 1 until the last second is over; for
                    // example, 1500 ms left gives (1500 + 999) / 1000 = 2.
                    timeText.setText(QuizAdapter.formatTime((int) ((millisUntilFinished + 999) / 1000)));
                }

                @Override
                public void onFinish() {
                    timeText.setText(getString(R.string.quiz_time_up));
                    // Locks every choice so the picks sent are the ones shown; if the send then
                    // fails, the answers can no longer be changed before retrying.
                    for (RadioGroup group : groups) {
                        for (int i = 0; i < group.getChildCount(); i++) {
                            group.getChildAt(i).setEnabled(false);
                        }
                    }
                    sendAnswers();
                }
            }.start();
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("startTime", startTime);
        int[] checked = new int[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            RadioGroup group = groups.get(i);
            // With nothing checked, findViewById of the -1 id finds no view and indexOfChild of
            // null gives -1, which the restore path skips.
            checked[i] = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
        }
        outState.putIntArray("checked", checked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops onFinish from calling sendAnswers on a destroyed screen, for example after back or
        // a rotation; a re-created screen starts its own timer.
        if (timer != null) {
            timer.cancel();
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
     * Posts quiz_send_answers: quiz, answers (JSON array of the chosen answer ids; a question left
     * blank adds none) and time (seconds taken, capped at the limit).
     */
    private void sendAnswers() {
        if (sending) return;
        sending = true;
        sendButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        final ArrayList<QuizAnswer> chosen = new ArrayList<>();
        final JSONArray answers = new JSONArray();
        for (RadioGroup group : groups) {
            // A group with no check returns -1 from getCheckedRadioButtonId, findViewById finds
            // nothing, and that question adds no id.
            View checked = group.findViewById(group.getCheckedRadioButtonId());
            if (checked != null) {
                QuizAnswer answer = (QuizAnswer) checked.getTag();
                chosen.add(answer);
                answers.put(answer.getId());
            }
        }
        // Integer division floors the value, so 12.9 s counts as 12; with a 30 s limit, a send at
        // 31 s reports 30.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        final int time = quiz.getLimit_time() > 0 ? Math.min(seconds, quiz.getLimit_time()) : seconds;

        StringRequest request = new StringRequest(Request.Method.POST, "https://quiz-api.example/api/index.php",
                response -> {
                    // A reply that arrives while the screen is finishing is dropped, so it neither
                    // shows a toast nor finishes the screen a second time.
                    if (isFinishing()) return;
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Only an error of 0 counts as accepted. Any other code shows the server's
                        // error_name and falls through to sendFailed, as does a body that cannot
                        // be parsed.
                        if (obj.getInt("error") == 0) {
                            answered(chosen);
                            return;
                        }
                        Toast.makeText(getApplicationContext(), obj.getString("error_name"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendFailed();
                },
                error -> {
                    if (isFinishing()) return;
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    sendFailed();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request; answers and time are the values
                // taken at the tap, so later changes on screen do not alter them.
                Map<String, String> params = new HashMap<>();
                params.put("action", "quiz_send_answers");
                params.put("quiz", String.valueOf(quiz.getId()));
                params.put("answers", answers.toString());
                params.put("time", String.valueOf(time));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Leaves the send button on for another try, also after the time ran out.
     */
    private void sendFailed() {
        sending = false;
        sendButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    private void answered(ArrayList<QuizAnswer> chosen) {
        for (QuizQuestion question : quiz.getQuizQuestionArrayList()) {
            for (QuizAnswer answer : question.getQuizAnswerArrayList()) {
                // contains matches the exact answer objects: the chosen ones are the button tags,
                // which came from these same lists, so every other answer gets 0.
                answer.setMy(chosen.contains(answer) ? 1 : 0);
            }
        }
        quiz.setMaked(1);

        // The list's quiz is what the caller hands to QuizResultsActivity and redraws on resume.
        if (MapGameQuizFragment.quizArrayList != null) {
            // Every listed quiz with the same id gets the done flag and shares this quiz's
            // question list, so both point at the same answer objects.
            for (Quiz listed : MapGameQuizFragment.quizArrayList) {
                if (listed.getId() == quiz.getId()) {
                    listed.setMaked(1);
                    listed.setQuizQuestionArrayList(quiz.getQuizQuestionArrayList());
                }
            }
        }
        // Saves the updated quiz to the local table after the in-memory list, so the quiz shows as
        // done from either source.
        new DAOFactory().createQuizDAOImplem().insert(quiz, EventDatabase.getInstance(this));

        Intent data = new Intent();
        // Only a show_answers of exactly 1 gives results 1; any other value gives 0.
        data.putExtra("results", quiz.getShow_answers() == 1 ? 1 : 0);
        data.putExtra("quiz", quiz);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
