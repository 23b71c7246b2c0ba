/*
 * Drives the quiz screens under Robolectric. Setup starts Backend, signs a user in, opens the quiz
 * tab and waits for its three quizzes. One test answers Energy trivia and checks the score, the
 * marked wrong answer and the user's leaderboard row from the backend. Another rebuilds the quiz
 * screen and checks that a pick is kept, and a third checks the dialogs of a done quiz and a
 * closed one. The pick helper walks the view tree to find answers by their text.
 */
package com.norralix.primavera2018.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    private MapNorralixActivity hub;
    private RecyclerView quizzes;

    @Before
    public void openQuizzes() throws Exception {
        Backend.start();
        hub = Hub.open("ana@primavera.example", "ana2018");
        quizzes = Rows.list(Hub.show(hub, "quiz"), R.id.recycler_view_quiz);
        assertTrue(Backend.await(() -> quizzes.getAdapter().getItemCount() == 3));
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** Taps the answer of the quiz screen that reads this text. */
    private static void pick(View view, String answer) {
        // Searches depth first through every child, clicking each RadioButton whose text matches.
        if (view instanceof RadioButton && answer.contentEquals(((RadioButton) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pick(((ViewGroup) view).getChildAt(i), answer);
            }
        }
    }

    /** Ana answers Energy trivia (one wrong): her results show, her row is on the leaderboard. */
    @Test
    public void answerAQuiz() throws Exception {
        Rows.click(quizzes, "Energy trivia");
        DetailQuizActivity quiz = Host.next(DetailQuizActivity.class);
        View questions = quiz.findViewById(R.id.detail_quiz_questions);
        // One answer per question; Power is the wrong one, as the score and the ✗ mark below show.
        for (String answer : Arrays.asList("China", "Power", "Hydrogen")) {
            pick(questions, answer);
        }
        quiz.findViewById(R.id.detail_quiz_send).performClick();
        // Sending closes the quiz screen, so waiting on isFinishing makes sure the answers were
        // handled before the results are looked for.
        assertTrue(Backend.await(quiz::isFinishing));
        Host.result(hub, quiz);
        QuizResultsActivity results = Host.next(QuizResultsActivity.class);
        // quiz_score is filled with 2 and 3, meaning two right out of three.
        assertEquals(results.getString(R.string.quiz_score, 2, 3), ((TextView) results.findViewById(R.id.quiz_results_score)).getText().toString());
        // The wrong answer is listed with a ✗ before it.
        assertTrue(Rows.shown(results.findViewById(R.id.quiz_results_list)).contains("✗ Power"));

        String token = Hub.login("ana@primavera.example", "ana2018").getString("token");
        JSONArray board = Hub.post("quiz_get_leaderboard", "quiz", "1", "token", token, "event", "6578").getJSONArray("results");
        JSONObject ana = null;
        for (int i = 0; i < board.length(); i++) {
            // Keeps the entry whose user is 1, taken here as the signed-in user; if several match,
            // the last one wins.
            ana = board.getJSONObject(i).getInt("user") == 1 ? board.getJSONObject(i) : ana;
        }
        assertEquals(2, ana.getInt("correct"));
    }

    /** A pick stays when the quiz screen is built again, as on a rotation. */
    @Test
    public void aPickSurvivesARotation() throws Exception {
        Rows.click(quizzes, "Energy trivia");
        ActivityController<DetailQuizActivity> quiz = Robolectric.buildActivity(DetailQuizActivity.class, Host.settle(30000)).setup();
        pick(quiz.get().findViewById(R.id.detail_quiz_questions), "China");
        // recreate destroys the activity and builds it again, as a rotation would; the check below
        // passes only if the new instance still shows China checked.
        quiz.recreate();
        RadioGroup first = (RadioGroup) ((ViewGroup) quiz.get().findViewById(R.id.detail_quiz_questions)).getChildAt(2);
        assertEquals("China", ((RadioButton) first.findViewById(first.getCheckedRadioButtonId())).getText().toString());
    }

    /** A quiz done says so and leads to the leaderboard; a closed one says it is closed. */
    @Test
    public void doneAndClosedQuizzes() throws Exception {
        Rows.click(quizzes, "Know Barcelona");
        // A done quiz opens a dialog instead of the quiz screen, titled with the quiz name.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Know Barcelona", ((TextView) done.findViewById(R.id.quiz_done_title_text)).getText().toString());
        done.findViewById(R.id.quiz_done_button_leaderboard).performClick();
        QuizLeaderboardActivity leaderboard = Host.next(QuizLeaderboardActivity.class);
        RecyclerView rows = leaderboard.findViewById(R.id.quiz_leaderboard_list);
        assertTrue(Backend.await(() -> rows.getAdapter().getItemCount() == 2));
        // Two rows are expected, in the order the backend's leaderboard lists them.
        assertEquals(Arrays.asList("Ana García", "Carla Núñez"), Rows.texts(rows, R.id.leader_name));

        Rows.click(quizzes, "Day one recap");
        Dialog closed = ShadowDialog.getLatestDialog();
        // A closed quiz shows a different dialog with its own button and the quiz title.
        assertTrue(closed.findViewById(R.id.quiz_closed_button) != null);
        assertEquals("Day one recap", ((TextView) closed.findViewById(R.id.quiz_closed_title_text)).getText().toString());
    }
}
