/*
 * Lazily creates one shared Gson object on the first getInstance call and returns that same object
 * on every later call.
 */
package com.norralix.primavera2018.singleton;

import com.google.gson.Gson;

public class GsonSingleton {

    private static Gson mInstance = null;

    public static synchronized Gson getInstance(){
        if(null == mInstance){
            mInstance = new Gson();
        }
        return mInstance;
    }

}
