/*
 * Robolectric tests that open the hub as Ana and check which web page each survey or social
 * network entry opens, by reading the activities the app starts. The backend is started once for
 * the class and stopped after both tests, so they share its state. opened() drains the recorded
 * intents, so calling it before a tap discards anything started earlier.
 */
package com.norralix.primavera2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SurveysSocialTest {

    /**
     * One backend serves both tests, so neither test may rely on changes made by the other.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /** The page the app opened last, after the taps before it ("" when it opened none). */
    private static String opened() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String last = "";
        // Drains every queued started intent, so the next call sees only what later taps start.
        for (Intent started = app.getNextStartedActivity(); started != null; started = app.getNextStartedActivity()) {
            // Only ACTION_VIEW intents count, and the last one wins; intents with other actions
            // leave last unchanged.
            last = Intent.ACTION_VIEW.equals(started.getAction()) ? started.getDataString() : last;
        }
        return last;
    }

    /** The surveys open their links; of the session surveys, done and closed show so, closed opens none. */
    @Test
    public void surveysOpenTheirLinks() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView surveys = Rows.list(Hub.show(hub, "surveys"), R.id.recycler_surveys);
        assertTrue(Backend.await(() -> surveys.getAdapter().getItemCount() == 3));
        // Discards intents started while the hub and list opened, so the next call sees only the
        // tap's page.
        opened();
        Rows.click(surveys, "Keynote feedback");
        assertEquals("https://forms.example/primavera18/keynote", opened());

        RecyclerView esurveys = Rows.list(Hub.show(hub, "esurveys"), R.id.recycler_esurveys);
        assertTrue(Backend.await(() -> esurveys.getAdapter().getItemCount() == 3));
        View done = Rows.row(esurveys, "Workshop evaluation");
        View closed = Rows.row(esurveys, "Pre-event survey");
        // The done survey shows its surveys_done mark and the closed one its surveys_lock mark.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), Arrays.asList(done.findViewById(R.id.surveys_done).getVisibility(),
                closed.findViewById(R.id.surveys_lock).getVisibility()));
        closed.performClick();
        // The empty string shows that tapping the closed survey started no page.
        assertEquals("", opened());
        Rows.click(esurveys, "Catering");
        assertEquals("https://surveys.example/6578/2", opened());
    }

    /** The social menu entries show as networks, each opening its page. */
    @Test
    public void socialNetworksOpenTheirPages() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView networks = Rows.list(Hub.show(hub, "network"), R.id.listNetworks);
        assertEquals(Arrays.asList("Facebook", "Twitter", "Youtube"), Rows.texts(networks, R.id.social_network_name));
        opened();
        Rows.click(networks, "Twitter");
        assertEquals("https://twitter.com/primaveraforum", opened());
        // The navigation menu has no item with id 142.
        assertNull(MapNorralixActivity.navigationView.getMenu().findItem(142));
    }
}
