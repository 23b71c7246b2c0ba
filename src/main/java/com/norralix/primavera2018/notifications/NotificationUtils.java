package com.norralix.primavera2018.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SpeedMeetings.SpeedMeeting;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.agenda.Agenda;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the app's system notifications and sets the reminder alarms. Each kind of push has one
 * notification, replaced by every new push of that kind and listing the kind's unread pushes that
 * MyGcmPushReceiver keeps in preferences (cleared when the hub resumes). Alarms go to AlarmReceiver,
 * which shows the reminder: a joined session slot 5 minutes before it starts (opens the app) and
 * the end of a 1-to-1 meeting (opens the meetings for feedback).
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "primavera_notifications";
    private static final int ID_MESSAGE = 1;
    private static final int ID_BOARD = 2;
    private static final int ID_NOTI = 3;
    private static final int ID_MEET = 4;
    private static final int ID_1TO1 = 5;
    private static final String ALARM_AGENDA = "com.norralix.primavera2018.ALARM_AGENDA";
    private static final String ALARM_FEEDBACK = "com.norralix.primavera2018.ALARM_FEEDBACK";

    private Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    /**
     * A chat message. The unread records are "title;;;message;;;id---"; image is the URL of the
     * sender's picture, shown as the large icon when this runs off the main thread.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String image) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String record : records(PreferencesNorralix.getMessage(mContext))) {
            String[] fields = record.split(";;;");
            lines.add(fields.length > 1 ? fields[0] + ": " + fields[1] : record);
        }
        Bitmap largeIcon = null;
        try {
            largeIcon = loadBitmap(image);
        } catch (IOException e) {
            // The picture is optional; show the message without it.
        }
        show(null, ID_MESSAGE, title, message, timeStamp, intent, lines, largeIcon);
    }

    public void showNotificationBoard(String title, String message, String timeStamp, Intent intent) throws IOException {
        show(null, ID_BOARD, title, message, timeStamp, intent, records(PreferencesNorralix.getBoard(mContext)), null);
    }

    public void showNotificationNoti(String message, String date, Intent intent, int event) throws IOException {
        show(null, ID_NOTI, "", message, date, intent, records(PreferencesNorralix.getNoti(mContext)), null);
    }

    public void showNotificationMeet(String title, String message, String date, Intent intent, int user) throws IOException {
        show(null, ID_MEET, title, message, date, intent, records(PreferencesNorralix.getMeet(mContext)), null);
    }

    public void showNotification1to1(String title, String message, String date, Intent intent, int user) throws IOException {
        show(null, ID_1TO1, title, message, date, intent, records(PreferencesNorralix.get1to1(mContext)), null);
    }

    /**
     * Reminds of the session at time (ms); one alarm per session, so a later call replaces it.
     */
    public void setAlarmSlotAgenda(long time, Agenda agenda, String timeStart) {
        Intent intent = alarmIntent(ALARM_AGENDA)
                .putExtra("title", agenda.getName())
                .putExtra("text", timeStart.length() > 5 ? timeStart.substring(0, 5) : timeStart);
        alarmManager().set(AlarmManager.RTC_WAKEUP, time, alarm(agenda.getId(), intent));
    }

    public void removeAlarmSlotAgenda(Agenda agenda) {
        alarmManager().cancel(alarm(agenda.getId(), alarmIntent(ALARM_AGENDA)));
    }

    /**
     * Asks for feedback when the meeting ends at time (ms), for the event current now.
     */
    public void setAlarmFinishMeeting(long time, SpeedMeeting meeting, String timeEnd) {
        Intent intent = alarmIntent(ALARM_FEEDBACK)
                .putExtra("title", mContext.getString(R.string.meeting_finished))
                .putExtra("text", mContext.getString(R.string.feedback_title))
                .putExtra("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
        alarmManager().set(AlarmManager.RTC_WAKEUP, time, alarm(meeting.getId(), intent));
    }

    public void removeAlarmFinishMeeting(SpeedMeeting meeting) {
        alarmManager().cancel(alarm(meeting.getId(), alarmIntent(ALARM_FEEDBACK)));
    }

    /**
     * Shows the reminder of a fired alarm. Must be declared in the manifest.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent alarm) {
            Intent open;
            if (ALARM_FEEDBACK.equals(alarm.getAction())) {
                open = new Intent(context, NotisActivity.class)
                        .putExtra("type", "feedback")
                        .putExtra("event", alarm.getStringExtra("event"));
            } else {
                open = new Intent(context, SplashScreenActivity.class);
            }
            // The action keeps this PendingIntent apart from a push's one with the same id.
            open.setAction(alarm.getAction()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            new NotificationUtils(context).show(alarm.getAction(), alarm.getIntExtra("id", 0), alarm.getStringExtra("title"),
                    alarm.getStringExtra("text"), null, open, new ArrayList<>(), null);
        }
    }

    private Intent alarmIntent(String action) {
        return new Intent(mContext, AlarmReceiver.class).setAction(action);
    }

    /** Alarms match by action and id, so removing needs no extras. */
    private PendingIntent alarm(int id, Intent intent) {
        intent.putExtra("id", id);
        return PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    private static List<String> records(String stored) {
        List<String> records = new ArrayList<>();
        for (String record : stored.split("---")) {
            if (!record.isEmpty()) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * With more than one unread line the notification lists them all. An empty title shows the
     * app name; timeStamp ("yyyy-MM-dd HH:mm:ss") is the time shown, now when absent.
     */
    private void show(String tag, int id, String title, String message, String timeStamp, Intent intent,
                      List<String> lines, Bitmap largeIcon) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title == null || title.isEmpty() ? mContext.getString(R.string.app_name) : title)
                .setContentText(message)
                .setWhen(parseTime(timeStamp))
                .setShowWhen(true)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        if (lines.size() > 1) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (String line : lines) {
                style.addLine(line);
            }
            builder.setStyle(style).setNumber(lines.size());
        }
        manager.notify(tag, id, builder.build());
    }

    private static long parseTime(String timeStamp) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }

    /** Null without a URL, or on the main thread, where Android forbids network access. */
    private static Bitmap loadBitmap(String url) throws IOException {
        if (url == null || url.isEmpty() || Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
