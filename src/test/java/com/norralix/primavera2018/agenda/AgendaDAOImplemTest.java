/*
 * Robolectric tests that write sessions (Agenda) and categories (CatAgenda) through their DAOs
 * into EventDatabase, then read them back, checking order, filters, updates and deletion. Each
 * test gets a new database instance, built after the singleton field is cleared.
 */
package com.norralix.primavera2018.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norralix.primavera2018.dao.CatAgendaDAOImplem;
import com.norralix.primavera2018.model.CatAgenda;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sessions and their categories: what the DAOs write comes back from the app's database. */
@RunWith(RobolectricTestRunner.class)
public class AgendaDAOImplemTest {

    private EventDatabase db;

    @Before
    public void open() {
        // Clearing the singleton field makes getInstance build a new instance from the current
        // application, so no test reuses another's instance.
        EventDatabase.mInstance = null;
        db = EventDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sessionsComeInAgendaOrderAndBySpeakerMapPointAndBookmark() {
        AgendaDAOImplem dao = new AgendaDAOImplem();
        // The keynote has order 2, speakers "3,7" and map point 0; slot, queue and in_queue are
        // set before the insert.
        Agenda full = agenda(1, "Keynote", 2, "3,7", 0);
        full.setSlot(1);
        full.setQueue(1);
        full.setIn_queue(1);
        dao.insert(full, db);
        dao.insert(agenda(2, "Panel", 1, "7", 5), db);
        dao.insert(agenda(3, "Lunch", 3, "", 5), db);
        // Sessions come back by order: Panel (order 1) comes before Keynote (order 2).
        assertEquals("Panel", dao.select(db).get(0).getName());
        // Speaker "7" is listed by both the keynote and the panel, which gives 2.
        assertEquals(2, dao.selectSpeakerAgenda(db, "7").size());
        // Map point 5 belongs to both the panel and lunch, which gives 2.
        assertEquals(2, dao.selectMapAgenda(db, 5).size());

        Agenda keynote = dao.selectAgenda(db, 1);
        keynote.setMy(1);
        keynote.setRated(4.5);
        dao.updateAgenda(keynote, db);
        Agenda stored = dao.selectAgenda(db, 1);
        // Slot, queue and in_queue, set before the insert, survive both the insert and the update.
        assertEquals("1 1 1", stored.getSlot() + " " + stored.getQueue() + " " + stored.getIn_queue());
        // Setting my to 1 is what makes the keynote a favorite.
        assertEquals(1, dao.selectFavorites(db).size());
        assertEquals(4.5f, dao.selectFavorites(db).get(0).getRated(), 0f);
        keynote.setRated(3.0);
        keynote.setTimes_rated(2);
        dao.updateRate(db, keynote);
        assertEquals(2, dao.selectAgenda(db, 1).getTimes_rated());
        assertEquals(3f, dao.selectAgenda(db, 1).getRated(), 0f);
        // An id with no row returns an Agenda whose id is 0, not null.
        assertEquals(0, dao.selectAgenda(db, 9).getId());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    @Test
    public void categoriesComeInTheirOrder() {
        CatAgendaDAOImplem dao = new CatAgendaDAOImplem();
        dao.insert(category(1, "Talks", 2), db);
        dao.insert(category(2, "Workshops", 1), db);
        // Categories come back by order, so Workshops (order 1) comes before Talks (order 2).
        assertEquals("Workshops", dao.select(db).get(0).getName());
        assertEquals("Talks", dao.select(db).get(1).getName());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    private static Agenda agenda(int id, String name, int order, String speakers, int point) {
        Agenda agenda = new Agenda();
        agenda.setId(id);
        agenda.setName(name);
        agenda.setOrder(order);
        agenda.setList_speakers(speakers);
        agenda.setImap(point);
        return agenda;
    }

    private static CatAgenda category(int id, String name, int order) {
        CatAgenda category = new CatAgenda();
        category.setId(id);
        category.setName(name);
        category.setOrder(order);
        return category;
    }
}
