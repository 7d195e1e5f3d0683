package com.welletec.android.library;

import android.os.Bundle;

/**
 * What ActivityDelegate hands the activity's lifecycle to.
 */
public interface ActivityListener {
    void initialize(Bundle inIcicle);
    void start();
    void resume();
    void pause();
    void stop();
    void destroy();
    void setWindowFocus(boolean inValue);
}
