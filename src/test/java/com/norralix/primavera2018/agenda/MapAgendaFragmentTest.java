package com.norralix.primavera2018.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.Rows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapAgendaFragmentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /** Job 1: the agenda syncs its chain and shows a tab per date, the day's sessions and meetings in time order. */
    @Test
    public void agendaShowsATabPerDateWithTheDaysSessionsAndMeetings() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        MapAgendaFragment agenda = (MapAgendaFragment) Hub.show(hub, "agenda");
        assertTrue(Backend.await(() -> MapAgendaFragment.viewPager.getAdapter() != null
                && MapAgendaFragment.viewPager.getAdapter().getCount() == 2));

        TabLayout tabs = agenda.getView().findViewById(R.id.tabs);
        assertEquals("19", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.agendaDayNumber)).getText());
        assertEquals("20", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.agendaDayNumber)).getText());

        assertEquals(Arrays.asList("Opening keynote: the next ten years of energy", "Machine learning in practice",
                "Meeting with Bruno Costa", "Workshop: design for food brands", "Lunch", "Mentoring with Nils Berg",
                "Product demos: Aurora Energy"), names(agenda, "2030-04-19"));

        // Ana cancels her meeting elsewhere; a pull to refresh takes it off the day.
        Hub.post("mm_set", "event", "6578", "token", PreferencesNorralix.getToken(hub), "meeting", "1", "status", "2");
        Rows.pull(agenda.getView().findViewById(R.id.swipeRefreshAgenda));
        assertTrue(Backend.await(() -> !names(agenda, "2030-04-19").contains("Meeting with Bruno Costa")));
        assertEquals(6, names(agenda, "2030-04-19").size());
    }

    /** The names in the rows of the shown page of a date. */
    static List<String> names(MapAgendaFragment agenda, String date) {
        for (Fragment page : agenda.getChildFragmentManager().getFragments()) {
            if (page.getView() != null && date.equals(page.getArguments().getString("name"))) {
                return Rows.texts(Rows.list(page, R.id.recycler_agenda), R.id.agendaName);
            }
        }
        return new ArrayList<>();
    }
}
