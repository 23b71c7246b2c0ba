/*
 * Robolectric test of the hub's videos screen. It logs in through Hub.open, shows the videos
 * fragment and waits for its list to hold three rows. It then checks the default order, the order
 * after picking sort by name in the filter list, and the intent that tapping a video starts. The
 * backend is started once for the class and stopped after it.
 */
package com.norralix.primavera2018.videos;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideosJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /** Job 11: the event's videos, latest first or by name; a video opens at its platform. */
    @Test
    public void videosSortedAndOpened() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Fragment videos = Hub.show(hub, "videos");
        Hub.idle();
        RecyclerView list = Rows.list(videos, R.id.recycler_videos);
        // Backend.await returns whether the condition came true, so wrapping it in assertTrue
        // fails the test if the three videos never arrive.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 3));
        assertEquals(asList("Opening keynote 2018", "How to use the app", "Primavera Forum 2017 highlights"),
                Rows.texts(list, R.id.item_video_name));

        // The sort is chosen by its label in the fragment's filter list. The same video list
        // object is then read again to get the new order.
        Rows.click(Rows.list(videos, R.id.videos_filter_recycler), hub.getString(R.string.sort_name));
        assertEquals(asList("How to use the app", "Opening keynote 2018", "Primavera Forum 2017 highlights"),
                Rows.texts(list, R.id.item_video_name));

        Rows.click(list, "Primavera Forum 2017 highlights");
        // Tapping a video opens no screen of the app; the next started activity is a VIEW intent
        // for the video's page.
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=pRmVr2017hl"), open.getData());
    }
}
