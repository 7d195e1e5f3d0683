/*
 * How many players, buffers and pool streams a SoundInterface has.
 */
package com.welletec.android.library.audiostub;

public class SoundLimits {

    public final int maxPlayers;
    public final int maxBuffers;
    public final int maxStreams;

    SoundLimits(int inMaxPlayers, int inMaxBuffers, int inMaxStreams) {
        maxPlayers = inMaxPlayers;
        maxBuffers = inMaxBuffers;
        maxStreams = inMaxStreams;
    }
}
