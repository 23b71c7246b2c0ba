/*
 * Robolectric tests of the inbox and of a chat between two logins, run against a backend that is
 * started fresh for each test with polling chats. One login uses the app's UI, while the other
 * (the bruno helper) talks to the backend directly through Hub.post, so each direction can be
 * checked at the far end. Polling is driven by advancing the main looper five seconds and then
 * waiting with Backend.await for the screen, the backend or the local unsent queue to change. The
 * queue tests read MessagesNotSendDAOImplem through EventDatabase while the api.url property
 * points at an address the app cannot reach, and they restore that property in finally.
 */
package com.norralix.primavera2018.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The inbox ("messages" in the hub's menu) and a chat between two logins. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    /** An event whose chats poll the backend (use_node_chat 0) rather than wait on the live server. */
    @Before
    public void backend() throws Exception {
        // Started before each test rather than once, because tests add messages and each one
        // expects the same starting inbox.
        Backend.start("{\"event\": {\"use_node_chat\": 0}}");
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /**
     * Logs the second user in through event_login and returns its token, so backend calls can be
     * made on that user's behalf.
     */
    private static String bruno() throws Exception {
        return Hub.post("event_login", "email", "bruno@primavera.example", "passcode", "bruno2018", "os", "android",
                "event", "6578").getString("token");
    }

    /** The messages (of every chat) that the token's user has after id last. */
    private static JSONArray messages(String token, int last) throws Exception {
        // Hub.post takes string pairs, so the id is passed as text; only messages with an id above
        // last come back in "results".
        return Hub.post("chat_get_my_messages", "event", "6578", "token", token, "last", String.valueOf(last))
                .getJSONArray("results");
    }

    /** Ana's chat with Bruno, opened from her inbox. */
    private static MessageActivity chatWithBruno(MapNorralixActivity hub) throws Exception {
        RecyclerView chats = Rows.list(Hub.show(hub, "messages"), R.id.listMapMessage);
        // The await result is ignored on purpose: the assertEquals below fails with the actual
        // count if the three chats never load.
        Backend.await(() -> chats.getAdapter().getItemCount() == 3);
        assertEquals(3, chats.getAdapter().getItemCount());
        List<String> names = Rows.texts(chats, R.id.chat_name);
        assertEquals(Arrays.asList("Elena Martín", "Félix Ortega", "Bruno Costa"), names);
        // The first two rows each show one unread message; the third row is not checked.
        assertEquals(Arrays.asList("1", "1"), Rows.texts(chats, R.id.chat_no_read).subList(0, 2));
        // The row is clicked by its index in the names list, which assumes the three child views
        // follow the list order.
        chats.getChildAt(names.indexOf("Bruno Costa")).performClick();
        return Host.next(MessageActivity.class);
    }

    private static List<String> shown(MessageActivity chat) {
        // Reads the own-message text of each shown row; the expected lists show that a row without
        // it yields null.
        return Rows.texts(chat.findViewById(R.id.recycler_messages), R.id.item_message_me_text);
    }

    private static void send(MessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.sendMessage)).setText(text);
        chat.findViewById(R.id.sendMessageId).performClick();
    }

    /**
     * Job 6: Ana's inbox lists her chats with their unread counts; in Bruno's chat she sends a
     * text and a photo, which Bruno reads at the backend; Bruno's answer reaches her by the
     * chat's polling and is marked read.
     */
    @Test
    public void chatSendsTextAndPhotoAndReceivesByPolling() throws Exception {
        String bruno = bruno();
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        MessageActivity chat = chatWithBruno(hub);
        // The chat opens with three rows, the first giving null and then the two earlier texts in
        // order.
        assertEquals(Arrays.asList(null, "Hi Ana! Will you drop by stand A1 tomorrow?", "Sure, around 11."), shown(chat));

        send(chat, "See you at stand A1");
        assertTrue(Backend.await(() -> shown(chat).contains("See you at stand A1")));
        // Read as the receiver, the new message is the first one after id 6.
        JSONObject got = messages(bruno, 6).getJSONObject(0);
        // Message and sender are joined so one assertion checks both; as seen by the receiver, the
        // sender field reads "he".
        assertEquals("See you at stand A1 he", got.getString("message") + " " + got.getString("sender"));

        // A real 40 by 30 PNG in the cache dir, so the picker result points at a file that exists.
        File photo = new File(chat.getCacheDir(), "stand.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chat.findViewById(R.id.add_document).performClick();
        // Item 1 of the attach dialog is the choice that starts an ACTION_PICK intent, as the next
        // assertion checks.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds the picked file back as a successful result, which starts the upload.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(Backend.await(() -> {
            // Hub.post throws checked exceptions, which the lambda cannot throw, so they are
            // rethrown as AssertionError.
            try {
                return messages(bruno, 7).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        JSONObject image = messages(bruno, 7).getJSONObject(0);
        // Type 1 marks the image message, and its file field holds an https URL.
        assertEquals(1, image.getInt("type"));
        assertTrue(image.getString("file").startsWith("https://"));

        // The second login answers user 1 directly at the backend, so only the chat's polling can
        // bring the answer to the screen.
        Hub.post("chat_add", "event", "6578", "token", bruno, "user", "1", "message", "Great, I'll be there", "type", "0");
        // Advancing the looper five seconds lets the chat's poll timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Backend.await(() -> shown(chat).contains("Great, I'll be there")));
        String ana = PreferencesNorralix.getToken(hub);
        assertTrue(Backend.await(() -> {
            try {
                // Once the chat shows the answer it marks it read, so the sender sees readed 1 on
                // the first message after id 8.
                return messages(ana, 8).getJSONObject(0).getInt("readed") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    /**
     * The unsent queue: a text that can't reach the backend shows at once and waits in
     * messages_not_send; each poll sends it again (marked on its way meanwhile) until it goes,
     * once; the queue is then empty.
     */
    @Test
    public void messageThatCannotBeSentWaitsAndGoesLater() throws Exception {
        String bruno = bruno();
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        MessageActivity chat = chatWithBruno(hub);
        MessagesNotSendDAOImplem waiting = new MessagesNotSendDAOImplem();
        EventDatabase db = EventDatabase.getInstance(chat);
        String backend = System.getProperty("api.url");
        try {
            // From here on the app cannot reach the backend, so the send below fails and the text
            // goes to the unsent queue.
            System.setProperty("api.url", "http://127.0.0.1:1");
            send(chat, "Running late, 10 minutes");
            // Exactly one queued row, even though the text already shows in the chat.
            assertTrue(Backend.await(() -> waiting.selectNotSend(db).size() == 1));
            assertTrue(shown(chat).contains("Running late, 10 minutes"));
            // A poll during the outage retries the send and fails again, and the queue still holds
            // the one row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(Backend.await(() -> waiting.selectNotSend(db).size() == 1));
        } finally {
            System.setProperty("api.url", backend);
        }
        // Nothing has reached the backend yet: the second user sees no message after id 6.
        assertEquals(0, messages(bruno, 6).length());
        // With the backend reachable again, this poll sends the queued text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The queue for this chat empties once the text is sent.
        assertTrue(Backend.await(() -> waiting.selectMessageNotSends(db, 2).isEmpty()));
        // A further poll must not send the text a second time, which the count of exactly one
        // below checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        JSONArray got = messages(bruno, 6);
        assertEquals(1, got.length());
        assertEquals("Running late, 10 minutes", got.getJSONObject(0).getString("message"));
    }

    /** A waiting text that goes with a later poll leaves the draft being typed as it is. */
    @Test
    public void aWaitingTextThatGoesLeavesTheDraft() throws Exception {
        MessageActivity chat = chatWithBruno(Hub.open("ana@primavera.example", "ana2018"));
        MessagesNotSendDAOImplem waiting = new MessagesNotSendDAOImplem();
        EventDatabase db = EventDatabase.getInstance(chat);
        // The chat partner's id, taken from the extra the inbox put in the intent, so the queued
        // row belongs to this chat.
        int bruno = chat.getIntent().getIntExtra("idUser", 0);
        MessageNotSend queued = new MessageNotSend();
        queued.setChat_to(bruno);
        queued.setSender("me");
        queued.setMessage("Running late, 10 minutes");
        // An arbitrary ref; unsent rows are keyed by ref.
        queued.setRef(4321);
        // Send 0 marks the row as not yet sent, so the next poll picks it up.
        queued.setSend(0);
        waiting.insert(queued, db);
        ((EditText) chat.findViewById(R.id.sendMessage)).setText("Half a tho");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Backend.await(() -> waiting.selectMessageNotSends(db, bruno).isEmpty()));
        // The input box must still hold the draft after the queued text has gone.
        assertEquals("Half a tho", ((EditText) chat.findViewById(R.id.sendMessage)).getText().toString());
    }

    /** A chat left for a moment (the photo picker, say) polls again once it is back. */
    @Test
    public void aChatBackOnScreenStillReceivesByPolling() throws Exception {
        String bruno = bruno();
        MessageActivity chat = chatWithBruno(Hub.open("ana@primavera.example", "ana2018"));
        // Pausing and then resuming stands in for a short trip to another screen, such as the
        // photo picker.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        // The new message is posted only after the resume, so only a poll that restarted after it
        // can fetch it.
        Hub.post("chat_add", "event", "6578", "token", bruno, "user", "1", "message", "Hall B, stand 4", "type", "0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Backend.await(() -> shown(chat).contains("Hall B, stand 4")));
    }

    /** A pushed batch that repeats a message already shown still adds the new one after it. */
    @Test
    public void aPushedBatchShowsItsNewMessageAfterAKnownOne() throws Exception {
        MessageActivity chat = chatWithBruno(Hub.open("ana@primavera.example", "ana2018"));
        // The chat's messages as stored locally, read for the partner id that the chat was opened
        // with.
        ArrayList<Message> stored = new MessagesDAOImplem().selectMessages(EventDatabase.getInstance(chat), chat.getIntent().getIntExtra("idUser", 0));
        Message known = stored.get(stored.size() - 1);
        Message fresh = new Message();
        // The id is set 100 above the known one so it is new, while chat, sender and date are
        // copied so the message belongs to the same chat.
        fresh.setId(known.getId() + 100);
        fresh.setChat_to(known.getChat_to());
        fresh.setSender(known.getSender());
        fresh.setDate(known.getDate());
        fresh.setMessage("Stand A1 moved to hall B");
        ArrayList<Message> batch = new ArrayList<>(Arrays.asList(known, fresh));
        // The batch goes out in the "GetData" broadcast under the "messages" extra, the way pushed
        // messages reach the open chat; the known message comes first.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("GetData").putExtra("messages", batch));
        assertTrue(Backend.await(() -> shown(chat).contains("Stand A1 moved to hall B")));
    }
}
