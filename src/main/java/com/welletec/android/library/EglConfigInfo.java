/*
 * Reads the channel, depth and stencil sizes and the renderable type of one EGL configuration into
 * immutable fields, and formats them for logging.
 */
package com.welletec.android.library;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigInfo {
    public final int redBits;
    public final int greenBits;
    public final int blueBits;
    public final int alphaBits;

    public final int depthBits;
    public final int stencilBits;
    public final int clientVersion;

    public EglConfigInfo(EGL10 inEgl, EGLDisplay inDisp, EGLConfig inConf) {
        // Each query writes its result into element 0 of a one-element array; a query that fails
        // leaves that element at its initial 0.
        int r[] = new int[1];
        int g[] = new int[1];
        int b[] = new int[1];
        int a[] = new int[1];

        int d[] = new int[1];
        int s[] = new int[1];
        int c[] = new int[1];

        inEgl.eglGetConfigAttrib(inDisp, inConf, EGL10.EGL_RED_SIZE, r);
        inEgl.eglGetConfigAttrib(inDisp, inConf, EGL10.EGL_GREEN_SIZE, g);
        inEgl.eglGetConfigAttrib(inDisp, inConf, EGL10.EGL_BLUE_SIZE, b);
        inEgl.eglGetConfigAttrib(inDisp, inConf, EGL10.EGL_ALPHA_SIZE, a);

        inEgl.eglGetConfigAttrib(inDisp, inConf, EGL10.EGL_DEPTH_SIZE, d);
        inEgl.eglGetConfigAttrib(inDisp, inConf, EGL10.EGL_STENCIL_SIZE, s);
        inEgl.eglGetConfigAttrib(inDisp, inConf, EGL10.EGL_RENDERABLE_TYPE, c);

        redBits = r[0];
        greenBits = g[0];
        blueBits = b[0];
        alphaBits = a[0];

        depthBits = d[0];
        stencilBits = s[0];
        // clientVersion is 2 when the renderable-type bits include the ES2 bit and 1 otherwise;
        // any other API bits are ignored.
        clientVersion = ((c[0] & EGL14.EGL_OPENGL_ES2_BIT)!=0) ? 2 : 1;
    }

    public String toString() {
        return "{ R " + redBits + " G " + greenBits + " B " + blueBits + " A " + alphaBits + " D " + depthBits + " S " + stencilBits + " CLIENT " + clientVersion + "}";
    }
}
