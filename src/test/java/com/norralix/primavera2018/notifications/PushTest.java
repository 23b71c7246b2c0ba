/*
 * Robolectric tests of push handling against a backend shared by the class: push builds the intent
 * a device would start MyGcmPushReceiver with, the test waits for the notification it posts, and
 * tap sends its contentIntent. Host.next then follows the chain of activities started, usually
 * NotisActivity and then the hub, and screen reads the fragment the hub ends up showing. The token
 * test runs GcmIntentService and the token-refresh listener by hand and checks what the backend
 * holds through its stub_device_token call. Notifications are read from the shadow
 * NotificationManager, so they build up over a test and are matched by their text.
 */
package com.norralix.primavera2018.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.MapNotificationsFragment;
import com.norralix.primavera2018.Meetings.MapMeetingsFragment;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SpeedMeetings.SpeedMeeting;
import com.norralix.primavera2018.SpeedMeetings.SpeedMeetingSessionsFragment;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.boards.MapBoardFragment;
import com.norralix.primavera2018.dao.NotisDAOImplem;
import com.norralix.primavera2018.messages.MessageActivity;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push as on a device: the app registers its token with the backend, and each push is handed to
 * MyGcmPushReceiver as the intent it is started with (no push service runs here); the notification
 * it shows is tapped through its PendingIntent.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    @Test
    public void meetingPushShowsItsNotificationAndItsTapOpensTheMeetings() throws Exception {
        Hub.open("ana@primavera.example", "ana2018");
        push("type", "meeting", "message", "Bruno wants to meet you", "event", "6578", "user", "2",
                "created_at", "2018-05-10 10:00:00");

        // The tap goes through NotisActivity first; the hub it then starts shows the meetings
        // fragment.
        tap(shown("Bruno wants to meet you"));
        Host.next(NotisActivity.class);
        assertTrue(screen(Host.next(MapNorralixActivity.class)) instanceof MapMeetingsFragment);
    }

    /**
     * SplashScreenMapActivity starts the registration where Play Services are present (not under
     * Robolectric): here it is started as it does. A token refresh sends the token again.
     */
    @Test
    public void theDeviceTokenReachesTheBackendAndATokenRefreshSendsItAgain() throws Exception {
        Application app = Host.prepare();
        Hub.open("ana@primavera.example", "ana2018");
        // The token the app would register for this sender id, used to check what reaches the
        // backend.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

        // The "register" extra asks the service to fetch the token and send it, as the splash
        // screen would.
        Robolectric.buildIntentService(GcmIntentService.class, new Intent(app, GcmIntentService.class)
                .putExtra("key", "register")).create().startCommand(0, 1);
        assertTrue(Backend.await(() -> token.equals(deviceToken())));
        // The device field sent alongside the token is the build model.
        assertEquals(Build.MODEL, Hub.post("stub_device_token", "user", "1").optString("device"));

        // Overwrites the stored token with "stale", so the later match shows the resend really
        // happened.
        Hub.post("user_update_device_token", "token", PreferencesNorralix.getToken(app), "device_token", "stale",
                "event", "6578");
        // The refresh listener only starts GcmIntentService; Robolectric records that start
        // without running it, so the test runs it next by hand.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().startCommand(0, 1);
        assertTrue(Backend.await(() -> token.equals(deviceToken())));
    }

    @Test
    public void chatAndBoardPushesOpenTheChatAndTheBoards() throws Exception {
        Application app = Host.prepare();
        Hub.open("ana@primavera.example", "ana2018");

        // an empty message is a photo
        push("type", "message", "message", "", "event", "6578", "id", "2", "title", "Bruno", "image", "");
        // With an empty message, the text shown is the photo string followed by a space and a
        // symbol.
        tap(shown(app.getString(R.string.photo_str) + " \uD83D\uDCF7"));
        Host.next(MapNorralixActivity.class);
        // The chat opens for the user given in the push's "id" field.
        assertEquals(2, Host.next(MessageActivity.class).getIntent().getIntExtra("idUser", 0));

        // likes and replies share the boards' one notification, which lists them all
        push("type", "board", "message", "New post in Networking", "event", "6578");
        push("type", "channel_like", "message", "Bruno liked your post", "event", "6578");
        Notification board = shown("Bruno liked your post");
        // After a board push and a like, the shared notification lists two lines.
        assertEquals(2, board.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        push("type", "channel_reply", "message", "Bruno replied", "event", "6578");
        // The reply updates that same notification, and tapping it opens the boards.
        tap(shown("Bruno replied"));
        assertTrue(screen(Host.next(MapNorralixActivity.class)) instanceof MapBoardFragment);
    }

    @Test
    public void notificationOneToOneAndFeedbackGoThroughNotisActivity() throws Exception {
        Application app = Host.prepare();
        Hub.open("ana@primavera.example", "ana2018");

        // an organiser's notification is stored first, ahead of the others
        push("type", "notification", "message", "Doors close at 19:00.", "event", "6578", "action_id", "6",
                "user", "1", "created_at", "2030-04-19 18:00:00");
        Notification noti = shown("Doors close at 19:00.");
        // The organiser's notification is stored with its action_id as id and comes first in the
        // stored list.
        assertEquals(6, new NotisDAOImplem().select(EventDatabase.getInstance(app)).get(0).getId());
        // Its id is also saved as the last one read.
        assertEquals(6, PreferencesNorralix.getLastIDReaded(app));
        tap(noti);
        Host.next(NotisActivity.class);
        assertTrue(screen(Host.next(MapNorralixActivity.class)) instanceof MapNotificationsFragment);

        // Both push types lead to the speed-meeting sessions screen.
        for (String type : new String[] {"meeting1to1", "videocall_created"}) {
            push("type", type, "message", type + " at table 4", "event", "6578", "user", "2");
            tap(shown(type + " at table 4"));
            Host.next(NotisActivity.class);
            assertTrue(screen(Host.next(MapNorralixActivity.class)) instanceof SpeedMeetingSessionsFragment);
        }

        // the end of a 1-to-1 meeting asks for feedback: the alarm, when it fires, shows it
        SpeedMeeting meeting = new SpeedMeeting();
        meeting.setId(9);
        // The alarm is set for a minute ahead and fired below without waiting.
        new NotificationUtils(app).setAlarmFinishMeeting(System.currentTimeMillis() + 60000, meeting, "10:30");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sending the alarm's PendingIntent is what the alarm would do when it goes off.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        tap(shown(app.getString(R.string.feedback_title)));
        Host.next(NotisActivity.class);
        assertTrue(screen(Host.next(MapNorralixActivity.class)) instanceof SpeedMeetingSessionsFragment);

        // logged out, pushes are dropped
        PreferencesNorralix.setToken(app, "");
        push("type", "board", "message", "Nobody sees this", "event", "6578");
        // Runs posted work first, so a notification that was going to be posted would already be
        // there when the check below runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().stream().noneMatch(n -> "Nobody sees this".equals(text(n))));
    }

    /** What the device does with a push: it starts the push service with the push's fields as extras. */
    private static void push(String... fields) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGcmPushReceiver.class);
        // Fields come in name and value pairs; for example, ("type", "board", "message", "x")
        // gives two extras, and an odd count would throw on fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            intent.putExtra(fields[i], fields[i + 1]);
        }
        // Creates the service and passes it the intent with flags 0 and start id 1.
        Robolectric.buildService(MyGcmPushReceiver.class, intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static String text(Notification n) {
        // A missing text turns into the string "null", which matches none of the texts the tests
        // look for.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The notification on the device whose text is the given one (waits for it, 10 s at most). */
    private static Notification shown(String text) throws InterruptedException {
        // The await result is ignored; if the notification never shows, the orElseThrow below
        // fails with its text.
        Backend.await(() -> notifications().stream().anyMatch(n -> text.equals(text(n))));
        return notifications().stream().filter(n -> text.equals(text(n))).findFirst()
                .orElseThrow(() -> new AssertionError("no notification " + text));
    }

    private static void tap(Notification n) throws Exception {
        n.contentIntent.send();
    }

    private static Fragment screen(MapNorralixActivity hub) throws InterruptedException {
        Host.settle(300);
        return hub.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    private static String deviceToken() {
        try {
            // Asks the backend stub which token it holds for user 1; checked exceptions are
            // wrapped because this runs inside await lambdas.
            return Hub.post("stub_device_token", "user", "1").optString("device_token");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
