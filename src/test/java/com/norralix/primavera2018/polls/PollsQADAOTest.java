/*
 * Checks that the SQLite DAOs for polls, poll sessions, votes, Q&A questions, screens and Q&A
 * sessions give back what they stored. Each test uses the database from a freshly cleared
 * EventDatabase singleton. It builds rows with the static factories at the bottom, writes them
 * through a DAO, then reads them back through its select methods and asserts counts, order and
 * values. A second row written with a key already stored is expected to replace the first, not to
 * add a row.
 */
package com.norralix.primavera2018.polls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norralix.primavera2018.qas.QANative;
import com.norralix.primavera2018.qas.QANativeDAOImplem;
import com.norralix.primavera2018.qas.QANativeNotSendDAOImplem;
import com.norralix.primavera2018.qas.QANotSend;
import com.norralix.primavera2018.qas.Screen;
import com.norralix.primavera2018.qas.ScreenDAOImplem;
import com.norralix.primavera2018.qasNew.QASession;
import com.norralix.primavera2018.qasNew.QASessionDAOImplem;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Polls, votes, questions and their sessions: what the DAOs write comes back. */
@RunWith(RobolectricTestRunner.class)
public class PollsQADAOTest {

    private EventDatabase db;

    @Before
    public void open() {
        // Clearing the static instance before getInstance keeps a test from reusing the database
        // object of an earlier test.
        EventDatabase.mInstance = null;
        db = EventDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pollsReplaceOnIdComePlayingFirstAndBySession() {
        PollsDAOImplem dao = new PollsDAOImplem();
        dao.insert(poll(1, "Coffee?", 0, 8), db);
        dao.insert(poll(2, "Tea?", 1, 8), db);
        dao.insert(poll(3, "Lunch?", 0, 9), db);
        // This insert reuses id 1, so the 3 rows expected below mean it replaces "Coffee?" rather
        // than adding a fourth.
        dao.insert(poll(1, "Coffee or tea?", 0, 8), db);
        assertEquals(3, dao.select(db).size());
        // Only "Tea?" has play 1, and it comes first though it was inserted second, so polls that
        // are playing are listed ahead of the rest.
        assertEquals("Tea?", dao.select(db).get(0).getQuestion());
        // Polls 1 and 2 belong to session 8 and poll 3 to session 9, hence 2.
        assertEquals(2, dao.selectBySession(db, 8).size());
        assertEquals("Coffee or tea?", dao.selectPoll(db, 1).getQuestion());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());

        PollSessionDAOImplem sessions = new PollSessionDAOImplem();
        sessions.insert(pollSession(8, "Morning"), db);
        // The same session id 8 again leaves one row, holding the later name.
        sessions.insert(pollSession(8, "Morning talks"), db);
        assertEquals(1, sessions.select(db).size());
        assertEquals("Morning talks", sessions.select(db).get(0).getName());
    }

    @Test
    public void aVoteIsKeptOncePerPollAndMarkedSent() {
        PollsNotSendDAOImplem dao = new PollsNotSendDAOImplem();
        dao.insert(vote(1, 4, 0), db);
        dao.insert(vote(2, 6, 0), db);
        // This is a second vote for poll 1, now with send 1. The two rows left show that votes are
        // keyed by poll. The replacement also takes poll 1 out of the not-sent query, so only poll
        // 2 is counted there.
        dao.insert(vote(1, 4, 1), db);
        assertEquals(2, dao.select(db).size());
        assertEquals(1, dao.selectPollsNotSend(db).size());
        assertEquals(1, dao.selectPoll(db, 1).getSend());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    @Test
    public void questionsAreClearedPerScreenAndStateAndUnsentOnesKeyedById() {
        QANativeDAOImplem dao = new QANativeDAOImplem();
        dao.insert(question(1, 1, 3), db);
        dao.insert(question(2, 0, 3), db);
        dao.insert(question(3, 1, 4), db);
        // Questions 1 and 2 are both on screen 3 and differ only in state, so deleteLive and
        // deleteMy each remove one of them; question 3 on screen 4 survives both.
        dao.deleteLive(db, 3);
        assertEquals(2, dao.select(db).size());
        dao.deleteMy(db, 3);
        assertEquals(1, dao.select(db).size());
        assertEquals(3, dao.select(db).get(0).getId());

        QANativeNotSendDAOImplem notSend = new QANativeNotSendDAOImplem();
        notSend.insert(unsent(55, 0), db);
        notSend.insert(unsent(56, 0), db);
        // This replaces question 55 with send 1, so only 56 is still not sent and comes first in
        // the not-sent list.
        notSend.insert(unsent(55, 1), db);
        assertEquals(2, notSend.select(db).size());
        assertEquals(56, notSend.selectQasNotSend(db).get(0).getId());
        assertEquals(1, notSend.selectQaNotSend(db, 55).getSend());

        ScreenDAOImplem screens = new ScreenDAOImplem();
        Screen screen = new Screen();
        screen.setId(3);
        screen.setName("Main hall");
        screens.insert(screen, db);
        assertEquals("Main hall", screens.select(db).get(0).getName());

        QASessionDAOImplem sessions = new QASessionDAOImplem();
        QASession session = new QASession();
        session.setId(7);
        session.setName("Q&A");
        sessions.insert(session, db);
        // The name is changed after the insert so the update, matched on id 7, has something to
        // store; one row with the new name is expected.
        session.setName("Q&A room 2");
        sessions.updateQASession(session, db);
        assertEquals(1, sessions.select(db).size());
        assertEquals("Q&A room 2", sessions.select(db).get(0).getName());
    }

    /**
     * Sets only id, question, play and session, the fields the poll assertions above read or
     * filter on.
     */
    private static Poll poll(int id, String question, int play, int session) {
        Poll poll = new Poll();
        poll.setId(id);
        poll.setQuestion(question);
        poll.setPlay(play);
        poll.setSession(session);
        return poll;
    }

    private static PollSession pollSession(int id, String name) {
        PollSession session = new PollSession();
        session.setId(id);
        session.setName(name);
        return session;
    }

    private static PollNotSend vote(int poll, int answer, int send) {
        PollNotSend vote = new PollNotSend();
        vote.setPoll(poll);
        vote.setAnswer(answer);
        vote.setSend(send);
        return vote;
    }

    private static QANative question(int id, int state, int screen) {
        QANative question = new QANative();
        question.setId(id);
        question.setState(state);
        question.setScreen(screen);
        return question;
    }

    private static QANotSend unsent(int id, int send) {
        QANotSend question = new QANotSend();
        question.setId(id);
        question.setSend(send);
        return question;
    }
}
