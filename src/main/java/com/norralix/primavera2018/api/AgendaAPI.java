/*
 * Fetches the current event's sessions and their categories with two POST requests through
 * ApiRequest. Each request carries the stored event id and token and the device language, read
 * from preferences when Volley builds it. Both replies go to the one IResult given at
 * construction, told apart by their action tag.
 */
package com.norralix.primavera2018.api;

import android.content.Context;

import java.util.Locale;

/**
 * Fetches the current event's sessions ("agenda_get") and their categories ("cat_agenda_get").
 * Each reply reaches the IResult tagged with its action.
 */
public class AgendaAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public AgendaAPI(IResult resultCallback, Context context){
        mContext = context;
        mResultCallback = resultCallback;
    }

    public void getAgenda(){
        ApiRequest.post(mContext, ApiRequest.URL, mResultCallback, "agenda_get", params -> {
            params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
            params.put("token", PreferencesNorralix.getToken(mContext));
            // The language code of the default locale, for example "es" on a Spanish device.
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("os", "android");
        });
    }

    public void getCategoriesAgenda(){
        ApiRequest.post(mContext, ApiRequest.URL, mResultCallback, "cat_agenda_get", params -> {
            params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
            params.put("token", PreferencesNorralix.getToken(mContext));
            params.put("lang", Locale.getDefault().getLanguage());
        });
    }
}
