/*
 * Robolectric tests of the photo galleries. Before each test the backend is started afresh, Ana
 * logs in and the gallery Day one is opened; after each test the backend is stopped, so likes and
 * uploads do not carry over between tests. The fields hub, dayOne and photos hold that opened
 * state for the tests. dayOnePhotos reads the backend directly, so each check sees what was stored
 * rather than what is on screen.
 */
package com.norralix.primavera2018.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norralix.primavera2018.AddPhotoActivity;
import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Set by openDayOne before each test.
     */
    private MapNorralixActivity hub;
    private GalleryActivity dayOne;
    private RecyclerView photos;

    /** Ana opens the gallery Day one (four photos, newest first). */
    @Before
    public void openDayOne() throws Exception {
        Backend.start();
        hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView galleries = Rows.list(Hub.show(hub, "gallery"), R.id.listMapGallery);
        // Three galleries are expected, and Day one is opened from among them.
        assertTrue(Backend.await(() -> galleries.getAdapter().getItemCount() == 3));
        Rows.click(galleries, "Day one");
        dayOne = Host.next(GalleryActivity.class);
        photos = dayOne.findViewById(R.id.listPhotos);
        assertTrue(Backend.await(() -> photos.getAdapter().getItemCount() == 4));
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /**
     * A refresh that the backend refuses (an expired login) keeps the stored galleries, shown
     * again offline, and the list can still be pulled.
     */
    @Test
    public void aRefusedRefreshKeepsTheGalleries() throws Exception {
        // The backend refuses the "expired" token; after the failed pull, the layout must be
        // enabled and no longer spinning.
        PreferencesNorralix.setToken(hub, "expired");
        SwipeRefreshLayout refresh = Hub.show(hub, "gallery").getView().findViewById(R.id.refresh_gallery);
        Rows.pull(refresh);
        Hub.idle();
        assertTrue(refresh.isEnabled() && !refresh.isRefreshing());
        // The api.url property is pointed away from the stub backend, so the three galleries
        // counted next are expected to come from storage; the previous value is restored in the
        // finally block.
        String api = System.getProperty("api.url");
        System.setProperty("api.url", "http://127.0.0.1:9");
        try {
            RecyclerView galleries = Rows.list(Hub.show(hub, "gallery"), R.id.listMapGallery);
            assertTrue(Backend.await(() -> galleries.getAdapter().getItemCount() == 3));
        } finally {
            System.setProperty("api.url", api);
        }
    }

    /**
     * Logs in anew as the given user and lists gallery 1's photos for event 6578, each with that
     * user's my_like.
     */
    private static JSONArray dayOnePhotos(String email, String password) throws Exception {
        String token = Hub.login(email, password).getString("token");
        return Hub.post("gallery_get_photos", "gallery", "1", "token", token, "event", "6578").getJSONArray("results");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Ana opens Bruno's photo, takes her like back (stored) and zooms it. */
    @Test
    public void aPhotoInDetail() throws Exception {
        Rows.click(photos, "Bruno Costa");
        DetailPhotoActivity detail = Host.next(DetailPhotoActivity.class);
        View page = null;
        for (Fragment shown : detail.getSupportFragmentManager().getFragments()) {
            // The detail screen can hold several page fragments; the loop keeps the one whose text
            // includes the description.
            page = Rows.shown(shown.getView()).contains("Stand A1 ready") ? shown.getView() : page;
        }
        assertEquals("4 likes", text(page, R.id.detailphotoLikeText));
        page.findViewById(R.id.detailphotoLike).performClick();
        View liked = page;
        // The tap takes Ana's like back: 4 likes drop to 3, and the backend's my_like for her at
        // index 2 is then 0.
        assertTrue(Backend.await(() -> text(liked, R.id.detailphotoLikeText).equals("3 likes")));
        assertEquals(0, dayOnePhotos("ana@primavera.example", "ana2018").getJSONObject(2).getInt("my_like"));
        page.findViewById(R.id.detailPhotoImage).performClick();
        Host.next(DetailPhotoZoomActivity.class);
    }

    /** Ana likes Irene's photo and goes back before the answer comes: opened again, it shows her like. */
    @Test
    public void aLikeAnsweredAfterLeavingThePhotoIsKept() throws Exception {
        Rows.click(photos, "Irene Bauer");
        // The controller is built by hand so that the test can press back, then pause, stop and
        // destroy the screen itself.
        ActivityController<DetailPhotoActivity> detail = Robolectric.buildActivity(DetailPhotoActivity.class, Host.settle(30000)).setup();
        page(detail.get(), "Samples at B3").findViewById(R.id.detailphotoLike).performClick();
        // the backend has stored the like; its answer has not reached the screen yet
        long end = System.currentTimeMillis() + 30000;
        while (dayOnePhotos("ana@primavera.example", "ana2018").getJSONObject(0).getInt("my_like") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The screen is gone before the answer reaches it; idle then runs the pending work, and
        // reopening the photo must show 1 like.
        detail.get().onBackPressed();
        detail.pause().stop().destroy();
        Hub.idle();
        Rows.click(photos, "Irene Bauer");
        assertEquals("1 likes", text(page(Host.next(DetailPhotoActivity.class), "Samples at B3"), R.id.detailphotoLikeText));
    }

    /** The page of the photo screen that shows this description. */
    private static View page(DetailPhotoActivity detail, String description) {
        for (Fragment shown : detail.getSupportFragmentManager().getFragments()) {
            if (Rows.shown(shown.getView()).contains(description)) {
                return shown.getView();
            }
        }
        throw new AssertionError("no page shows " + description);
    }

    /** Ana picks a picture, describes it and uploads it: it shows first and is stored. */
    @Test
    public void addAPhoto() throws Exception {
        shadowOf(dayOne).clickMenuItem(R.id.icon_add_photo);
        AddPhotoActivity add = Host.next(AddPhotoActivity.class);
        add.findViewById(R.id.add_photo_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        File picture = new File(add.getCacheDir(), "stand.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 80 by 60 bitmap saved as PNG serves as the chosen picture.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        ((EditText) add.findViewById(R.id.add_photo_desc)).setText("Our stand at noon");
        add.findViewById(R.id.add_photo_send).performClick();
        // The upload screen finishes once the backend answers, and Host.result then passes its
        // result back to the gallery.
        assertTrue(Backend.await(add::isFinishing));
        Host.result(dayOne, add);
        assertEquals(5, photos.getAdapter().getItemCount());
        // The new photo is listed first, under Ana's name.
        assertEquals("Ana García", Rows.texts(photos, R.id.feed_photo_name).get(0));
        assertEquals("Our stand at noon", dayOnePhotos("ana@primavera.example", "ana2018").getJSONObject(0).getString("description"));
    }

    /** A pull brings Bruno's new photo; in the square grid a tap opens a photo. */
    @Test
    public void refreshAndGrid() throws Exception {
        String bruno = Hub.login("bruno@primavera.example", "bruno2018").getString("token");
        // Bruno adds a photo straight through the API with his own token, outside the app screens.
        Hub.post("gallery_add_photo", "gallery", "1", "image", "iVBORw0KGgo=", "description", "Stand B2", "token", bruno, "event", "6578");
        Rows.pull(dayOne.findViewById(R.id.refreshPhotos));
        assertTrue(Backend.await(() -> Rows.texts(photos, R.id.feed_photo_name).size() == 5));
        // After the pull, Bruno's new photo leads the list of five.
        assertEquals("Bruno Costa", Rows.texts(photos, R.id.feed_photo_name).get(0));

        shadowOf(dayOne).clickMenuItem(R.id.icon_swap_view);
        // After switching to the grid, the list is laid out so its child views exist to be tapped.
        Rows.layOut(photos);
        photos.getChildAt(1).performClick();
        Host.next(DetailPhotoActivity.class);
        // Tapping the second cell opens the detail screen at page 1.
        assertEquals(1, DetailPhotoActivity.viewPagerDetail.getCurrentItem());
    }
}
