/*
 * Gives native callers file access through the app's asset manager. openForRead returns an opaque
 * File handle, or null if opening fails. length, read and close take that handle as an Object and
 * ignore anything that is not a File, with length giving -1 and read giving 0 in that case.
 */
package com.welletec.android.library;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

public class ResourceAccess {
    protected AssetManager mAssets;

    public ResourceAccess() {
        // The Gateway activity must be set before this is constructed, since the asset manager
        // comes from it.
        GameActivity act = Gateway.getActivity();
        mAssets = act.getResources().getAssets();
    }

    @NativeUse
    void close(Object inO) {
        if (inO instanceof File) {
            ((File) inO).close();
        }
    }

    @NativeUse
    long length(Object inO) {
        long ret = -1;

        if (inO instanceof File) {
            File f = (File) inO;

            // The length is computed on the first request that finds it negative; later calls
            // reuse the stored value.
            if (f.length < 0) {
                f.determineLength(mAssets);
            }

            ret = f.length;
        }

        return ret;
    }

    @NativeUse
    Object openForRead(String inName) {
        Object ret = null;

        String soundName = null;

        // For these two endings a second name with ".ogg" appended is also passed, for example
        // "music.zip" gives "music.zip.ogg".
        if (inName.endsWith(".sio2") || inName.endsWith(".zip")) {
            soundName = inName + ".ogg";
        }

        try {
            ret = new File(mAssets, inName, soundName);
        } catch(IOException e) {
            Log.w("FatApps", "Failed to open file " + inName + (soundName == null ? "" : " | " + soundName) + " for read");
        }

        return ret;
    }

    @NativeUse
    int read(Object inO, long inStartPos, byte[] inOutOutput) {
        int ret = 0;

        if (inO instanceof File) {
            ret = ((File) inO).read(mAssets, inStartPos, inOutOutput);
        }

        return ret;
    }

    @NativeUse
    void release() {
    }

}
