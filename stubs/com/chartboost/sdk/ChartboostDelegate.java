/*
 * Stand-in for the Chartboost SDK's delegate type (an ad service, not rebuilt here): the callbacks
 * the project overrides, each doing nothing unless overridden.
 */
package com.chartboost.sdk;

public abstract class ChartboostDelegate {

    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public void didCloseInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didDismissMoreApps() {
    }

    public void didFailToLoadMoreApps() {
    }

    public void didCacheRewardedVideo(String location) {
    }

    public void didFailToLoadRewardedVideo(String location) {
    }

    public void didDismissRewardedVideo(String location) {
    }

    public void didCloseRewardedVideo(String location) {
    }

    public void didClickRewardedVideo(String location) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }

    public void didShowRewardedVideo(String location) {
    }
}
