/*
 * Drives the board screens end to end under Robolectric, against a Backend started before every
 * test and stopped after it. Each test signs in through the hub, waits for the four channels,
 * clicks one by name and takes the BoardMessagesActivity that the click starts. Every asynchronous
 * step is checked by asserting on Backend.await with a condition on the UI. A second account is
 * played by posting straight to the backend with its own token. Results on screen are
 * cross-checked with channel_get_news or board_get_channels, all for event 6578.
 */
package com.norralix.primavera2018.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BoardsTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** Ana opens the board from the hub's channels (four listed to her). */
    private static BoardMessagesActivity open(String name) throws Exception {
        // Signs in the main test account and returns the hub activity.
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView boards = Hub.show(hub, "channels").getView().findViewById(R.id.recycler_boards);
        // Clicking before the channel list fills would find no row; four is the count the backend
        // lists to this account.
        assertTrue(Backend.await(() -> boards.getAdapter().getItemCount() == 4));
        Rows.click(boards, name);
        // Host.next hands over the activity the click started, as the board screen.
        return Host.next(BoardMessagesActivity.class);
    }

    /** Ana opens General from the channels; Bruno's post shows after the poll; hers is stored. */
    @Test
    public void postsOfOneUserReachTheOther() throws Exception {
        BoardMessagesActivity board = open("General");
        RecyclerView messages = board.findViewById(R.id.listMessagesBoard);
        // Waits for the first load so the later row lookups run against a filled list, not an
        // empty adapter.
        assertTrue(Backend.await(() -> messages.getAdapter().getItemCount() > 0));

        // The second account logs in directly through the backend only to get a token; no second
        // screen is opened.
        String bruno = Hub.login("bruno@primavera.example", "bruno2018").getString("token");
        Hub.post("board_add_message", "board", "1", "message", "Coffee at stand A1 at eleven", "token", bruno, "event", "6578");
        // The post was made outside the app, so the board can only learn of it by refreshing;
        // advancing the main looper's clock ten seconds lets delayed tasks queued on it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Backend.await(() -> Rows.row(messages, "Coffee at stand A1 at eleven") != null));

        ((EditText) board.findViewById(R.id.sendMessageBoard)).setText("See you there");
        // Send is tapped after the text is set. The message must then appear in the list and in
        // the second account's news for channel 1 from 0 on, which shows it reached the backend
        // and not only the screen.
        board.findViewById(R.id.idMessagesBoards).performClick();
        assertTrue(Backend.await(() -> Rows.row(messages, "See you there") != null));
        JSONObject news = Hub.post("channel_get_news", "channel", "1", "last", "0", "token", bruno, "event", "6578");
        assertTrue(news.toString().contains("See you there"));
    }

    /**
     * Ana joins the Job board, likes a post and sends a PDF; the PDF preview's close button keeps
     * its own circle (the image preview's close has one of its own).
     */
    @Test
    public void joinLikeAndSendAPdf() throws Exception {
        BoardMessagesActivity board = open("Job board");
        RecyclerView messages = board.findViewById(R.id.listMessagesBoard);
        // The Job board starts with three messages; waiting for exactly three keeps the like below
        // on a loaded row.
        assertTrue(Backend.await(() -> messages.getAdapter().getItemCount() == 3));
        View join = board.findViewById(R.id.board_join_channel_layout);
        // The join bar shows because this account is not yet a member of the board.
        assertEquals(View.VISIBLE, join.getVisibility());
        board.findViewById(R.id.board_join_button).performClick();
        // The confirmation dialog's texts in screen order: title, question, then the No and Yes
        // buttons.
        assertEquals(Arrays.asList("Join this board", "Are you sure?", "No", "Yes"),
                Rows.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().findViewById(R.id.export_leads_button_yes).performClick();
        // The bar hides only after the join is accepted, so waiting on it keeps the membership
        // check after the join.
        assertTrue(Backend.await(() -> join.getVisibility() == View.GONE));
        String token = Hub.login("ana@primavera.example", "ana2018").getString("token");
        // Entry 1 of the channel results is this board, and its users now include this account's
        // id, 1.
        assertTrue(Hub.post("board_get_channels", "token", token, "event", "6578").getJSONArray("results")
                .getJSONObject(1).getJSONArray("users").toString().contains("1"));

        Rows.row(messages, "Faro Consulting looks for a data analyst.").findViewById(R.id.mes_like).performClick();
        // The like is done once some text in the same row contains 3, the count after this like.
        assertTrue(Backend.await(() -> Rows.shown(Rows.row(messages, "Faro Consulting looks for a data analyst.")).contains("3")));

        // Granted up front so the attach button goes straight to its chooser instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        board.findViewById(R.id.add_photo_message).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        File pdf = new File(board.getCacheDir(), "profile.pdf");
        // A tiny file with a PDF header, written to the app's cache so a file Uri can point at it.
        Files.write(pdf.toPath(), "%PDF-1.4 profile".getBytes(StandardCharsets.UTF_8));
        // Answers the exact intent the activity started for a result, as if the picker had
        // returned this file.
        shadowOf(board).receiveResult(shadowOf(board).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pdf)));
        assertEquals("profile.pdf", ((TextView) board.findViewById(R.id.board_pdf_text)).getText().toString());
        View close = board.findViewById(R.id.board_pdf_close);
        // A Drawable's callback is the view it was last set on. A drawable shared with the image
        // preview's close button could point at that view instead, so here it must be this button.
        assertSame(close, close.getBackground().getCallback());
        board.findViewById(R.id.idMessagesBoards).performClick();
        // The sent row shows the URL the backend gave the upload.
        assertTrue(Backend.await(() -> Rows.row(messages, "https://files.example/6578/board_32.pdf") != null));
        // Asking for news from 31 on returns the sent message first; it must be from user 1, of
        // type 1 and in pdf format.
        JSONObject sent = Hub.post("channel_get_news", "channel", "2", "last", "31", "token", token, "event", "6578")
                .getJSONArray("results").getJSONObject(0);
        assertEquals(Arrays.asList(1, 1, "pdf"), Arrays.asList(sent.getInt("user"), sent.getInt("type"), sent.getString("format")));
    }

    /** Ana replies to Bruno's question on its replies screen; back on the board it counts; the info lists the members. */
    @Test
    public void repliesAndDetails() throws Exception {
        BoardMessagesActivity board = open("General");
        RecyclerView messages = board.findViewById(R.id.listMessagesBoard);
        // A question already on General in the backend's data; its id is 9, as the reply_of check
        // below shows.
        String party = "Who is going to the closing party?";
        assertTrue(Backend.await(() -> Rows.row(messages, party) != null));
        // Tapping the message body opens its replies screen.
        Rows.row(messages, party).findViewById(R.id.clickLayoutMessage).performClick();
        BoardReplyActivity replies = Host.next(BoardReplyActivity.class);
        ((EditText) replies.findViewById(R.id.sendMessageBoardReply)).setText("Count me in");
        replies.findViewById(R.id.idMessagesBoardsReply).performClick();
        assertTrue(Backend.await(() -> Rows.row(replies.findViewById(R.id.feed_reply_messages), "Count me in") != null));
        // Up navigation closes the replies screen. Host.result then hands its result back to the
        // board, which must show the new answer count, 2.
        shadowOf(replies).clickMenuItem(android.R.id.home);
        Host.result(board, replies);
        assertEquals("2", ((TextView) Rows.row(messages, party).findViewById(R.id.mes_number_answers)).getText().toString());
        String token = Hub.login("ana@primavera.example", "ana2018").getString("token");
        JSONArray news = Hub.post("channel_get_news", "channel", "1", "last", "31", "token", token, "event", "6578").getJSONArray("results");
        // News from 31 on returns the new reply first, tied to the question by reply_of.
        assertEquals(9, news.getJSONObject(0).getInt("reply_of"));

        shadowOf(board).clickMenuItem(R.id.info_board);
        BoardDetailActivity info = Host.next(BoardDetailActivity.class);
        assertEquals("Everything about Primavera Forum 2018.", ((TextView) info.findViewById(R.id.board_detail_desc)).getText().toString());
        // The members title is the string resource formatted for seven members.
        assertEquals(info.getString(R.string.board_detail_members, 7), ((TextView) info.findViewById(R.id.board_detail_members_title)).getText().toString());
    }
}
