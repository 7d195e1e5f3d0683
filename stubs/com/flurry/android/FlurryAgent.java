/*
 * Stand-in for the Flurry analytics SDK: an outside service, not rebuilt here. It sends nothing
 * and logs what it is handed.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    static final String TAG = "FlurryStub";

    public static void onStartSession(Context context, String id) {
        Log.i(TAG, "onStartSession " + id);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled " + enabled);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession");
    }

    public static void logEvent(String name, Map params, boolean timed) {
        Log.i(TAG, "logEvent " + name + " " + params + " " + timed);
    }

    public static void endTimedEvent(String name) {
        Log.i(TAG, "endTimedEvent " + name);
    }
}
