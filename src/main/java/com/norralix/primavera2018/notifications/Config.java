/*
 * Holds constants shared by the notification code: integer notification IDs, broadcast action
 * names and preference key strings; GcmIntentService uses REGISTRATION_COMPLETE as the action of
 * its completion broadcast.
 */
package com.norralix.primavera2018.notifications;

public class Config {

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BOARD = 101;
    public static final int NOTIFICATION_ID_NOTI = 103;
    public static final int NOTIFICATION_ID_MEET = 104;
    public static final int NOTIFICATION_ID_1TO1 = 105;

    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    /**
     * These two strings are not final, so any code can reassign them at run time.
     */
    public static String prefsNorralix = "prefNorralix";
    public static String KEY_STATE = "state";

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
