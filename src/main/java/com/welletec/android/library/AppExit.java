package com.welletec.android.library;

/**
 * A clean exit finishes the activity; once it is destroyed, which shuts the engine down,
 * FatApp.onActivityDestroy ends the app's process.
 */
public class AppExit {
    static volatile boolean exiting = false;

    public static void exitCleanly() {
        exiting = true;
        Gateway.getActivity().finish();
    }
}
