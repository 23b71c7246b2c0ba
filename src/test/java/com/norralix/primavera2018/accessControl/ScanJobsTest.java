/*
 * Robolectric tests of the tickets, leads and access control screens, shown as fragments in the
 * hub, with badge codes fed through Camera.scan. The backend starts once for the class and stops
 * after all tests, so a lead added in one test stays for the others. Every test waits for
 * asynchronous loads with Backend.await before reading the screen, and text() reads a TextView
 * from a fragment whose view must already exist.
 */
package com.norralix.primavera2018.accessControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Camera;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.api.PreferencesNorralix;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Tickets, lead scanning and access control from the hub; a badge read comes in at the barcode detector. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /**
     * The fragment's view must exist, otherwise getView() returns null.
     */
    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /** Bruno sees his ticket, scans Ana's badge into his leads, and lets Elena in at the door. */
    @Test
    public void ticketsLeadScanAndAccessControl() throws Exception {
        MapNorralixActivity hub = Hub.open("bruno@primavera.example", "bruno2018");
        RecyclerView tickets = Rows.list(Hub.show(hub, "tickets"), R.id.recycler_tickets);
        assertTrue(Backend.await(() -> tickets.getAdapter().getItemCount() == 1));
        assertEquals(List.of("Exhibitor pass"), Rows.texts(tickets, R.id.info_title));
        // Bruno's single ticket is an exhibitor pass with code T6578-0003.
        assertEquals(List.of("T6578-0003"), Rows.texts(tickets, R.id.info_value));

        Fragment leadsScreen = Hub.show(hub, "leads");
        RecyclerView leads = Rows.list(leadsScreen, R.id.recycler_leads);
        assertTrue(Backend.await(() -> leads.getAdapter().getItemCount() == 2));
        // Scanning Ana's ticket code adds her as a lead, so the count goes from 2 to 3.
        Camera.scan(hub, "T6578-0001");
        assertTrue(Backend.await(() -> leads.getAdapter().getItemCount() == 3));
        assertEquals("Lead added", text(leadsScreen, R.id.leads_scan_text));
        assertEquals(List.of("Ana García", "Elena Martín", "Irene Bauer"), Rows.texts(leads, R.id.itemNameContactAttendee));
        // The backend's lead ids, 1, 5 and 9, match the three names shown, in that order.
        assertEquals("[1,5,9]", Hub.post("lead_get_event", "event", "6578", "token", PreferencesNorralix.getToken(hub))
                .getJSONArray("results").toString());

        Fragment door = Hub.show(hub, "access_control");
        Camera.scan(hub, "T6578-0005");
        // Waits for the name to be filled in, since the door's answer arrives asynchronously.
        assertTrue(Backend.await(() -> text(door, R.id.access_control_name).length() > 0));
        assertEquals("Elena Martín", text(door, R.id.access_control_name));
        assertEquals("Access granted", text(door, R.id.access_control_text));
    }

    /** A badge of no one else is refused as a lead, a code of no ticket is refused at the door. */
    @Test
    public void scansDenied() throws Exception {
        MapNorralixActivity hub = Hub.open("bruno@primavera.example", "bruno2018");
        Fragment leadsScreen = Hub.show(hub, "leads");
        RecyclerView leads = Rows.list(leadsScreen, R.id.recycler_leads);
        // Waits for any row rather than an exact count, since the lead added by the other test may
        // still be stored.
        assertTrue(Backend.await(() -> leads.getAdapter().getItemCount() > 0));
        // T6578-0003 is Bruno's own ticket, so it is refused as a lead.
        Camera.scan(hub, "T6578-0003");
        assertTrue(Backend.await(() -> text(leadsScreen, R.id.leads_scan_text).equals("This QR code is not valid.")));

        Fragment door = Hub.show(hub, "access_control");
        Camera.scan(hub, "T9999-0000");
        assertTrue(Backend.await(() -> text(door, R.id.access_control_text).equals("Access denied")));
        // A refused code leaves the name field empty.
        assertEquals("", text(door, R.id.access_control_name));
    }

    /** Without the lead scanner permission the leads screen has no camera. */
    @Test
    public void leadsWithoutThePermissionHaveNoScanner() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Fragment leadsScreen = Hub.show(hub, "leads");
        assertTrue(Backend.await(() -> leadsScreen.getView().findViewById(R.id.no_leads).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, leadsScreen.getView().findViewById(R.id.leads_camera).getVisibility());
        assertEquals(View.GONE, leadsScreen.getView().findViewById(R.id.leads_scan_text).getVisibility());
        // Without the permission, Camera.scan is expected to fail with AssertionError.
        assertThrows(AssertionError.class, () -> Camera.scan(hub, "T6578-0005"));
    }
}
