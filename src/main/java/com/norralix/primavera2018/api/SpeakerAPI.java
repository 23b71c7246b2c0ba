/*
 * Posts the stored event id, token and device language through ApiRequest, and the reply or the
 * Volley error reaches the IResult given at construction. Unlike the attendee request, no "os"
 * field is sent.
 */
package com.norralix.primavera2018.api;

import android.content.Context;

import java.util.Locale;

/**
 * Fetches the current event's speakers; the reply reaches the IResult tagged "e_speaker_get_event".
 */
public class SpeakerAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public SpeakerAPI(IResult resultCallback, Context context){
        mContext = context;
        mResultCallback = resultCallback;
    }

    public void getSpeakers(){
        ApiRequest.post(mContext, ApiRequest.URL, mResultCallback, "e_speaker_get_event", params -> {
            params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
            params.put("token", PreferencesNorralix.getToken(mContext));
            params.put("lang", Locale.getDefault().getLanguage());
        });
    }
}
