/*
 * The engine's music handles, which a MusicPool is made from.
 */
package com.welletec.android.library.audiostub;

public class MusicHandle {

    public final int[] handles;

    public MusicHandle(int[] inHandles) {
        handles = inHandles;
    }
}
