package com.norralix.primavera2018.singleton;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Owns the app's one RequestQueue. When the system property api.url is set (for example
 * "http://127.0.0.1:8765"), each request URL's scheme://host[:port] is replaced by it, path and
 * query kept; unset, URLs go out as given. The property is read for every request.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        HurlStack stack = new HurlStack(url -> {
            String apiUrl = System.getProperty("api.url");
            if (apiUrl == null || apiUrl.isEmpty()) {
                return url;
            }
            return apiUrl + url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", "");
        });
        // The application context keeps the queue from holding on to an activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
