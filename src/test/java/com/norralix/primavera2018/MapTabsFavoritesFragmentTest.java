/*
 * Robolectric tests of the favourites screen, with a fresh backend for each test. Each test opens
 * the hub as the seeded user and switches it to the favourites fragment. It reads one tab's page
 * through page, which selects the pager tab, idles the looper and finds the child fragment by its
 * class. list and sponsorTiles wait for that page's adapter to have rows before reading them. One
 * test toggles a sponsor favourite and counts its logos, and one leaves the hub while the sponsors
 * tab is still loading.
 */
package com.norralix.primavera2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norralix.primavera2018.accessControl.MapSpeakerFavorite;
import com.norralix.primavera2018.agenda.MapAgendaFragmentTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapTabsFavoritesFragmentTest {

    /**
     * sponsorFavouriteRoundTrip changes a favourite on the backend, so each test starts from
     * default data.
     */
    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** Job 8: each tab of the favourites lists what Ana marked (her sessions once the agenda synced). */
    @Test
    public void eachTabListsWhatTheUserMarked() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        // The agenda screen is opened first because the agenda tab lists the user's sessions only
        // after the agenda has synced.
        MapAgendaFragmentTest.open(hub);
        Fragment favourites = Hub.show(hub, "favorites");

        TabLayout tabs = favourites.getView().findViewById(R.id.tabs_Favorites);
        List<String> titles = new ArrayList<>();
        // The tab order read here must match the kinds array in page, because both are indexed by
        // the same tab number.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Explore", "Agenda", "Sponsors", "Exhibitors", "Speakers"), titles);
        assertEquals(Collections.singletonList("Elena Martín"), list(favourites, 0, R.id.recycler_favorites, R.id.itemNameContactAttendee));
        assertEquals(Arrays.asList("Mentoring with Nils Berg", "Panel: what 5G changes for business"),
                list(favourites, 1, R.id.recycler_favorite_tab, R.id.agendaName));
        // The seed data has one favourite sponsor, so one logo shows across all categories.
        assertEquals(1, sponsorTiles(favourites));
        // Exhibitor rows show the stand (Nube Cloud's) and the logo.
        assertEquals(Collections.singletonList("C2"), list(favourites, 3, R.id.recycler_favorite_tab, R.id.item_exhibitor_name));
        assertEquals(Collections.singletonList("Hugo Álvarez"), list(favourites, 4, R.id.recycler_favorite_tab, R.id.speaker_item_name));
    }

    /** A sponsor marked in its detail shows in the favourites; unmarked, it goes. */
    @Test
    public void sponsorFavouriteRoundTrip() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        // Position 1 is the second logo under Gold; star returns only after the backend's answer
        // has redrawn the icon.
        DetailSponsorActivity detail = MapSponsors2FragmentTest.open(MapSponsors2FragmentTest.categories(hub), "Gold", 1);
        MapSponsors2FragmentTest.star(detail);
        Fragment favourites = Hub.show(hub, "favorites");
        // The count goes from 1 to 2 after starring and back to 1 after the second star tap. The
        // favourites screen is shown again each time instead of reusing the earlier fragment.
        assertEquals(2, sponsorTiles(favourites));

        MapSponsors2FragmentTest.star(detail);
        favourites = Hub.show(hub, "favorites");
        assertEquals(1, sponsorTiles(favourites));
    }

    /** Ana opens the sponsors tab and goes to another screen before it has loaded: the hub goes on. */
    @Test
    public void leavingBeforeTheSponsorsTabLoads() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Fragment favourites = Hub.show(hub, "favorites");
        ((ViewPager) favourites.getView().findViewById(R.id.viewpagerFavorite)).setCurrentItem(2);
        // A new SplashScreenMapActivity is built only to call menuGetIdNav, which gives the id of
        // the sponsors entry in the navigation menu.
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu()
                .findItem(new SplashScreenMapActivity().menuGetIdNav("sponsors", 0, 0)));
        // Running the pending transactions now removes the favourites fragment before its sponsors
        // page has loaded. The test then passes only if the pending work runs without error and
        // content_map holds the sponsors fragment.
        hub.getSupportFragmentManager().executePendingTransactions();
        Hub.idle();
        assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof MapSponsors2Fragment);
    }

    /** The rows (text of textId) of the page at a tab, once its list has loaded. */
    static List<String> list(Fragment favourites, int tab, int listId, int textId) throws InterruptedException {
        Fragment page = page(favourites, tab);
        RecyclerView list = Rows.list(page, listId);
        // The result of await is not checked: if the list never fills, texts returns an empty list
        // and the caller's assertEquals fails, showing what was read.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return Rows.texts(list, textId);
    }

    /** How many sponsor logos the sponsors tab shows over its categories. */
    static int sponsorTiles(Fragment favourites) throws InterruptedException {
        // Tab 2 is the sponsors page, whose list holds category rows, each with its own nested
        // list of logos.
        RecyclerView categories = Rows.list(page(favourites, 2), R.id.recyclerSponsorFavorite);
        Backend.await(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        // texts is called only to lay the list out, so the category rows and their nested logo
        // lists are bound before their children are counted.
        Rows.texts(categories, R.id.item_sponsor_category_name);
        int tiles = 0;
        for (int i = 0; i < categories.getChildCount(); i++) {
            RecyclerView logos = categories.getChildAt(i).findViewById(R.id.item_sponsor_category_sponsors);
            // Only visible category rows are counted; for example, a visible row with one logo
            // next to hidden rows gives 1.
            if (categories.getChildAt(i).getVisibility() == android.view.View.VISIBLE) {
                tiles += logos.getChildCount();
            }
        }
        return tiles;
    }

    /** The page of a tab, once the pager shows it. */
    static Fragment page(Fragment favourites, int tab) {
        ViewPager pager = favourites.getView().findViewById(R.id.viewpagerFavorite);
        // Setting the tab and then idling the main looper lets the pager create that page's
        // fragment and its view.
        pager.setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        // The classes are indexed by tab number in the order of the titles, so index 2 is
        // MapSponsorFavorite.
        Class<?>[] kinds = {MapAttendeeFavorite.class, MapAgendaFavorite.class, MapSponsorFavorite.class,
                MapExhibitorFavorite.class, MapSpeakerFavorite.class};
        for (Fragment f : favourites.getChildFragmentManager().getFragments()) {
            // A matching fragment that has no view is skipped, since its list could not be read.
            if (kinds[tab].isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no page " + tab);
    }
}
