/*
 * Registers the device for push messages and reports the result. onHandleIntent runs registerGCM
 * on the IntentService worker thread. It fetches an Instance ID token for the configured sender,
 * posts it to the server with a Volley request, and then broadcasts REGISTRATION_COMPLETE locally
 * with the token as an extra. The broadcast is sent as soon as the request is queued, so listeners
 * hear about completion before the server has answered.
 */
package com.norralix.primavera2018.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();
    /**
     * One endpoint serves several operations; the "action" form parameter in getParams selects
     * which one runs.
     */
    private String REGISTER_URL = "https://api.events.example/api/index.php";

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerGCM();
    }

    private void registerGCM() {
        // Starts as null so that, if getToken throws, the completion broadcast still goes out with
        // a null "token" extra.
        String token = null;

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on network I/O, which is allowed here because onHandleIntent does
            // not run on the main thread.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.e("GCMTOKEN", "GCM Registration Token obtained");

            // Send the registration token to our server to keep in our database
            sendRegistrationToServer(token);

        } catch (Exception e) {
            // Any exception from fetching the token or queueing the request ends up here; the
            // broadcast below is still sent.
            Log.e(TAG, "Failed to complete token refresh", e);
        }

        // Notify listeners that registration has finished
        Intent registrationComplete = new Intent(Config.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the GCM registration token to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        updateGCMtoken(token);
    }




    /**
     * Sends the token as a form-encoded POST through the shared Volley queue; the outcome arrives
     * later in one of the two listeners and is only logged or printed.
     */
    private void updateGCMtoken(final String tokenGCM) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONupdateGCMtoken(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Failed to send GCM token to server", error);
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("action", "user_update_device_token");
                // "token" is the user's stored session token, while the new GCM token travels as
                // "device_token"; the server needs both together with the current event id.
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("device_token", tokenGCM);
                params.put("device", Build.MODEL);
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                //returning parameters
                return params;
            }
        };

        //Adding request to the queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * The value of "error" is read but not returned, so this method's only effect is to throw
     * JSONException when the body is not a JSON object with an integer "error" field; onResponse
     * catches that and prints it.
     */
    private void parseJSONupdateGCMtoken(String response) throws JSONException {
        JSONObject json = new JSONObject(response);

        json.getInt("error");
    }


}
