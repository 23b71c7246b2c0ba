/*
 * Restarts registration whenever the Instance ID service reports a refreshed token by starting
 * GcmIntentService, which fetches the new token, posts it to the server and broadcasts completion.
 */
package com.norralix.primavera2018.notifications;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService{

    private static final String TAG = MyInstanceIDListenerService.class.getSimpleName();

    /**
     * Called when the InstanceID token is refreshed; starts the registration service.
     */
    @Override
    public void onTokenRefresh() {
        Log.e(TAG, "onTokenRefresh");

        Intent intent = new Intent(this, GcmIntentService.class);
        startService(intent);
    }

}
