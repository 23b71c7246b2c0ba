/*
 * Robolectric tests of the speakers screen against a stub backend that is started once for the
 * whole class. The first test logs in through the hub and waits for the speaker list. It then
 * filters the list with the toolbar search, opens a speaker's profile to check its talk and
 * moderator lists, and checks that the backend logged a tap on the profile link. The second test
 * restarts the backend with an agenda that has one malformed session date, then starts it again
 * with its default data. logged reads the backend's action log and is reused by other test
 * classes.
 */
package com.norralix.primavera2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.agendaStream.AgendaDetailStreamActivityTest;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapSpeakers2FragmentTest {

    /**
     * The backend is started once per class, so both tests share its data, and the second test has
     * to put the default data back itself.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /** Job 5: the speakers, a search without accents, and a profile with its sessions and a logged link. */
    @Test
    public void speakersSearchAndProfileWithSessions() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Fragment speakers = Hub.show(hub, "speakers");
        RecyclerView list = Rows.list(speakers, R.id.recyclerSpeakers);
        // The list fills asynchronously, so Backend.await polls until five speaker names are bound
        // instead of reading the rows at once.
        assertTrue(Backend.await(() -> Rows.texts(list, R.id.speaker_item_name).size() == 5));

        SearchView search = (SearchView) MapNorralixActivity.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The query has no accent, yet the assertion expects the accented name, so the filter has
        // to match regardless of accents.
        search.setQuery("alvarez", false);
        assertEquals(Collections.singletonList("Hugo Álvarez"), Rows.texts(list, R.id.speaker_item_name));
        // Clearing the query brings the full list back, so the later click can find a row that the
        // filter had hidden.
        search.setQuery("", false);

        Rows.click(list, "Bruno Costa");
        DetailSpeakerActivity detail = Host.next(DetailSpeakerActivity.class);
        // The profile fragment is attached by pending main-looper work, so getFragments().get(0)
        // would find nothing without this idle.
        ShadowLooper.idleMainLooper();
        Fragment profile = detail.getSupportFragmentManager().getFragments().get(0);
        RecyclerView sessions = Rows.list(profile, R.id.speaker_profile_recycler_agenda);
        // The profile has two lists: sessions where the speaker talks, checked in order, and
        // sessions the speaker moderates, checked next.
        assertTrue(Backend.await(() -> Rows.texts(sessions, R.id.item_speaker_agenda_name).equals(Arrays.asList(
                "Opening keynote: the next ten years of energy", "Product demos: Aurora Energy"))));
        assertEquals(Collections.singletonList("Panel: what 5G changes for business"),
                Rows.texts(Rows.list(profile, R.id.speaker_profile_recycler_agenda_moderator), R.id.item_speaker_agenda_name));

        profile.getView().findViewById(R.id.speaker_profile_linkedin).performClick();
        // logged returns the serialized JSON array, so these checks match substrings anywhere in
        // the logged actions, not within a single entry; await is needed because the log is
        // written asynchronously.
        assertTrue(Backend.await(() -> logged(hub, "add_interaction").contains("\"text\":\"linkedin\"")));
        assertTrue(logged(hub, "add_interaction").contains("\"user\":\"1\""));
    }

    /** A session's date in another form stops the agenda's parse in the speakers' sync: the agenda is not taken as synced. */
    @Test
    public void anAgendaThatDoesNotParseIsSyncedAgain() throws Exception {
        // Index 4 of the seed agenda gets its date in day/month/year form, which the speakers'
        // sync fails to parse.
        JSONArray agenda = AgendaDetailStreamActivityTest.seedAgenda();
        agenda.getJSONObject(4).put("date", "19/04/2030"); // Ana has a slot in it
        Backend.start(new JSONObject().put("agenda", agenda).toString());
        try {
            MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
            Hub.show(hub, "speakers");
            // The agenda flag stays false, so the agenda counts as not synced and is fetched again
            // on the next visit.
            assertTrue(!PreferencesApp.getAgendaOpen(hub));
        } finally {
            // Restarting with default data in finally keeps the other test independent of run
            // order, even when an assertion here fails.
            Backend.start();
        }
    }

    /** What the backend logged of an action, as JSON text. */
    public static String logged(MapNorralixActivity hub, String action) {
        try {
            // Every failure becomes an AssertionError, so callers can use this inside
            // Backend.await lambdas, which cannot throw checked exceptions.
            JSONArray logs = Hub.post("stub_logs", "of", action, "event", "6578", "token", PreferencesNorralix.getToken(hub))
                    .getJSONArray("results");
            return logs.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
