/*
 * Stand-in for the tracker library behind NativeGateway's Omniture calls: an outside analytics
 * service, not rebuilt here. Its names are kept as the callers use them. It sends nothing and
 * logs what it is handed.
 */
package com.b;

import android.app.Application;
import android.util.Log;

public class a {

    public String w, S, al, O, P;
    public boolean x;
    public String aB, ah, au, aJ, aU, aX, bt, bv, bD, bF, aK, aO, bC, bE, bG, bI, bK, aH;

    public a(Application app) {
        Log.i("com.b.a", "a " + app.getPackageName());
    }

    public void s() {
        Log.i("com.b.a", "s");
    }

    public void r() {
        Log.i("com.b.a", "r w=" + w + " S=" + S + " al=" + al + " O=" + O + " P=" + P + " x=" + x
                + " aB=" + aB + " ah=" + ah + " au=" + au + " aJ=" + aJ + " aU=" + aU + " aX=" + aX
                + " bt=" + bt + " bv=" + bv + " bD=" + bD + " bF=" + bF + " aK=" + aK + " aO=" + aO
                + " bC=" + bC + " bE=" + bE + " bG=" + bG + " bI=" + bI + " bK=" + bK + " aH=" + aH);
    }

    public void b(String p1, String p2, String p3) {
        Log.i("com.b.a", "b " + p1 + " " + p2 + " " + p3);
    }
}
