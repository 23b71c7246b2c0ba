package com.norralix.primavera2018.scratch8;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.agenda.MapAgendaFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class J8ScratchTest {
    @Test
    public void scratch() throws Exception {
        Backend.start();
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        MapAgendaFragment agenda = (MapAgendaFragment) Hub.show(hub, "agenda");
        Backend.await(() -> MapAgendaFragment.viewPager.getAdapter() != null && MapAgendaFragment.viewPager.getAdapter().getCount() == 2);
        SwipeRefreshLayout s = agenda.getView().findViewById(R.id.swipeRefreshAgenda);
        System.out.println("J8 size " + s.getWidth() + "x" + s.getHeight() + " enabled " + s.isEnabled());
        ShadowLog.stream = System.out;
        Rows.pull(s);
        System.out.println("J8 refreshing " + s.isRefreshing());
        Backend.await(() -> false);
        Backend.stop();
    }
}
