/*
 * Robolectric tests of meetings booked into fixed slots, between the hub's user and a second
 * account that acts only through direct backend posts. slots switches the hub to the
 * meetings_slots screen and waits for its four rows. tap presses a button on the named row and
 * then a button of the dialog that opens. brunos looks a meeting up by id in the second account's
 * list, logging in again through bruno on every call. The backend is restarted before each test,
 * so the statuses the tests set never carry over.
 */
package com.norralix.primavera2018.MeetingSlots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Meetings in the event's meeting slots ("meetings_slots" in the hub's menu), between two logins. */
@RunWith(RobolectricTestRunner.class)
public class MeetingSlotsJobTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /**
     * No token is cached: each call logs in again and returns the token from that answer.
     */
    private static String bruno() throws Exception {
        return Hub.post("event_login", "email", "bruno@primavera.example", "passcode", "bruno2018", "os", "android",
                "event", "6578").getString("token");
    }

    /** Bruno's slot meeting of this id as the backend lists it to him. */
    private static JSONObject brunos(int id) throws Exception {
        // Returns null if no meeting in the second account's list has this id.
        JSONArray all = Hub.post("meeting_slots_get_all", "event", "6578", "token", bruno()).getJSONArray("results");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static RecyclerView slots(MapNorralixActivity hub) throws Exception {
        RecyclerView list = Rows.list(Hub.show(hub, "meetings_slots"), R.id.recycler_meetings);
        // Four rows include group header rows, which is why the name list below has null entries.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 4));
        return list;
    }

    private static void tap(RecyclerView list, String name, int button, int choice) {
        List<String> names = Rows.texts(list, R.id.meeting_name);
        // The index of a name matches the child index because texts has just laid out the list and
        // read one entry per bound child, in order.
        list.getChildAt(names.indexOf(name)).findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(choice).performClick();
    }

    /**
     * Job 5: Ana sees Bruno's request for a slot, postpones it and picks another slot free for
     * both in SendMeetingSlotsActivity; Bruno's list has her request in that slot.
     */
    @Test
    public void receivedSlotRequestPostponedToAnotherFreeSlot() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView list = slots(hub);
        // The nulls are header rows, which have no meeting_name view, so texts records null for
        // them.
        assertEquals(Arrays.asList(null, "Bruno Costa", null, "Grace Liu"), Rows.texts(list, R.id.meeting_name));
        assertEquals("11:00 - 11:20", Rows.texts(list, R.id.meeting_hour).get(1));

        // Decline followed by the neutral button postpones the meeting and opens
        // SendMeetingSlotsActivity to pick another slot.
        tap(list, "Bruno Costa", R.id.meeting_decline, DialogInterface.BUTTON_NEUTRAL);
        SendMeetingSlotsActivity send = Host.next(SendMeetingSlotsActivity.class);
        assertEquals("Requests left: 4", ((TextView) send.findViewById(R.id.meeting_slots_left)).getText().toString());
        RecyclerView free = send.findViewById(R.id.meeting_slots_recycler);
        // Seven rows of free slots are expected, and the two nulls among the times are day
        // headers.
        assertTrue(Backend.await(() -> free.getAdapter().getItemCount() == 7));
        List<String> times = Rows.texts(free, R.id.item_dialog_meeting_slots_date);
        assertEquals(Arrays.asList(null, "11:00", "11:20", "11:40", null, "16:20", "16:40"), times);
        free.getChildAt(times.indexOf("11:40")).performClick();
        send.findViewById(R.id.meeting_slots_request).performClick();
        // The activity finishes only after the backend has answered the request, so await waits
        // for isFinishing.
        assertTrue(Backend.await(send::isFinishing));

        // The postponed meeting 1 reads status 2 on the other side. The new request is meeting 3
        // there, and its date, start, sender and status are checked as one string so a mismatch
        // shows every field.
        assertEquals(2, brunos(1).getInt("status"));
        JSONObject asked = brunos(3);
        assertEquals("2030-04-19 11:40:00 he 0", asked.getString("date") + " " + asked.getString("time_start") + " "
                + asked.getString("sender") + " " + asked.getInt("status"));
    }

    /** A received slot request accepted (1), then marked done (3): it moves to the completed group. */
    @Test
    public void acceptedSlotMeetingMarkedDoneIsListedAsCompleted() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView list = slots(hub);
        // The positive button accepts: the second account then sees status 1, and the list
        // regroups under an Accepted header with three rows.
        tap(list, "Bruno Costa", R.id.meeting_accept, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Backend.await(() -> Rows.texts(list, R.id.meeting_header_title).contains("Accepted")
                && list.getAdapter().getItemCount() == 3));
        assertEquals(1, brunos(1).getInt("status"));
        // Tapping the same button a second time marks the meeting done (status 3), which moves it
        // under the Completed header, so the list has four rows again.
        tap(list, "Bruno Costa", R.id.meeting_accept, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 4));
        assertEquals(Arrays.asList("Accepted", null, "Completed", null), Rows.texts(list, R.id.meeting_header_title));
        assertEquals(Arrays.asList(null, "Grace Liu", null, "Bruno Costa"), Rows.texts(list, R.id.meeting_name));
        assertEquals(3, brunos(1).getInt("status"));
    }
}
