package com.welletec.android.library;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * An asset read at any position. A .sio2 or .zip name has a ".ogg" companion, which aapt stores
 * uncompressed; it is read instead where the assets hold it.
 */
public class File {
    final String name;
    long length = -1;

    private InputStream stream;
    private long position = 0;

    File(AssetManager inAssets, String inName, String inSoundName) throws IOException {
        InputStream companion = null;
        if (inSoundName != null) {
            try {
                companion = inAssets.open(inSoundName);
            } catch (IOException e) {
                // not in the assets: the name itself is read
            }
        }
        name = (companion != null) ? inSoundName : inName;
        stream = (companion != null) ? companion : inAssets.open(inName);
    }

    void determineLength(AssetManager inAssets) {
        long total = 0;
        byte buf[] = new byte[8192];
        try {
            InputStream in = inAssets.open(name);
            try {
                int rd;
                while ((rd = in.read(buf)) > 0) total += rd;
            } finally {
                in.close();
            }
            length = total;
        } catch (IOException e) {
            // stays unmeasured
        }
    }

    /**
     * Fills inOut from byte inStartPos on and returns the count read, fewer at the end. A position
     * before the current one reopens the asset.
     */
    int read(AssetManager inAssets, long inStartPos, byte[] inOut) {
        try {
            if ((stream == null) || (inStartPos < position)) {
                close();
                stream = inAssets.open(name);
                position = 0;
            }
            while (position < inStartPos) {
                long skipped = stream.skip(inStartPos - position);
                if (skipped <= 0) break;
                position += skipped;
            }
            int total = 0;
            while (total < inOut.length) {
                int rd = stream.read(inOut, total, inOut.length - total);
                if (rd < 0) break;
                total += rd;
            }
            position += total;
            return total;
        } catch (IOException e) {
            return 0;
        }
    }

    void close() {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            // nothing left to release
        }
        stream = null;
    }
}
