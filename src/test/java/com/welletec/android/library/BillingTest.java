/*
 * Exercises the billing bridge that the native gateway returns, with the store helper behind it
 * replaced by stubs. Query, purchase, consume and restore are each refused while one of the same
 * kind is pending. Query, purchase and consume results reach the engine log only when a frame runs
 * after the main looper has idled.
 */
package com.welletec.android.library;

import static java.util.Arrays.asList;
import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welletec.android.library.iab.impl.HelperFactory;

import org.junit.Test;

public class BillingTest extends GameTestBase {

    private BillingCallbacks bridge() {
        launch();
        return (BillingCallbacks) NativeGateway.getBillingBridge();
    }

    @Test
    public void queriesProductsOneAtATime() {
        BillingCallbacks bridge = bridge();
        // The unlisted id is absent from the completion line, and only the two known products are
        // listed.
        String done = "queryProductsCompleted 1 gems|0.99 USD|Gem pack, coins|1.99 USD|Coin pack";
        assertTrue(bridge.queryProducts(new String[]{"gems", "unlisted", "coins"}, 0));
        assertFalse(bridge.queryProducts(new String[]{"gems"}, 0));
        // Idling alone doesn't deliver; the result waits for the next frame.
        idle();
        assertFalse(engine().contains(done));
        frame();
        assertTrue(engine().contains(done));
        // Once the first query's result is delivered, a new query is accepted.
        assertTrue(bridge.queryProducts(new String[]{"gems"}, 0));
    }

    @Test
    public void purchaseIsDeclinedOrBoughtOnce() {
        BillingCallbacks bridge = bridge();
        assertTrue(bridge.buyProduct("gems"));
        assertFalse(bridge.buyProduct("coins"));
        idle();
        frame();
        assertTrue(engine().contains("purchaseProductCompleted 0"));

        // A store that reports every sku as paid, so the next purchase succeeds.
        FatApp.billingManager.helper = new HelperFactory.Store(FatApp.billingManager) {
            @Override
            protected boolean paid(String sku) {
                return true;
            }
        };
        assertTrue(bridge.buyProduct("gems"));
        idle();
        controller.pause().resume();
        idle();
        frame();
        // The pause and resume after the purchase must not report it again, so exactly one success
        // line is logged.
        assertEquals(1, frequency(engine(), "purchaseProductCompleted 1"));
    }

    @Test
    public void consumesOneAtATime() {
        BillingCallbacks bridge = bridge();
        assertTrue(bridge.consumeProduct("gems"));
        assertFalse(bridge.consumeProduct("coins"));
        // hasPending stays true from the request until its result is delivered on the frame.
        assertTrue(bridge.hasPending());
        idle();
        frame();
        assertTrue(engine().contains("consumeCompleted gems true"));
        assertFalse(bridge.hasPending());
        assertTrue(bridge.consumeProduct("coins"));
    }

    @Test
    public void restoreCompletes() {
        BillingCallbacks bridge = bridge();
        assertTrue(bridge.restorePurchases());
        assertTrue(bridge.hasPending());
        assertFalse(bridge.restorePurchases());
        idle();
        // Restore needs no frame: idling alone clears the pending state.
        assertFalse(bridge.hasPending());
    }

    @Test
    public void activityResultsRoutedByRequestCode() {
        launch();
        int before = logs("StoreStub").size();
        activity.onActivityResult(65546, -1, null);
        activity.onActivityResult(65547, 0, null);
        activity.onActivityResult(42, -1, null);
        // Request code 65546 goes to the store stub, 65547 to the other stub, and 42 to neither.
        // The store stub's lines from before these calls are skipped.
        assertEquals(asList("handleActivityResult 65546 -1 null"), logs("StoreStub").subList(before, logs("StoreStub").size()));
        assertEquals(asList("onActivityResult 65547 0 null"), logs("FacebookStub"));
    }
}
