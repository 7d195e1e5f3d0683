/*
 * Connects an in-app billing helper to a callback object, running helper calls on the main task
 * queue and delivering results later through an idle-time drain. consume, queryProducts and
 * startRestore each claim a slot under lock. Each refuses with false if its slot is already held,
 * and otherwise posts the helper call, which runs while holding the helper's monitor. The
 * PurchaseListener methods never call callbacks directly. They append runnables to pendingTasks
 * under queueLock, and drainRunnable, registered once in the constructor, runs them in arrival
 * order. hasPending reports whether any of the three slots is held.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Intent;

import com.welletec.android.library.iab.ProductData;
import com.welletec.android.library.iab.PurchaseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchaseListener {

    BillingCallbacks callbacks = new BillingCallbacks(this);
    /**
     * Guards pendingSku, ownedItems and restoring only. The helper is guarded by its own monitor
     * and pendingTasks by queueLock, so these three locks are separate.
     */
    Object lock = new Object();

    com.welletec.android.library.iab.BillingHelper helper;

    /**
     * Non-null while a product query is outstanding: queryProducts stores the requested id list
     * here and refuses any further query while it is set.
     */
    List ownedItems;
    private String pendingSku;
    private boolean restoring;


    public BillingManager(String inKey) {
        helper = com.welletec.android.library.iab.impl.HelperFactory.create(this, inKey);

        // Because this runnable stays registered as an idle task, queued results reach the
        // callbacks when the main loop idles rather than on whatever thread the helper reports
        // from.
        FatApp.mainTasks.addPending(drainRunnable);
    }

    /**
     * Frees the consume slot only if it still holds the expected product. A mismatched value, or a
     * slot that is already null, is left alone, so a late call for an old product cannot release a
     * newer request.
     */
    final void clearPending(String inExpect) {
        synchronized(lock) {
            if (pendingSku!=null) {
                if (pendingSku.equals(inExpect)) pendingSku = null;
            }
        }
    }

    /**
     * Holds queueLock for the whole batch, so listener methods on other threads wait until it
     * ends. Taking index 0 each time keeps arrival order, and a task queued by a running task is
     * picked up in the same loop.
     */
    final void drainQueue() {
        synchronized(queueLock) {
            while (!pendingTasks.isEmpty()) {
                Runnable pending = pendingTasks.remove(0);
                pending.run();
            }
        }
    }

    public Object getCallbacks() {
        return callbacks;
    }

    public void launchPurchaseFlow(Activity act, int inRequestCode)  {
        helper.launchPurchaseFlow(act, inRequestCode, callbacks.getPurchaseData());
    }

    public void handleActivityResult(Activity inAct, int inRequestCode, int inResultCode, Intent inData) {
        helper.handleActivityResult(inAct, inRequestCode, inResultCode, inData);
    }

    /**
     * The callback sees 1 for success and 0 for an unsuccessful result; onPurchaseFailed reports
     * -1 instead, so three codes reach purchaseProductCompleted.
     */
    public void onPurchaseResult(final String inSku, final boolean inSuccess) {
        synchronized(queueLock) {
            pendingTasks.add(new Runnable() {
                public void run() {
                    callbacks.purchaseProductCompleted(inSuccess ? 1 : 0);
                }
            });
        }
    }

    /**
     * The conversion runs at drain time. Index i of the three arrays describes the same product,
     * and an empty input yields three empty arrays, still reported with status 1.
     */
    public void onProductsLoaded(final ProductData[] inProds) {
        synchronized(queueLock) {
            pendingTasks.add(new Runnable() {
                public void run() {
                    int num = inProds.length;
                    String[] ids = new String[num];
                    String[] prices = new String[num];
                    String[] titles = new String[num];
                    for (int i=0;i<num;++i) {
                        ids[i] = inProds[i].id;
                        prices[i] = inProds[i].price;
                        titles[i] = inProds[i].title;
                    }

                    callbacks.queryProductsCompleted(1, ids, prices, titles);
                }
            });
        }
    }

    /**
     * Claims the slot before posting, so of two racing callers only one posts a consume. The slot
     * is released through clearPending; onConsumeResult does not touch it.
     */
    boolean consume(final String inProduct) {
        synchronized (lock) {
            if (pendingSku!=null) return false;
            pendingSku = inProduct;
        }

        FatApp.mainTasks.postRunnable(new Runnable() {

            @Override
            public void run() {
                synchronized (helper) {
                    helper.consume(inProduct);
                }
            }

        });
        return true;

    }

    /**
     * Same claim-then-post pattern, keyed on ownedItems being null instead of pendingSku.
     */
    boolean queryProducts(final List inIds, final int inService) {
        synchronized (lock) {
            if (ownedItems!=null) return false;
            ownedItems = inIds;
        }

        FatApp.mainTasks.postRunnable(new Runnable() {

            @Override
            public void run() {
                synchronized (helper) {
                    helper.queryProducts(inIds, inService);
                }
            }

        });
        return true;
    }

    public void dispose() {
        helper.dispose();
    }

    public void onPause() {}

    public void onConsumeResult(final String inProduct) {
        synchronized(queueLock) {
            pendingTasks.add(new Runnable() {
                public void run() {
                    callbacks.consumeCompleted(inProduct, true);
                }
            });
        }
    }

    public void onPurchaseFailed(final String inMessage) {
        synchronized(queueLock) {
            pendingTasks.add(new Runnable() {
                public void run() {
                    callbacks.purchaseProductCompleted(-1);
                }
            });
        }
    }


    /**
     * Synchronizing on helper makes this wait for any posted helper call that is currently
     * running.
     */
    boolean isReady() {
        synchronized(helper) {
            return helper.isReady();
        }
    }

    boolean isBusy() {
        synchronized(helper) {
            return helper.isBusy();
        }
    }

    boolean hasPending() {
        synchronized (lock) {
            return (ownedItems!=null)||(pendingSku!=null)||(restoring);
        }
    }


    /**
     * Only onRestoreComplete clears the restoring flag; until it runs, this method returns false
     * and posts nothing.
     */
    boolean startRestore() {
        synchronized (lock) {
            if (restoring) return false;
            restoring = true;
        }

        FatApp.mainTasks.postRunnable(new Runnable() {

            @Override
            public void run() {
                synchronized (helper) {
                    helper.startRestore();
                }
            }

        });
        return true;
    }

    public void onRestoreComplete() {
        synchronized (lock) {
            restoring = false;
        }
    }

    private Object queueLock = new Object();
    /**
     * Registered once by the constructor; idle runnables stay registered, so it runs on every idle
     * pass. Removing it needs removePending with this same instance.
     */
    private Runnable drainRunnable = new Runnable() {

        public void run() {
            drainQueue();
        }

    };

    private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();



}
