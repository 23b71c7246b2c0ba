package com.norralix.primavera2018.api;

import com.android.volley.VolleyError;

import org.json.JSONException;

/**
 * Callback of the API classes. requestType is the tag the request was sent with, so one callback
 * can serve several requests.
 */
public interface IResult {

    void notifySuccess(String requestType, String response) throws JSONException;

    void notifyError(String requestType, VolleyError error);
}
