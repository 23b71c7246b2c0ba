/*
 * Receives GCM push messages and turns each one into stored state and a system notification.
 * onMessageReceived reads the common fields and acts only when a user session token is stored. It
 * then branches on "type": each branch stores the push's event id, appends the message to a
 * "---"-separated preference string and shows a notification through NotificationUtils with an
 * intent to MapNorralixActivity or NotisActivity. The "notification" type also saves a
 * Notification row in the local database on an AsyncTask, and its system notification is shown
 * only after that insert finishes. The fields idNoti and event are overwritten by every push, so
 * the task copies them when it is created.
 */
package com.norralix.primavera2018.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.NotisDAOImplem;
import com.norralix.primavera2018.model.Notification;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;

public class MyGcmPushReceiver extends GcmListenerService{

    private static final String TAG = MyGcmPushReceiver.class.getSimpleName();
    /**
     * Replaced with a new instance bound to the given context on every show call.
     */
    private NotificationUtils notificationUtils;

    /**
     * Assigned only in the "notification" branch; addNewNotisTask reads notisDAOImplem and
     * eventDatabase from these fields when it runs instead of copying them.
     */
    private DAOFactory daoFactory;
    private NotisDAOImplem notisDAOImplem;
    private EventDatabase eventDatabase;
    private String idNoti;
    private String event;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString returns null for a missing key; a null type skips every branch, but the
        // "message" branch calls equals on message and so needs that key present.
        String type = data.getString("type");
        String message = data.getString("message");
        String createdAt = data.getString("created_at");

        event = data.getString("event");
        Log.e("TYPEEEEEEEE", "TYPEEEEE: " + type);
        PreferencesNorralix.getToken(this);



        Log.d("TYPEEEEEEEE", "" + message);

