package com.welletec.android.library;

/**
 * Starts the audio session on the main thread, through the dispatcher's start message.
 */
public class AudioSession {
    public static void begin() {
        FatApp.mainTasks.scheduleStart();
    }
}
