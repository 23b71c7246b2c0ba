/*
 * Robolectric tests of the gamification screens. Each test starts the backend itself, with the
 * default seed or one with changed scores, and the backend is stopped after each test. tabs shows
 * a content key in the hub and waits until its pager has made pages, and page then picks a page by
 * its fragment type. The last test drives the actions adapter directly, without a backend.
 */
package com.norralix.primavera2018.gamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamificationTest {

    @After
    public void stop() {
        Backend.stop();
    }

    /** The gamification tabs that the hub shows for the content key, their first pages made. */
    private static Fragment tabs(MapNorralixActivity hub, String content) throws Exception {
        Fragment tabs = Hub.show(hub, content);
        // The tabs fragment makes its child pages after it is shown; two or more child fragments
        // means the first pages exist.
        assertTrue(Backend.await(() -> tabs.getChildFragmentManager().getFragments().size() >= 2));
        return tabs;
    }

    /** The view of the tabs' page of this type. */
    private static View page(Fragment tabs, Class<? extends Fragment> type) {
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        // Fails the test when no page of the given type has been made.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The podium and the list follow the ranking's order; the points tab lists the actions. */
    @Test
    public void rankingsAndPoints() throws Exception {
        Backend.start();
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        View ranking = page(tabs(hub, "gamification"), MapRankingGamificationFragment.class);
        // Ana first, Bruno second and Elena third fill the podium; ranks 4 to 11 follow in the
        // list.
        assertTrue(Backend.await(() -> text(ranking, R.id.ranking_name_1).equals("Ana García")));
        assertEquals(Arrays.asList("Bruno Costa", "Elena Martín"), Arrays.asList(text(ranking, R.id.ranking_name_2), text(ranking, R.id.ranking_name_3)));
        RecyclerView rest = ranking.findViewById(R.id.recyclerRankings);
        assertEquals(Arrays.asList("4", "5", "6", "7", "8", "9", "10", "11"), Rows.texts(rest, R.id.ranking_item_position));
        assertEquals(Arrays.asList("Hugo Álvarez", "Grace Liu", "Irene Bauer", "Kenji Sato", "Carla Núñez", "Félix Ortega",
                "Jonas Weber", "Laura Pérez"), Rows.texts(rest, R.id.ranking_item_name));
        // The own-score row stays hidden for Ana, who is at the top.
        assertEquals(View.GONE, ranking.findViewById(R.id.ranking_self_score).getVisibility());

        // Shows the same gamification content again to reach its points page.
        RecyclerView points = page(tabs(hub, "gamification"), MapGamificationActionsFragment.class).findViewById(R.id.recyclerGamificationActions);
        assertTrue(Backend.await(() -> points.getAdapter().getItemCount() == 6));
        assertEquals("Meeting confirmed", Rows.texts(points, R.id.gamification_actions_title).get(0));

        // The gamaction content has its own ranking: Ana is first with 70 points, and Grace is
        // second.
        View actions = page(tabs(hub, "gamaction"), MapRankingGamificationFragment.class);
        assertTrue(Backend.await(() -> text(actions, R.id.ranking_name_1).equals("Ana García")));
        assertEquals(Arrays.asList("Grace Liu", "70 points"), Arrays.asList(text(actions, R.id.ranking_name_2), text(actions, R.id.ranking_score_1)));
    }

    /** A user ranked below the tenth sees their own row under the list. */
    @Test
    public void ownRowBelowTheTenth() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("project.basedir", "."),
                "stubs/backend/seed_6578.json")), StandardCharsets.UTF_8));
        JSONArray attendees = seed.getJSONArray("attendees");
        for (int i = 0; i < attendees.length(); i++) {
            JSONObject attendee = attendees.getJSONObject(i);
            // Ana (id 1) drops to 0 points while every other attendee gains 5, which puts her at
            // rank 11, shown in her own row.
            attendee.put("score", attendee.getInt("id") == 1 ? 0 : attendee.getInt("score") + 5);
        }
        Backend.start(new JSONObject().put("attendees", attendees).toString());
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        View ranking = page(tabs(hub, "gamification"), MapRankingGamificationFragment.class);
        assertTrue(Backend.await(() -> ranking.findViewById(R.id.ranking_self_score).getVisibility() == View.VISIBLE));
        assertEquals(Arrays.asList("Ana García", "11", "0 points"), Arrays.asList(text(ranking, R.id.ranking_self_name),
                text(ranking, R.id.ranking_self_puntuation), text(ranking, R.id.ranking_self_points)));
    }

    /** Bruno's challenges show his progress; a card opens its tasks, the one he has not done unscored. */
    @Test
    public void challengesAndTheirProgress() throws Exception {
        Backend.start();
        MapNorralixActivity hub = Hub.open("bruno@primavera.example", "bruno2018");
        Fragment tabs = tabs(hub, "gamification");
        ((ViewPager) tabs.getView().findViewById(R.id.viewpagerGamification)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = page(tabs, MapGamificationChallengesFragment.class).findViewById(R.id.recyclerGamificationActions);
        assertTrue(Backend.await(() -> cards.getAdapter().getItemCount() == 2));
        View stageFan = Rows.row(cards, "Stage fan");
        RoundCornerProgressBar progress = stageFan.findViewById(R.id.gamificationProgressBar);
        // The Stage fan challenge stands at 2 out of a maximum of 3.
        assertEquals(Arrays.asList(2f, 3f), Arrays.asList(progress.getProgress(), progress.getMax()));
        stageFan.performClick();
        // Two tasks are done (5/5 each); the one not done shows "-- /10".
        assertEquals(Arrays.asList("5/5", "5/5", "-- /10"), Rows.texts(stageFan.findViewById(R.id.listTasksGamification), R.id.task_points));
    }

    /** A row of the points list reports a tap when tapped, not when it is shown. */
    @Test
    public void anActionRowReportsOnlyTaps() {
        List<GamificationAction> taps = new ArrayList<>();
        // The adapter gets one action and taps::add as its listener, so every reported tap is
        // recorded in the list.
        GamificationActionAdapter adapter = new GamificationActionAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(new GamificationAction("+ 20", "Meeting confirmed", R.drawable.game_points_1))), taps::add);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        // Reading the texts lays out and binds the row; binding alone must not report a tap.
        Rows.texts(list, R.id.gamification_actions_title);
        assertTrue(taps.isEmpty());
        Rows.click(list, "Meeting confirmed");
        assertEquals(1, taps.size());
    }
}
