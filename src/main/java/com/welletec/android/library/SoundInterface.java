/*
 * Native-facing sound layer that manages fixed arrays of players and buffer slots, sized from the
 * limits in the settings. Native buffer indices are 1-based and converted by subtracting one;
 * out-of-range buffer indices are ignored. Player state 0 means free and 1 means reserved by
 * obtainUnusedPlayer. pause, resume and stop act only on state 2 or above, and hasStopped treats 0
 * or below as stopped. Player operations are synchronized on this object, and play stops any other
 * active player on the same stream id.
 */
package com.welletec.android.library;

import android.util.Log;

import com.welletec.android.library.audiostub.SoundDataProxy;

public class SoundInterface {

    com.welletec.android.library.audiostub.SoundPool mPool;
    SoundBuffer m_Buffers[];
    String m_BufferNames[];
    SoundPlayer m_Players[];

    com.welletec.android.library.audiostub.SoundLimits m_Limits;

    @NativeUse
    SoundInterface(int[] settings) {
        com.welletec.android.library.audiostub.SoundSettings set = new com.welletec.android.library.audiostub.SoundSettings(settings);

        m_Limits = set.limits;

        // allocate SoundPlayer pool
        m_Players = new SoundPlayer[m_Limits.maxPlayers];
        // All players are created up front; obtainUnusedPlayer only hands out these instances.
        for (int i=0;i<m_Players.length;++i) m_Players[i] = new SoundPlayer(this);

        // allocate array for buffers
        m_Buffers = new SoundBuffer[set.limits.maxBuffers];
        m_BufferNames = new String[set.limits.maxBuffers];

        mPool = FatApp.audioManager.createPool(set);
    }

    @NativeUse
    void bufferData(int inIndex, SoundDataProxy inData) {
        // Native index 1 maps to slot 0; index 0 or anything above maxBuffers is ignored silently.
        inIndex--;
        if ((inIndex<0)||(inIndex>=m_Buffers.length)) return;

        // Null data unloads the slot. An empty slot is left as it is. New data unloads what the
        // slot held before.
        if (inData==null) {
            if (m_Buffers[inIndex]!=null) {
                m_BufferNames[inIndex] = null;
                m_Buffers[inIndex].release();
                m_Buffers[inIndex] = null;
            }
        } else {
            if (m_Buffers[inIndex]!=null) m_Buffers[inIndex].release();
            m_BufferNames[inIndex] = inData.mName;
            // The data is loaded into the pool first, and the result goes into the new SoundBuffer
            // together with the source data.
            m_Buffers[inIndex] = new SoundBuffer(this, mPool, mPool.load(inData), inData);
        }
    }

    @NativeUse
    int[] getLimits() {
        // Order is players, buffers, streams.
        return new int[] {m_Limits.maxPlayers, m_Limits.maxBuffers, m_Limits.maxStreams};
    }

    @NativeUse
    synchronized boolean hasStopped(int inPlayer) {
        // Short-circuits: refreshPlayerState is consulted only for players whose state is above 0.
        return
                (m_Players[inPlayer].state <= 0) ||
                (refreshPlayerState(inPlayer));
    }

    @NativeUse
    synchronized int obtainUnusedPlayer() {
        // Scans in index order and reclaims busy players whose refresh reports them finished.
        // Example: states {2 still playing, 2 finished} give index 1, set to 0 and then to 1.
        // Returns -1 when no player is free.
        for (int i=0;i<m_Limits.maxPlayers;++i) {
            if ((m_Players[i].state!=0)&&(refreshPlayerState(i))) {
                m_Players[i].state = 0;
            }

            if (m_Players[i].state==0) {
                m_Players[i].state = 1;
                return i;
            }
        }
        log("Failed to find unused player");
        return -1;
    }

    @NativeUse
    synchronized void pause(int inPlayer) {
        if (m_Players[inPlayer].state<2) return;
        m_Players[inPlayer].buffer.pool.pause(m_Players[inPlayer].streamId);
        m_Players[inPlayer].pause();
    }

    @NativeUse
    synchronized boolean play(int inPlayer, int inBuffer) {
        --inBuffer;
        // An index out of range or an empty slot fails the play. The player's state is then reset
        // to 0, which releases a reservation from obtainUnusedPlayer.
        boolean success = ((inBuffer>=0)&&(inBuffer<m_Buffers.length));
        if (success) {
            SoundBuffer samp = m_Buffers[inBuffer];
            if (samp==null) success = false;
            else {
                m_Players[inPlayer].start(samp);

                // stop other sounds played off same stream
                final int s = m_Limits.maxPlayers;
                final int strm = m_Players[inPlayer].streamId;
                for (int i=0;i<s;++i) {
                    if (i==inPlayer) continue;
                    if (m_Players[i].state<=0) continue;

                    // same stream?
                    if (m_Players[i].streamId==strm) {
                        m_Players[i].stop();
                    }
                }
            }
        }
        if (!success) m_Players[inPlayer].state = 0;

        // return play state
        return success;
    }

    boolean refreshPlayerState(int inPlayer) {
        return m_Players[inPlayer].refresh();
    }

    @NativeUse
    void release() {
        // kill sound pool
        if (mPool!=null) mPool.release();

        m_Players = null;
        m_Buffers = null;
        m_BufferNames = null;
    }

    @NativeUse
    synchronized void resume(int inPlayer) {
        if (m_Players[inPlayer].state<2) return;
        m_Players[inPlayer].buffer.pool.resume(m_Players[inPlayer].streamId);
        m_Players[inPlayer].resume();
    }

    @NativeUse
    synchronized void setLooping(int inPlayer, boolean inLoop) {
        m_Players[inPlayer].setLooping(inLoop);
    }

    @NativeUse
    synchronized void setRate(int inPlayer, float inRate) {
        m_Players[inPlayer].setRate(inRate);
    }

    @NativeUse
    synchronized void setVolume(int inPlayer, float inVolume) {
        m_Players[inPlayer].setVolume(inVolume);
    }

    @NativeUse
    synchronized void stop(int inPlayer) {
        // Setting state to 0 makes the player available to obtainUnusedPlayer again.
        if (m_Players[inPlayer].state<2) return;
        m_Players[inPlayer].buffer.pool.stop(m_Players[inPlayer].streamId);
        m_Players[inPlayer].state = 0;
    }

    /**
     * Blocks in SoundBuffer.await for a filled slot and returns at once for an empty or
     * out-of-range one. It holds no monitor on this object while waiting, so player calls can
     * proceed meanwhile.
     */
    @NativeUse
    void waitOnBuffer(int inBuffer) {
        --inBuffer;
        if ((inBuffer >= 0) && (inBuffer < m_Buffers.length)) {
            SoundBuffer buf = m_Buffers[inBuffer];
            if (buf != null) {
                buf.await();
            }
        }
    }


    void log(String inS) {
        Log.i("SIt", inS);
    }


}
