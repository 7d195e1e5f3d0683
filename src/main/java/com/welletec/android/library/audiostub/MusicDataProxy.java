/*
 * A music track; name is its asset.
 */
package com.welletec.android.library.audiostub;

public class MusicDataProxy {

    public final String name;

    public MusicDataProxy(String inName) {
        name = inName;
    }
}
