package com.welletec.android.library.iab;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * The store connection BillingManager talks to; each call answers through the PurchaseListener
 * it was created with.
 */
public interface BillingHelper {

    /**
     * A null inPurchaseData means no purchase was requested, and nothing is launched.
     */
    void launchPurchaseFlow(Activity inAct, int inRequestCode, String inPurchaseData);

    void handleActivityResult(Activity inAct, int inRequestCode, int inResultCode, Intent inData);

    void consume(String inSku);

    void queryProducts(List inIds, int inService);

    void startRestore();

    boolean isReady();

    boolean isBusy();

    void dispose();
}
