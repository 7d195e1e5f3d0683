/*
 * What a MusicPlayer keeps about its track across playbacks.
 */
package com.welletec.android.library;

public class MusicState {

    int position;       // ms
    int state;          // 0 stopped, 1 playing, 2 paused
    float volume = 1;   // a fresh track is heard
    boolean looping;

    MusicState(MusicPlayer inOwner) {
    }
}
