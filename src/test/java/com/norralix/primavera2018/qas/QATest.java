/*
 * Drives the Q&A screens of one panel under Robolectric. Setup starts Backend, signs a user in,
 * opens the qa tab, waits for three sessions and opens the 5G panel. It then waits until the live
 * tab is added with two questions, and keeps the live and my tabs, found by their type argument.
 * Tests ask questions through the My tab's dialog and like one through a row's heart. They check
 * the lists on screen and the panel's questions as the backend reports them through
 * panelQuestions. The last test listens on the Volley queue and counts the live-question requests
 * queued per 15 s of main-looper time.
 */
package com.norralix.primavera2018.qas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.qasNew.QASessionDetailActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QATest {

    private MapNorralixActivity hub;
    private NativeQAItemFragment live;
    private NativeQAItemFragment mine;

    /** Ana opens the Q&A of the 5G panel (not moderated: questions go live as asked). */
    @Before
    public void openPanel() throws Exception {
        Backend.start();
        hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView sessions = Rows.list(Hub.show(hub, "qa"), R.id.recycler_view_qa_sessions);
        assertTrue(Backend.await(() -> sessions.getAdapter().getItemCount() == 3));
        Rows.click(sessions, "Panel: what 5G changes for business");
        QASessionDetailActivity panel = Host.next(QASessionDetailActivity.class);
        MapNativeQAFragment tabs = (MapNativeQAFragment) panel.getSupportFragmentManager().findFragmentById(R.id.qa_session_detail_content);
        // The live tab may not exist yet, so tab can return null; the await rechecks both its
        // presence and its two rows.
        assertTrue(Backend.await(() -> tab(tabs, 0) != null && list(tab(tabs, 0)).getAdapter().getItemCount() == 2));
        live = tab(tabs, 0);
        mine = tab(tabs, 1);
    }

    /** The tab (0 live, 1 my) that the Q&A screen shows. */
    private static NativeQAItemFragment tab(MapNativeQAFragment tabs, int type) {
        // Looks through the Q&A fragment's child fragments and keeps only added pages, since
        // callers use getView on the result; null means no such page yet.
        for (androidx.fragment.app.Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page instanceof NativeQAItemFragment && page.isAdded() && page.getArguments().getInt("type") == type) {
                return (NativeQAItemFragment) page;
            }
        }
        return null;
    }

    @After
    public void stop() {
        Backend.stop();
    }

    private static RecyclerView list(NativeQAItemFragment tab) {
        return tab.getView().findViewById(R.id.listQA);
    }

    /** Types the question in the ask dialog of the My tab and sends it. */
    private void ask(String question, boolean anonymous) {
        mine.getView().findViewById(R.id.chatBtnQA).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_question)).setText(question);
        ((CheckBox) dialog.findViewById(R.id.checkbox_question)).setChecked(anonymous);
        dialog.findViewById(R.id.send_question).performClick();
    }

    private static String panelQuestions(String action) {
        try {
            String token = Hub.login("ana@primavera.example", "ana2018").getString("token");
            // Session 2 is the panel, and action picks which list to fetch. The reply is returned
            // as a JSON string so callers can search it with contains.
            return Hub.post(action, "session", "2", "token", token, "event", "6578").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ImageView heart() {
        // The row is found afresh on each call, so the await below reads the heart of whichever
        // row shows the question at that moment.
        return Rows.row(list(live), "What about privacy?").findViewById(R.id.item_qa_like);
    }

    /**
     * Ana likes a live question (its heart fills; the count comes with the live server's relay)
     * and asks one: it is stored under her name and shows in both tabs.
     */
    @Test
    public void askAndLike() throws Exception {
        heart().performClick();
        // The filled heart is the ic_like_board drawable; the like count itself is not checked
        // here.
        assertTrue(Backend.await(() -> shadowOf(heart().getDrawable()).getCreatedFromResId() == R.drawable.ic_like_board));
        assertTrue(panelQuestions("qa_get_session_live").contains("\"my_like\":1"));

        ask("Which bands will 5G use here?", false);
        assertTrue(Backend.await(() -> Rows.row(list(mine), "Which bands will 5G use here?") != null));
        // The first result of the user's own list is read back for its stored name and anonymous
        // flag.
        JSONObject stored = new JSONObject(panelQuestions("qa_get_session_my")).getJSONArray("results").getJSONObject(0);
        assertEquals("Ana García", stored.getString("name"));
        assertEquals(0, stored.getInt("anonymous"));
        // Moving the clock 15 s, the live polling period checked in the last test, lets the live
        // list fetch the new question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(Backend.await(() -> Rows.row(list(live), "Which bands will 5G use here?") != null));
    }

    /** An empty question gets the code's message and goes nowhere; an anonymous one goes unnamed. */
    @Test
    public void emptyAndAnonymousQuestions() throws Exception {
        // A question of blank spaces counts as empty, and the toast shows missing_fields.
        ask("   ", false);
        assertEquals(hub.getString(R.string.missing_fields), ShadowToast.getTextOfLatestToast());
        ask("Is roaming included?", true);
        assertTrue(Backend.await(() -> panelQuestions("qa_get_session_my").contains("Is roaming included?")));
        JSONObject stored = new JSONObject(panelQuestions("qa_get_session_my")).getJSONArray("results").getJSONObject(0);
        assertEquals(1, stored.getInt("anonymous"));
        // An anonymous question is stored with anonymous 1 and the app's anonymous string in place
        // of the user's name.
        assertEquals(hub.getString(R.string.anonymous), stored.getString("name"));
    }

    /** A sessions refresh that the backend refuses (an expired login) leaves the sessions listed. */
    @Test
    public void aRefusedRefreshKeepsTheSessions() throws Exception {
        PreferencesNorralix.setToken(hub, "expired");
        // The tab is shown again after the token goes bad, and its three sessions must still be
        // listed.
        assertEquals(3, Rows.list(Hub.show(hub, "qa"), R.id.recycler_view_qa_sessions).getAdapter().getItemCount());
    }

    /** With no network the question waits in the not-sent list; the hub sends it later. */
    @Test
    public void anUnsentQuestionGoesLater() throws Exception {
        String api = System.getProperty("api.url");
        // Nothing listens on port 1 of the loopback address, so the send fails; the saved address
        // is put back below.
        System.setProperty("api.url", "http://127.0.0.1:1");
        ask("Will there be a recording?", false);
        RecyclerView unsent = mine.getView().findViewById(R.id.listNotSend);
        // The failed question shows in the My tab's not-sent list.
        assertTrue(Backend.await(() -> Rows.row(unsent, "Will there be a recording?") != null));
        Hub.idle(); // a send still on its way would reach the backend once the address is back
        System.setProperty("api.url", api);
        // Right after the address is restored, the backend does not have the question yet.
        assertFalse(panelQuestions("qa_get_session_my").contains("Will there be a recording?"));
        assertTrue(Backend.await(() -> {
            // Each check moves the main looper 5 s so the hub's later send gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return panelQuestions("qa_get_session_my").contains("Will there be a recording?");
        }));
    }

    /** The open Q&A asks the backend for the live questions once every 15 s, not once per load. */
    @Test
    public void liveQuestionsArePolledOncePerPeriod() throws Exception {
        RequestQueue queue = Hub.queue();
        AtomicInteger polls = new AtomicInteger();
        RequestQueue.RequestEventListener count = (request, event) -> {
            try {
                // Counts a request when it is queued, and only if its form body names the
                // live-question action.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED
                        && new String(request.getBody(), StandardCharsets.UTF_8).contains("action=qa_get_session_live")) {
                    polls.incrementAndGet();
                }
            } catch (com.android.volley.AuthFailureError e) {
                throw new AssertionError(e);
            }
        };
        queue.addRequestEventListener(count);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            Hub.idle();
            // One 15 s period gives exactly one live request and a second period one more, rather
            // than one per list load.
            assertEquals(1, polls.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            Hub.idle();
            assertEquals(2, polls.get());
        } finally {
            // Removing the listener in finally detaches it from the queue whether the asserts pass
            // or fail.
            queue.removeRequestEventListener(count);
        }
    }
}
