/*
 * Caches the Join list read by PreferencesNorralix.getDynamicFields: the first getInstance call
 * loads it, and later calls reuse it unless that load returned null.
 */
package com.norralix.primavera2018.singleton;

import android.content.Context;

import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.ArrayList;

public class DynamicFieldsSingleton {

    public static ArrayList<Join> mInstance = null;

    public static synchronized ArrayList<Join> getInstance(Context context){
        if(null == mInstance){
            mInstance = PreferencesNorralix.getDynamicFields(context);
        }
        return mInstance;
    }

}
