package com.welletec.android.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import org.junit.Test;

import java.util.List;

public class SdkTest extends GameTestBase {

    /**
     * Returns the Chartboost stub's log from index from onward; it is empty when from equals the
     * size and throws when from is larger.
     */
    private static List<String> chartboostSince(int from) {
        List<String> lines = logs("ChartboostStub");
        return lines.subList(from, lines.size());
    }

    /**
     * Throws on an empty list, so callers must expect at least one line.
     */
    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    @Test
    public void chartboostBoundPerResumeAndOfferedBackPressFirst() {
        launch();
        controller.pause().resume();
        // Each resume binds Chartboost afresh with onCreate and startSession, and the pause
        // unbinds it with onDestroy.
        assertEquals(asList("onCreate cb-app cb-signature", "startSession", "onDestroy",
                "onCreate cb-app cb-signature", "startSession"), chartboostSince(0));

        // While bound, the back press is offered to Chartboost first; the stub returns false, so
        // the engine still receives inputBackButtonPress.
        activity.onBackPressed();
        assertEquals("onBackPressed", last(logs("ChartboostStub")));
        assertTrue(last(engine()).startsWith("inputBackButtonPress "));

        // torn down while paused: the back press goes straight to the engine
        controller.pause();
        int engineLines = engine().size();
        activity.onBackPressed();
        assertEquals("onDestroy", last(logs("ChartboostStub")));
        // After the pause the stub logs no back press, and the engine's first new line is the
        // press itself.
        assertTrue(engine().get(engineLines).startsWith("inputBackButtonPress "));
    }

    @Test
    public void chartboostChoosesAndCachesGroups() {
        launch();
        ChartboostWrapper chartboost = (ChartboostWrapper) NativeGateway.getChartboostWrapper();
        chartboost.allowAndRequestInterstitial(new int[]{0});
        chartboost.allowAndRequestInterstitial(new int[]{1});
        idle();
        // Together the two requests add two lines: the external group is cached and the internal
        // one is cleared.
        assertEquals(asList("cacheInterstitial game_external", "clearInterstitialCache game_internal"), chartboostSince(2));

        // after a completed restricted purchase a request takes the internal group
        chartboost.stopInterstitialsAfterIAP(1, true);
        chartboost.allowAndRequestInterstitial(new int[]{1});
        idle();
        assertEquals(asList("cacheInterstitial game_internal", "clearInterstitialCache game_external"), chartboostSince(4));

        // which the purchase then drops, and enabling takes the external group again
        chartboost.haveIAP(true);
        chartboost.useInterstitials(true);
        idle();
        assertEquals(asList("clearInterstitialCache game_internal", "cacheInterstitial game_external"), chartboostSince(6));

        // This is the delegate the wrapper passed to onCreate, so calling it stands in for the
        // SDK.
        ChartboostDelegate sdk = Chartboost.sharedChartboost().getDelegate();
        // Round 0 closes and round 1 dismisses; both end the display flag, then clear and re-cache
        // the location, which adds two lines per round.
        for (int closing = 0; closing < 2; closing++) {
            assertTrue(sdk.shouldDisplayInterstitial("game_external"));
            idle();
            assertTrue(chartboost.displayingChartboostInterstitial());
            if (closing == 0) sdk.didCloseInterstitial("game_external");
            else sdk.didDismissInterstitial("game_external");
            assertFalse(chartboost.displayingChartboostInterstitial());
            assertEquals(asList("clearInterstitialCache game_external", "cacheInterstitial game_external"),
                    chartboostSince(8 + 2 * closing));
        }
    }

    @Test
    public void purchaseStopsExternalInterstitialsInTwoPhases() {
        launch();
        ChartboostWrapper chartboost = (ChartboostWrapper) NativeGateway.getChartboostWrapper();
        chartboost.haveIAP(true);
        chartboost.stopInterstitialsAfterIAP(1, false);
        chartboost.useInterstitials(true);
        chartboost.stopInterstitialsAfterIAP(1, false);
        idle();
        // Stopping twice around enabling ends with the internal group cached and a clear logged
        // for a null location.
        assertEquals(asList("cacheInterstitial game_internal", "clearInterstitialCache null"), chartboostSince(2));
    }

    @Test
    public void chartboostWithoutIdsLeavesTheSdkAlone() {
        launch();
        // Built with null ids, the wrapper must leave the stub at launch's two lines whatever is
        // called.
        ChartboostWrapper chartboost = new ChartboostWrapper(null);
        chartboost.initialize(activity);
        chartboost.allowAndRequestInterstitial(new int[]{1});
        chartboost.haveIAP(true);
        chartboost.stopInterstitialsAfterIAP(1, false);
        chartboost.stopInterstitialsAfterIAP(1, false);
        idle();
        assertEquals(2, logs("ChartboostStub").size());
    }

    @Test
    public void flurrySessionsAndEvents() {
        launch();
        controller.pause();
        // Parameters are key/value pairs; the expected map holds only level=3.
        NativeGateway.FlurryLogEvent("win", new String[]{"level", "3", "mode", "", "lives", "2"}, true);
        NativeGateway.FlurryEndTimedEvent("win", new String[0]);
        // The session opens with the engine's id and ends at the pause; events sent after that
        // still reach the stub.
        assertEquals(asList("onStartSession flurry-test-id", "setLogEnabled true", "onEndSession",
                "logEvent win {level=3} true", "endTimedEvent win"), logs("FlurryStub"));

        // no id from the engine: no session
        FatApp.flurryId = null;
        controller.resume().pause();
        assertEquals(5, logs("FlurryStub").size());
    }

    @Test
    public void omnitureTracksBetweenInitAndShutdown() {
        launch();
        NativeGateway.OmnitureInit("game", "server", true);
        NativeGateway.OmnitureTrack("shop:buy", "gem");
        NativeGateway.OmnitureTrack("shop", "gem");
        NativeGateway.OmnitureTrackLink("title", "asset", "component");
        NativeGateway.OmnitureShutdown();
        NativeGateway.OmnitureTrack("shop:buy", "gem");

        List<String> sent = logs("com.b.a");
        assertEquals(5, sent.size());
        assertEquals("s", sent.get(1));
        String track = sent.get(2);
        // For page "shop:buy" and item "gem", the expected fields are the joined name
        // "shop:buy:gem", the action "buy", the sections "shop" and "shop:buy", and the hierarchy
        // "shop|buy|gem".
        assertTrue(track, track.startsWith("r w=game S=server al=USD"));
        assertTrue(track, track.contains(" x=true aB=event1 ah=shop:buy:gem au=buy aJ=buy:gem "));
        assertTrue(track, track.contains(" bD=shop bF=shop:buy ") && track.endsWith(" aH=shop|buy|gem"));
        // The track call for page "shop", which has no colon, added no line, so the link is next,
        // with its arguments in reverse order.
        assertEquals("b component asset title", sent.get(3));
        // Exactly one failure is logged under the Omniture tag across these calls.
        assertEquals(asList("failed to track"), logs("Omniture"));
    }
}
