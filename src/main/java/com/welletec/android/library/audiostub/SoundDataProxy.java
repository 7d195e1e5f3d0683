/*
 * A sound handed over by the engine; mName names its asset.
 */
package com.welletec.android.library.audiostub;

import com.welletec.android.library.NativeUse;

public class SoundDataProxy {

    public String mName;

    @NativeUse
    public SoundDataProxy(String inName) {
        mName = inName;
    }
}
