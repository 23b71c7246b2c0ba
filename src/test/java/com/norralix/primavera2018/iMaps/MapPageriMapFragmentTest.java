/*
 * Robolectric tests drive the hub's interactive-maps screen against a local Backend that is
 * started once for the whole class and stopped after it. Each test logs in, shows the maps section
 * and then polls with Backend.await, because the maps arrive asynchronously and the ViewPager
 * adapter is set only once they do. The helpers map and marker walk from the content fragment to
 * the map page and then to one marker, so a test can click a point and read the dialog and the
 * activity it opens. Two tests change the api.url system property or the backend data, and each
 * puts it back in a finally block so the later tests still reach the default backend.
 */
package com.norralix.primavera2018.iMaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.Images;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.agenda.MapAgendaFragmentTest;
import com.norralix.primavera2018.agendaStream.AgendaDetailStreamActivity;
import com.norralix.primavera2018.home.MapHomeLayoutFragment;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapPageriMapFragmentTest {

    /**
     * Runs once before every test of the class, so all of them share one backend and its data.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /** Job 9: the maps with their points; a point opens its details and the sessions held there. */
    @Test
    public void pointOpensItsDetailsAndSessions() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        MapAgendaFragmentTest.open(hub);
        Images.serve();
        Hub.show(hub, "imaps");
        ViewPager maps = hub.findViewById(R.id.viewPageriExhibitionMap);
        // Backend.await returns a boolean rather than failing, so it is wrapped in assertTrue; a
        // timeout then fails the test instead of passing silently.
        assertTrue(Backend.await(() -> maps.getAdapter() != null && maps.getAdapter().getCount() == 2));

        // Room B is drawn at (420, 200): its 30-pixel marker starts 15 pixels before.
        View roomB = marker(map(hub, 1), 405, 185);
        // The click opens a dialog, and getLatestDialog picks it up without any looper idling.
        roomB.performClick();
        Dialog point = ShadowDialog.getLatestDialog();
        assertEquals("Room B", ((TextView) point.findViewById(R.id.interactive_maps_title)).getText().toString());
        RecyclerView sessions = point.findViewById(R.id.interactive_maps_recycler);
        // List equality also checks order, so the sessions must be listed in this order.
        assertEquals(Arrays.asList("Workshop: design for food brands", "Product demos: Aurora Energy"),
                Rows.texts(sessions, R.id.agendaNameMap));
        Rows.click(sessions, "Product demos: Aurora Energy");
        // Host.next returns the activity the click started; its "agenda" extra is read as a
        // Serializable and cast back to Agenda to compare names.
        assertEquals("Product demos: Aurora Energy",
                ((com.norralix.primavera2018.agenda.Agenda) Host.next(AgendaDetailStreamActivity.class)
                        .getIntent().getSerializableExtra("agenda")).getName());
    }

    /** Job 9: a menu entry of type 8 shows its one map. */
    @Test
    public void menuEntryShowsItsMap() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        // The menu item is taken straight from the static navigationView and passed to the
        // handler, as a tap in the drawer would be.
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(208));
        // Runs the posted main-thread work so the fragment switch and the load request actually
        // happen before waiting.
        ShadowLooper.idleMainLooper();
        ViewPager maps = hub.findViewById(R.id.viewPageriExhibitionMap);
        assertTrue(Backend.await(() -> maps.getAdapter() != null && maps.getAdapter().getCount() == 1));
    }

    /** Maps opened again from the maps: after a reload that the backend refuses (an expired login), they still show offline. */
    @Test
    public void aRefusedReloadKeepsTheMapsForOffline() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Hub.show(hub, "imaps");
        // The first show loads the maps while the login is still valid, which gives the later
        // offline show something to fall back on.
        assertTrue(Backend.await(() -> ((ViewPager) hub.findViewById(R.id.viewPageriExhibitionMap)).getAdapter() != null));
        // With this token the next reload is refused by the backend.
        PreferencesNorralix.setToken(hub, "expired");
        Hub.show(hub, "imaps");
        // The current URL is kept so the finally block can restore it for the tests that follow.
        String api = System.getProperty("api.url");
        try {
            // The third show cannot reach the backend at all, yet it must still end with the two
            // maps loaded before.
            System.setProperty("api.url", "http://127.0.0.1:1");
            Hub.show(hub, "imaps");
            ViewPager maps = hub.findViewById(R.id.viewPageriExhibitionMap);
            assertTrue(Backend.await(() -> maps.getAdapter() != null && maps.getAdapter().getCount() == 2));
        } finally {
            System.setProperty("api.url", api);
        }
    }

    /** Maps left for Home before their reply arrives: the late reply does not stop the app. */
    @Test
    public void aReplyAfterLeavingTheMapsIsDropped() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(R.id.nav_imaps));
        // Runs the transaction at once, so the maps fragment is in place and has sent its request
        // before it is replaced.
        hub.getSupportFragmentManager().executePendingTransactions();
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(R.id.nav_home));
        // Home replaces the maps fragment while the maps reply is still outstanding.
        hub.getSupportFragmentManager().executePendingTransactions();
        // Lets the late reply arrive and be handled after the maps fragment has gone.
        Hub.idle();
        // Reaching this line without a crash, with Home still shown, is the check.
        assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof MapHomeLayoutFragment);
    }

    /** A maps reply that lacks a map's areas: the empty page is shown, not a blank screen. */
    @Test
    public void anUnreadableReplyShowsTheEmptyPage() throws Exception {
        // Restarts the backend with a maps reply whose only map has an empty image and no points.
        Backend.start("{\"imaps\": [{\"id\": 1, \"image\": \"\", \"points\": []}]}");
        try {
            MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
            Hub.show(hub, "imaps");
            assertEquals(View.VISIBLE, hub.findViewById(R.id.no_exhibitor_imap).getVisibility());
        } finally {
            // Puts back the default data, since the backend is shared with the other tests of the
            // class.
            Backend.start();
        }
    }

    /** The point layer of the shown map with this id, once its image has loaded. */
    static ViewGroup map(MapNorralixActivity hub, int id) throws InterruptedException {
        // The map pages are child fragments of the fragment in content_map, not fragments of the
        // activity itself.
        for (Fragment page : hub.getSupportFragmentManager().findFragmentById(R.id.content_map).getChildFragmentManager().getFragments()) {
            // Pages without a view yet are skipped; a page is matched by the id of the
            // InteractiveMap passed in its "iMap" argument.
            if (page instanceof MapInteractiveMapFragment && page.getView() != null
                    && ((InteractiveMap) page.getArguments().getSerializable("iMap")).getId() == id) {
                ViewGroup layer = page.getView().findViewById(R.id.layout_interactive_map);
                // Waits until the layer holds more than one child, the sign used here that loading
                // has added views to it; a timeout fails the test.
                assertTrue(Images.await(() -> layer.getChildCount() > 1));
                return layer;
            }
        }
        // Reached when no created page carries that id.
        throw new AssertionError("map " + id + " not shown");
    }

    /**
     * Matches a marker by its exact left and top margins; for example, marker(layer, 405, 185)
     * returns the child whose RelativeLayout params have leftMargin 405 and topMargin 185, and it
     * skips children with other layout params.
     */
    static View marker(ViewGroup layer, int left, int top) {
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);
            if (child.getLayoutParams() instanceof RelativeLayout.LayoutParams
                    && ((RelativeLayout.LayoutParams) child.getLayoutParams()).leftMargin == left
                    && ((RelativeLayout.LayoutParams) child.getLayoutParams()).topMargin == top) {
                return child;
            }
        }
        // Reached when no child has exactly those margins.
        throw new AssertionError("no marker at " + left + "," + top);
    }
}
