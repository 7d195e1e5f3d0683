/*
 * Stand-in for the Chartboost SDK: an ad service, not rebuilt here. It shows no ads; it keeps the
 * delegate it was given and the locations asked to cache, and logs each call.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;

public class Chartboost {

    static final String TAG = "ChartboostStub";

    private static Chartboost shared;

    private ChartboostDelegate delegate;
    // null stands for the no-argument cacheInterstitial.
    private final HashSet cached = new HashSet();

    public static synchronized Chartboost sharedChartboost() {
        if (shared==null) shared = new Chartboost();
        return shared;
    }

    public void onCreate(Activity activity, String appId, String signature, ChartboostDelegate inDelegate) {
        Log.i(TAG, "onCreate " + appId + " " + signature);
        delegate = inDelegate;
    }

    public void startSession() {
        Log.i(TAG, "startSession");
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public boolean onBackPressed() {
        // No ad is ever on screen, so the back press is left to the caller.
        Log.i(TAG, "onBackPressed");
        return false;
    }

    public void cacheInterstitial() {
        Log.i(TAG, "cacheInterstitial");
        cached.add(null);
    }

    public void cacheInterstitial(String location) {
        Log.i(TAG, "cacheInterstitial " + location);
        cached.add(location);
    }

    public void clearInterstitialCache(String location) {
        Log.i(TAG, "clearInterstitialCache " + location);
        cached.remove(location);
    }

    public ChartboostDelegate getDelegate() {
        return delegate;
    }

    public boolean isCached(String location) {
        return cached.contains(location);
    }
}
