// Stand-in for the LinkedIn SDK's LISessionManager (not served by any registry here): the app never
// signs in to LinkedIn, so there is never a session to clear.
package com.linkedin.platform;

import android.content.Context;

public class LISessionManager {

    private static final LISessionManager INSTANCE = new LISessionManager();

    public static LISessionManager getInstance(Context context) {
        return INSTANCE;
    }

    public void clearSession() {
    }
}
