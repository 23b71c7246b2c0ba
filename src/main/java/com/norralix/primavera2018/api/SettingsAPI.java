/*
 * Fetches the event's settings with one POST to the events API through the shared Volley queue.
 * The response or error goes to the IResult callback under the "event_get_settings" tag, which
 * matches the action parameter. The call returns at once, and the result arrives asynchronously.
 */
package com.norralix.primavera2018.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class SettingsAPI {

    /**
     * A null callback makes the listeners discard both the response and the error.
     */
    private IResult mResultCallback = null;
    private Context mContext;

    public SettingsAPI(IResult resultCallback, Context context){
        mContext = context;
        mResultCallback = resultCallback;
    }

    public void getSettings(){
        String url = "https://events.example/api/index.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(mResultCallback != null) {
                            try {
                                // The raw response string is passed on unparsed. A JSONException
                                // from the callback is caught and printed here.
                                mResultCallback.notifySuccess("event_get_settings",response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(mResultCallback != null)
                            mResultCallback.notifyError("event_get_settings",error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_get_settings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("lang", (Locale.getDefault().getLanguage()));
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }
}
