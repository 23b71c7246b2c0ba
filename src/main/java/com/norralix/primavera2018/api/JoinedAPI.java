package com.norralix.primavera2018.api;

import android.content.Context;

import java.util.Locale;

/**
 * Asks whether the token's user has joined an event; the reply (total, result{status,
 * register_validated}) reaches the IResult tagged "is_joined".
 */
public class JoinedAPI {

    private IResult mResultCallback = null;
    private Context mContext;

    public JoinedAPI(IResult resultCallback, Context context){
        mContext = context;
        mResultCallback = resultCallback;
    }

    public void isJoined(final String token, final int event){
        ApiRequest.post(mContext, ApiRequest.URL, mResultCallback, "is_joined", params -> {
            params.put("event", String.valueOf(event));
            params.put("token", token);
            params.put("os", "android");
            params.put("lang", Locale.getDefault().getLanguage());
        });
    }
}
