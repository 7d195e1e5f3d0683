/*
 * Creates the shared MusicPool from native music handles and shuts it down on release; MusicPlayer
 * captures the pool when it is built.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.MusicHandle;
import com.welletec.android.library.audiostub.MusicPool;

public class MusicInterface {

	public static MusicPool musicPool;

	@NativeUse
	MusicInterface(int[] musicHandles) {
		MusicHandle handle = new MusicHandle(musicHandles);
		musicPool = FatApp.audioManager.createMusicPool(handle);
	}

	@NativeUse
	void release() {
		if (musicPool != null) {
			musicPool.shutdown();
			musicPool = null;
		}
	}
}
