/*
 * Robolectric tests that drive the 1-to-1 meeting screens as Ana against the stub backend, then
 * check the backend's own record of the result through Hub.post calls. Each test starts the
 * backend itself (one with a changed seed), and stop() shuts it down after every test. The helpers
 * follow the app's own path: session() opens the hub's list and a session's menu, open() taps a
 * menu row, requestTo() goes through the host list and host detail to the request screen, and
 * loadedSlots() and pickAndSend() drive the slot dialog. answer() waits for the dialog that a
 * response opens, while meeting() and login() read state back as a chosen user.
 */
package com.norralix.primavera2018.SpeedMeetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.SpeedMeetings.interests.SpeedMeetingInterestsActivity;
import com.norralix.primavera2018.SpeedMeetings.interests.SpeedMeetingManageRequestsActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 1-to-1 meetings ("meetings1to1" in the hub's menu): sessions, hosts, requests, agenda, interests. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneJobTest {

    /**
     * Each test calls Backend.start itself, so the backend is stopped after every test; JUnit runs
     * this even when the test fails.
     */
    @After
    public void stop() {
        Backend.stop();
    }

    private static String login(String email, String password) throws Exception {
        // Logs in to event 6578 and returns the token from the response. Tests use it to read
        // state as Carla or Bruno, while Ana's token comes from PreferencesNorralix. getString
        // throws if the response has no token, which fails the test.
        return Hub.post("event_login", "email", email, "passcode", password, "os", "android", "event", "6578").getString("token");
    }

    /** The 1-to-1 meeting of this id as the backend lists it to the token's user. */
    private static JSONObject meeting(String token, int id) {
        // Checked exceptions from the call and the JSON parsing are rethrown as AssertionError, so
        // callers need no throws clause and a backend failure fails the test.
        try {
            JSONArray all = Hub.post("mm_get_meetings", "event", "6578", "token", token).getJSONArray("results");
            for (int i = 0; i < all.length(); i++) {
                // Scans the user's list in order and returns the first entry with a matching id.
                if (all.getJSONObject(i).getInt("id") == id) {
                    return all.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Null means the list holds no meeting with this id; the first test relies on this to show
        // that no request has been sent yet.
        return null;
    }

    /** Ana's menu of a session, opened from the hub's list of sessions. */
    private static MapSpeedMeetingsActivity session(String name) throws Exception {
        // Logs in as Ana, so every test that goes through session() acts as her.
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView sessions = Rows.list(Hub.show(hub, "meetings1to1"), R.id.recycler_speedmeetings_sessions);
        // The list fills asynchronously. Waiting for exactly 2 sessions also pins the seed's
        // content before any row is tapped.
        assertTrue(Backend.await(() -> sessions.getAdapter().getItemCount() == 2));
        List<String> names = Rows.texts(sessions, R.id.item_spsession_title);
        // The order is asserted, so the position of a name in this list can be used as the child
        // index of the clicked row.
        assertEquals(Arrays.asList("Networking meetings", "Investor speed dating"), names);
        sessions.getChildAt(names.indexOf(name)).performClick();
        MapSpeedMeetingsActivity menu = Host.next(MapSpeedMeetingsActivity.class);
        RecyclerView rows = menu.findViewById(R.id.recycler_speedmeetings);
        // The menu's 4 rows load asynchronously; open() reads their titles, so the wait must end
        // before returning.
        assertTrue(Backend.await(() -> rows.getAdapter().getItemCount() == 4));
        return menu;
    }

    /** Taps the row of the menu with this title (a string resource); the screen it opens. */
    private static <T extends Activity> T open(MapSpeedMeetingsActivity menu, int title, Class<T> screen) throws Exception {
        RecyclerView rows = menu.findViewById(R.id.recycler_speedmeetings);
        // Rows are matched by their resource string rather than by position, so a test keeps
        // working if the menu order changes.
        List<String> titles = Rows.texts(rows, R.id.item_speedmeeting_title);
        rows.getChildAt(titles.indexOf(menu.getString(title))).performClick();
        return Host.next(screen);
    }

    /** Taps the row of the list whose text view nameId shows name. */
    private static void tap(RecyclerView list, int nameId, String name, int button) {
        // Passing 0 as button clicks the row itself; any other value clicks the child view with
        // that id inside the row.
        List<String> names = Rows.texts(list, nameId);
        // The assertion message is the list of names actually shown, which makes a missing name
        // easy to diagnose.
        assertTrue(names.toString(), names.contains(name));
        View row = list.getChildAt(names.indexOf(name));
        (button == 0 ? row : row.findViewById(button)).performClick();
    }

    /** From the hosts of the session, the detail of the host and its request screen. */
    private static SendSPRequestActivity requestTo(MapSpeedMeetingsActivity menu, String host) throws Exception {
        SPUsersList2Activity hosts = open(menu, R.string.sm_title_request_meeting, SPUsersList2Activity.class);
        RecyclerView list = hosts.findViewById(R.id.recycler_speedmeetings_users);
        // The session has three hosts; they load asynchronously, so the code waits before reading
        // their names.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 3));
        assertEquals(Arrays.asList("Bruno Costa", "Elena Martín", "Grace Liu"), Rows.texts(list, R.id.itemNameContactAttendee));
        tap(list, R.id.itemNameContactAttendee, host, 0);
        DetailAttendeeActivity detail = Host.next(DetailAttendeeActivity.class);
        Button button = detail.findViewById(R.id.meetingSpeedProfile);
        // In a normal session the detail's button reads sm_request_meeting. In the interests test
        // the same button reads sm_request_accept instead.
        assertEquals(detail.getString(R.string.sm_request_meeting), button.getText().toString());
        button.performClick();
        return Host.next(SendSPRequestActivity.class);
    }

    /** The slot dialog, once its slots (all, and those free for both) have loaded. */
    private static Dialog loadedSlots() throws Exception {
        // Takes whichever dialog was shown last, so the caller must have just opened the slot
        // dialog on the request screen.
        Dialog slots = ShadowDialog.getLatestDialog();
        RecyclerView grid = slots.findViewById(R.id.dialog_meeting_recycler_slots);
        // The grid is ready once it holds 18 items. Hub.idle() then lets pending work settle
        // before any slot is tapped.
        assertTrue(Backend.await(() -> grid.getAdapter().getItemCount() == 18));
        Hub.idle();
        return slots;
    }

    /** Picks the slot at this time of the first day in the slot dialog, then sends the request. */
    private static void pickAndSend(SendSPRequestActivity send, String time) throws Exception {
        Dialog slots = loadedSlots();
        // Taps the slot whose date text equals time (for example "11:15"), confirms with the
        // dialog's select button, and then sends the request.
        tap(slots.findViewById(R.id.dialog_meeting_recycler_slots), R.id.item_dialog_meeting_slots_date, time, 0);
        slots.findViewById(R.id.dialog_meeting_select_button).performClick();
        send.findViewById(R.id.meeting_request).performClick();
    }

    /** Waits for the dialog that the answer opens; its message (or title) and the dialog. */
    private static AlertDialog answer(Dialog before) throws Exception {
        // The wait compares dialog identity with the one that was latest before the action, so it
        // ends only when a newer dialog appears. The cast fails if that newer dialog is not an
        // androidx AlertDialog.
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() != before));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Job 7: Ana opens a session's menu, picks a host and asks for a meeting in a slot free for
     * both (her 11:00 is taken); the backend keeps the request.
     */
    @Test
    public void hostAskedInAFreeSlot() throws Exception {
        Backend.start();
        MapSpeedMeetingsActivity menu = session("Networking meetings");
        // The four menu rows of a session, in order, as Ana sees them.
        assertEquals(Arrays.asList("Instructions", "Request a meeting", "My requests", "Meeting calendar"),
                Rows.texts(menu.findViewById(R.id.recycler_speedmeetings), R.id.item_speedmeeting_title));
        SendSPRequestActivity send = requestTo(menu, "Elena Martín");
        assertEquals("Elena Martín", ((TextView) send.findViewById(R.id.sp_user)).getText().toString());
        // A slot picked, then cancelled, is not asked for.
        Dialog slots = loadedSlots();
        tap(slots.findViewById(R.id.dialog_meeting_recycler_slots), R.id.item_dialog_meeting_slots_date, "11:15", 0);
        slots.findViewById(R.id.dialog_meeting_cancel_button).performClick();
        // Sending with no slot chosen shows the select_date toast.
        send.findViewById(R.id.meeting_request).performClick();
        Hub.idle();
        assertEquals(send.getString(R.string.select_date), ShadowToast.getTextOfLatestToast());
        // Meeting 6 is where the request lands once it is sent below; null here shows the
        // cancelled pick sent nothing.
        assertNull(meeting(PreferencesNorralix.getToken(send), 6));

        // Reopens the slot dialog and keeps a reference to it, so answer() waits for the dialog
        // opened after it.
        send.findViewById(R.id.sp_date_choose).performClick();
        slots = ShadowDialog.getLatestDialog();
        pickAndSend(send, "11:15");
        AlertDialog sent = answer(slots);
        // Confirming the success dialog closes the request screen with RESULT_OK.
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.await(send::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

        JSONObject asked = meeting(PreferencesNorralix.getToken(send), 6);
        // The six fields are packed into one string so a single assertion checks them all. Here
        // they are user 5 (Elena), session 1, 2030-04-19, start 11:15:00, sender "me" and status
        // 0.
        assertEquals("5 1 2030-04-19 11:15:00 me 0", asked.getInt("user") + " " + asked.getInt("session") + " "
                + asked.getString("date") + " " + asked.getString("time_start") + " " + asked.getString("sender") + " "
                + asked.getInt("status"));
    }

    /**
     * mm_request's error codes: 5 (the slot was taken meanwhile) keeps the screen for another
     * slot; 4 (the host was asked meanwhile, from another device) closes it.
     */
    @Test
    public void requestErrorsKeepOrCloseTheScreen() throws Exception {
        Backend.start();
        SendSPRequestActivity send = requestTo(session("Networking meetings"), "Elena Martín");
        String ana = PreferencesNorralix.getToken(send);
        // The slots are loaded before the backend changes, so the dialog still offers 11:15 after
        // Ana's own request makes it busy.
        Dialog slots = loadedSlots();
        // Ana asks user 7 for 11:15 directly. The request becomes meeting 6, and setting its
        // status to 1 takes her 11:15, so the app's request for that slot gets error 5.
        Hub.post("mm_request", "event", "6578", "token", ana, "session", "1", "user", "7", "date", "2030-04-19",
                "time_start", "11:15:00", "time_end", "11:30:00", "comment", "");
        Hub.post("mm_set", "event", "6578", "token", ana, "meeting", "6", "status", "1");
        pickAndSend(send, "11:15");
        AlertDialog taken = answer(slots);
        // Rows.shown lists the texts visible in the dialog; the first one is its message.
        assertEquals(send.getString(R.string.meeting_request_error_5), Rows.shown(taken.getWindow().getDecorView()).get(0));
        taken.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After error 5 the send button shows again and the screen stays open, so another slot can
        // be picked.
        assertTrue(Backend.await(() -> send.findViewById(R.id.meeting_request).getVisibility() == View.VISIBLE));
        assertFalse(send.isFinishing());

        // A direct request to user 5 (Elena) at 12:00 means the next attempt meets error 4, even
        // though it asks for a different slot (11:30).
        Hub.post("mm_request", "event", "6578", "token", ana, "session", "1", "user", "5", "date", "2030-04-19",
                "time_start", "12:00:00", "time_end", "12:15:00", "comment", "");
        send.findViewById(R.id.sp_date_choose).performClick();
        slots = ShadowDialog.getLatestDialog();
        pickAndSend(send, "11:30");
        AlertDialog asked = answer(slots);
        assertEquals("You already have a meeting or a request with this attendee.", Rows.shown(asked.getWindow().getDecorView()).get(0));
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unlike error 5, confirming the error 4 dialog finishes the screen.
        assertTrue(Backend.await(send::isFinishing));
    }

    /**
     * My requests: accepting Carla's request clashes with Ana's accepted 11:00 (error 7); she
     * declines it with a new date instead, and the request screen opens for Carla in this
     * session. Carla reads the decline.
     */
    @Test
    public void receivedRequestClashesAndIsPostponed() throws Exception {
        Backend.start();
        MapSpeedMeetingsActivity menu = session("Networking meetings");
        SPListMeetingsActivity requests = open(menu, R.string.sm_title_my_requests, SPListMeetingsActivity.class);
        RecyclerView list = requests.findViewById(R.id.recycler_speedmeetings_list);
        // Waits for Carla's row, since the list loads asynchronously.
        assertTrue(Backend.await(() -> Rows.texts(list, R.id.sp_name).contains("Carla Núñez")));

        tap(list, R.id.sp_name, "Carla Núñez", R.id.sp_accept);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog clash = answer(confirm);
        // The error 7 title appears among the clash dialog's visible texts.
        assertTrue(Rows.shown(clash.getWindow().getDecorView()).contains(requests.getString(R.string.sm_error_7_title)));
        // The spinner is hidden after the error, so the list is left usable.
        assertEquals(View.GONE, requests.findViewById(R.id.speedmeeting_spin_list).getVisibility());

        tap(list, R.id.sp_name, "Carla Núñez", R.id.sp_decline);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        SendSPRequestActivity send = Host.next(SendSPRequestActivity.class);
        assertEquals("Carla Núñez", ((TextView) send.findViewById(R.id.sp_user)).getText().toString());
        // The session travels to the request screen as a serialized intent extra.
        assertEquals("Networking meetings", ((SPSession) send.getIntent().getSerializableExtra("session")).getName());
        // Reading as Carla, meeting 2 now has status 2, the state the backend keeps after Ana's
        // decline.
        assertEquals(2, meeting(login("carla@primavera.example", "carla2018"), 2).getInt("status"));
    }

    /**
     * The agenda, with Ana's meeting with Bruno going on now and one with Elena just over: the
     * end-of-meeting alarm is set; she joins the video call (Bruno joining too makes it 5, both
     * in); she gives feedback on the other, which then shows as completed.
     */
    @Test
    public void agendaJoinsTheCallAndTakesFeedback() throws Exception {
        // The current time at UTC+2 with nanoseconds dropped; the seeded meeting times below are
        // written from it.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(2)).withNano(0);
        // Reads the seed file relative to the project.basedir system property, or the working
        // directory when it is unset.
        JSONArray meetings = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("project.basedir", "."),
                "stubs/backend/seed_6578.json")), "UTF-8")).getJSONArray("mm_meetings");
        // Moves meeting 0 so it is running now. For example, at 14:00 it runs from 13:55:00 to
        // 14:10:00.
        at(meetings.getJSONObject(0), now.minusMinutes(5), now.plusMinutes(10));
        // Copies meeting 0 through toString, so the puts leave meeting 0 alone, then makes it
        // meeting 6 (host 5, sender 1), already over. At 14:00 it ran from 13:20:00 to 13:35:00.
        meetings.put(at(new JSONObject(meetings.getJSONObject(0).toString()).put("id", 6).put("host", 5).put("sender", 1)
                .put("comment", "Cloud tools"), now.minusMinutes(40), now.minusMinutes(25)));
        // Starts the backend with only this mm_meetings array, passed as a JSON string.
        Backend.start(new JSONObject().put("mm_meetings", meetings).toString());

        MapSpeedMeetingsActivity menu = session("Networking meetings");
        SPListMeetingsActivity agenda = open(menu, R.string.sm_title_meeting_calendar, SPListMeetingsActivity.class);
        RecyclerView list = agenda.findViewById(R.id.recycler_speedmeetings_list);
        assertTrue(Backend.await(() -> Rows.texts(list, R.id.sp_name).contains("Elena Martín")));
        // The running meeting's end as epoch milliseconds, parsed from the date and time_end
        // written above.
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(meetings.getJSONObject(0).getString("date") + " "
                + meetings.getJSONObject(0).getString("time_end")).getTime();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) agenda.getSystemService(Context.ALARM_SERVICE));
        // Some alarm must be scheduled at exactly that end time.
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == end));

        // On the running meeting's row, the sp_feedback button opens the call help screen rather
        // than feedback.
        tap(list, R.id.sp_name, "Bruno Costa", R.id.sp_feedback);
        SPCallHelp2Activity call = Host.next(SPCallHelp2Activity.class);
        // The call URL starts with the event id 6578 and meeting id 1.
        assertTrue(call.getIntent().getStringExtra("url_videocall").startsWith("https://call.example/6578/1-"));
        call.findViewById(R.id.open_videocall).performClick();
        // Opening the call starts an ACTION_VIEW intent.
        Intent browser = shadowOf(call.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String bruno = login("bruno@primavera.example", "bruno2018");
        // Each poll posts Bruno's join again. The wait ends when the backend answers status 5,
        // after Ana's join has also been recorded.
        assertTrue(Backend.await(() -> inout(bruno) == 5));

        tap(list, R.id.sp_name, "Elena Martín", R.id.sp_feedback);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.cancel_meeting_button_no).performClick();
        SMFeedbackActivity feedback = Host.next(SMFeedbackActivity.class);
        ((RatingBar) feedback.findViewById(R.id.feedback_rating)).setRating(4);
        // Remembers the latest dialog, so the wait below ends only on the one opened by sending
        // the feedback.
        Dialog before = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.feedback_button).performClick();
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() != before));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_meeting_button_no).performClick();
        // Hands the feedback screen's result back to the agenda, which then refreshes the row.
        Host.result(agenda, feedback);
        assertTrue(Backend.await(() -> Rows.texts(list, R.id.sp_feedback).contains(agenda.getString(R.string.complete_check))));
        JSONObject given = meeting(PreferencesNorralix.getToken(agenda), 6);
        // Meeting 6 now records feedback 1 and feedback_done 1.
        assertEquals("1 1", given.getInt("feedback") + " " + given.getInt("feedback_done"));
    }

    /**
     * Only start's date is written, so a span that crosses midnight keeps start's date for both
     * times. Times are HH:mm:ss, e.g. 13:55:00.
     */
    private static JSONObject at(JSONObject meeting, ZonedDateTime start, ZonedDateTime end) throws Exception {
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm:ss");
        return meeting.put("date", start.toLocalDate().toString()).put("time_start", start.format(time))
                .put("time_end", end.format(time));
    }

    /** Bruno joins meeting 1's call; the status the backend answers. */
    private static int inout(String bruno) {
        try {
            // Posts inout 2 for meeting 1 as Bruno and returns the status in the backend's
            // response; exceptions become AssertionError so the call can sit inside the await
            // lambda.
            return Hub.post("mm_set_inout", "event", "6578", "token", bruno, "meeting", "1", "inout", "2").getInt("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Interests (a type 1 session): Ana shows interest in Bruno, who reads it; she accepts
     * Elena's interest in her from the requests she received.
     */
    @Test
    public void interestShownAndReceivedOneAccepted() throws Exception {
        Backend.start();
        // Investor speed dating is the type 1 session, whose menu has the interests rows.
        MapSpeedMeetingsActivity menu = session("Investor speed dating");
        SpeedMeetingInterestsActivity interests = open(menu, R.string.my_interests, SpeedMeetingInterestsActivity.class);
        RecyclerView hosts = interests.findViewById(R.id.recycler_speedmeetings_users);
        assertTrue(Backend.await(() -> Rows.texts(hosts, R.id.itemNameContactAttendee).contains("Bruno Costa")));
        tap(hosts, R.id.itemNameContactAttendee, "Bruno Costa", 0);
        DetailAttendeeActivity detail = Host.next(DetailAttendeeActivity.class);
        Button button = detail.findViewById(R.id.meetingSpeedProfile);
        // Here the detail's button reads sm_request_accept; once tapped it turns to
        // sm_request_cancel after the backend answers.
        assertEquals(detail.getString(R.string.sm_request_accept), button.getText().toString());
        button.performClick();
        assertTrue(Backend.await(() -> button.getText().toString().equals(detail.getString(R.string.sm_request_cancel))));
        JSONArray brunos = Hub.post("mm_get_requests", "event", "6578", "token", login("bruno@primavera.example", "bruno2018"))
                .getJSONArray("results");
        JSONObject fromAna = null;
        for (int i = 0; i < brunos.length(); i++) {
            // Finds the request Bruno received from user 1 (Ana); if several match, the last one
            // wins.
            if (brunos.getJSONObject(i).getJSONObject("user").getInt("id") == 1) {
                fromAna = brunos.getJSONObject(i);
            }
        }
        assertNotNull(fromAna);
        // Ana's request to Bruno has setter 0.
        assertEquals(0, fromAna.getInt("setter"));

        SpeedMeetingManageRequestsActivity received = open(menu, R.string.interested_me, SpeedMeetingManageRequestsActivity.class);
        RecyclerView list = received.findViewById(R.id.recycler_speedmeetings_list);
        assertTrue(Backend.await(() -> Rows.texts(list, R.id.sp_name).contains("Elena Martín")));
        tap(list, R.id.sp_name, "Elena Martín", 0);
        DetailAttendeeActivity elena = Host.next(DetailAttendeeActivity.class);
        Button accept = elena.findViewById(R.id.meetingSpeedProfile);
        assertEquals(elena.getString(R.string.sm_request_accept), accept.getText().toString());
        accept.performClick();
        assertTrue(Backend.await(() -> accept.getText().toString().equals(elena.getString(R.string.sm_request_cancel))));
        JSONArray anas = Hub.post("mm_get_requests", "event", "6578", "token", PreferencesNorralix.getToken(elena))
                .getJSONArray("results");
        // Checks the first of Ana's received requests, which is taken to be Elena's, now accepted.
        assertEquals(1, anas.getJSONObject(0).getInt("accepted"));
    }
}
