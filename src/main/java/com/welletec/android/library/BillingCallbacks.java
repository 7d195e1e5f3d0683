/*
 * The billing object native code holds (NativeGateway.getBillingBridge). Its requests go to
 * BillingManager, which refuses one while another of its kind is outstanding; its results reach
 * the engine through the native methods, each first ending its request in BillingManager.
 */
package com.welletec.android.library;

import java.util.Arrays;

@NativeUse
public class BillingCallbacks {

    final BillingManager manager;

    /**
     * The sku of a requested purchase, kept until getPurchaseData hands it to a launch.
     */
    private String purchaseData;

    public BillingCallbacks(BillingManager inManager) {
        manager = inManager;
    }

    /**
     * Refused while an earlier purchase is not yet launched. The launch runs on the main thread
     * with the billing request code, the one onActivityResult routes back to the helper.
     */
    @NativeUse
    public boolean buyProduct(String inSku) {
        synchronized (this) {
            if (purchaseData!=null) return false;
            purchaseData = inSku;
        }

        FatApp.mainTasks.postRunnable(new Runnable() {

            @Override
            public void run() {
                manager.launchPurchaseFlow(Gateway.getActivity(), 65546);
            }

        });
        return true;
    }

    @NativeUse
    public boolean queryProducts(String[] inIds, int inService) {
        return manager.queryProducts(Arrays.asList(inIds), inService);
    }

    @NativeUse
    public boolean consumeProduct(String inSku) {
        return manager.consume(inSku);
    }

    @NativeUse
    public boolean restorePurchases() {
        return manager.startRestore();
    }

    @NativeUse
    public boolean isReady() {
        return manager.isReady();
    }

    @NativeUse
    public boolean isBusy() {
        return manager.isBusy();
    }

    @NativeUse
    public boolean hasPending() {
        return manager.hasPending();
    }

    /**
     * Hands the requested purchase to one launch only, so a resume does not launch it again; null
     * when none is waiting.
     */
    public synchronized String getPurchaseData() {
        String data = purchaseData;
        purchaseData = null;
        return data;
    }

    // 1 bought, 0 declined, -1 error.
    native void purchaseProductCompleted(int result);

    /**
     * Clears the query marker first, so the engine may ask again once it has the answer.
     */
    void queryProductsCompleted(int result, String[] ids, String[] prices, String[] titles) {
        synchronized (manager.lock) {
            manager.ownedItems = null;
        }
        nativeQueryProductsCompleted(result, ids, prices, titles);
    }

    void consumeCompleted(String sku, boolean success) {
        manager.clearPending(sku);
        nativeConsumeCompleted(sku, success);
    }

    private native void nativeQueryProductsCompleted(int result, String[] ids, String[] prices, String[] titles);

    private native void nativeConsumeCompleted(String sku, boolean success);
}
