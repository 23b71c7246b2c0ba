package com.norralix.primavera2018.agendaStream;

import static com.norralix.primavera2018.agenda.MapAgendaFragmentTest.DAY1;
import static com.norralix.primavera2018.agenda.MapAgendaFragmentTest.KEYNOTE;
import static com.norralix.primavera2018.agenda.MapAgendaFragmentTest.reminder;
import static com.norralix.primavera2018.agenda.MapAgendaFragmentTest.at;
import static com.norralix.primavera2018.agenda.MapAgendaFragmentTest.confirm;
import static com.norralix.primavera2018.agenda.MapAgendaFragmentTest.day;
import static com.norralix.primavera2018.agenda.MapAgendaFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.DetailSpeakerActivity;
import com.norralix.primavera2018.DetailSponsorActivity;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.agenda.AgendaInteractiveMap;
import com.norralix.primavera2018.agenda.MapAgendaFragment;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.home.MapHomeLayoutFragment;
import com.norralix.primavera2018.iMaps.MapInteractiveMapFragment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AgendaDetailStreamActivityTest {

    /** Each test changes the sessions: fresh data for each. */
    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** Job 4: a session's detail shows its tabs and info, opens its people and takes a rating. */
    @Test
    public void detailShowsTheSessionAndOpensItsPeople() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        AgendaDetailStreamActivity detail = session(open(hub), KEYNOTE);

        TabLayout tabs = detail.findViewById(R.id.agenda_detail_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Info", "Board", "Questions", "Polls"), titles);

        View info = fragment(detail, AgendaInfoFragment.class).getView();
        assertEquals(KEYNOTE, text(info, R.id.detail_agenda_titulo));
        assertEquals("09:00 - 09:45 (UTC+2)", text(info, R.id.detail_agenda_time));
        assertEquals(Collections.singletonList("Bruno Costa"), people(info, R.id.recycler_detail_agenda_speakers));
        assertEquals(Collections.singletonList("Marta Vidal"), people(info, R.id.recycler_detail_agenda_moderators));
        RecyclerView docs = info.findViewById(R.id.recycler_detail_agenda_documents);
        assertTrue(Backend.await(() -> docs.getAdapter() != null
                && Rows.texts(docs, R.id.detail_agenda_document).equals(Collections.singletonList("Opening keynote slides"))));

        // The rating is confirmed, then stored as Ana's.
        ((RatingBar) info.findViewById(R.id.detail_agenda_rate)).setRating(4);
        confirm();
        assertTrue(Backend.await(() -> session(hub, 1).optInt("my_rate") == 4));

        Rows.click(info.findViewById(R.id.recycler_detail_agenda_speakers), "Bruno Costa");
        assertEquals("Bruno Costa", Host.next(DetailSpeakerActivity.class).getTitle().toString());
        ((RecyclerView) info.findViewById(R.id.recycler_detail_agenda_sponsors)).getChildAt(0).performClick();
        assertTrue(Rows.shown(Host.next(DetailSponsorActivity.class).getWindow().getDecorView()).contains("Aurora Energy"));
    }

    /** Job 4: a slot taken in the session's detail is stored and sets its reminder; cancelling removes both. */
    @Test
    public void slotTakenAndCancelledWithItsReminder() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        AgendaDetailStreamActivity detail = session(open(hub), "Product demos: Aurora Energy");
        RecyclerView slots = fragment(detail, AgendaInfoFragment.class).getView().findViewById(R.id.recycler_detail_agenda_slots);
        assertEquals(Arrays.asList("15:30 - 16:00", "16:00 - 16:30"), Rows.texts(slots, R.id.agenda_slot_hour));

        Rows.row(slots, "16:00 - 16:30").findViewById(R.id.agenda_slot_button).performClick();
        yes();
        assertTrue(Backend.await(() -> "Cancel".equals(text(Rows.row(slots, "16:00 - 16:30"), R.id.agenda_slot_button))));
        assertTrue(inSlot(hub, 6, 1));
        assertEquals(at(DAY1 + " 15:55:00"), reminder(6));

        Rows.row(slots, "16:00 - 16:30").findViewById(R.id.agenda_slot_button).performClick();
        yes();
        assertTrue(Backend.await(() -> "Register".equals(text(Rows.row(slots, "16:00 - 16:30"), R.id.agenda_slot_button))));
        assertTrue(!inSlot(hub, 6, 1));
        assertEquals(-1, reminder(6));
    }

    /**
     * The slot error codes: a full slot (3) and one at the time of another booking (8) say why and
     * keep the user out; a free slot at another time is taken.
     */
    @Test
    public void fullOrOverlappingSlotSaysWhy() throws Exception {
        MapNorralixActivity hub = Hub.open("bruno@primavera.example", "bruno2018");
        MapAgendaFragment agenda = open(hub);
        AgendaDetailStreamActivity mentoring = session(agenda, "Mentoring with Nils Berg");
        assertEquals(hub.getString(R.string.slot_complete), refused(mentoring, "15:00 - 15:30"));
        assertTrue(!inSlot(hub, 5, 0));
        RecyclerView slots = fragment(mentoring, AgendaInfoFragment.class).getView().findViewById(R.id.recycler_detail_agenda_slots);
        Rows.row(slots, "16:00 - 16:30").findViewById(R.id.agenda_slot_button).performClick();
        yes();
        assertTrue(Backend.await(() -> inSlot(hub, 5, 2)));

        AgendaDetailStreamActivity demos = session(agenda, "Product demos: Aurora Energy");
        assertEquals(hub.getString(R.string.slot_booktime), refused(demos, "16:00 - 16:30"));
        assertTrue(!inSlot(hub, 6, 1));
    }

    /**
     * Job 4: a full session with a waiting list (which the agenda doesn't open for a user not in
     * it: reached from its speaker's profile) takes the user in the list and lets them leave it.
     */
    @Test
    public void waitingListOfAFullSession() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        open(hub);
        RecyclerView speakers = Rows.list(Hub.show(hub, "speakers"), R.id.recyclerSpeakers);
        assertTrue(Backend.await(() -> speakers.getAdapter().getItemCount() == 5));
        Rows.click(speakers, "Olivia Reyes");
        DetailSpeakerActivity speaker = Host.next(DetailSpeakerActivity.class);
        ShadowLooper.idleMainLooper();
        RecyclerView sessions = Rows.list(speaker.getSupportFragmentManager().getFragments().get(0), R.id.speaker_profile_recycler_agenda);
        assertTrue(Backend.await(() -> Rows.row(sessions, "Workshop: design for food brands") != null));
        Rows.click(sessions, "Workshop: design for food brands");
        View info = fragment(Host.next(AgendaDetailStreamActivity.class), AgendaInfoFragment.class).getView();
        assertEquals(View.VISIBLE, info.findViewById(R.id.waiting_list_not_registered).getVisibility());
        info.findViewById(R.id.waiting_list_not_registered).performClick();
        yes();
        assertTrue(Backend.await(() -> info.findViewById(R.id.waiting_list_registered).getVisibility() == View.VISIBLE));
        assertEquals(1, session(hub, 3).getInt("im_queue"));

        info.findViewById(R.id.waiting_list_registered).performClick();
        yes();
        assertTrue(Backend.await(() -> info.findViewById(R.id.waiting_list_not_registered).getVisibility() == View.VISIBLE));
        assertEquals(0, session(hub, 3).getInt("im_queue"));
    }

    /** The stage session is bookmarked with no network and the device is rotated before the error comes back. */
    @Test
    public void aBookmarkErrorAfterARotationIsDropped() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(207));
        Hub.idle();
        assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof AgendaDetailStreamFragment);
        String api = System.getProperty("api.url");
        System.setProperty("api.url", "http://127.0.0.1:1");
        shadowOf(hub).clickMenuItem(R.id.item_agenda_bookmark);
        hub.recreate();
        Hub.idle();
        System.setProperty("api.url", api);
    }

    /** The stage is opened and the app sent to the background while its sync runs: the session shows once it ends. */
    @Test
    public void theStageSyncEndsInTheBackground() throws Exception {
        MapNorralixActivity hub = stageInTheBackground();
        assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof AgendaDetailStreamFragment);
    }

    /** As above, with the stage's session gone from the agenda: the hub goes home. */
    @Test
    public void theStageSyncEndsInTheBackgroundWithoutItsSession() throws Exception {
        JSONArray agenda = seedAgenda();
        agenda.getJSONObject(0).put("id", 99);
        Backend.start(new JSONObject().put("agenda", agenda).toString());
        MapNorralixActivity hub = stageInTheBackground();
        assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof MapHomeLayoutFragment);
    }

    /** A session's date in another form stops the stage's agenda parse: the agenda is not taken as synced. */
    @Test
    public void aStageAgendaThatDoesNotParseIsSyncedAgain() throws Exception {
        JSONArray agenda = seedAgenda();
        agenda.getJSONObject(4).put("date", "19/04/2030"); // Ana has a slot in it
        Backend.start(new JSONObject().put("agenda", agenda).toString());
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(207));
        Hub.idle();
        assertTrue(!PreferencesApp.getAgendaOpen(hub));
    }

    /** The stage's session, opened again from the hub, leaves no layout listener of the last visit behind. */
    @Test
    public void theStageOpenedAgainLeavesNoListenerBehind() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        int[] listeners = new int[2];
        for (int visit = 0; visit < 2; visit++) {
            hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(207));
            Hub.idle();
            hub.clickMenuMain();
            Hub.idle();
            Object observer = hub.getWindow().getDecorView().getViewTreeObserver();
            listeners[visit] = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(observer, "mOnGlobalLayoutListeners"), "size");
        }
        assertEquals(listeners[0], listeners[1]);
    }

    /** A session's location opens its hall map, which stays on screen when the device is rotated. */
    @Test
    public void theSessionsMapSurvivesARotation() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Hub.show(hub, "imaps"); // the maps are stored once they have been shown
        shadowOf(session(open(hub), KEYNOTE)).clickMenuItem(R.id.item_agenda_location);
        ActivityController<AgendaInteractiveMap> map = Robolectric.buildActivity(AgendaInteractiveMap.class, Host.settle(30000)).setup();
        map.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(map.get().getSupportFragmentManager().findFragmentById(R.id.content_agenda_map) instanceof MapInteractiveMapFragment);
    }

    /** Ana opens the stage and sends the app to the background before its sync ends; the hub once it has ended. */
    static MapNorralixActivity stageInTheBackground() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(207));
        ShadowLooper.idleMainLooper();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(hub);
        instrumentation.callActivityOnStop(hub);
        instrumentation.callActivityOnSaveInstanceState(hub, new Bundle());
        Hub.idle();
        return hub;
    }

    /** The sessions of the backend's seed. */
    public static JSONArray seedAgenda() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("project.basedir", "."),
                "stubs/backend/seed_6578.json")), "UTF-8")).getJSONArray("agenda");
    }

    /** Registers in a slot of the shown session; the text of the dialog that refuses it. */
    static String refused(AgendaDetailStreamActivity detail, String hours) throws Exception {
        RecyclerView slots = fragment(detail, AgendaInfoFragment.class).getView().findViewById(R.id.recycler_detail_agenda_slots);
        Rows.row(slots, hours).findViewById(R.id.agenda_slot_button).performClick();
        yes();
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog().isShowing()));
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.cancel_meeting_text);
    }

    static AgendaDetailStreamActivity session(MapAgendaFragment agenda, String name) throws Exception {
        Rows.click(day(agenda, DAY1), name);
        return Host.next(AgendaDetailStreamActivity.class);
    }

    static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity screen, Class<T> kind) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return kind.cast(f);
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> people(View info, int list) {
        return Rows.texts(info.findViewById(list), R.id.detail_board_user_name);
    }

    /** Taps the confirm button of the app's own confirmation dialog on screen. */
    static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_meeting_button_yes).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The session as the backend sends it to the hub user. */
    static JSONObject session(MapNorralixActivity hub, int id) {
        try {
            JSONArray all = Hub.post("agenda_get", "event", "6578", "token", PreferencesNorralix.getToken(hub)).getJSONArray("results");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == id) {
                    return all.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return new JSONObject();
    }

    /** Whether the backend has the hub user in a slot (by position) of a session. */
    static boolean inSlot(MapNorralixActivity hub, int sessionId, int slot) {
        return session(hub, sessionId).optJSONArray("slots").optJSONObject(slot).optInt("my") == 1;
    }
}
