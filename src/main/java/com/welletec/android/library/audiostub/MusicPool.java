/*
 * Music over android.media.MediaPlayer. load remembers a track by its asset name; prepare makes a
 * playback, one MediaPlayer on the asset's cached copy. A playback is started only while it is
 * wanted (resume, until pause) and the AudioManager lets music be heard. Engine and main thread
 * both call, so every method holds the pool's lock. Unknown ids are ignored.
 */
package com.welletec.android.library.audiostub;

import android.media.MediaPlayer;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.welletec.android.library.PlaybackListener;

public class MusicPool {

    private final AudioManager manager;
    private final SparseArray<String> tracks = new SparseArray<String>();
    private final SparseArray<MediaPlayer> players = new SparseArray<MediaPlayer>();
    private final SparseBooleanArray wanted = new SparseBooleanArray();

    // Music ids and playback ids come from one counter, so both stay above 0.
    private int nextId = 1;

    MusicPool(AudioManager inManager, MusicHandle inHandle) {
        manager = inManager;
    }

    public synchronized int load(MusicDataProxy inData) {
        tracks.put(nextId, inData.name);
        return nextId++;
    }

    /**
     * Returns the playback id, or 0 when the track can't be read or prepared.
     */
    public synchronized int prepare(int inMusicId, PlaybackListener inListener) {
        String name = tracks.get(inMusicId);
        if (name == null) return 0;

        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(AudioManager.cachedAsset(name));
            player.prepare();
        } catch (Exception e) {
            player.release();
            return 0;
        }
        player.setOnCompletionListener(inListener);
        players.put(nextId, player);
        return nextId++;
    }

    public synchronized void resume(int inPlayback) {
        wanted.put(inPlayback, true);
        apply(inPlayback);
    }

    public synchronized void pause(int inPlayback) {
        wanted.delete(inPlayback);
        apply(inPlayback);
    }

    // The manager's music state changed.
    synchronized void update() {
        for (int i = 0; i < players.size(); ++i) apply(players.keyAt(i));
    }

    private void apply(int inPlayback) {
        MediaPlayer player = players.get(inPlayback);
        if (player == null) return;

        if (wanted.get(inPlayback) && manager.musicAudible()) {
            if (!player.isPlaying()) player.start();
        } else if (player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void seekTo(int inPlayback, int inMs) {
        MediaPlayer player = players.get(inPlayback);
        if (player != null) player.seekTo(inMs);
    }

    public synchronized int getCurrentPosition(int inPlayback) {
        MediaPlayer player = players.get(inPlayback);
        return (player == null) ? 0 : player.getCurrentPosition();
    }

    public synchronized void setVolume(int inPlayback, float inVolume) {
        MediaPlayer player = players.get(inPlayback);
        if (player != null) player.setVolume(inVolume, inVolume);
    }

    public synchronized void setLooping(int inPlayback, boolean inLoop) {
        MediaPlayer player = players.get(inPlayback);
        if (player != null) player.setLooping(inLoop);
    }

    public synchronized void release(int inPlayback) {
        MediaPlayer player = players.get(inPlayback);
        if (player == null) return;

        player.release();
        players.remove(inPlayback);
        wanted.delete(inPlayback);
    }

    public synchronized void unload(int inMusicId) {
        tracks.remove(inMusicId);
    }

    public synchronized void shutdown() {
        manager.musicPools.remove(this);
        for (int i = 0; i < players.size(); ++i) players.valueAt(i).release();
        players.clear();
        wanted.clear();
        tracks.clear();
    }
}
