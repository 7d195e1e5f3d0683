package com.welletec.android.library;

import android.os.Bundle;

/**
 * The app's launcher: names the app after its label before GameActivity is created.
 */
public class LauncherActivity extends GameActivity {
    @Override
    public void onCreate(Bundle icicle) {
        setAppName(getApplicationInfo().loadLabel(getPackageManager()).toString());
        super.onCreate(icicle);
    }
}
