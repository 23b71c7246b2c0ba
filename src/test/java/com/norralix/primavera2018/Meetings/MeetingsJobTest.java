/*
 * Robolectric tests of meetings asked for a chosen date and time, between the hub's user and a
 * second account that acts only through direct backend posts. login returns a token for an
 * account, and meeting finds a meeting by id in that token's list. meetings switches the hub to
 * the meetings screen and waits for a given row count, and tap presses a row button and then a
 * button of the dialog it opens. status wraps meeting so it can be polled inside Backend.await.
 * The backend is restarted before each test.
 */
package com.norralix.primavera2018.Meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Meeting;
import com.norralix.primavera2018.sqlite.EventDatabase;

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
import org.robolectric.shadows.ShadowToast;

/** Meetings asked for a date and time ("meetings" in the hub's menu), between two logins. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsJobTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /**
     * Logs in for event 6578 and returns only the token; any backend refusal surfaces as an
     * exception from the JSON read.
     */
    static String login(String email, String password) throws Exception {
        return Hub.post("event_login", "email", email, "passcode", password, "os", "android", "event", "6578").getString("token");
    }

    /** The meetings of the token's user as the backend sends them, by id. */
    static JSONObject meeting(String token, int id) throws Exception {
        // Returns null when the token's list has no meeting with this id.
        JSONArray all = Hub.post("meeting_get_all", "event", "6578", "token", token).getJSONArray("results");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static RecyclerView meetings(MapNorralixActivity hub, int rows) throws Exception {
        RecyclerView list = Rows.list(Hub.show(hub, "meetings"), R.id.recycler_meetings);
        // The count includes header rows, which show up as nulls in the name lists below.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == rows));
        return list;
    }

    /** Taps a button of the row of the named attendee, then the dialog's button. */
    private static void tap(RecyclerView list, String name, int button, int choice) {
        List<String> names = Rows.texts(list, R.id.meeting_name);
        list.getChildAt(names.indexOf(name)).findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(choice).performClick();
    }

    /**
     * Job 4: Bruno asks Ana for a meeting; Ana sees it among her requests, postpones it and asks
     * him for another date and time in SendMeetingActivity; Bruno's list has her request.
     */
    @Test
    public void receivedRequestPostponedToANewDate() throws Exception {
        String bruno = login("bruno@primavera.example", "bruno2018");
        // The request goes to user 1, the hub's user, so this test sees six rows where the other
        // sees five: the seeded rows plus this one.
        Hub.post("meeting_request", "event", "6578", "token", bruno, "user", "1", "date", "2030-04-19",
                "time_start", "16:00:00", "comment", "Storage pilot");
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView list = meetings(hub, 6);
        assertEquals(Arrays.asList(null, "Elena Martín", "Hugo Álvarez", "Bruno Costa", null, "Félix Ortega"),
                Rows.texts(list, R.id.meeting_name));

        tap(list, "Bruno Costa", R.id.meeting_decline, DialogInterface.BUTTON_NEUTRAL);
        SendMeetingActivity send = Host.next(SendMeetingActivity.class);
        // Postponing sets the received request, meeting 6, to status 2 right away, before any new
        // date is sent.
        assertEquals(2, meeting(bruno, 6).getInt("status"));
        assertEquals("Bruno Costa", ((TextView) send.findViewById(R.id.meeting_user)).getText().toString());
        send.findViewById(R.id.meeting_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The callbacks are called directly instead of through the pickers; month index 3 is
        // counted from zero as in DatePicker, and each dialog is then dismissed by hand because a
        // direct call leaves it open.
        send.onDateSet(date.getDatePicker(), 2030, 3, 20);
        date.dismiss();
        send.findViewById(R.id.meeting_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        send.onTimeSet(null, 9, 30);
        time.dismiss();
        // The time 9:30 is shown zero-padded as 09:30.
        assertEquals("09:30", ((TextView) send.findViewById(R.id.meeting_time)).getText().toString());
        send.findViewById(R.id.meeting_request).performClick();
        // The result of await is not checked here; the next line asserts it, using the latest
        // toast as the message so a refused request shows the backend's error.
        Backend.await(send::isFinishing);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), send.isFinishing());

        // The new request gets id 7, the next after the request made above, and is checked as one
        // string with the sender and status 0.
        JSONObject asked = meeting(bruno, 7);
        assertEquals("2030-04-20 09:30:00 he 0", asked.getString("date") + " " + asked.getString("time_start") + " "
                + asked.getString("sender") + " " + asked.getInt("status"));
    }

    /**
     * The meeting states: a received request is accepted (1) and then marked done (3, it leaves the
     * list); the user's own request shows "pending" and is cancelled (2). The stored meetings keep
     * who asked (user_set) and who was asked (user_get).
     */
    @Test
    public void meetingStatesFollowTheButtons() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        String ana = PreferencesNorralix.getToken(hub);
        RecyclerView list = meetings(hub, 5);
        // The meeting is read from the local database, not from the backend, to check that the
        // stored copy keeps the requester (user_set, 5) and the asked user (user_get, 1).
        Meeting elena = new DAOFactory().createMeetingsDAOImplem().select(EventDatabase.getInstance(hub)).stream()
                .filter(m -> m.getUser() == 5).findAny().get();
        assertEquals("asked by 5, of 1", "asked by " + elena.getUser_set() + ", of " + elena.getUser_get());

        tap(list, "Elena Martín", R.id.meeting_accept, DialogInterface.BUTTON_POSITIVE);
        String complete = hub.getString(R.string.complete_check);
        // After accepting, the button on that row shows the complete_check text, so the wait
        // covers both the backend status 1 and the redrawn label.
        assertTrue(Backend.await(() -> status(ana, 1) == 1 && complete.equals(Rows.texts(list, R.id.meeting_accept)
                .get(Rows.texts(list, R.id.meeting_name).indexOf("Elena Martín")))));
        tap(list, "Elena Martín", R.id.meeting_accept, DialogInterface.BUTTON_POSITIVE);
        // Tapping the relabelled button marks the meeting done, which sets status 3 and removes
        // its row.
        assertTrue(Backend.await(() -> status(ana, 1) == 3));
        assertTrue(Backend.await(() -> !Rows.texts(list, R.id.meeting_name).contains("Elena Martín")));

        List<String> names = Rows.texts(list, R.id.meeting_name);
        TextView own = list.getChildAt(names.indexOf("Hugo Álvarez")).findViewById(R.id.meeting_accept);
        assertEquals("Pending", own.getText().toString());
        // The user's own request shows Pending on its accept button, and tapping it opens no
        // dialog, so the latest dialog stays the same object.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        own.performClick();
        assertTrue(before == ShadowDialog.getLatestDialog());
        // For the user's own request, decline with the positive button cancels it, which sets
        // status 2 and removes the row.
        tap(list, "Hugo Álvarez", R.id.meeting_decline, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Backend.await(() -> status(ana, 3) == 2));
        assertTrue(Backend.await(() -> !Rows.texts(list, R.id.meeting_name).contains("Hugo Álvarez")));
    }

    /**
     * Checked exceptions become an AssertionError so this can run inside a BooleanSupplier passed
     * to Backend.await.
     */
    private static int status(String token, int id) {
        try {
            return meeting(token, id).getInt("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
