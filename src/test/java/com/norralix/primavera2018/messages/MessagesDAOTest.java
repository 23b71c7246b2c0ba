/*
 * Checks both message DAOs against the EventDatabase: writes with a repeated key replace the row,
 * and the selects filter by chat, chat user, read state and sent state. Each test starts with a
 * rebuilt database instance, and the last steps of each delete everything and check that nothing
 * is left.
 */
package com.norralix.primavera2018.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norralix.primavera2018.sqlite.EventDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat messages and the ones waiting to be sent: what the DAOs write comes back. */
@RunWith(RobolectricTestRunner.class)
public class MessagesDAOTest {

    private EventDatabase db;

    @Before
    public void open() {
        // Clearing the singleton makes getInstance build a new instance instead of returning the
        // one from an earlier test.
        EventDatabase.mInstance = null;
        db = EventDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void messagesReplaceOnIdAndFilterByChatUserAndReadState() {
        MessagesDAOImplem dao = new MessagesDAOImplem();
        dao.insert(message(1, 20, "2018-05-01 10:00:00", 0, "hi"), db);
        dao.insert(message(2, 20, "2018-05-01 11:00:00", 1, "there"), db);
        dao.insert(message(3, 21, "2018-05-01 09:00:00", 0, "other"), db);
        // Same id 1 as the first insert, now read with new text: the row is replaced, so the count
        // below stays 3.
        dao.insert(message(1, 20, "2018-05-01 10:00:00", 1, "hi!"), db);
        assertEquals(3, dao.select(db).size());
        // The first row returned is "other", the one with the earliest time of the three.
        assertEquals("other", dao.select(db).get(0).getMessage());
        // Two of the three rows belong to chat user 20.
        assertEquals(2, dao.selectMessages(db, 20).size());
        assertEquals("there", dao.selectAll(db, 5).get(0).getMessage());
        // After the replacement, ids 1 and 2 are read and only id 3 is unread, which gives 1.
        assertEquals(1, dao.selectAllNotReaded(db, 5).size());
        // Chat 20 has no unread rows left, because id 1 was replaced with readed 1.
        assertEquals(0, dao.selectNotReaded(db, 5, 20).size());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    @Test
    public void unsentMessagesAreKeyedByRefUntilSentOrDeleted() {
        MessagesNotSendDAOImplem dao = new MessagesNotSendDAOImplem();
        dao.insert(notSend(700, 20, "first"), db);
        dao.insert(notSend(701, 21, "second"), db);
        // Ref 700 again, so the row is replaced and the count stays 2.
        dao.insert(notSend(700, 20, "first, edited"), db);
        assertEquals(2, dao.select(db).size());
        assertEquals("first, edited", dao.selectMessageNotSends(db, 20).get(0).getMessage());
        // Marks ref 701 as sent, which leaves ref 700 as the only unsent row.
        dao.updateSend(db, 701);
        assertEquals(1, dao.selectNotSend(db).size());
        dao.deleteMessageNotSend(700, db);
        assertEquals(1, dao.select(db).size());
        // The row left is ref 701, which still carries the sent flag set above.
        assertEquals(1, dao.select(db).get(0).getSend());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    private static Message message(int id, int chatTo, String date, int readed, String text) {
        Message message = new Message();
        message.setId(id);
        message.setChat_to(chatTo);
        // Every row gets chat user 5, which is the value passed to the selectAll and
        // selectNotReaded calls.
        message.setUser_chat(5);
        message.setDate(date);
        message.setReaded(readed);
        message.setMessage(text);
        return message;
    }

    private static MessageNotSend notSend(int ref, int chatTo, String text) {
        MessageNotSend message = new MessageNotSend();
        message.setRef(ref);
        message.setChat_to(chatTo);
        message.setMessage(text);
        message.setSend(0);
        return message;
    }
}
