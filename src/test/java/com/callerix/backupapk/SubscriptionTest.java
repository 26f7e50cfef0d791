/*
 * Drives the subscription screen under Robolectric, reading the stored purchase status through
 * ShareHelper after each step. TestBillingClient.install puts a recording billing client into the
 * activity. Its flows list holds the product id of each started purchase flow, acknowledged holds
 * the tokens it acknowledged, owned holds purchases to report, and pay hands the screen a
 * completed purchase. The tests cover the two offers, the cancel button shown after eight seconds
 * and the second offer it opens, back navigation to the main screen, and the TRIAL, PAID or NOT
 * status.
 */
package com.callerix.backupapk;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.callerix.backupapk.commons.RemoteFirebaseHelpers;
import com.callerix.backupapk.commons.ShareHelper;
import com.callerix.backupapk.commons.SubHelper;
import com.callerix.backupapk.views.MainActivity;
import com.callerix.backupapk.views.SubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static com.callerix.backupapk.TestDevice.app;
import static com.callerix.backupapk.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, the subscription offers and the purchase outcome. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private static SubActivity launch(Intent intent) {
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    private static String status() {
        return ShareHelper.getStringValue(ShareHelper.STATUS, app());
    }

    /**
     * Purchase JSON with state 0, acknowledged false and token token-<sku>, plus a fixed signature
     * string. The token is what the acknowledgement check compares.
     */
    private static Purchase purchase(String sku) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"token-"
                + sku + "\",\"acknowledged\":false}", "c2lnbmF0dXJl");
    }

    private static void assertStarted(SubActivity activity, Class<?> expected) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    @Test
    public void launchReadsRemoteConfigDefaultsShowsOffersAndCountsLaunch() {
        // The free offer's product id comes from the remote config defaults, and the paid id comes
        // from SubHelper.
        assertEquals("subscription_trial", RemoteFirebaseHelpers.getInstance().getConfig().getString("free"));
        assertEquals("subscription_paid", SubHelper.INSTANCE.getKEY_PAID());

        SubActivity activity = launch(new Intent());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgFreeBilling).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtPurchase).getVisibility());
        // The stored launch counter goes from 0 to 1 on this first launch.
        assertEquals(1, ShareHelper.getIntValue(ShareHelper.COUNT_SUCCESS, app(), 0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offersStartBillingFlowForTheirProductAndUnpaidAnswerStoresNot() throws Exception {
        SubActivity activity = launch(new Intent());
        TestBillingClient billing = TestBillingClient.install(activity);

        // Starting a flow without completing it stores NOT.
        activity.findViewById(R.id.imgFreeBilling).performClick();
        assertEquals("NOT", status());
        activity.findViewById(R.id.txtPurchase).performClick();
        // Once IS_FREE is set, the free-offer image starts the paid product, so the three clicks
        // record trial, paid, paid.
        ShareHelper.putBooleanValue(ShareHelper.IS_FREE, true, app());
        activity.findViewById(R.id.imgFreeBilling).performClick();

        assertEquals(Arrays.asList("subscription_trial", "subscription_paid", "subscription_paid"), billing.flows);
        assertEquals("NOT", status());
    }

    @Test
    public void cancelShowsAfterEightSecondsThenSecondOfferWhoseCancelOpensMain() throws Exception {
        SubActivity activity = launch(new Intent());
        View cancel = activity.findViewById(R.id.imgCancel);
        // Still hidden at 7 seconds and visible after one more, so the cancel button appears at 8
        // seconds.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, cancel.getVisibility());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, cancel.getVisibility());

        // The first cancel opens the second-offer dialog and disables the first offer's image; it
        // does not leave the screen.
        cancel.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogBilling).getVisibility());
        assertFalse(activity.findViewById(R.id.imgFreeBilling).isEnabled());
        assertEquals("NOT", status());
        TestBillingClient billing = TestBillingClient.install(activity);
        activity.findViewById(R.id.imgFreeDialogBilling).performClick();
        assertEquals("subscription_trial", billing.flows.get(0));
        // Starting a flow from the dialog does not navigate away.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.txtCancel).performClick();
        assertStarted(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondCancelPressOpensMainButNotFromMainScreen() {
        SubActivity activity = launch(new Intent());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(8));
        activity.findViewById(R.id.imgCancel).performClick();
        // A second press of the same cancel button opens main and finishes the screen.
        activity.findViewById(R.id.imgCancel).performClick();
        assertStarted(activity, MainActivity.class);
        assertTrue(activity.isFinishing());

        // When launched with the showMain extra, back only finishes the screen and starts nothing.
        SubActivity fromMain = launch(new Intent().putExtra("showMain", true));
        fromMain.onBackPressed();
        assertNull(shadowOf(fromMain).getNextStartedActivity());
        assertTrue(fromMain.isFinishing());
    }

    @Test
    public void backOpensMainAndStoresNot() {
        SubActivity activity = launch(new Intent());
        // Back on a normal launch opens main and stores NOT.
        activity.onBackPressed();
        assertStarted(activity, MainActivity.class);
        assertEquals("NOT", status());
    }

    @Test
    public void completedPurchasesStoreTheirStatusAndAreAcknowledged() throws Exception {
        SubActivity activity = launch(new Intent());
        TestBillingClient billing = TestBillingClient.install(activity);

        // A trial purchase stores TRIAL and sets IS_FREE. The test polls because acknowledgement
        // is only seen once the acknowledged list grows.
        billing.pay(purchase("subscription_trial"));
        waitFor(() -> billing.acknowledged.size() == 1);
        assertEquals("TRIAL", status());
        assertTrue(ShareHelper.getBooleanValue(ShareHelper.IS_FREE, app()));

        billing.pay(purchase("subscription_paid"));
        waitFor(() -> billing.acknowledged.size() == 2);
        assertEquals("PAID", status());
        // The second acknowledgement carries the paid purchase's token, and a paid purchase also
        // opens main.
        assertEquals("token-subscription_paid", billing.acknowledged.get(1));
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void ownedPurchaseThatCannotBeVerifiedStoresNot() throws Exception {
        SubActivity activity = launch(new Intent());
        TestBillingClient billing = TestBillingClient.install(activity);
        // One owned purchase with the fixed signature; the query path checks it and, since it
        // cannot be verified, stores NOT and opens nothing.
        billing.owned.add(purchase("subscription_paid"));

        SubHelper.INSTANCE.queryPurchasesAsync(activity, billing);

        waitFor(() -> "NOT".equals(status()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
