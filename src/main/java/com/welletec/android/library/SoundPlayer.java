/*
 * One of a SoundInterface's players: state 0 is free, 1 reserved and 2 or more started on the
 * pool stream streamId. Volume, rate and looping are kept for the next start.
 */
package com.welletec.android.library;

import android.os.SystemClock;

public class SoundPlayer {

    int state;
    int streamId;
    boolean playing;
    SoundBuffer buffer;

    private float volume = 1;
    private float rate = 1;
    private boolean looping;
    private long startTime;
    private long pausedAt;

    SoundPlayer(SoundInterface inOwner) {
    }

    void start(SoundBuffer inBuffer) {
        if (state >= 2) buffer.pool.stop(streamId);

        buffer = inBuffer;
        streamId = buffer.pool.play(buffer.id, volume, rate, looping);
        state = 2;
        playing = true;
        startTime = SystemClock.uptimeMillis();
    }

    // Frees the player only: its stream may already belong to another player.
    void stop() {
        state = 0;
        playing = false;
    }

    // Whether a started sound has played to its end; a looping or paused one has not.
    boolean refresh() {
        if ((state < 2) || looping || (!playing)) return false;
        return (SystemClock.uptimeMillis() - startTime) * rate >= buffer.pool.duration(buffer.id);
    }

    // Time spent paused doesn't count toward the sound's length.
    void pause() {
        if (playing) pausedAt = SystemClock.uptimeMillis();
        playing = false;
    }

    void resume() {
        if (!playing) startTime += SystemClock.uptimeMillis() - pausedAt;
        playing = true;
    }

    void setVolume(float inVolume) {
        volume = inVolume;
        if (state >= 2) buffer.pool.setVolume(streamId, volume);
    }

    void setRate(float inRate) {
        rate = inRate;
        if (state >= 2) buffer.pool.setRate(streamId, rate);
    }

    void setLooping(boolean inLoop) {
        looping = inLoop;
        if (state >= 2) buffer.pool.setLoop(streamId, looping);
    }
}
