/*
 * Sends two independent POST requests to the events API through the shared Volley queue: one for
 * roles and one for sub-roles of the stored event. Both report to the same IResult callback,
 * tagged with the action string sent, so one callback can tell the two results apart. The calls
 * return at once and results arrive asynchronously, with no order required between them.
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

public class RolesAPI {

    /**
     * May be null. The listeners check it and drop the response or error in that case.
     */
    private IResult mResultCallback = null;
    private Context mContext;

    public RolesAPI(IResult resultCallback, Context context){
        mContext = context;
        mResultCallback = resultCallback;
    }

    /**
     * Posts the roles action with the default language code and the stored event id. The raw
     * response string goes to notifySuccess under the "meetmap_get_roles" tag.
     */
    public void getRoles(){
        String url = "https://events.example/api/index.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(mResultCallback != null) {
                            // A JSONException thrown by the callback while handling the response
                            // is caught here and only printed, so it never reaches Volley.
                            try {
                                mResultCallback.notifySuccess("meetmap_get_roles",response);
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
                            mResultCallback.notifyError("meetmap_get_roles",error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_roles");
                params.put("lang", (Locale.getDefault().getLanguage()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                return params;
            }
        };

        // Queues the request and returns. The response is delivered later through the listeners
        // above.
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }

    /**
     * Like getRoles but tagged "meetmap_get_subroles", and it sends no language parameter, so the
     * server gets only the action and event id.
     */
    public void getSubRoles(){
        String url = "https://events.example/api/index.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(mResultCallback != null) {
                            try {
                                mResultCallback.notifySuccess("meetmap_get_subroles",response);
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
                            mResultCallback.notifyError("meetmap_get_subroles",error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_subroles");
                // The event id is read from PreferencesNorralix when the body is built.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }
}
