/*
 * Drives the polls screens end to end under Robolectric. Setup starts Backend, signs a user in
 * through Hub.open, opens the polls tab, waits for its three sessions and opens the keynote's
 * PollSessionDetailActivity. Each test opens a poll by its question and taps answers and the send
 * button. It then checks the button's label, the shares on screen, the latest dialog's title, or
 * the user's vote as read straight from the backend with Hub.post. The later helper moves the main
 * looper 500 ms per check, so the app's delayed work runs while the test waits; Backend is stopped
 * after every test.
 */
package com.norralix.primavera2018.polls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PollsTest {

    private static final String KEYNOTE = "Opening keynote: the next ten years of energy";
    private static final String ENERGY = "Which energy source will grow most by 2028?";

    private PollSessionDetailActivity session;

    @Before
    public void openKeynotePolls() throws Exception {
        Backend.start();
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView sessions = Rows.list(Hub.show(hub, "polls"), R.id.recycler_view_poll_sessions);
        // The keynote row can only be tapped once the three sessions are in the adapter.
        assertTrue(Backend.await(() -> sessions.getAdapter().getItemCount() == 3));
        Rows.click(sessions, KEYNOTE);
        session = Host.next(PollSessionDetailActivity.class);
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** Runs the app's clock forward in steps while the network works, until done holds. */
    private static boolean later(BooleanSupplier done) throws InterruptedException {
        return Backend.await(() -> {
            // Robolectric's main looper runs delayed tasks only when its clock is moved, so each
            // check pushes it 500 ms forward before asking done.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return done.getAsBoolean();
        });
    }

    private DetailPollActivity open(String question) throws Exception {
        Rows.click(session.findViewById(R.id.recycler_polls), question);
        return Host.next(DetailPollActivity.class);
    }

    /** Ana's vote in poll 1 as the backend stored it (0: none). */
    private static int anasVote() {
        try {
            String token = Hub.login("ana@primavera.example", "ana2018").getString("token");
            // my_vote holds the number of the chosen answer: the tests expect 1 after Solar, 2
            // after Wind and 3 after Hydrogen.
            return Hub.post("poll_get", "poll", "1", "token", token, "event", "6578").getJSONObject("result").getInt("my_vote");
        } catch (Exception e) {
            // The error is rethrown unchecked so the method can be called inside the
            // BooleanSupplier lambdas given to later, which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Ana votes Wind; the shares count her vote, then Bruno's when the poll is read again. */
    @Test
    public void aVoteCountsInTheResults() throws Exception {
        assertEquals(3, ((RecyclerView) session.findViewById(R.id.recycler_polls)).getAdapter().getItemCount());
        DetailPollActivity poll = open(ENERGY);
        RecyclerView answers = poll.findViewById(R.id.recycler_poll_answers);
        Rows.click(answers, "Wind");
        Button send = poll.findViewById(R.id.send_poll_answer);
        assertEquals(poll.getString(R.string.vote), send.getText().toString());
        send.performClick();
        // These shares fit 2, 2, 1 and 0 out of 5 votes once the user's vote for Wind is counted.
        assertTrue(later(() -> Rows.texts(answers, R.id.item_poll_answer_results_text).equals(Arrays.asList("40%", "40%", "20%", "0%"))));
        assertEquals(2, anasVote());

        String bruno = Hub.login("bruno@primavera.example", "bruno2018").getString("token");
        Hub.post("poll_vote", "poll", "1", "answer", "1", "token", bruno, "event", "6578");
        // The second user's vote for answer 1 gives 3, 2, 1 and 0 out of 6. That shows as 50%, 33%
        // and 16%, where 16.7% is cut down rather than rounded.
        assertTrue(later(() -> Rows.texts(answers, R.id.item_poll_answer_results_text).equals(Arrays.asList("50%", "33%", "16%", "0%"))));
    }

    /** A closed poll takes no answer; a one-vote poll none after the vote; another poll a change. */
    @Test
    public void pollStatesDecideWhatCanBeSent() throws Exception {
        DetailPollActivity closed = open("Rate the venue");
        Rows.click(closed.findViewById(R.id.recycler_poll_answers), "Great");
        // Picking an answer in a closed poll leaves the button showing poll_closed instead of
        // vote.
        assertEquals(closed.getString(R.string.poll_closed), ((Button) closed.findViewById(R.id.send_poll_answer)).getText().toString());

        DetailPollActivity oneVote = open(ENERGY);
        Rows.click(oneVote.findViewById(R.id.recycler_poll_answers), "Solar");
        Button voted = oneVote.findViewById(R.id.send_poll_answer);
        voted.performClick();
        // The button turns to confirmation_title once the vote is accepted.
        assertTrue(later(() -> voted.getText().toString().equals(oneVote.getString(R.string.confirmation_title))));
        assertEquals(1, anasVote());
        DetailPollActivity again = open(ENERGY);
        Button send = again.findViewById(R.id.send_poll_answer);
        // Opened again, the one-vote poll shows already_voted, and a new pick below leaves that
        // label unchanged.
        assertEquals(again.getString(R.string.already_voted), send.getText().toString());
        Rows.click(again.findViewById(R.id.recycler_poll_answers), "Wind");
        assertEquals(again.getString(R.string.already_voted), send.getText().toString());

        DetailPollActivity many = open("Do you work in the energy sector?");
        Rows.click(many.findViewById(R.id.recycler_poll_answers), "Yes");
        Button change = many.findViewById(R.id.send_poll_answer);
        change.performClick();
        assertTrue(later(() -> change.getText().toString().equals(many.getString(R.string.confirmation_title))));
        Rows.click(many.findViewById(R.id.recycler_poll_answers), "No");
        // In a poll that takes a changed answer, picking another answer after voting offers
        // poll_change_answer.
        assertEquals(many.getString(R.string.poll_change_answer), change.getText().toString());
    }

    /** A vote that the backend refuses (this one-vote poll was answered elsewhere) is not counted here. */
    @Test
    public void aRefusedVoteIsNotCounted() throws Exception {
        DetailPollActivity poll = open(ENERGY);
        Rows.click(poll.findViewById(R.id.recycler_poll_answers), "Wind");
        String ana = Hub.login("ana@primavera.example", "ana2018").getString("token");
        // The user votes answer 1 directly through the backend, so the one-vote poll already holds
        // a vote when the screen sends Wind.
        Hub.post("poll_vote", "poll", "1", "answer", "1", "token", ana, "event", "6578");
        Button send = poll.findViewById(R.id.send_poll_answer);
        send.performClick();
        assertTrue(later(() -> {
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.waiting_dialog_title_text);
            // The latest dialog may lack this title view, hence the null check before reading it.
            return title != null && title.getText().toString().equals(poll.getString(R.string.waiting_title_retry));
        }));
        // The refused vote leaves the button as it was before sending.
        assertEquals(poll.getString(R.string.vote), send.getText().toString());
    }

    /** A refresh that the backend refuses (an expired login) leaves the session's polls listed. */
    @Test
    public void aRefusedRefreshKeepsThePolls() throws Exception {
        PreferencesNorralix.setToken(session, "expired");
        // Five seconds on the main looper let the screen's timed refresh run with the bad token
        // before the list is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Hub.idle();
        assertEquals(3, ((RecyclerView) session.findViewById(R.id.recycler_polls)).getAdapter().getItemCount());
    }

    /** With no network the vote waits (retry offered); the hub sends it once the network is back. */
    @Test
    public void anUnsentVoteGoesLater() throws Exception {
        DetailPollActivity poll = open(ENERGY);
        Rows.click(poll.findViewById(R.id.recycler_poll_answers), "Hydrogen");
        String api = System.getProperty("api.url");
        // Nothing listens on port 1 of the loopback address, so the send fails; the saved address
        // is put back below.
        System.setProperty("api.url", "http://127.0.0.1:1");
        poll.findViewById(R.id.send_poll_answer).performClick();
        assertTrue(later(() -> poll.getString(R.string.waiting_title_retry).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.waiting_dialog_title_text)).getText().toString())));
        System.setProperty("api.url", api);
        // Right after the address is restored the backend still has no vote; the hub's later send
        // is what turns it into 3, Hydrogen.
        assertEquals(0, anasVote());
        assertTrue(later(() -> anasVote() == 3));
    }

    /** One back press on the session's polls leaves the session. */
    @Test
    public void oneBackPressLeavesTheSession() {
        session.getOnBackPressedDispatcher().onBackPressed();
        // Running the main looper lets the dispatched back press take effect before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(session.isFinishing());
    }
}
