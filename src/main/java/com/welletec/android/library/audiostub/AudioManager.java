/*
 * The app's audio layer: makes the sound and music pools, holds audio focus while the audio
 * session runs, and pauses sound and music with the activity. Music is heard only between
 * startMusic and stopMusic, and never while the activity is paused. Sounds and music load from a
 * copy of their asset in the cache directory, because both android.media players read a path.
 */
package com.welletec.android.library.audiostub;

import android.content.Context;

import com.welletec.android.library.Gateway;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioManager {

    private static final HashSet<String> cachedAssets = new HashSet<String>();

    final CopyOnWriteArrayList<SoundPool> soundPools = new CopyOnWriteArrayList<SoundPool>();
    final CopyOnWriteArrayList<MusicPool> musicPools = new CopyOnWriteArrayList<MusicPool>();

    // Flags only, read by the pools without a lock.
    private volatile boolean paused;
    private volatile boolean musicOn;

    public SoundPool createPool(SoundSettings inSettings) {
        SoundPool pool = new SoundPool(this, inSettings.limits.maxStreams);
        soundPools.add(pool);
        return pool;
    }

    public MusicPool createMusicPool(MusicHandle inHandle) {
        MusicPool pool = new MusicPool(this, inHandle);
        musicPools.add(pool);
        return pool;
    }

    public void startAudio() {
        systemAudio().requestAudioFocus(null, android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN);
    }

    public void stopAudio() {
        systemAudio().abandonAudioFocus(null);
    }

    public void pauseAudio() {
        paused = true;
        for (SoundPool pool : soundPools) pool.autoPause();
        updateMusic();
    }

    public void resumeAudio() {
        paused = false;
        for (SoundPool pool : soundPools) pool.autoResume();
        updateMusic();
    }

    public void startMusic() {
        musicOn = true;
        updateMusic();
    }

    public void stopMusic() {
        musicOn = false;
        updateMusic();
    }

    boolean musicAudible() {
        return musicOn && !paused;
    }

    private void updateMusic() {
        for (MusicPool pool : musicPools) pool.update();
    }

    private static android.media.AudioManager systemAudio() {
        return (android.media.AudioManager) Gateway.getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Copies the asset to the same relative name under the cache directory, once per process, and
     * returns the copy's path.
     */
    static synchronized String cachedAsset(String inName) throws IOException {
        File file = new File(Gateway.getActivity().getCacheDir(), inName);
        if (!cachedAssets.contains(inName)) {
            file.getParentFile().mkdirs();
            try (InputStream in = Gateway.getActivity().getAssets().open(inName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) out.write(chunk, 0, n);
            }
            cachedAssets.add(inName);
        }
        return file.getPath();
    }
}
