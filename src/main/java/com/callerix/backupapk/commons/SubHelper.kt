/*
 * Handles Play Billing subscriptions whose two product ids come from Remote Config. It launches
 * the purchase flow for a chosen SkuDetails. It also reads existing subscription purchases and
 * records each one's status under the shared-preference key "STATUS", which a background coroutine
 * writes.
 */
package com.callerix.backupapk.commons

import android.app.Activity
import android.content.Intent

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.callerix.backupapk.views.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object SubHelper {

    /**
     * The object initializes on first access, so the config must already be set on
     * RemoteFirebaseHelpers; the ids are read once then and do not follow later activations.
     */
    val KEY_FREE  :String= RemoteFirebaseHelpers.getInstance()!!.config!!.getString("free")
    val KEY_PAID  :String= RemoteFirebaseHelpers.getInstance()!!.config!!.getString("paid")
    val SUBSRIPTION_SKUS  = listOf(KEY_FREE,KEY_PAID)


    /**
     * Checks the signature over the purchase's original JSON against the embedded public key.
     */
    fun isSignatureValid(purchase: Purchase): Boolean {
        return Security.verifyPurchase(
            Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature
        )
    }

    fun launchBillingFlow( playStoreBillingClient: BillingClient, activity: Activity, skuDetails: SkuDetails) {
        playStoreBillingClient.launchBillingFlow(
            activity,
            BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        )
    }


    fun queryPurchasesAsync(activity: Activity , playStoreBillingClient: BillingClient) {

        // Opens the main screen for each active subscription and stores its status;
        // every purchase that is not completed or not validly signed marks the status as "NOT".
        fun processPurchases(purchasesList: List<Purchase>) {
            // Each purchase writes STATUS in turn, so the last purchase in the list decides the
            // stored value.
            purchasesList.forEach { purchase ->
                when {
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED && isSignatureValid(purchase) -> {
                        // Runs for every qualifying purchase, so two valid subscriptions start
                        // MainActivity twice.
                        activity.finish()
                        activity.startActivity(Intent(activity, MainActivity::class.java))
                        if (purchase.sku == KEY_FREE) {
                            ShareHelper.putStringValue("STATUS", "TRIAL",activity)
                        }else if (purchase.sku == KEY_PAID) {
                            ShareHelper.putStringValue("STATUS", "PAID",activity)
                        }
                    }
                    else -> {
                        ShareHelper.putStringValue("STATUS", "NOT",activity)
                    }
                }
            }
        }

        fun checkExistingPurchases() {

            // The set drops duplicate equal purchases before processing.
            val purchases = HashSet<Purchase>()

            // If the result or its list is null, the set stays empty and STATUS is left unchanged.
            playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS)?.run {
                purchasesList?.let { it1 -> purchases.addAll(it1) }

            }

            // Processing runs on the IO dispatcher in a new scope, so queryPurchasesAsync returns
            // before any status is written.
            CoroutineScope(Job() + Dispatchers.IO).launch {
                processPurchases(purchases.toList())
            }
        }
        checkExistingPurchases()

    }

}
