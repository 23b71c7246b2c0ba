package com.norralix.primavera2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapSponsors2FragmentTest {

    /** The tests mark favourites: fresh data for each. */
    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** Job 6: the sponsors by category; a sponsor's detail; its favourite on and off, stored. */
    @Test
    public void sponsorsByCategoryDetailAndFavourite() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView categories = categories(hub);
        assertEquals(Arrays.asList("Gold", "Silver", "Media partners"), Rows.texts(categories, R.id.item_sponsor_category_name));
        assertEquals(2, tiles(categories, "Gold").getChildCount());

        DetailSponsorActivity detail = open(categories, "Gold", 1);
        assertTrue(Rows.shown(detail.getWindow().getDecorView()).contains("Brisa Bank"));

        assertEquals(R.drawable.ic_star_new, shadowOf(star(detail).getIcon()).getCreatedFromResId());
        assertEquals(1, favourite(hub, 2));
        assertEquals(R.drawable.ic_star_new_empty, shadowOf(star(detail).getIcon()).getCreatedFromResId());
        assertEquals(0, favourite(hub, 2));
    }

    /** A favourite taken back while the backend refuses (an expired login) shows its error and stays starred. */
    @Test
    public void aRefusedUnstarShowsTheErrorAndKeepsTheStar() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        DetailSponsorActivity detail = open(categories(hub), "Gold", 1);
        star(detail);
        PreferencesNorralix.setToken(hub, "expired");
        assertEquals(R.drawable.ic_star_new, shadowOf(star(detail).getIcon()).getCreatedFromResId());
        assertEquals("invalid_token", ShadowToast.getTextOfLatestToast());
    }

    /** Swiping to the next sponsor logs the visit of the sponsor shown. */
    @Test
    public void swipeLogsTheSponsorShown() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        DetailSponsorActivity detail = open(categories(hub), "Gold", 1);
        ((ViewPager) detail.findViewById(R.id.viewPagerDetailSponsor)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertTrue(Backend.await(() -> "3".equals(lastVisit(hub, "53"))));
    }

    /** The sponsors' category list, once loaded. */
    static RecyclerView categories(MapNorralixActivity hub) throws InterruptedException {
        Fragment sponsors = Hub.show(hub, "sponsors");
        RecyclerView categories = Rows.list(sponsors, R.id.listMapSponsors2);
        assertTrue(Backend.await(() -> Rows.texts(categories, R.id.item_sponsor_category_name).size() == 3));
        return categories;
    }

    static RecyclerView tiles(RecyclerView categories, String category) {
        return Rows.row(categories, category).findViewById(R.id.item_sponsor_category_sponsors);
    }

    /** Taps a sponsor's logo (by position in its category). */
    static DetailSponsorActivity open(RecyclerView categories, String category, int position) throws Exception {
        tiles(categories, category).getChildAt(position).performClick();
        DetailSponsorActivity detail = Host.next(DetailSponsorActivity.class);
        ShadowLooper.idleMainLooper();
        return detail;
    }

    /** Taps the favourite star of a detail screen; returns it once the answer has redrawn it. */
    static MenuItem star(DetailSponsorActivity detail) throws InterruptedException {
        Toolbar bar = detail.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem star = bar.getMenu().findItem(R.id.item_favorite_speaker);
        Drawable before = star.getIcon();
        shadowOf(detail).clickMenuItem(R.id.item_favorite_speaker);
        assertTrue(Backend.await(() -> star.getIcon() != before));
        return star;
    }

    /** The content of the last visit the backend logged of a page, null when none. */
    static String lastVisit(MapNorralixActivity hub, String page) {
        try {
            JSONArray logs = new JSONArray(MapSpeakers2FragmentTest.logged(hub, "io_access_set"));
            String content = null;
            for (int i = 0; i < logs.length(); i++) {
                if (page.equals(logs.getJSONObject(i).getString("page"))) {
                    content = logs.getJSONObject(i).getString("content");
                }
            }
            return content;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The sponsor's favourite as the backend sends it to the hub user. */
    static int favourite(MapNorralixActivity hub, int sponsor) {
        try {
            JSONArray all = Hub.post("sponsor_get_all", "event", "6578", "token", PreferencesNorralix.getToken(hub)).getJSONArray("results");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == sponsor) {
                    return all.getJSONObject(i).getInt("favorite");
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return -1;
    }
}
