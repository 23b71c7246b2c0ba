package com.norralix.primavera2018.api;

import android.content.Context;

/**
 * Records visits for the backend's access statistics. Fire and forget: the reply and any error
 * are dropped. The int given at construction is the page number, except for addClickDoc, where it
 * is the document's id.
 */
public class AccesPageAPI {

    private static final String ACCESS_URL = "https://events.example/api/access.php";

    private Context mContext;
    private int mId;

    public AccesPageAPI(Context context, int id){
        mContext = context;
        mId = id;
    }

    /** A visit to the page. */
    public void addInteraction(){
        addInteractionContent(0);
    }

    /** A visit to one item (session, speaker, sponsor...) of the page; 0 means the page itself. */
    public void addInteractionContent(final int content){
        ApiRequest.post(mContext, ACCESS_URL, null, "io_access_set", params -> {
            params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
            params.put("token", PreferencesNorralix.getToken(mContext));
            params.put("type", "0");
            params.put("device", "android");
            params.put("os", "android");
            params.put("page", String.valueOf(mId));
            params.put("content", String.valueOf(content));
        });
    }

    /** An opened document. */
    public void addClickDoc(){
        ApiRequest.post(mContext, ACCESS_URL, null, "io_doc_click", params -> {
            params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
            params.put("token", PreferencesNorralix.getToken(mContext));
            params.put("os", "android");
            params.put("document", String.valueOf(mId));
        });
    }
}
