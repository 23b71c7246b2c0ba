/*
 * Four slots go into a database freshly created for this run, and are read back for session 40 and
 * in full, before a delete empties the table. The fourth insert reuses id 1 with a different
 * booked flag and count, so the readback shows whether the stored row was replaced.
 */
package com.norralix.primavera2018.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norralix.primavera2018.model.AgendaSlot;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A session's slots: read back per session by start time; booking rewrites the row in place. */
@RunWith(RobolectricTestRunner.class)
public class AgendaSlotDAOImplemTest {

    @Test
    public void slotsComeBackPerSessionAndInsertReplacesOnId() {
        // Clearing the static instance makes getInstance build a database on this run's
        // application instead of handing back one left by an earlier test.
        EventDatabase.mInstance = null;
        EventDatabase db = EventDatabase.getInstance(RuntimeEnvironment.getApplication());
        AgendaSlotDAOImplem dao = new AgendaSlotDAOImplem();
        dao.insert(slot(1, 40, "11:00:00", 0), db);
        dao.insert(slot(2, 40, "09:00:00", 0), db);
        dao.insert(slot(3, 41, "08:00:00", 0), db);
        // Same id as the first insert, now booked: my becomes 1 and assistance 5 + 1 = 6.
        dao.insert(slot(1, 40, "11:00:00", 1), db);

        ArrayList<AgendaSlot> slots = dao.selectByAgenda(db, 40);
        assertEquals(2, slots.size());
        // Slot 2 starts at 09:00, so it comes before slot 1 at 11:00 even though it was inserted
        // after it.
        assertEquals(2, slots.get(0).getId());
        assertEquals(1, slots.get(1).getMy());
        // 6 rather than 5 shows the whole row was replaced, not just the my flag.
        assertEquals(6, slots.get(1).getAssistance());
        assertEquals("2018-06-01", slots.get(1).getAgenda_date());
        assertEquals("12:00:00", slots.get(1).getTime_end());
        // Ids 1, 2 and 3 across both sessions: the repeated id 1 added no fourth row.
        assertEquals(3, dao.select(db).size());

        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    /**
     * Assistance is tied to my so that a replaced row can be told apart from the original.
     */
    private static AgendaSlot slot(int id, int agenda, String start, int my) {
        AgendaSlot slot = new AgendaSlot();
        slot.setId(id);
        slot.setId_agenda(agenda);
        slot.setAgenda_date("2018-06-01");
        slot.setTime_start(start);
        slot.setTime_end("12:00:00");
        slot.setCapacity(20);
        slot.setAssistance(5 + my);
        slot.setMy(my);
        return slot;
    }
}
