/*
 * Drives the sound-effect pool and the music player against Robolectric's shadow SoundPool,
 * MediaPlayer and MediaMetadataRetriever, moving time forward by hand on the main looper. An
 * effect only plays once its buffer is loaded. In these tests it ends after its duration metadata
 * divided by its rate, so advancing the looper is what makes hasStopped turn true. Music needs the
 * game surface before its clock runs, and its clock holds while the activity is paused.
 */
package com.welletec.android.library;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;

import com.welletec.android.library.audiostub.SoundDataProxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

public class AudioTest extends GameTestBase {
    private ShadowMediaPlayer lastMediaPlayer;

    /**
     * Turns a relative asset name into a path under the activity's cache directory. The shadow
     * metadata and media info below are keyed by these paths.
     */
    private String cached(String name) {
        return new java.io.File(activity.getCacheDir(), name).getPath();
    }

    /**
     * Moves the main looper's clock forward, running the delayed tasks that fall due in that span.
     */
    private static void pass(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Registers theme.ogg as a clip of the given length in ms. It also keeps the shadow of each
     * MediaPlayer created, so later checks can read its volume and state.
     */
    private MusicPlayer track(int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached("music/theme.ogg")), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastMediaPlayer = shadow);
        new MusicInterface(new int[]{1});
        return new MusicPlayer("music/theme.ogg");
    }

    @Test
    public void effectsLoadPlayUntilFinishedOrStopped() throws Exception {
        launch();
        String boom = cached("sfx/boom.ogg");
        ShadowMediaMetadataRetriever.addMetadata(boom, MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
        SoundInterface sounds = new SoundInterface(new int[]{2, 3, 4});
        // The wrapper keeps the platform SoundPool in a private field. It is read by reflection so
        // its shadow can report loads and playbacks.
        Field field = com.welletec.android.library.audiostub.SoundPool.class.getDeclaredField("pool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((android.media.SoundPool) field.get(sounds.mPool));
        assertArrayEquals(new int[]{2, 3, 4}, sounds.getLimits());
        SoundDataProxy data = new SoundDataProxy("sfx/boom.ogg");
        // Of ids 0, 4 and 2, only id 2 leaves a name, and that name lands at index 1 of the three
        // slots.
        sounds.bufferData(0, data);
        sounds.bufferData(4, data);
        sounds.bufferData(2, data);
        assertArrayEquals(new String[]{null, "sfx/boom.ogg", null}, sounds.m_BufferNames);
        // waitOnBuffer blocks, so it runs on its own thread. Still alive after 200 ms, it returns
        // only once the shadow pool reports the path as loaded.
        Thread engine = new Thread(() -> sounds.waitOnBuffer(2));
        engine.start();
        engine.join(200);
        assertTrue(engine.isAlive());
        pool.notifyPathLoaded(boom, true);
        engine.join(5000);
        assertFalse(engine.isAlive());

        // an empty slot frees its player
        assertEquals(0, sounds.obtainUnusedPlayer());
        assertFalse(sounds.play(0, 1));
        assertEquals(0, sounds.obtainUnusedPlayer());
        sounds.setVolume(0, 0.5f);
        sounds.setRate(0, 2);
        // Volume and rate set before play are passed into the pool's playback record.
        assertTrue(sounds.play(0, 2));
        assertEquals(0.5f, pool.getPathPlaybacks(boom).get(0).leftVolume, 0);
        assertEquals(2, pool.getPathPlaybacks(boom).get(0).rate, 0);
        // Player 0 is now busy, so 1 is handed out next, and after that none is left, giving -1.
        assertEquals(1, sounds.obtainUnusedPlayer());
        assertEquals(-1, sounds.obtainUnusedPlayer());

        // 500 ms at rate 2; a reserved player is not stopped
        pass(200);
        assertFalse(sounds.hasStopped(0));
        // 200 + 50 ms is 500 / 2, so player 0 ends exactly now and is free again.
        pass(50);
        assertTrue(sounds.hasStopped(0));
        assertFalse(sounds.hasStopped(1));
        assertEquals(0, sounds.obtainUnusedPlayer());

        // a looping sound never finishes; another play on its stream stops it
        sounds.setLooping(1, true);
        assertTrue(sounds.play(1, 2));
        // SoundPool takes a loop count of -1 as looping without end.
        assertEquals(-1, pool.getPathPlaybacks(boom).get(1).loop);
        pass(5000);
        assertFalse(sounds.hasStopped(1));
        sounds.setRate(0, 1);
        // Player 0 plays buffer 2 again, the same buffer player 1 is looping, and that ends player
        // 1.
        assertTrue(sounds.play(0, 2));
        assertTrue(sounds.hasStopped(1));

        // a paused sound keeps what is left of it
        pass(100);
        // Player 0 has played 100 of its 500 ms at rate 1, leaving 400. The 1000 ms spent paused
        // don't count, so after resume it is still on at 350 ms and over at 400 ms.
        sounds.pause(0);
        pass(1000);
        assertFalse(sounds.hasStopped(0));
        sounds.resume(0);
        pass(350);
        assertFalse(sounds.hasStopped(0));
        pass(50);
        assertTrue(sounds.hasStopped(0));

        assertTrue(sounds.play(0, 2));
        sounds.stop(0);
        assertTrue(sounds.hasStopped(0));
        // Clearing buffer 2 makes later plays of it fail.
        sounds.bufferData(2, null);
        assertFalse(sounds.play(0, 2));
        sounds.release();
    }

    @Test
    public void musicPlaysPausesAndStops() {
        launch();
        surface();
        // A 2000 ms track, with the surface already in place so its clock runs from the first
        // play.
        MusicPlayer music = track(2000);
        music.setVolume(0.5f);
        music.setLoops(true);
        music.play();
        assertTrue(music.isPlaying());
        pass(500);
        assertEquals(0.5, music.getTime(), 0.001);
        music.pause();
        assertFalse(music.isPlaying());
        pass(500);
        assertEquals(0.5, music.getTime(), 0.001);
        // A seek made while paused: 1.25 s plus 250 ms of play gives 1.5 s.
        music.setTime(1.25);
        music.play();
        pass(250);
        assertEquals(1.5, music.getTime(), 0.001);

        music.stop();
        assertFalse(music.isPlaying());
        assertEquals(0, music.getTime(), 0);
        music.play();
        // The volume set before stop still applies to the new playback.
        assertEquals(0.5f, lastMediaPlayer.getLeftVolume(), 0);
        // The track loops over 2000 ms, so 3000 ms of play wraps once to 1 s and it is still
        // playing.
        pass(3000);
        assertTrue(music.isPlaying());
        assertEquals(1, music.getTime(), 0.001);

        // a position set while stopped is where the next playback starts
        music.stop();
        music.setTime(1.0);
        music.play();
        pass(100);
        assertEquals(1.1, music.getTime(), 0.001);

        music.release();
        // release takes the shadow player to the END state.
        assertEquals(ShadowMediaPlayer.State.END, lastMediaPlayer.getState());
    }

    @Test
    public void musicHeardWithSurfacePausedWithActivityAndEnds() {
        launch();
        MusicPlayer music = track(1000);
        music.play();
        pass(500);
        // With no surface yet, 500 ms of play leaves the clock at 0.
        assertEquals(0, music.getTime(), 0);
        surface();
        pass(500);
        assertEquals(0.5, music.getTime(), 0.001);

        controller.pause();
        pass(2000);
        // While the activity is paused, the clock holds at 0.5 s.
        assertEquals(0.5, music.getTime(), 0.001);
        // a kept EGL context reports the returning surface through onSurfaceChanged alone
        controller.resume();
        activity.gameView.onSurfaceChanged(null, 480, 800);
        idle();
        pass(600);
        // The 1000 ms track isn't looping, so after 0.5 s + 600 ms it has ended and its time is
        // back to 0.
        assertFalse(music.isPlaying());
        assertEquals(0, music.getTime(), 0);
    }
}
