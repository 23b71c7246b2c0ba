package com.norralix.primavera2018.model.Sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /** In its default sort (latest) the delegates list puts the latest to join (highest order) first. */
    @Test
    public void delegatesLatestFirst() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView delegates = Rows.list(Hub.show(hub, "delegates"), R.id.listMapDelegate);
        assertTrue(Backend.await(() -> delegates.getAdapter().getItemCount() > 2));
        List<String> names = Rows.texts(delegates, R.id.itemNameContactAttendee);
        assertEquals("Laura Pérez", names.get(0));
        assertEquals("Ana García", names.get(names.size() - 1));
    }
}
