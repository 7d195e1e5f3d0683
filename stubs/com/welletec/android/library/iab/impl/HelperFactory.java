/*
 * Stand-in for the app store's billing helper: an outside billing service, not rebuilt here. The
 * store answers unpaid: a purchase comes back declined, a restore finds nothing owned, a consume
 * completes, and a product query lists the asked ids found in the catalogue that the environment
 * variable STORE_CATALOGUE names ("id|price|title" entries separated by ';', empty when unset).
 */
package com.welletec.android.library.iab.impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welletec.android.library.iab.BillingHelper;
import com.welletec.android.library.iab.ProductData;
import com.welletec.android.library.iab.PurchaseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelperFactory {

    static final String TAG = "StoreStub";

    public static BillingHelper create(PurchaseListener listener, String key) {
        Log.i(TAG, "create " + key);
        return new Store(listener);
    }

    public static class Store implements BillingHelper {

        final PurchaseListener listener;

        public Store(PurchaseListener inListener) {
            listener = inListener;
        }

        /**
         * The store stand-in never takes payment.
         */
        protected boolean paid(String sku) {
            return false;
        }

        public void launchPurchaseFlow(Activity act, int requestCode, String purchaseData) {
            Log.i(TAG, "launchPurchaseFlow " + requestCode + " " + purchaseData);
            if (purchaseData!=null) listener.onPurchaseResult(purchaseData, paid(purchaseData));
        }

        public void handleActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
            Log.i(TAG, "handleActivityResult " + requestCode + " " + resultCode + " " + data);
        }

        public void consume(String sku) {
            Log.i(TAG, "consume " + sku);
            listener.onConsumeResult(sku);
        }

        public void queryProducts(List ids, int service) {
            Log.i(TAG, "queryProducts " + ids + " " + service);

            HashMap catalogue = new HashMap();
            String setting = System.getenv("STORE_CATALOGUE");
            if (setting!=null) {
                for (String entry : setting.split(";")) {
                    String[] parts = entry.split("\\|", 3);
                    if (parts.length==3) catalogue.put(parts[0], new ProductData(parts[0], parts[1], parts[2]));
                }
            }

            // Answers in the order asked, leaving out ids the catalogue does not list.
            ArrayList found = new ArrayList();
            for (Object id : ids) {
                if (catalogue.containsKey(id)) found.add(catalogue.get(id));
            }
            listener.onProductsLoaded((ProductData[]) found.toArray(new ProductData[found.size()]));
        }

        public void startRestore() {
            Log.i(TAG, "startRestore");
            // Nothing is owned, so the restore completes at once.
            listener.onRestoreComplete();
        }

        public boolean isReady() {
            return true;
        }

        public boolean isBusy() {
            return false;
        }

        public void dispose() {
            Log.i(TAG, "dispose");
        }
    }
}
