/*
 * The engine's sound settings: players, buffers and streams, the order getLimits hands back.
 */
package com.welletec.android.library.audiostub;

public class SoundSettings {

    public final SoundLimits limits;

    public SoundSettings(int[] inSettings) {
        limits = new SoundLimits(inSettings[0], inSettings[1], inSettings[2]);
    }
}
