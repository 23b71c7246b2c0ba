package com.norralix.primavera2018.agenda;

import static com.norralix.primavera2018.agenda.MapAgendaFragmentTest.DAY1;
import static com.norralix.primavera2018.agenda.MapAgendaFragmentTest.names;
import static com.norralix.primavera2018.agenda.MapAgendaFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FilterAgendaActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /** Job 3: a category chosen in the filter keeps the sessions of it (of one or more categories); meetings can be hidden. */
    @Test
    public void filterByCategoryAndHideMeetings() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        MapAgendaFragment agenda = open(hub);

        FilterAgendaActivity filter = openFilter(hub);
        Rows.click(filter.findViewById(R.id.agenda_filter_recycler_view), "Technology");
        Hub.idle();
        TextView show = filter.findViewById(R.id.agenda_filter_show);
        // Three technology sessions over both days, and Ana's accepted meeting.
        assertEquals("Show (4)", show.getText().toString());
        close(hub, filter, show);
        assertEquals(Arrays.asList("Machine learning in practice", "Product demos: Aurora Energy"), names(agenda, DAY1));
        // The panel is both a keynote and a technology session.
        assertEquals(Collections.singletonList("Panel: what 5G changes for business"), names(agenda, "2030-04-20"));
        RecyclerView bar = agenda.getView().findViewById(R.id.listFilterAgenda);
        assertEquals(Collections.singletonList("Technology"), Rows.texts(bar, R.id.agendaCategoria));
        // Shown again with no change, the filter keeps its category.
        filter = openFilter(hub);
        close(hub, filter, filter.findViewById(R.id.agenda_filter_show));
        assertEquals(Arrays.asList("Machine learning in practice", "Product demos: Aurora Energy"), names(agenda, DAY1));

        filter = openFilter(hub);
        ((SwitchCompat) filter.findViewById(R.id.filter_agenda_switch_meetings)).setChecked(false);
        close(hub, filter, filter.findViewById(R.id.agenda_filter_delete));
        assertEquals(6, names(agenda, DAY1).size());
        assertEquals(false, names(agenda, DAY1).contains("Meeting with Bruno Costa"));
    }

    /** The hub's options menu opens the filter with the agenda's current choices. */
    static FilterAgendaActivity openFilter(MapNorralixActivity hub) throws Exception {
        shadowOf(hub).clickMenuItem(R.id.menu_agenda_filter);
        return Host.next(FilterAgendaActivity.class);
    }

    /** Taps a button that closes the filter and hands its result back to the hub. */
    static void close(MapNorralixActivity hub, FilterAgendaActivity filter, android.view.View button) {
        button.performClick();
        shadowOf(hub).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
