package com.welletec.android.library.iab;

/**
 * Results from a BillingHelper. They may arrive on any thread; BillingManager queues them for the
 * main thread.
 */
public interface PurchaseListener {

    void onPurchaseResult(String inSku, boolean inSuccess);

    void onPurchaseFailed(String inMessage);

    void onProductsLoaded(ProductData[] inProds);

    void onConsumeResult(String inProduct);

    void onRestoreComplete();
}
