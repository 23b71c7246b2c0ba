/*
 * Exercises the hub's explore, search, section, page and drawer screens against one backend,
 * started once for the class and stopped after it. Each test logs in afresh with Hub.open, then
 * opens screens through Hub.show, menu clicks or onNavigationItemSelected. names() reads the text
 * of every row of a list, and shown() returns the fragment in the hub's content area once the main
 * looper has run. Two tests change api.url to reach no network and restore it in a finally block.
 */
package com.norralix.primavera2018.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.SearchActivity;
import com.norralix.primavera2018.SectionPageActivity;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.container.ContainerMailActivity;
import com.norralix.primavera2018.dynamicFilter.FilterAttendeeTags;
import com.norralix.primavera2018.dynamicFilter.FilterOptionSelectionActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7 to 10: explore, search, sections and pages, log out. */
@RunWith(RobolectricTestRunner.class)
public class HubScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /**
     * Lays out every row first, then reads the given text view of each adapter position in order,
     * so the list comes back in display order.
     */
    private static List<String> names(RecyclerView list, int nameView) {
        Screens.showAll(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(nameView)).getText().toString());
        }
        return names;
    }

    private static Fragment shown(MapNorralixActivity hub) {
        // Running the main looper first lets a pending fragment transaction finish, so the content
        // area holds the newly selected fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return hub.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    @Test
    public void exploreListsSortsFiltersAndOpensAnAttendee() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Hub.show(hub, "explore");
        RecyclerView list = hub.findViewById(R.id.listMapExplore);
        int active = 0;
        // Reads the same attendee list straight from the backend with the hub's token, to work out
        // the expected count.
        JSONArray attendees = Hub.post("attendee_get_event", "event", "6578", "token", PreferencesNorralix.getToken(hub))
                .getJSONArray("results");
        for (int i = 0; i < attendees.length(); i++) {
            // Counts only attendees with status 3 that are not deactivated. For example, statuses
            // 3, 3 and 1 with one of the 3s deactivated give 1.
            active += attendees.getJSONObject(i).getInt("status") == 3 && attendees.getJSONObject(i).getInt("deactivated") == 0 ? 1 : 0;
        }
        // An effectively final copy, because the lambda cannot capture active, which the loop
        // reassigns.
        int expected = active;
        Backend.await(() -> list.getAdapter().getItemCount() == expected);
        assertEquals(active, list.getAdapter().getItemCount());

        shadowOf(hub).clickMenuItem(R.id.map_filtrar);
        FilterAttendeeTags filter = Host.next(FilterAttendeeTags.class);
        Screens.tap(filter, filter.getString(R.string.name_title));
        Screens.tap(filter, "Sector");
        FilterOptionSelectionActivity sector = Host.next(FilterOptionSelectionActivity.class);
        Screens.tap(sector, "Technology");
        // Hands the sector screen's result back to the filter screen. The hub then gets the
        // filter's result once the filter is finishing.
        Host.result(filter, sector);
        filter.findViewById(R.id.agenda_filter_show).performClick();
        Backend.await(filter::isFinishing);
        Host.result(hub, filter);
        // Only these three attendees, in this order, match the Technology sector after the filter
        // is applied.
        assertEquals(List.of("Bruno Costa", "Elena Martín", "Hugo Álvarez"), names(list, R.id.itemNameContactAttendee));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        DetailAttendeeActivity detail = Host.next(DetailAttendeeActivity.class);
        // The first filtered row must open attendee 2. A missing extra would read as 0 and fail.
        assertEquals(2, detail.getIntent().getIntExtra("idAttendee", 0));
    }

    @Test
    public void searchFindsPeopleWithoutAccents() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Hub.show(hub, "explore");
        shadowOf(hub).clickMenuItem(R.id.map_search);
        SearchActivity search = Host.next(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_text)).setText("alvarez");
        assertEquals(List.of("Hugo Álvarez"), names(search.findViewById(R.id.search_recycler), R.id.itemNameContactAttendee));

        Hub.show(hub, "delegates");
        shadowOf(hub).clickMenuItem(R.id.menu_delegates_search);
        SearchActivity delegates = Host.next(SearchActivity.class);
        ((EditText) delegates.findViewById(R.id.search_text)).setText("PEREZ");
        assertEquals(List.of("Laura Pérez"), names(delegates.findViewById(R.id.search_recycler), R.id.itemNameContactAttendee));
    }

    @Test
    public void sectionPagesBlankPagesAndWebPagesOpen() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(204));
        Fragment section = shown(hub);
        RecyclerView pages = section.getView().findViewById(R.id.recycler_sections);
        // Waits until the section's adapter is set and holds its three pages.
        Backend.await(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 3);
        assertEquals("Everything you need to find your way around.",
                ((TextView) section.getView().findViewById(R.id.section_title)).getText().toString());
        assertEquals(List.of("Venue guide", "Public transport", "Floor plan (PDF)"), names(pages, R.id.blank_page_title));
        // A page with a body opens inside the app, and its HTML is loaded through
        // loadDataWithBaseURL.
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        SectionPageActivity page = Host.next(SectionPageActivity.class);
        WebView body = page.findViewById(R.id.web_view_section);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Registration is at the main door"));
        // Page rows with a link start an outside activity with that URL instead of opening in the
        // app.
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://transport.example/barcelona", shadowOf(hub).getNextStartedActivity().getDataString());
        pages.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("https://files.example/6578/floor_plan.pdf", shadowOf(hub).getNextStartedActivity().getDataString());

        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(203));
        WebView blank = shown(hub).getView().findViewById(R.id.web_view_blank_page);
        assertTrue(shadowOf(blank).getLastLoadDataWithBaseURL().data.contains("Practical info"));
        // Item 201 loads its URL into the menu web view, while item 202 hands its URL to an
        // outside activity.
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(201));
        WebView web = shown(hub).getView().findViewById(R.id.web_view_menu);
        assertEquals("https://primavera.example/live", shadowOf(web).getLastLoadedUrl());
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(202));
        assertEquals("https://primavera.example", shadowOf(hub).getNextStartedActivity().getDataString());
    }

    /** With no network, Ana opens a section and goes to another screen before its error comes: no dialog, no crash. */
    @Test
    public void leavingASectionBeforeItsErrorComes() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        String api = System.getProperty("api.url");
        // Points the app at a local address the test expects to be unreachable, so the section's
        // request fails after the screen has changed.
        System.setProperty("api.url", "http://127.0.0.1:1");
        try {
            hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(204));
            // Runs the transaction right away, so the section is really added before the next item
            // replaces it.
            hub.getSupportFragmentManager().executePendingTransactions();
            hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(203));
            hub.getSupportFragmentManager().executePendingTransactions();
            Hub.idle();
            String noNetwork = hub.getString(R.string.no_internet_popup_title);
            // No dialog shown at any point may contain the no-network title, including one raised
            // by the failed request after the section was left.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> Rows.shown(d.getWindow().getDecorView()).contains(noNetwork)));
        } finally {
            System.setProperty("api.url", api);
        }
    }

    /** This build has one event: the drawer offers no change of event, and log out leads back to the mail step. */
    @Test
    public void logOutClearsTheLoginAndTheNextStartAsksForTheMail() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        // The change-of-event item must be hidden.
        assertTrue(!MapNorralixActivity.navigationView.getMenu().findItem(R.id.nav_change).isVisible());
        // Selecting the nav_norralix item logs out and leads to the mail step.
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(R.id.nav_norralix));
        Host.next(ContainerMailActivity.class);
        // Logging out leaves an empty token, id "0" and no unread notifications.
        assertEquals("", PreferencesNorralix.getToken(hub));
        assertEquals("0", PreferencesNorralix.getId(hub));
        assertEquals(0, PreferencesNorralix.getNotisNoRead(hub));

        // A later start from the splash must also ask for the mail, since no login remains.
        Host.launch(new Intent(hub, SplashScreenActivity.class));
        Host.next(ContainerMailActivity.class);
    }
}
