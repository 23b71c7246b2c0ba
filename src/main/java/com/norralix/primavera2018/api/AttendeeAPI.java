/*
 * Sends one POST through ApiRequest carrying the stored event id, token and device language. The
 * values are read when Volley builds the request, so the request uses whichever event is stored at
 * that moment.
 */
package com.norralix.primavera2018.api;

import android.content.Context;

import java.util.Locale;

/**
 * Fetches the current event's attendees; the reply reaches the IResult tagged "attendee_get_event".
 */
public class AttendeeAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public AttendeeAPI(IResult resultCallback, Context context){
        mContext = context;
        mResultCallback = resultCallback;
    }

    public void getAttendees(){
        ApiRequest.post(mContext, ApiRequest.URL, mResultCallback, "attendee_get_event", params -> {
            params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
            params.put("token", PreferencesNorralix.getToken(mContext));
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("os", "android");
        });
    }
}
