package com.norralix.primavera2018.scratch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.norralix.primavera2018.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J10ScratchTest {
    @BeforeClass public static void b() throws Exception { Backend.start(); }
    @AfterClass public static void s() { Backend.stop(); }

    @Test public void dump() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        for (String c : new String[]{"channels","polls","qa","quiz","gamification","gamaction","game_qr","gallery","surveys","esurveys","network"}) {
            try {
                Fragment f = Hub.show(hub, c);
                Host.settle(2500);
                System.out.println("#### " + c + " -> " + (f == null ? null : f.getClass().getName()));
                if (f != null && f.getView() != null) print(f.getView(), "  ");
            } catch (Throwable t) { System.out.println("#### " + c + " FAILED"); t.printStackTrace(System.out); }
        }
    }
    static void print(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(ind + "T " + ((TextView) v).getText());
        if (v instanceof RecyclerView) System.out.println(ind + "RV " + v.getResources().getResourceEntryName(v.getId()) + " count=" + (((RecyclerView) v).getAdapter()==null?-1:((RecyclerView) v).getAdapter().getItemCount()));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
