// Stand-in for play-services-gcm's GoogleCloudMessaging (not served by any registry here).
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    /** Scope of a token that lets the sender push messages to this app. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
