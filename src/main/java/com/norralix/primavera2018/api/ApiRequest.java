package com.norralix.primavera2018.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.singleton.VolleySingleton;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * The form POST shared by the API classes: the action goes in the "action" parameter and is also
 * the tag the IResult receives, as in RolesAPI and SettingsAPI.
 */
class ApiRequest {

    static final String URL = "https://events.example/api/index.php";

    /** Fills the request's parameters; Volley calls it at send time. */
    interface Params {
        void put(Map<String, String> params);
    }

    static void post(Context context, String url, final IResult callback, final String action, final Params extra) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    // With a null callback the response is dropped; a JSONException thrown by the
                    // callback is only printed.
                    if (callback != null) {
                        try {
                            callback.notifySuccess(action, response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                (VolleyError error) -> {
                    if (callback != null)
                        callback.notifyError(action, error);
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                extra.put(params);
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
}
