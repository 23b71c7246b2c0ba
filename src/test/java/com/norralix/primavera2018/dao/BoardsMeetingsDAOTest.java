/*
 * Writes boards, board messages and meetings through their DAO classes into the app's
 * EventDatabase and reads them back. The checks cover replace-on-id, the sort order of each
 * select, the filters, and the update and delete calls. Each test starts from a database singleton
 * rebuilt in setup.
 */
package com.norralix.primavera2018.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norralix.primavera2018.model.Board;
import com.norralix.primavera2018.model.Meeting;
import com.norralix.primavera2018.model.MessageBoard;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boards, their messages and the meetings: what the DAOs write comes back. */
@RunWith(RobolectricTestRunner.class)
public class BoardsMeetingsDAOTest {

    private EventDatabase db;

    @Before
    public void open() {
        // Clearing the static instance makes getInstance build a new database for this test's
        // application rather than return one held from an earlier test.
        EventDatabase.mInstance = null;
        db = EventDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void boardsReplaceOnIdAndSessionChannelsStayOutOfTheBoardList() {
        BoardsDAOImplem dao = new BoardsDAOImplem();
        dao.insert(board(1, "General", 2, 0), db);
        dao.insert(board(2, "Keynote chat", 1, 1), db);
        // Same id 1 again: the row is replaced, so two boards remain and board 1 is now Lobby.
        dao.insert(board(1, "Lobby", 2, 0), db);
        assertEquals(2, dao.select(db).size());
        // select sorts by order, so the board with order 1 comes before the one with order 2.
        assertEquals("Keynote chat", dao.select(db).get(0).getName());
        // boards() leaves out rows with in_session 1, leaving only board 1.
        assertEquals(1, dao.boards(db).size());
        assertEquals("Lobby", dao.selectBoard(db, 1).getName());
        dao.setReaded(db, 1);
        // setReaded writes 0 over the 1 the helper set.
        assertEquals(0, dao.selectBoard(db, 1).getReaded());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    @Test
    public void boardMessagesReplaceOnIdAndComeByBoardAndReply() {
        BoardsMessagesDAOImplem dao = new BoardsMessagesDAOImplem();
        dao.insert(boardMessage(10, 1, 0, "Welcome"), db);
        dao.insert(boardMessage(11, 1, 10, "Thanks"), db);
        dao.insert(boardMessage(12, 2, 0, "Elsewhere"), db);
        // Replaces message 10; board 1 then holds 10 and its reply 11, so the count of 2 includes
        // replies.
        dao.insert(boardMessage(10, 1, 0, "Welcome all"), db);
        assertEquals(2, dao.selectMessagesBoard(db, 1).size());
        MessageBoard welcome = boardMessage(10, 1, 0, "Welcome all");
        // Replies are found by the parent message's id, 10.
        assertEquals("Thanks", dao.selectReplies(db, welcome).get(0).getMessage());
        welcome.setTimes_liked(3);
        welcome.setLiked(1);
        dao.updateBoard(db, welcome);
        dao.likeMessage(db, 12, 1);
        for (MessageBoard message : dao.select(db)) {
            // updateBoard wrote liked 1 to message 10 and likeMessage did the same to 12, so only
            // 11 keeps 0.
            assertEquals(message.getId() == 11 ? 0 : 1, message.getLiked());
        }
        // Deletes board 1's messages only; message 12 on board 2 stays.
        dao.deleteMessagesBoard(db, 1);
        assertEquals(1, dao.select(db).size());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    @Test
    public void meetingsComeInMeetingOrderAndChangeStatusById() {
        MeetingsDAOImplem dao = new MeetingsDAOImplem();
        dao.insert(meeting(4, 2), db);
        dao.insert(meeting(5, 1), db);
        dao.updateStatus(db, meeting(4, 2), 1);
        // Meeting 5 has order 1, so it comes before meeting 4 with order 2.
        assertEquals(5, dao.select(db).get(0).getId());
        // updateStatus changed only meeting 4, matched by id; meeting 5 keeps status 0.
        assertEquals(1, dao.select(db).get(1).getStatus());
        assertEquals(0, dao.select(db).get(0).getStatus());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    private static Board board(int id, String name, int order, int inSession) {
        Board board = new Board();
        board.setId(id);
        board.setName(name);
        board.setOrder(order);
        board.setIn_session(inSession);
        // Set to 1 so the reset to 0 by setReaded is visible.
        board.setReaded(1);
        return board;
    }

    private static MessageBoard boardMessage(int id, int board, int replyOf, String text) {
        MessageBoard message = new MessageBoard();
        message.setId(id);
        message.setId_board(board);
        message.setReply_of(replyOf);
        message.setMessage(text);
        return message;
    }

    private static Meeting meeting(int id, int order) {
        Meeting meeting = new Meeting();
        meeting.setId(id);
        meeting.setOrder(order);
        return meeting;
    }
}
