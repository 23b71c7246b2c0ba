/*
 * Robolectric tests of the exhibitor screens against a stub backend seeded for event 6578, started
 * once for the class. They cover the list and its filter, a refused refresh, the profile with its
 * favourite star, chat and stand meetings, the host's view and the exhibition map. The helpers
 * work together: list waits for the spinner to hide, profile finds the resumed profile fragment,
 * star waits for the redrawn icon, and favourite reads the flag that the backend stores. The one
 * test that reseeds the backend restarts it with the default seed in a finally block, so the tests
 * after it see the usual data.
 */
package com.norralix.primavera2018.exhibitor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SpeedMeetings.SendSPRequestActivity;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.exhibitor.FilterExhibitorActivity;
import com.norralix.primavera2018.messages.MessageActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapExhibitor2FragmentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /** Job 7: the exhibitors (their stands) by name, then filtered by a category and sorted by stand. */
    @Test
    public void exhibitorsFilteredAndSorted() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView list = list(hub);
        // Aurora, Faro, Nube, Olivo.
        assertEquals(Arrays.asList("A1", "C7", "C2", "B4"), Rows.texts(list, R.id.item_exhibitor_name));

        // Opens the filter screen; the category and the sort are then picked by tapping rows by
        // their text.
        shadowOf(hub).clickMenuItem(R.id.menu_agenda_filter);
        FilterExhibitorActivity filter = Host.next(FilterExhibitorActivity.class);
        Rows.click(filter.findViewById(R.id.exhibitor_cat_recycler_view), "Technology");
        Rows.click(filter.findViewById(R.id.exhibitor_sort_recycler_view), "Stand");
        // Runs the queued work from the two taps before the show button is pressed.
        ShadowLooper.idleMainLooper();
        filter.findViewById(R.id.agenda_filter_show).performClick();
        // The result is handed to the hub by hand: the filter's result code and intent are
        // delivered as if the hub were receiving its activity result.
        shadowOf(hub).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        Hub.idle();
        // Only the Technology exhibitors remain, now ordered by stand: A1 before C2.
        assertEquals(Arrays.asList("A1", "C2"), Rows.texts(list, R.id.item_exhibitor_name));
    }

    /** A refresh that the backend refuses (an expired login) keeps the exhibitors shown. */
    @Test
    public void aRefusedRefreshKeepsTheExhibitors() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView list = list(hub);
        // The backend refuses the "expired" token, so the pull fails and the list must still hold
        // the four stands.
        PreferencesNorralix.setToken(hub, "expired");
        Rows.pull(hub.findViewById(R.id.swipeRefreshExhibitor));
        Hub.idle();
        assertEquals(Arrays.asList("A1", "C7", "C2", "B4"), Rows.texts(list, R.id.item_exhibitor_name));
    }

    /** Job 7: an exhibitor's profile: info, documents, video, favourite on and off, chat with its host, stand meetings. */
    @Test
    public void profileWithFavouriteChatAndStandMeetings() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Rows.click(list(hub), "A1");
        DetailExhibitor2Activity detail = Host.next(DetailExhibitor2Activity.class);
        View profile = profile(detail);
        // The profile shows the exhibitor's name, stand, description and host.
        assertTrue(Rows.shown(profile).containsAll(Arrays.asList("Aurora Energy", "A1", "Solar and storage for cities.", "Bruno Costa")));
        assertEquals(Collections.singletonList("Catalogue"), Rows.texts(profile.findViewById(R.id.item_exhibitor_recycler_docs), R.id.detail_exhibitor_document));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.item_exhibitor_video_layout).getVisibility());

        // Each tap of the star is checked against the favourite flag stored by the backend: 1
        // after the first tap, 0 after the second.
        star(detail);
        assertEquals(1, favourite(hub, 1));
        star(detail);
        assertEquals(0, favourite(hub, 1));

        profile.findViewById(R.id.exhibitor_open_chat_button).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with user id 2, the host that the stand-meeting query below also uses.
        assertEquals(2, chat.getIntExtra("idUser", 0));

        // The stand of Bruno has meeting sessions: Ana can ask for one.
        View ask = profile.findViewById(R.id.exhibitor_ask_meeting_card);
        // The ask-meeting card appears only after the backend answers, so the test waits for it.
        assertTrue(Backend.await(() -> ask.getVisibility() == View.VISIBLE));
        profile.findViewById(R.id.exhibitor_ask_meeting_button).performClick();
        ExhibitorSessionActivity sessions = Host.next(ExhibitorSessionActivity.class);
        assertEquals(Collections.singletonList("Stand meetings"),
                Rows.texts(sessions.findViewById(R.id.recycler_speedmeetings_sessions), R.id.item_spsession_title));

        // The stand's staff hosts it: a slot free for both is picked and the request is sent.
        Rows.click(sessions.findViewById(R.id.recycler_speedmeetings_sessions), "Stand meetings");
        SendSPRequestActivity send = Host.next(SendSPRequestActivity.class);
        // The request screen opens a dialog of time slots; this is taken as the latest dialog
        // shown.
        Dialog slots = ShadowDialog.getLatestDialog();
        RecyclerView grid = slots.findViewById(R.id.dialog_meeting_recycler_slots);
        assertTrue(Backend.await(() -> grid.getAdapter().getItemCount() == 26));
        Hub.idle();
        Rows.click(grid, "15:30");
        slots.findViewById(R.id.dialog_meeting_select_button).performClick();
        send.findViewById(R.id.meeting_request).performClick();
        // Once the request is sent, a new dialog replaces the slot dialog, and its text must
        // include the success message.
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() != slots));
        assertTrue(Rows.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(send.getString(R.string.meeting_send_ok)));
        // Reads back the meeting stored for host 2: session 2 at the date and start time of the
        // picked 15:30 slot.
        JSONObject asked = Hub.post("mm_get_meeting_exhibitor", "event", "6578", "token", PreferencesNorralix.getToken(hub),
                "host", "2").getJSONObject("result");
        assertEquals("2 2030-04-19 15:30:00", asked.getInt("session") + " " + asked.getString("date") + " " + asked.getString("time_start"));
    }

    /** An exhibitor already among Ana's favourites (Nube) opens with its star on; a tap takes it off. */
    @Test
    public void aFavouriteOpensStarred() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Rows.click(list(hub), "C2");
        DetailExhibitor2Activity detail = Host.next(DetailExhibitor2Activity.class);
        // Running the main looper lets the menu be built and its icon be set from the stored
        // favourite before the icon is read.
        ShadowLooper.idleMainLooper();
        MenuItem star = ((Toolbar) detail.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.item_favorite_exhibitor);
        // The resource the icon was created from tells which star is drawn; ic_star_new is the one
        // expected for a favourite.
        assertEquals(R.drawable.ic_star_new, shadowOf(star.getIcon()).getCreatedFromResId());
        star(detail);
        // Exhibitor 3 is Nube, and its flag is back to 0 after the tap.
        assertEquals(0, favourite(hub, 3));
    }

    /** An exhibitor whose content has no English text is listed with the others. */
    @Test
    public void anExhibitorWithoutEnglishTextIsListed() throws Exception {
        // Reads the default seed from the project base directory (or the current directory) and
        // takes its exhibitors array.
        JSONArray exhibitors = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("project.basedir", "."),
                "stubs/backend/seed_6578.json")), "UTF-8")).getJSONArray("exhibitors");
        // The first exhibitor's content keeps only an "es" entry, so it has no English text.
        exhibitors.getJSONObject(0).put("content", new JSONObject().put("es", new JSONObject().put("desc", "Solar")));
        Backend.start(new JSONObject().put("exhibitors", exhibitors).toString());
        try {
            RecyclerView list = list(Hub.open("ana@primavera.example", "ana2018"));
            assertEquals(Arrays.asList("A1", "C7", "C2", "B4"), Rows.texts(list, R.id.item_exhibitor_name));
        } finally {
            // Restarts with the default seed even if the assertion fails, because the backend is
            // shared by the whole class.
            Backend.start();
        }
    }

    /** Job 7: the host of a stand sees its meetings. */
    @Test
    public void hostSeesTheStandMeetings() throws Exception {
        // Logs in as Bruno, the host of stand A1.
        MapNorralixActivity hub = Hub.open("bruno@primavera.example", "bruno2018");
        Rows.click(list(hub), "A1");
        View profile = profile(Host.next(DetailExhibitor2Activity.class));
        View show = profile.findViewById(R.id.exhibitor_show_meeting_card);
        assertTrue(Backend.await(() -> show.getVisibility() == View.VISIBLE));
        profile.findViewById(R.id.exhibitor_show_meeting_button).performClick();
        ExhibitorSessionActivity sessions = Host.next(ExhibitorSessionActivity.class);
        // The sessions screen is opened with a type extra of 2.
        assertEquals(2, sessions.getIntent().getIntExtra("type", 0));
        assertEquals(Collections.singletonList("Stand meetings"),
                Rows.texts(sessions.findViewById(R.id.recycler_speedmeetings_sessions), R.id.item_spsession_title));
    }

    /** Job 7: the exhibition map shows a page per hall. */
    @Test
    public void exhibitionMapShowsItsHalls() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Fragment map = Hub.show(hub, "map_exhibitors");
        ViewPager halls = map.getView().findViewById(R.id.viewPagerExhibitionMap);
        // The map pager must end up with two pages, one for each hall.
        assertTrue(Backend.await(() -> halls.getAdapter().getCount() == 2));
    }

    static RecyclerView list(MapNorralixActivity hub) throws InterruptedException {
        Fragment exhibitors = Hub.show(hub, "exhibitors");
        View loading = exhibitors.getView().findViewById(R.id.spin_kit_exhibitors);
        // The spinner hiding marks the end of loading; the list is read only after that.
        assertTrue(Backend.await(() -> loading.getVisibility() == View.GONE));
        return Rows.list(exhibitors, R.id.listMapExhibitors);
    }

    static View profile(DetailExhibitor2Activity detail) {
        ShadowLooper.idleMainLooper();
        // Several fragments can be attached; only a profile that is resumed and has a view counts
        // as the one shown.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileExhibitor2Fragment && f.getView() != null && f.isResumed()) {
                return f.getView();
            }
        }
        throw new AssertionError("no profile shown");
    }

    /** Taps the favourite star; returns once the answer has redrawn it. */
    static void star(DetailExhibitor2Activity detail) throws InterruptedException {
        Toolbar bar = detail.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem star = bar.getMenu().findItem(R.id.item_favorite_exhibitor);
        // The old icon object is kept, so the wait below ends only when a new icon is set after
        // the backend's answer.
        Drawable before = star.getIcon();
        shadowOf(detail).clickMenuItem(R.id.item_favorite_exhibitor);
        assertTrue(Backend.await(() -> star.getIcon() != before));
    }

    static int favourite(MapNorralixActivity hub, int exhibitor) throws Exception {
        // Fetches every exhibitor with the user's token and returns the favorite field of the
        // matching id, or -1 if the id is not listed.
        JSONArray all = Hub.post("exhibitor_get_all", "event", "6578", "token", PreferencesNorralix.getToken(hub)).getJSONArray("results");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == exhibitor) {
                return all.getJSONObject(i).getInt("favorite");
            }
        }
        return -1;
    }
}
