/*
 * Told by the MusicPool when a playback ends, it stops the MusicPlayer, so isPlaying turns false.
 * A looping playback never ends.
 */
package com.welletec.android.library;

import android.media.MediaPlayer;

public class PlaybackListener implements MediaPlayer.OnCompletionListener {

    final MusicPlayer player;

    PlaybackListener(MusicPlayer inPlayer) {
        player = inPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer inMediaPlayer) {
        player.stop();
    }
}
