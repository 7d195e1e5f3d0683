package com.welletec.android.library;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * issue() asks for one run of Action() on the main thread, from any thread. Calls made before
 * that run merge into it; a call made during it asks for another.
 */
public abstract class UpdateAction implements Runnable {
    private final AtomicBoolean issued = new AtomicBoolean(false);

    public abstract void Action();

    public void issue() {
        if (issued.compareAndSet(false, true)) {
            FatApp.deferredRunnables.add(this);
            FatApp.mainTasks.scheduleDrain();
        }
    }

    @Override
    public void run() {
        issued.set(false);
        Action();
    }
}
