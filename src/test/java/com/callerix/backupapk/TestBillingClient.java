/*
 * Puts itself in SubActivity's private billingClient field in place of the client the activity
 * built, and forwards connection, product-detail and billing-flow calls to that client. It records
 * each launched flow's product id and each acknowledged token in lists a test reads.
 * queryPurchases answers from the owned list a test fills, and pay calls the purchase listener the
 * wrapped client holds. Calls the activity makes before install go straight to its own client and
 * are not recorded.
 */
package com.callerix.backupapk;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.callerix.backupapk.views.SubActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sits between SubActivity and its billing stand-in: records the billing flows and the
 * acknowledgements, and lets a test own purchases or hand the app a paid one, which the stand-in
 * never does.
 */
final class TestBillingClient extends BillingClient {
    /**
     * Copy-on-write lists, so a test can iterate them while a billing callback adds to them
     * without ConcurrentModificationException.
     */
    final List<String> flows = new CopyOnWriteArrayList<>();
    final List<String> acknowledged = new CopyOnWriteArrayList<>();
    /**
     * Every queryPurchases hands the app this same list object, not a copy.
     */
    final List<Purchase> owned = new CopyOnWriteArrayList<>();
    private final BillingClient store;

    private TestBillingClient(BillingClient store) {
        this.store = store;
    }

    static TestBillingClient install(SubActivity activity) throws ReflectiveOperationException {
        Field field = SubActivity.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        // If the activity's field is still null here, store is null and every forwarded call
        // throws NullPointerException.
        TestBillingClient client = new TestBillingClient((BillingClient) field.get(activity));
        field.set(activity, client);
        return client;
    }

    /** Answers the app's purchase listener as the store would after a completed payment. */
    void pay(Purchase purchase) throws ReflectiveOperationException {
        // getDeclaredField looks only at the wrapped client's own class, so that class must
        // declare a field named listener, as UnpaidBillingClient does; otherwise
        // NoSuchFieldException.
        Field field = store.getClass().getDeclaredField("listener");
        field.setAccessible(true);
        ((PurchasesUpdatedListener) field.get(store)).onPurchasesUpdated(
                BillingResult.of(BillingResponseCode.OK), Collections.singletonList(purchase));
    }

    @Override
    public boolean isReady() {
        return store.isReady();
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        store.startConnection(listener);
    }

    @Override
    public void endConnection() {
        store.endConnection();
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        flows.add(params.getSkuDetails().getSku());
        return store.launchBillingFlow(activity, params);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        store.querySkuDetailsAsync(params, listener);
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // skuType is ignored: every type gets the owned list with an OK result.
        return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.OK), owned);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledged.add(params.getPurchaseToken());
        listener.onAcknowledgePurchaseResponse(BillingResult.of(BillingResponseCode.OK));
    }
}
