/*
 * Checks that content another user sends reaches the screens open in the app through the live
 * socket, and that with live updates turned off it arrives only by polling. Each test starts the
 * backend with its own event settings. hub() then waits until the app's socket is connected and
 * the three live-update preferences match the expected flag. openChat() and openPanel() open
 * screens whose earlier content has loaded. bruno() posts as the second user and returns the
 * backend's reply, and client() opens that user's own socket. The live tests emit that reply on
 * the socket, while the polling test never emits and advances the looper clock instead.
 */
package com.norralix.primavera2018.sqlite;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.agenda.MapAgendaFragment;
import com.norralix.primavera2018.agendaStream.AgendaBoardFragment;
import com.norralix.primavera2018.agendaStream.AgendaDetailStreamActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.messages2.MapMessages2Fragment;
import com.norralix.primavera2018.qas.NativeQAItemFragment;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Live updates through the live stand-in: what a second user's app emits (a second socket.io
 * client here, beside the app's own) reaches the listeners of the screen open in the app. The
 * looper's clock stands still unless a test moves it, so no polling runs unless it does.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Event settings with all four use_node flags at 0, so hub(false) can wait until the chat,
     * channel and QA preferences all read false.
     */
    private static final String NODE_OFF =
            "{\"event\": {\"use_node_chat\": 0, \"use_node_stage_channel\": 0, \"use_node_stage_polls\": 0, \"use_node_stage_qa\": 0}}";

    /** Each test's app starts with a new live socket, as a new app process does. */
    @Before
    public void live() throws Exception {
        Backend.startLive();
    }

    @AfterClass
    public static void stop() {
        // Runs once, after the last test, even though each test calls Backend.start with its own
        // settings.
        Backend.stop();
    }

    @Test
    public void aChatMessageReachesTheOpenChatWithoutPolling() throws Exception {
        // Default event settings, so hub(true) must see all three live preferences turn true
        // before the test goes on.
        Backend.start();
        // User 2 is the id client() announces in user_connection, so this is the chat the second
        // socket writes into.
        MessageActivity chat = openChat(hub(true), 2);
        RecyclerView rows = chat.findViewById(R.id.recycler_messages);

        // A separate connection, so the message reaches the app's socket from outside and not from
        // its own emit.
        Socket bruno = client();
        // Emits the backend's reply to the same chat_add call as a string, followed by 1 and 6578,
        // the event the call was made for. The looper clock does not move, so only a socket
        // listener can add the row.
        bruno.emit("send_message", bruno("chat_add", "user", "1", "message", "See you at A1", "type", "0").toString(), 1, 6578);
        assertTrue(Backend.await(() -> Rows.row(rows, "See you at A1") != null));
        // Closes the extra connection so it does not outlive this test's live socket.
        bruno.disconnect();
    }

    @Test
    public void aBoardPostAndAQuestionReachTheOpenSessionWithoutPolling() throws Exception {
        Backend.start();
        AgendaDetailStreamActivity session = openPanel(hub(true));
        RecyclerView posts = page(session, AgendaBoardFragment.class).getView().findViewById(R.id.listMessagesBoard);
        RecyclerView questions = page(session, NativeQAItemFragment.class).getView().findViewById(R.id.listQA);

        Socket bruno = client();
        // 14 and 2 repeat the board in post() and the session in ask(), so each emit targets the
        // tab opened by openPanel().
        bruno.emit("send_board", post().toString(), 14, 6578);
        bruno.emit("qa_add", ask().toString(), 2, 6578);
        assertTrue(Backend.await(() -> Rows.row(posts, "Slides are online") != null));
        assertTrue(Backend.await(() -> Rows.row(questions, "Who pays for the masts?") != null));
        bruno.disconnect();
    }

    /** Bruno's app sends without emitting (its live updates are off too): the open screens poll. */
    @Test
    public void withLiveUpdatesOffTheOpenScreensPollAsBefore() throws Exception {
        // Starts the backend with all live flags at 0, so the screens may only refresh by polling.
        Backend.start(NODE_OFF);
        MapNorralixActivity hub = hub(false);
        AgendaDetailStreamActivity session = openPanel(hub);
        RecyclerView posts = page(session, AgendaBoardFragment.class).getView().findViewById(R.id.listMessagesBoard);
        RecyclerView questions = page(session, NativeQAItemFragment.class).getView().findViewById(R.id.listQA);
        // The chat opens after the panel, so the board and QA tabs of the session stay alive while
        // the chat is on top.
        RecyclerView rows = openChat(hub, 2).findViewById(R.id.recycler_messages);

        // These calls only store the content on the backend. Nothing is emitted, so no socket
        // listener fires.
        bruno("chat_add", "user", "1", "message", "See you at A1", "type", "0");
        post();
        ask();
        // The condition never holds, so this call only waits out its full time before the negative
        // check, giving any stray delivery a chance to arrive.
        Backend.await(() -> false);
        assertNull(Rows.row(rows, "See you at A1"));
        // Moving the main looper's clock 15 seconds lets the scheduled polls run. Only after that
        // may all three screens show the new rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(Backend.await(() -> Rows.row(rows, "See you at A1") != null
                && Rows.row(posts, "Slides are online") != null
                && Rows.row(questions, "Who pays for the masts?") != null));
    }

    /** The hub of Ana, once its live connection has set the event's live update settings. */
    private static MapNorralixActivity hub(boolean live) throws Exception {
        // The application context is what the preference getters below read from.
        Application app = RuntimeEnvironment.getApplication();
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        // Attendee 1 must be loaded and the socket connected, and each of the three preferences
        // must equal live. With live set to false, a single true preference keeps the wait going
        // until it fails.
        assertTrue(Backend.await(() -> MapNorralixActivity.curr_attendees.contains(1) && SocketInstance.getInstance().connected()
                && PreferencesNorralix.getNodeChats(app) == live && PreferencesNorralix.getNodeChannels(app) == live
                && PreferencesNorralix.getNodeQA(app) == live));
        return hub;
    }

    private static MessageActivity openChat(MapNorralixActivity hub, int user) throws Exception {
        Hub.show(hub, "messages");
        // Waits for the chat list to include the user. The result is not checked, so a missing
        // user shows up later as no click and no started chat.
        Backend.await(() -> MapMessages2Fragment.attChats.stream().anyMatch(a -> a.getId() == user));
        // Clicks the list row at the same index as the user's entry in attChats, which relies on
        // the list showing attChats in that order.
        for (int i = 0; i < MapMessages2Fragment.attChats.size(); i++) {
            if (MapMessages2Fragment.attChats.get(i).getId() == user) {
                RecyclerView list = hub.findViewById(R.id.listMapMessage);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        MessageActivity chat = Host.next(MessageActivity.class);
        // An earlier message from the chat's history, used only to wait until the history has
        // loaded.
        Backend.await(() -> Rows.row(chat.findViewById(R.id.recycler_messages), "Sure, around 11.") != null);
        return chat;
    }

    /**
     * The panel on the agenda's second day, opened as a tap on its row does: its stream shows the
     * board 14 and the questions of session 2 (not moderated) in tabs, loaded.
     */
    private static AgendaDetailStreamActivity openPanel(MapNorralixActivity hub) throws Exception {
        MapAgendaFragment agenda = (MapAgendaFragment) Hub.show(hub, "agenda");
        // The agenda pager must exist and hold exactly two pages before page 1, the second day,
        // can be selected.
        assertTrue(Backend.await(() -> MapAgendaFragment.viewPager.getAdapter() != null
                && MapAgendaFragment.viewPager.getAdapter().getCount() == 2));
        MapAgendaFragment.viewPager.setCurrentItem(1);
        // A one-element array, because the lambda below cannot assign a local variable. The
        // successful match stores the found row in it.
        View[] row = new View[1];
        // Only child fragments whose view already holds an agenda list are searched, since pages
        // not yet created have no view.
        assertTrue(Backend.await(() -> agenda.getChildFragmentManager().getFragments().stream()
                .filter(p -> p.getView() != null && p.getView().findViewById(R.id.recycler_agenda) != null)
                .anyMatch(p -> (row[0] = Rows.row(p.getView().findViewById(R.id.recycler_agenda),
                        "Panel: what 5G changes for business")) != null)));
        row[0].performClick();
        AgendaDetailStreamActivity session = Host.next(AgendaDetailStreamActivity.class);
        ((ViewPager) session.findViewById(R.id.agenda_detail_view_pager)).setCurrentItem(2);
        // Running the main looper after the tab change lets the board and QA fragments be created
        // and attached before page() looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView posts = page(session, AgendaBoardFragment.class).getView().findViewById(R.id.listMessagesBoard);
        RecyclerView questions = page(session, NativeQAItemFragment.class).getView().findViewById(R.id.listQA);
        assertTrue(Backend.await(() -> Rows.row(posts, "Coverage is still the issue.") != null
                && Rows.row(questions, "What about privacy?") != null));
        return session;
    }

    /**
     * Returns the first attached fragment of the given class, or fails the test naming the missing
     * tab.
     */
    private static <T extends Fragment> T page(AgendaDetailStreamActivity session, Class<T> kind) {
        return session.getSupportFragmentManager().getFragments().stream().filter(kind::isInstance).map(kind::cast)
                .findFirst().orElseThrow(() -> new AssertionError("no tab " + kind.getSimpleName()));
    }

    /** Bruno's post on the panel's board and his question to it, sent by his app. */
    private static JSONObject post() throws Exception {
        return bruno("board_add_message", "board", "14", "message", "Slides are online", "reply_of", "0", "type", "0");
    }

    private static JSONObject ask() throws Exception {
        return bruno("qa_add", "session", "2", "screen", "2", "question", "Who pays for the masts?", "anonymous", "0",
                "name", "Bruno");
    }

    /** A call of Bruno's app to the backend; its reply (what the app emits). */
    private static JSONObject bruno(String action, String... pairs) throws Exception {
        // Logs in again on each call to get a fresh token, so bruno() needs no stored state.
        String token = Hub.login("bruno@primavera.example", "bruno2018").getString("token");
        // Six extra slots for the token, event and os pairs, placed before the caller's pairs. For
        // example, ask() passes 10 strings, so all holds 16.
        String[] all = new String[pairs.length + 6];
        System.arraycopy(new String[] {"token", token, "event", "6578", "os", "android"}, 0, all, 0, 6);
        System.arraycopy(pairs, 0, all, 6, pairs.length);
        // Returns the backend's JSON reply, which is the payload the live tests emit.
        return Hub.post(action, all);
    }

    /** Bruno's app: its own connection to the live server. */
    private static Socket client() throws Exception {
        IO.Options own = new IO.Options();
        // forceNew makes the socket.io client open a new connection instead of reusing the one
        // cached for the same URL, which the app's own socket may already hold.
        own.forceNew = true;
        Socket socket = IO.socket(SocketInstance.URL, own);
        socket.connect();
        assertTrue(Backend.await(socket::connected));
        // Announces user 2 on event 6578 from android, matching the event and os that bruno()
        // sends.
        socket.emit("user_connection", 2, "", 6578, "android");
        return socket;
    }
}
