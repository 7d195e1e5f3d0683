/*
 * Forwards informational messages to Android's log under the caller's tag.
 */
package com.welletec.android.library;

import android.util.Log;

public class MyLog {
    public static void i(String inTag, String inMsg) {
        Log.i(inTag, inMsg);
    }
}