        // With no stored session token the push is dropped: nothing is stored, saved or shown.
        if (!PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
            if (type != null) {
                switch (type) {
                    case "message":
                        // Each branch starts with Integer.parseInt(event), so a push with a
                        // missing or non-numeric "event" throws here before any other work is done
                        // in that branch.
                        PreferencesNorralix.setIdEvent (Integer.parseInt(event), getApplicationContext());

                        String id = data.getString("id");
                        String image = data.getString("image");
                        String title = data.getString("title");
                        // intent
                        Intent intent = new Intent(getApplicationContext(), MapNorralixActivity.class);
                        intent.putExtra("type", "message");
                        intent.putExtra("id", id);

                        // An empty message means a photo was sent
                        if (message.equals("")) {
                            String photo;
                            int unicode = 0x1F4F7;
                            photo = getEmojiByUnicode(unicode);

                            message = getString(R.string.photo_str) + " " + photo;
                        }

                        // Each entry is appended as title;;;message;;;id followed by "---"; for
                        // example title "T", message "Hi" and id "7" add "T;;;Hi;;;7---" to the
                        // stored string.
                        PreferencesNorralix.setMessage(PreferencesNorralix.getMessage(this) + title + ";;;" + message + ";;;" + id + "---", this);

                        try {
                            showNotificationMessage(getApplicationContext(), title, message, createdAt, intent, image);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;

                    // All three types fall through to one handler, so each is stored and shown as
                    // a "board" notification with an empty title.
                    case "channel_like":
                    case "channel_reply":
                    case "board":
                        PreferencesNorralix.setIdEvent (Integer.parseInt(event), getApplicationContext());

                        Log.e("baordonoti", "onMessageReceived: " + type );
                        Intent boardIntent = new Intent(getApplicationContext(), MapNorralixActivity.class);
                        boardIntent.putExtra("type", "board");
                        PreferencesNorralix.setBoard(PreferencesNorralix.getBoard(this) + message + "---", this);
                        try {

                            showNotificationBoard(getApplicationContext(), "", message, createdAt, boardIntent);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;


                    // The database insert runs on addNewNotisTask, and the system notification is
                    // shown from its onPostExecute after the row is written.
                    case "notification":
                        PreferencesNorralix.setIdEvent (Integer.parseInt(event), getApplicationContext());

                        String user = data.getString("user");
                        // Kept in a field because addNewNotisTask copies it when created.
                        // action_id and user must be integer strings.
                        idNoti = data.getString("action_id");
                        Log.e(TAG, "IDNOTIPUSH: " + idNoti );
                        daoFactory = new DAOFactory();
                        notisDAOImplem = daoFactory.createNotisDAOImplem();
                        eventDatabase = EventDatabase.getInstance(getApplicationContext());

                        Notification notification = new Notification();

                        notification.setId(Integer.valueOf(idNoti));
                        notification.setUser(Integer.valueOf(user));
                        notification.setMessage(message);
                        notification.setDate(createdAt);
                        notification.setNewNoti(0);

                        // The last-read id is set to this push's id before the row is inserted and
                        // before the notification appears.
                        PreferencesNorralix.setLastIDReaded(Integer.valueOf(idNoti), getApplicationContext());
                        PreferencesNorralix.setNoti(PreferencesNorralix.getNoti(this) + message + "---", this);
                        // The task copies event and idNoti from the fields when it is constructed
                        // on this line, so a later push that overwrites them does not change this
                        // task's intent.
                        new addNewNotisTask().execute(notification);

                        break;

                    // Meeting pushes open NotisActivity, which switches the stored event and
                    // forwards to MapNorralixActivity; "user" must be an integer string because it
                    // is passed to NotificationUtils as an int.
                    case "meeting":
                        PreferencesNorralix.setIdEvent (Integer.parseInt(event), getApplicationContext());
                        int userMeet = Integer.parseInt(data.getString("user"));
                        PreferencesNorralix.setMeet(PreferencesNorralix.getMeet(this) + message + "---", this);
                        Intent meetingIntent = new Intent(getApplicationContext(), NotisActivity.class);
                        meetingIntent.putExtra("type", "meet");
                        meetingIntent.putExtra("event", event);
                        try {
                            showNotificationMeet(getApplicationContext(), "", message, createdAt, meetingIntent, userMeet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;

                    // Both types are handled as one-to-one meetings, with intent type "1to1".
                    case "videocall_created":
                    case "meeting1to1":
                        PreferencesNorralix.setIdEvent (Integer.parseInt(event), getApplicationContext());
                        Log.e("meet1tot1", "onMessageReceived: " + type );
                        int user1to1 = Integer.parseInt(data.getString("user"));
                        PreferencesNorralix.set1to1(PreferencesNorralix.get1to1(this) + message + "---", this);
                        Intent meetingIntent1to1 = new Intent(getApplicationContext(), NotisActivity.class);
                        meetingIntent1to1.putExtra("type", "1to1");
                        meetingIntent1to1.putExtra("event", event);
                        try {
                            showNotification1to1(getApplicationContext(), "", message, createdAt, meetingIntent1to1, user1to1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Showing chat message notification
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent, String image) throws IOException {
        notificationUtils = new NotificationUtils(context);
        // When this intent starts its activity, the flags make that activity the root of a fresh
        // task and clear any existing one; each show method sets the same pair.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, image);
    }

    /**
     * Showing board notification
     */
    private void showNotificationBoard(Context context, String title, String message, String timeStamp, Intent intent) throws IOException {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationBoard(title, message, timeStamp, intent);
    }

    /**
     * Inserts the pushed Notification off the main thread, then shows its system notification from
     * onPostExecute on the main thread.
     */
    private class addNewNotisTask extends AsyncTask<Notification, String, Notification>{

        private final String event = MyGcmPushReceiver.this.event;
        private final String idNoti = MyGcmPushReceiver.this.idNoti;

        @Override
        protected Notification doInBackground(Notification... notifications) {
            Notification n = notifications[0];

            ArrayList<Notification> notis = notisDAOImplem.select(eventDatabase);

            if (notis.size() > 0) {
                // Puts the new row ahead of the first row that select returns: if that row has
                // order 5, the new one gets 4. On an empty table the order keeps whatever value
                // the Notification constructor set.
                int newOrder = notis.get(0).getOrder() - 1;
                n.setOrder(newOrder);
            }

            notisDAOImplem.insert(n, eventDatabase);
            // This is the same object as n, now carrying the updated order.
            return notifications[0];
        }

        @Override
        protected void onPostExecute(Notification notification) {
            super.onPostExecute(notification);
            Intent notiIntent = new Intent(getApplicationContext(), NotisActivity.class);
            notiIntent.putExtra("type", "noti");
            // Uses the event and idNoti values copied when this task was created, so they hold
            // the values of the push that started it.
            notiIntent.putExtra("event", event);
            // Parses the copied id again, so a non-numeric action_id would have failed earlier in
            // onMessageReceived before this task was created.
            notiIntent.putExtra("id_noti", Integer.valueOf(idNoti));
            try {
                showNotificationNoti(getApplicationContext(), notification.getMessage(), notification.getDate(), notiIntent, Integer.parseInt(event));
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private void showNotificationNoti(Context context, String message, String date, Intent intent, int event) throws IOException {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationNoti(message, date, intent, event);
    }

    private void showNotificationMeet(Context context, String title, String message, String date, Intent intent, int user) throws IOException {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMeet(title, message, date, intent, user);
    }

    private void showNotification1to1(Context context, String title, String message, String date, Intent intent, int user) throws IOException {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotification1to1(title, message, date, intent, user);
    }

    /**
     * Character.toChars yields a surrogate pair for code points above 0xFFFF, so the string for
     * 0x1F4F7 has length 2.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

}
