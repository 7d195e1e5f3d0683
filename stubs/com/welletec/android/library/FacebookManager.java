/*
 * Stand-in for the Facebook sign-in manager: an outside sign-in service, not rebuilt here. It
 * signs no one in and logs the activity results routed to it.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class FacebookManager {

    static final String TAG = "FacebookStub";

    private static FacebookManager instance;

    public static synchronized FacebookManager getInstance() {
        if (instance==null) instance = new FacebookManager();
        return instance;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }
}
