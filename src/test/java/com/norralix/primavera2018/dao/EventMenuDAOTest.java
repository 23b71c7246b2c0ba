/*
 * Writes event-level and per-event data through the DAO classes and reads it back. Event lists and
 * sessions go into a database built for event 0. Menus, settings, categories, notifications and
 * pages go into the singleton opened after event 6578 is saved as current. The empty read from the
 * singleton shows the two databases are separate. Each check covers replace-on-id, select order, a
 * filter, or the result of a lookup for an unknown key.
 */
package com.norralix.primavera2018.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.BlankPage;
import com.norralix.primavera2018.model.Event;
import com.norralix.primavera2018.model.MECategory;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.model.Menu;
import com.norralix.primavera2018.model.Notification;
import com.norralix.primavera2018.model.Session;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The event lists and sessions (shared database of event 0), and the event's own menu, settings,
 * categories, notifications and pages: what the DAOs write comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class EventMenuDAOTest {

    private Context context;
    private EventDatabase db;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        // Saved before the singleton is built, so that database and updateState below both work on
        // event 6578.
        PreferencesNorralix.setIdEvent(6578, context);
        // Clearing the static instance forces a new database for this test instead of one kept
        // from an earlier test.
        EventDatabase.mInstance = null;
        db = EventDatabase.getInstance(context);
    }

    @Test
    public void eventsKeepTheirOrderAndSessionsAreOneAnEvent() {
        // A separate database for event 0, holding the lists shared by all events.
        EventDatabase lists = new EventDatabase(context, 0);
        EventsDAOImplem events = new EventsDAOImplem();
        events.insert(event(9, "Later"), lists);
        events.insert(event(4, "Sooner"), lists);
        // Events come back in the order written, so id 9 stays ahead of id 4.
        assertEquals("Later", events.select(lists).get(0).getName());
        assertEquals(4, events.select(lists).get(1).getId());
        // Nothing written to event 0's database shows up in the event's own one.
        assertTrue(events.select(db).isEmpty());
        events.delete(lists);
        assertTrue(events.select(lists).isEmpty());

        SessionsDAOImplem sessions = new SessionsDAOImplem();
        sessions.insert(new Session(6578, 0), lists);
        sessions.insert(new Session(12, 2), lists);
        // Sessions are one per event id: the second insert for event 12 replaces the first,
        // leaving state 3.
        sessions.insert(new Session(12, 3), lists);
        // Sets the state of the session for the current event, 6578, which is read through the
        // context; event 12 keeps its state.
        sessions.updateState(lists, context, 1);
        assertEquals(2, sessions.select(lists).size());
        assertEquals(1, sessions.selectSession(lists, 6578).getState());
        assertEquals(3, sessions.selectSession(lists, 12).getState());
        // An unknown event gives a session with state 0 rather than null.
        assertEquals(0, sessions.selectSession(lists, 77).getState());
        sessions.delete(lists);
        assertTrue(sessions.select(lists).isEmpty());
    }

    @Test
    public void menuComesInMenuOrderAndFiltersByHomeSocialAndContent() {
        // The dynamic menu DAO is used through the MenuDAOImplem type.
        MenuDAOImplem dao = new DynamicMenuDAOImplem();
        dao.insert(menu(1, "Agenda", "agenda", 3, 1, 0), db);
        dao.insert(menu(2, "Twitter", "network", 1, 0, 1), db);
        dao.insert(menu(3, "Speakers", "speakers", 2, 1, 0), db);
        // select sorts by order, and Twitter has order 1.
        assertEquals("Twitter", dao.select(db).get(0).getTitle());
        // Only menus flagged at home, in menu order: Speakers (order 2) before Agenda (order 3).
        assertEquals(3, dao.selectAtHome(db).get(0).getId());
        assertEquals(2, dao.selectAtHome(db).size());
        assertEquals(2, dao.selectSocial(db).get(0).getId());
        assertEquals("Agenda", dao.selectMenu(db, "agenda").getTitle());
        // A content with no menu gives an empty menu with id 0, not null.
        assertEquals(0, dao.selectMenu(db, "gallery").getId());
        assertEquals(2, dao.selectFavTabs(db).size());
        dao.delete(db);
        assertTrue(dao.select(db).isEmpty());
    }

    @Test
    public void settingsCategoriesNotificationsAndPagesReplaceOnId() {
        MeetmapDAOImplem meetmaps = new MeetmapDAOImplem();
        meetmaps.insert(meetmap(6578, "Draft"), db);
        // The same id replaces the earlier row, so one meetmap remains, titled by the second
        // insert.
        meetmaps.insert(meetmap(6578, "Primavera"), db);
        assertEquals(1, meetmaps.select(db).size());
        assertEquals("Primavera", meetmaps.selectMeetmapById(db, 6578).getTitle());

        MECategoriesDAOImplem categories = new MECategoriesDAOImplem();
        categories.insert(category(1, "Tech"), db);
        // Replaced on id again: Science overwrites Tech as category 1.
        categories.insert(category(1, "Science"), db);
        assertEquals(1, categories.select(db).size());
        assertEquals("Science", categories.selectMECategoryById(db, 1).getName());

        NotisDAOImplem notis = new NotisDAOImplem();
        notis.insert(notification(30, "first", 0), db);
        notis.insert(notification(31, "second", -1), db);
        // Replaces notification 30. Notifications sort by order, so 31 with order -1 comes before
        // 30 with 0.
        notis.insert(notification(30, "first again", 0), db);
        assertEquals(2, notis.select(db).size());
        assertEquals("second", notis.select(db).get(0).getMessage());
        assertEquals("first again", notis.select(db).get(1).getMessage());

        BlankPageDAOImplem pages = new BlankPageDAOImplem();
        pages.insert(page(5, "Old"), db);
        // Replaced on id; the helper's to value, 2, is stored with the new title.
        pages.insert(page(5, "Wifi"), db);
        assertEquals(1, pages.select(db).size());
        assertEquals("Wifi", pages.select(db).get(0).getTitle());
        assertEquals(2, pages.select(db).get(0).getTo());
        pages.delete(db);
        assertTrue(pages.select(db).isEmpty());
    }

    private static Event event(int id, String name) {
        Event event = new Event();
        event.setId(id);
        event.setName(name);
        return event;
    }

    private static Menu menu(int id, String title, String content, int order, int atHome, int social) {
        Menu menu = new Menu();
        menu.setId(id);
        menu.setTitle(title);
        menu.setContent(content);
        menu.setOrder(order);
        menu.setAtHome(atHome);
        menu.setSocial(social);
        return menu;
    }

    private static Meetmap meetmap(int id, String title) {
        Meetmap meetmap = new Meetmap();
        meetmap.setId(id);
        meetmap.setTitle(title);
        return meetmap;
    }

    private static MECategory category(int id, String name) {
        MECategory category = new MECategory();
        category.setId(id);
        category.setName(name);
        return category;
    }

    private static Notification notification(int id, String message, int order) {
        Notification notification = new Notification();
        notification.setId(id);
        notification.setMessage(message);
        notification.setOrder(order);
        return notification;
    }

    private static BlankPage page(int id, String title) {
        BlankPage page = new BlankPage();
        page.setId(id);
        page.setTitle(title);
        page.setTo(2);
        return page;
    }
}
