package com.norralix.primavera2018.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardsTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /** Ana opens General from the channels; Bruno's post shows after the poll; hers is stored. */
    @Test
    public void postsOfOneUserReachTheOther() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView boards = Hub.show(hub, "channels").getView().findViewById(R.id.recycler_boards);
        assertTrue(Backend.await(() -> boards.getAdapter().getItemCount() == 4));
        Rows.click(boards, "General");
        BoardMessagesActivity board = Host.next(BoardMessagesActivity.class);
        RecyclerView messages = board.findViewById(R.id.listMessagesBoard);
        assertTrue(Backend.await(() -> messages.getAdapter().getItemCount() > 0));

        String bruno = Hub.login("bruno@primavera.example", "bruno2018").getString("token");
        Hub.post("board_add_message", "board", "1", "message", "Coffee at stand A1 at eleven", "token", bruno, "event", "6578");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Backend.await(() -> Rows.row(messages, "Coffee at stand A1 at eleven") != null));

        ((EditText) board.findViewById(R.id.sendMessageBoard)).setText("See you there");
        board.findViewById(R.id.idMessagesBoards).performClick();
        assertTrue(Backend.await(() -> Rows.row(messages, "See you there") != null));
        JSONObject news = Hub.post("channel_get_news", "channel", "1", "last", "0", "token", bruno, "event", "6578");
        assertTrue(news.toString().contains("See you there"));
    }
}
