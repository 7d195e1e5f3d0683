/*
 * Queues work onto the thread whose Looper the Handler is bound to. It handles four message kinds:
 * drain deferred runnables, issue the current activity's render task, start audio and stop audio.
 * Each schedule method sends a message only when none of its kind is outstanding, and the matching
 * flag is cleared when the message is handled, so repeated requests merge into one. postRunnable
 * posts without merging. addPending and removePending edit the shared idle-runnable list under
 * that list's own monitor.
 */
package com.welletec.android.library;

import android.os.Handler;
import android.os.Message;

public class MainThreadDispatcher implements Handler.Callback {

    public final int drainMessage = 2;
    public final int issueMessage = 3;
    public final int startMessage = 4;
    public final int stopMessage = 5;

    final FatApp app;

    private Handler handler;
    private boolean draining;
    private boolean issuePending;
    private boolean startPending;
    private boolean stopPending;


    public MainThreadDispatcher(FatApp inApp) {
        app = inApp;

        // A Handler built with only a callback binds to the constructing thread's Looper, so every
        // message and posted runnable runs on that thread.
        handler = new Handler(this);
        draining = false;
        issuePending = false;
        startPending = false;
        stopPending = false;
    }

    /**
     * Example: three calls before the message is handled send one message, so renderTask is issued
     * once.
     */
    public void scheduleIssue() {
        if (!issuePending) {
            issuePending = true;
            handler.sendEmptyMessage(issueMessage);
        }
    }

    public void scheduleDrain() {
        if (!draining) {
            draining = true;
            handler.sendEmptyMessage(drainMessage);
        }
    }

    public void postRunnable(Runnable inRunnable) {
        handler.post(inRunnable);
    }

    public void scheduleStart() {
        if (!startPending) {
            startPending = true;
            handler.sendEmptyMessage(startMessage);
        }
    }

    public void addPending(Runnable inRun) {
        synchronized (FatApp.idleRunnables) {
            FatApp.idleRunnables.add(inRun);
        }
    }

    public void scheduleStop() {
        if (!stopPending) {
            stopPending = true;
            handler.sendEmptyMessage(stopMessage);
        }
    }

    public void removePending(Runnable inRun) {
        synchronized (FatApp.idleRunnables) {
            FatApp.idleRunnables.remove(inRun);
        }
    }


    public boolean handleMessage(Message inMsg) {
        switch (inMsg.what) {
            case drainMessage:
                // The flag is cleared before the loop, so a scheduleDrain made while draining
                // sends another message; the loop itself keeps polling until the queue is empty.
                draining = false;

                while (true) {
                    Runnable run = FatApp.deferredRunnables.poll();
                    if (run==null) break;

                    run.run();
                }
                break;

            case issueMessage:
                issuePending = false;
                // With no current activity the request is dropped, not kept for later.
                if (app.currentActivity!=null) app.currentActivity.renderTask.issue();
                break;

            case startMessage:
                startPending = false;
                FatApp.audioManager.startAudio();
                break;

            case stopMessage:
                stopPending = false;
                FatApp.audioManager.stopAudio();
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this one.
        return false;
    }




}
