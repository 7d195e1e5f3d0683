package com.welletec.android.library;

/**
 * What updateState waits on before it starts music and the audio session. Nothing turns them
 * off, so both start enabled.
 */
public class InputHandler {
    final FatApp app;

    public boolean musicEnabled = true;
    public boolean audioEnabled = true;

    public InputHandler(FatApp inApp) {
        app = inApp;
    }
}
