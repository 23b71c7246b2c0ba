/*
 * Unlike the other API classes, it sends no stored event id or token. The multievent id comes from
 * the caller, along with the device language and a fixed api_key. The reply or the Volley error
 * reaches the IResult given at construction.
 */
package com.norralix.primavera2018.api;

import android.content.Context;

import java.util.Locale;

/**
 * Fetches the events of a multievent app; the reply reaches the IResult tagged "multievent_get".
 */
public class EventsAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public EventsAPI(IResult resultCallback, Context context){
        mContext = context;
        mResultCallback = resultCallback;
    }

    public void getEvents(final int multievent){
        ApiRequest.post(mContext, ApiRequest.URL, mResultCallback, "multievent_get", params -> {
            params.put("multievent", String.valueOf(multievent));
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("os", "android");
            params.put("api_key", "YOUR_API_KEY");
        });
    }
}
