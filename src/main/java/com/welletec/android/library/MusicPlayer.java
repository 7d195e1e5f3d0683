/*
 * Plays one music track for native code through the shared MusicPool. Volume, looping, position
 * and play state are kept in a MusicState, so they outlive a released playback and are reapplied
 * when play creates a new one. A playback id of 0 or less means no playback exists, and mMusicID
 * is -1 when nothing is loaded. Most calls are serialized on mStateLock.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicPool;

public class MusicPlayer
{
	static final int PLAYERSTATE_RESET = 0;
	static final int PLAYERSTATE_PREPARED = 1;

	protected int mPlayerState;

	private Object mStateLock = new Object();

	MusicState mMusicState = new MusicState(this);

	private int mMusicID = -1;
	int mPlaybackID;
	int mListenerSNR;

	final MusicPool mPool = MusicInterface.musicPool;

	@NativeUse
	public MusicPlayer(String name)
	{
		synchronized (mStateLock)
		{
			mMusicID = mPool.load(new MusicDataProxy(name));
			prepare();
		}
	}

	@NativeUse
	public double getTime()
	{
		synchronized (mStateLock)
		{
			// With a live playback the position is refreshed from the pool; otherwise the last
			// value set or read is reported. Positions are milliseconds, so 2500 reads as 2.5.
			if (mPlaybackID > 0)
			{
				mMusicState.position = mPool.getCurrentPosition(mPlaybackID);
			}

			return mMusicState.position / 1000.0f;
		}
	}

	@NativeUse
	public boolean isPlaying()
	{
		synchronized (mStateLock)
		{
			// state 1: playing
			return (mMusicState.state == 1);
		}
	}

	@NativeUse
	public synchronized void pause()
	{
		synchronized (mStateLock)
		{
			// Pauses the pool only when the state is 1 and a playback exists; the state becomes
			// paused either way.
			if ((mMusicState.state == PLAYERSTATE_PREPARED) && (mPlaybackID > 0))
			{
				mPool.pause(mPlaybackID);
			}

			// state 2: paused
			mMusicState.state = 2;
		}
	}

	@NativeUse
	public void play()
	{
		synchronized (mStateLock)
		{
			if (mMusicState.state != 1)
			{
				// After stop released the playback, a new one is prepared and the stored volume,
				// looping and position are reapplied before resuming.
				if (mPlaybackID == 0)
				{
					mPlaybackID = mPool.prepare(mMusicID, new PlaybackListener(this));

					if (mPlaybackID > 0)
					{
						mPool.setVolume(mPlaybackID, mMusicState.volume);
						mPool.setLooping(mPlaybackID, mMusicState.looping);
						mPool.seekTo(mPlaybackID, mMusicState.position);
					}
				}

				if (mPlaybackID > 0)
				{
					mPool.resume(mPlaybackID);
				}
			}

			mMusicState.state = 1;
		}
	}

	/**
	 * Makes the first playback right after loading; mPlayerState records that reset has resources
	 * to release.
	 */
	protected void prepare()
	{
		if (mMusicID >= 0)
		{
			mPlaybackID = mPool.prepare(mMusicID, new PlaybackListener(this));

			if (mPlaybackID > 0)
			{
				mPlayerState = PLAYERSTATE_PREPARED;
			}
		}
	}

	@NativeUse
	public void release()
	{
		reset();
	}

	/**
	 * The guard on mPlayerState, or a track still loaded after its first playback failed, releases
	 * the playback and unloads the track only once; the MusicState is always replaced with defaults.
	 */
	protected void reset()
	{
		if (mPlayerState != PLAYERSTATE_RESET || mMusicID >= 0)
		{
			if (mPlaybackID > 0)
			{
				mPool.release(mPlaybackID);
				mPlaybackID = 0;
			}

			if (mMusicID >= 0)
			{
				mPool.unload(mMusicID);
				mMusicID = -1;
			}

			mPlayerState = PLAYERSTATE_RESET;
		}

		mMusicState = new MusicState(this);
	}

	@NativeUse
	public void setLoops(boolean loop)
	{
		synchronized (mStateLock)
		{
			mMusicState.looping = loop;

			if (mPlaybackID > 0)
			{
				mPool.setLooping(mPlaybackID, mMusicState.looping);
			}
		}
	}

	@NativeUse
	public void setTime(double seek)
	{
		// Seconds become whole milliseconds, truncated: 2.75 gives 2750.
		final int newPos = (int) (seek * 1000f);

		synchronized (mStateLock)
		{
			mMusicState.position = newPos;

			if (mPlaybackID > 0)
			{
				mPool.seekTo(mPlaybackID, newPos);
			}
		}
	}

	@NativeUse
	public void setVolume(float newVolume)
	{
		synchronized (mStateLock)
		{
			mMusicState.volume = newVolume;

			if (mPlaybackID > 0)
			{
				mPool.setVolume(mPlaybackID, mMusicState.volume);
			}
		}
	}

	/**
	 * Releases the playback so the next play prepares a fresh one, and rewinds the stored position
	 * to 0; the track stays loaded.
	 */
	@NativeUse
	public void stop()
	{
		synchronized (mStateLock)
		{
			// state 0: stopped
			if (mMusicState.state != 0)
			{
				if (mPlaybackID > 0)
				{
					mPool.release(mPlaybackID);
				}

				mPlaybackID = 0;
			}

			mMusicState.state = 0;
			mMusicState.position = 0;
		}
	}
}
