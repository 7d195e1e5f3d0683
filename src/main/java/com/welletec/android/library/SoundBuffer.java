/*
 * A sound loaded into a SoundInterface's pool, under the id the pool gave it.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.SoundDataProxy;
import com.welletec.android.library.audiostub.SoundPool;

public class SoundBuffer {

    final SoundPool pool;
    final int id;

    SoundBuffer(SoundInterface inOwner, SoundPool inPool, int inId, SoundDataProxy inData) {
        pool = inPool;
        id = inId;
    }

    void release() {
        pool.unload(id);
    }

    // Blocks until the pool has loaded the sound.
    void await() {
        try {
            pool.awaitLoaded(id);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
