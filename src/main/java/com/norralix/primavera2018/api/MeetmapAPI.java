package com.norralix.primavera2018.api;

import android.content.Context;

import java.util.Locale;

/**
 * Loads the event in two steps: the stored event id is exchanged for its code
 * ("meetmap_get_code"), and the code loads the event data ("meetmap_get").
 */
public class MeetmapAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public MeetmapAPI(IResult resultCallback, Context context){
        mContext = context;
        mResultCallback = resultCallback;
    }

    public void getMeetmapCode(){
        ApiRequest.post(mContext, ApiRequest.URL, mResultCallback, "meetmap_get_code", params -> {
            params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
            params.put("api_key", "YOUR_API_KEY");
        });
    }

    public void getMeetmap(final String code){
        ApiRequest.post(mContext, ApiRequest.URL, mResultCallback, "meetmap_get", params -> {
            params.put("event", code);
            params.put("language", Locale.getDefault().getLanguage());
            params.put("os", "android");
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("api_key", "YOUR_API_KEY");
        });
    }
}
