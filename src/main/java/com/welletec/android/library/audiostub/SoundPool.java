/*
 * Sound effects over android.media.SoundPool. Each sound's duration is measured when it loads,
 * so a player can tell when it has finished; awaitLoaded blocks until the pool reports a load.
 */
package com.welletec.android.library.audiostub;

import android.media.MediaMetadataRetriever;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.io.IOException;

public class SoundPool implements android.media.SoundPool.OnLoadCompleteListener {

    private final AudioManager manager;
    private final android.media.SoundPool pool;
    private final SparseIntArray durations = new SparseIntArray();
    private final SparseBooleanArray loaded = new SparseBooleanArray();

    SoundPool(AudioManager inManager, int inMaxStreams) {
        manager = inManager;
        pool = new android.media.SoundPool.Builder().setMaxStreams(inMaxStreams).build();
        pool.setOnLoadCompleteListener(this);
    }

    /**
     * Returns the sound id, or 0 when the asset can't be read.
     */
    public synchronized int load(SoundDataProxy inData) {
        try {
            String path = AudioManager.cachedAsset(inData.mName);
            int duration = measure(path);
            int id = pool.load(path, 1);
            durations.put(id, duration);
            return id;
        } catch (IOException e) {
            return 0;
        }
    }

    // Duration in ms, 0 when unknown.
    private static int measure(String inPath) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(inPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    @Override
    public synchronized void onLoadComplete(android.media.SoundPool inPool, int inSoundId, int inStatus) {
        // A failed load counts as done, so no one waits on it forever.
        loaded.put(inSoundId, true);
        notifyAll();
    }

    public synchronized void awaitLoaded(int inSoundId) throws InterruptedException {
        while ((inSoundId > 0) && (!loaded.get(inSoundId))) wait();
    }

    public synchronized int duration(int inSoundId) {
        return durations.get(inSoundId);
    }

    public synchronized void unload(int inSoundId) {
        pool.unload(inSoundId);
        durations.delete(inSoundId);
        loaded.delete(inSoundId);
    }

    /**
     * Returns the stream id; a looping sound repeats until stopped.
     */
    public int play(int inSoundId, float inVolume, float inRate, boolean inLoop) {
        return pool.play(inSoundId, inVolume, inVolume, 1, inLoop ? -1 : 0, inRate);
    }

    public void pause(int inStreamId) {
        pool.pause(inStreamId);
    }

    public void resume(int inStreamId) {
        pool.resume(inStreamId);
    }

    public void stop(int inStreamId) {
        pool.stop(inStreamId);
    }

    public void setVolume(int inStreamId, float inVolume) {
        pool.setVolume(inStreamId, inVolume, inVolume);
    }

    public void setRate(int inStreamId, float inRate) {
        pool.setRate(inStreamId, inRate);
    }

    public void setLoop(int inStreamId, boolean inLoop) {
        pool.setLoop(inStreamId, inLoop ? -1 : 0);
    }

    public void release() {
        manager.soundPools.remove(this);
        pool.release();
    }

    void autoPause() {
        pool.autoPause();
    }

    void autoResume() {
        pool.autoResume();
    }
}
