/*
 * Drives the hub's agenda section against a local backend, which is restarted before each test so
 * bookings never carry over between tests. Each test logs in through Hub, opens the agenda with
 * open(), and reads the rows of a date's page with day() and names(). It then checks what the
 * backend stored through direct agenda_get posts in mine(). Several checks go through static
 * fields (the fragment's viewPager and the hub's toolbar and navigationView) and the api.url
 * system property, which two tests swap out and restore. The static helpers are also imported by
 * the filter and session-detail tests.
 */
package com.norralix.primavera2018.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.SplashScreenMapActivity;
import com.norralix.primavera2018.agendaStream.AgendaDetailStreamActivityTest;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapAgendaFragmentTest {

    /**
     * The first tab's date; the limited(), starred() and day() lookups in this file all read from
     * this page.
     */
    public static final String DAY1 = "2030-04-19";
    public static final String KEYNOTE = "Opening keynote: the next ten years of energy";
    /**
     * Session id 2 in the backend, a limited session with places to register for.
     */
    public static final String ML = "Machine learning in practice";

    /** Each test changes the sessions: fresh data for each. */
    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** Job 1: the agenda syncs its chain and shows a tab per date, the day's sessions and meetings in time order. */
    @Test
    public void agendaShowsATabPerDateWithTheDaysSessionsAndMeetings() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        MapAgendaFragment agenda = open(hub);

        TabLayout tabs = agenda.getView().findViewById(R.id.tabs);
        // The seed spans two dates, 19 and 20 April, so there is one tab for each.
        assertEquals(2, tabs.getTabCount());
        assertEquals("19", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.agendaDayNumber)).getText());
        assertEquals("20", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.agendaDayNumber)).getText());
        assertEquals(Arrays.asList(KEYNOTE, ML, "Meeting with Bruno Costa", "Workshop: design for food brands", "Lunch",
                "Mentoring with Nils Berg", "Product demos: Aurora Energy"), names(agenda, DAY1));
        // Ana holds the 15:30 slot of the mentoring: its reminder rings 5 minutes before.
        assertEquals(at(DAY1 + " 15:25:00"), reminder(5));

        // Ana cancels her meeting elsewhere; a pull to refresh takes it off the day.
        Hub.post("mm_set", "event", "6578", "token", PreferencesNorralix.getToken(hub), "meeting", "1", "status", "2");
        Rows.pull(agenda.getView().findViewById(R.id.swipeRefreshAgenda));
        // Reloading after the pull is asynchronous, so the row list is polled until the meeting
        // drops out.
        assertTrue(Backend.await(() -> !names(agenda, DAY1).contains("Meeting with Bruno Costa")));
        // Seven rows before the cancellation, minus the meeting.
        assertEquals(6, names(agenda, DAY1).size());
    }

    /** Job 2: the star bookmarks a session, Register takes a place of a limited one; both are stored. */
    @Test
    public void starBookmarksAndRegisterTakesAPlace() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        MapAgendaFragment agenda = open(hub);

        ImageView star = Rows.row(day(agenda, DAY1), KEYNOTE).findViewById(R.id.agendaMy);
        star.performClick();
        // Advancing the main looper by 500 ms lets delayed work posted by the tap run before the
        // backend is polled.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Session id 1 is the keynote; the backend is checked first, then the star's drawable.
        assertTrue(Backend.await(() -> mine(hub).contains(1)));
        assertTrue(Backend.await(() -> starred(agenda, KEYNOTE)));

        TextView register = Rows.row(day(agenda, DAY1), ML).findViewById(R.id.agendaLimited);
        assertEquals("Register", register.getText().toString());
        register.performClick();
        // Registering asks for confirmation in an AlertDialog; nothing is sent until its positive
        // button is tapped.
        confirm();
        assertTrue(Backend.await(() -> mine(hub).contains(2)));
        assertTrue(Backend.await(() -> "Registered".equals(limited(agenda, ML))));

        // The row is looked up again rather than reusing the first star view, so the tap lands on
        // whatever view the list now binds to the keynote.
        star = Rows.row(day(agenda, DAY1), KEYNOTE).findViewById(R.id.agendaMy);
        star.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(Backend.await(() -> !mine(hub).contains(1)));
        assertTrue(Backend.await(() -> !starred(agenda, KEYNOTE)));
    }

    /** A session's date in another form stops the agenda's parse: the agenda is not taken as synced. */
    @Test
    public void anAgendaThatDoesNotParseIsSyncedAgain() throws Exception {
        JSONArray agenda = AgendaDetailStreamActivityTest.seedAgenda();
        // Index 4 of the seed is a session in which Ana holds a slot; a date in another format
        // makes the app's parse of the agenda fail.
        agenda.getJSONObject(4).put("date", "19/04/2030"); // Ana has a slot in it
        Backend.start(new JSONObject().put("agenda", agenda).toString());
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Hub.show(hub, "agenda");
        // The agenda-open preference staying false means the next visit will fetch the agenda
        // again.
        assertTrue(!PreferencesApp.getAgendaOpen(hub));
    }

    /** A place taken by someone else meanwhile: the server's "full" code marks the session full. */
    @Test
    public void registeringInASessionThatFilledUpShowsItFull() throws Exception {
        MapNorralixActivity hub = Hub.open("bruno@primavera.example", "bruno2018");
        MapAgendaFragment agenda = open(hub);
        // Ana logs in directly on the backend, leaving Bruno's screen unaware of what she does
        // next.
        String ana = Hub.post("event_login", "email", "ana@primavera.example", "passcode", "ana2018", "os", "android",
                "event", "6578").getString("token");
        // Ana takes the last place of session 2, while Bruno's row still shows it open.
        Hub.post("session_set", "event", "6578", "token", ana, "id", "2");

        Rows.row(day(agenda, DAY1), ML).findViewById(R.id.agendaLimited).performClick();
        confirm();
        assertTrue(Backend.await(() -> "Full".equals(limited(agenda, ML))));
        // The toast shows the server's code as it was received.
        assertEquals("session_full", ShadowToast.getTextOfLatestToast());
        assertTrue(!mine(hub).contains(2));
    }

    /** Own sessions: the menu, when it is prepared again, still leads back to all sessions. */
    @Test
    public void ownSessionsKeepTheWayBackToAll() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        open(hub);
        shadowOf(hub).clickMenuItem(R.id.menu_agenda_my);
        // Re-preparing the menu checks that the state chosen by the tap holds up, not only the
        // state right after the click.
        hub.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        // The toolbar is a static field of the hub activity.
        assertTrue(MapNorralixActivity.toolbar.getMenu().findItem(R.id.menu_agenda_all).isVisible());
        assertFalse(MapNorralixActivity.toolbar.getMenu().findItem(R.id.menu_agenda_my).isVisible());
    }

    /** The star is tapped with no network, and another section is opened before the error comes back. */
    @Test
    public void aBookmarkErrorAfterLeavingIsDropped() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        MapAgendaFragment agenda = open(hub);
        // Kept so it can be restored before mine() talks to the backend.
        String api = System.getProperty("api.url");
        // Nothing listens on port 1 of the loopback address, so the bookmark request fails.
        System.setProperty("api.url", "http://127.0.0.1:1");
        Rows.row(day(agenda, DAY1), KEYNOTE).findViewById(R.id.agendaMy).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Switches to the tickets section while the failed request is still outstanding, using the
        // nav item id that menuGetIdNav returns for "tickets".
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(new SplashScreenMapActivity().menuGetIdNav("tickets", 0, 0)));
        hub.getSupportFragmentManager().executePendingTransactions();
        Hub.idle();
        // Restored before mine(), which posts to the backend through the same setting.
        System.setProperty("api.url", api);
        // The bookmark never reached the backend, and the late error did not bring it about
        // either.
        assertTrue(!mine(hub).contains(1));
    }

    public static MapAgendaFragment open(MapNorralixActivity hub) throws InterruptedException {
        MapAgendaFragment agenda = (MapAgendaFragment) Hub.show(hub, "agenda");
        // The pager is a static field and is filled only after the agenda sync; two pages means
        // both dates arrived.
        assertTrue(Backend.await(() -> MapAgendaFragment.viewPager.getAdapter() != null
                && MapAgendaFragment.viewPager.getAdapter().getCount() == 2));
        return agenda;
    }

    /** The list of the shown page of a date. */
    public static RecyclerView day(MapAgendaFragment agenda, String date) {
        for (Fragment page : agenda.getChildFragmentManager().getFragments()) {
            // Only pages that already have a view are searched; the "name" argument holds the
            // page's date.
            if (page.getView() != null && date.equals(page.getArguments().getString("name"))) {
                return Rows.list(page, R.id.recycler_agenda);
            }
        }
        // Null when that date's page has not been created yet.
        return null;
    }

    public static List<String> names(MapAgendaFragment agenda, String date) {
        RecyclerView day = day(agenda, date);
        // An empty list instead of null, so the polling lambdas can call contains and size before
        // the page exists.
        return day == null ? new ArrayList<>() : Rows.texts(day, R.id.agendaName);
    }

    static String limited(MapAgendaFragment agenda, String name) {
        // Looks rows up on DAY1 only.
        return ((TextView) Rows.row(day(agenda, DAY1), name).findViewById(R.id.agendaLimited)).getText().toString();
    }

    static boolean starred(MapAgendaFragment agenda, String name) {
        ImageView star = Rows.row(day(agenda, DAY1), name).findViewById(R.id.agendaMy);
        // The star counts as set when its drawable was built from ic_star_new.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_new;
    }

    /** The ids of the sessions that the backend has as the hub user's. */
    static List<Integer> mine(MapNorralixActivity hub) {
        List<Integer> ids = new ArrayList<>();
        try {
            // agenda_get returns every session, with my set to 1 for those belonging to the
            // token's user.
            JSONArray all = Hub.post("agenda_get", "event", "6578", "token", PreferencesNorralix.getToken(hub)).getJSONArray("results");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("my") == 1) {
                    ids.add(all.getJSONObject(i).getInt("id"));
                }
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped so that this method can be called inside
            // Backend.await lambdas.
            throw new AssertionError(e);
        }
        return ids;
    }

    /** Taps the positive button of the dialog on screen. */
    public static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button's click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** When the reminder of a session rings, -1 when it has none. */
    public static long reminder(int sessionId) {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms are matched by the request code of their PendingIntent, which the checks here
            // take to be the session id.
            if (shadowOf(alarm.operation).getRequestCode() == sessionId) {
                // Epoch milliseconds, compared against at().
                return alarm.getTriggerAtMs();
            }
        }
        // -1 is what the slot test expects after a cancellation removes the alarm.
        return -1;
    }

    public static long at(String dateTime) throws Exception {
        // Parsed in the JVM's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
    }
}
