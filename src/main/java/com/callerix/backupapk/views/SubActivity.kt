/*
 * Shows a subscription offer screen and routes the user on to MainActivity once the offer is
 * settled. onCreate first reads the "showMain" extra. When that extra is false, a remote "rate"
 * country list and a stored launch counter can send the user straight on and mark STATUS as PAID.
 * It then connects a BillingClient, and only after a successful setup does it query subscription
 * details and purchases and build the view. Button taps launch billing flows for entries of
 * listSkuDetails, and the purchase listener hands completed purchases to handleBill, which records
 * STATUS and IS_FREE, logs analytics events and acknowledges purchases.
 */
package com.callerix.backupapk.views

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.analytics.FirebaseAnalytics
import com.callerix.backupapk.R
import com.callerix.backupapk.commons.RemoteFirebaseHelpers
import com.callerix.backupapk.commons.ShareHelper
import com.callerix.backupapk.commons.SubHelper

import kotlinx.android.synthetic.main.activity_billing.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SubActivity : AppCompatActivity() {
    /**
     * Filled by querySkuDetailsAsync; the click handlers read entries 0 and 1 from it.
     */
    private var listSkuDetails = ArrayList<SkuDetails>()
    val TAG = "MSub"
    private var billingClient: BillingClient? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Set by showMainSub2 so handleBill logs the second-dialog event names, the ones ending in
     * "2", instead of the first-screen names.
     */
    var isShowSubMain2 = false
    /**
     * When true, the country check in onCreate is skipped, and leaving the screen only finishes it
     * instead of also starting MainActivity.
     */
    var showMain = false
    internal var countryRate = ""
    internal var countryCheck = countryRate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    /**
     * Persisted under ShareHelper.COUNT_SUCCESS and incremented once per onCreate while showMain
     * is false.
     */
    internal var launchCount = 0
    /**
     * Stays 0 until the cancel button is first tapped; that tap opens the second dialog, and any
     * later tap leaves the screen.
     */
    var countFail = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // A missing extras bundle throws on the !! and is caught, which leaves showMain false.
        try {
            showMain = intent.extras!!.getBoolean("showMain", false)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        if (!showMain) {
            countryRate =
                RemoteFirebaseHelpers.getInstance().config.getString("rate")
            // Entries are comma-separated codes compared with the lowercase two-letter result of
            // getDeviceCountryCode; trailing empty entries are dropped.
            countryCheck = countryRate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The counter is stored before the country check, so it counts every create, matched
            // or not.
            launchCount = ShareHelper.getIntValue(ShareHelper.COUNT_SUCCESS, this, 0)
            launchCount++
            ShareHelper.putIntValue(ShareHelper.COUNT_SUCCESS, launchCount, this)
            for (item1 in countryCheck) {
                if (getDeviceCountryCode(this) == item1) {
                    // Example: on launch 3 a matching country opens MainActivity with extra "123"
                    // unless IS_RATE is already set; from launch 4 on it opens MainActivity
                    // without the extra.
                    if (launchCount <= 3) {
                        if (!ShareHelper.getBooleanValue(ShareHelper.IS_RATE, this)) {
                            startActivity(Intent(this, MainActivity::class.java).putExtra("123", true))
                            finish()
                        }
                    } else {
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                    }
                    // Written for any matching country, whichever branch ran.
                    ShareHelper.putStringValue("STATUS", "PAID", this)
                }
            }
        }
        // OK results with a non-null list go to handleBill; ERROR and USER_CANCELED mark STATUS as
        // NOT; other response codes are ignored.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener { billingResult, purchases ->
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        if (purchases != null) {
                            handleBill(billingClient!!, purchases.toSet())
                        }
                    }
                    BillingClient.BillingResponseCode.ERROR, BillingClient.BillingResponseCode.USER_CANCELED -> {
                        ShareHelper.putStringValue("STATUS", "NOT", this)
                    }

                }
            }.build()
        // The layout is set only inside the setup callback, so without a successful connection no
        // view is built.
        if (!billingClient!!.isReady) {
            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult?) {
                    if (billingResult!!.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The cast holds because querySkuDetailsAsync creates an ArrayList; it
                        // returns that list at once, and the query callback adds details to the
                        // same list when they arrive.
                        listSkuDetails = querySkuDetailsAsync(SubHelper.SUBSRIPTION_SKUS) as ArrayList<SkuDetails>
                        SubHelper.queryPurchasesAsync(this@SubActivity, billingClient!!)
                        initView()
                    }
                }

                // Losing the billing service ends the screen, going to MainActivity unless
                // showMain is true.
                override fun onBillingServiceDisconnected() {
                    if (!showMain) {
                        startActivity(Intent(this@SubActivity, MainActivity::class.java))
                    }
                    finish()
                }
            })
        }
    }

    private fun initView() {
        setContentView(R.layout.activity_billing)
        // Show the cancel button only after a delay
        Handler().postDelayed({
            imgCancel.visibility = View.VISIBLE
            // The listener is attached only once the button appears, after 8000 ms. STATUS is set
            // to NOT on every tap, including the first.
            imgCancel.setOnClickListener {
                if (countFail == 0) {
                    countFail = 1
                    showMainSub2()
                } else {
                    if (!showMain) {
                        startActivity(Intent(this, MainActivity::class.java))
                    }
                    finish()
                }
                ShareHelper.putStringValue("STATUS", "NOT", this)
            }
        }, 8000)
        // Until a free purchase is recorded (IS_FREE false), this buys entry 0; afterwards it buys
        // entry 1. A tap needs both entries to exist in listSkuDetails.
        imgFreeBilling.setOnClickListener {
            if (!ShareHelper.getBooleanValue("IS_FREE", this)) {
                ShareHelper.putEventFirebase(firebaseAnalytics, "ClickFree$TAG")
                SubHelper.launchBillingFlow(billingClient!!, this, listSkuDetails[0])
            } else {
                ShareHelper.putEventFirebase(firebaseAnalytics, "ClickFreePaid$TAG")
                SubHelper.launchBillingFlow(billingClient!!, this, listSkuDetails[1])
            }
        }
        // Always buys entry 1, whatever IS_FREE holds.
        txtPurchase.setOnClickListener {
            SubHelper.launchBillingFlow(billingClient!!, this, listSkuDetails[1])
            ShareHelper.putEventFirebase(firebaseAnalytics, "ClickPaid$TAG")
        }
    }

    /**
     * Disables both buttons of the first screen so that only the dialog accepts input, and
     * underlines the cancel text.
     */
    internal fun showMainSub2() {
        isShowSubMain2 = true
        imgFreeBilling.isEnabled = false
        txtPurchase.isEnabled = false
        dialogBilling.visibility = View.VISIBLE
        txtCancel.paintFlags = txtCancel.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // finish only schedules the close, so MainActivity is still started after it.
        txtCancel.setOnClickListener {
            finish()
            if (!showMain)
                startActivity(Intent(this, MainActivity::class.java))
        }
        imgFreeDialogBilling.setOnClickListener {
            if (!ShareHelper.getBooleanValue("IS_FREE", this)) {
                ShareHelper.putEventFirebase(firebaseAnalytics, "ClickFree2$TAG")
                SubHelper.launchBillingFlow(billingClient!!, this, listSkuDetails[0])
            } else {
                ShareHelper.putEventFirebase(firebaseAnalytics, "ClickFreePaid2$TAG")
                SubHelper.launchBillingFlow(billingClient!!, this, listSkuDetails[1])
            }
        }
    }

    /**
     * Builds a SUBS query for the given SKUs and returns a new list. The callback copies the
     * details into that list only when the response is OK and non-empty, so on failure the list
     * stays empty.
     */
    private fun querySkuDetailsAsync(skuList: List<String>): List<SkuDetails> {
        val listSkuDetails = ArrayList<SkuDetails>()
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(
            BillingClient.SkuType.SUBS
        ).build()
        billingClient!!.querySkuDetailsAsync(
            params
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                for (item in skuDetailsList) {
                    listSkuDetails.add(item)
                }
            }
        }
        return listSkuDetails
    }

    /**
     * Runs on an IO coroutine. Each PURCHASED entry leaves the screen and then updates stored
     * state by SKU: KEY_FREE sets STATUS to TRIAL and IS_FREE to true; KEY_PAID sets STATUS to
     * PAID. Purchases in any other state are skipped.
     */
    private fun handleBill(playStoreBillingClient: BillingClient, purchasesResult: Set<Purchase>) =
        CoroutineScope(Job() + Dispatchers.IO).launch {
        val newBatch = HashSet<Purchase>(purchasesResult.size)
        for (purchase in purchasesResult) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!showMain)
                    startActivity(Intent(this@SubActivity, MainActivity::class.java))
                finish()
                when {
                    purchase.sku == SubHelper.KEY_FREE -> {
                        if (isShowSubMain2)
                            ShareHelper.putEventFirebase(firebaseAnalytics, "Free2Success$TAG")
                        else
                            ShareHelper.putEventFirebase(firebaseAnalytics, "FreeSuccess$TAG")
                        ShareHelper.putStringValue("STATUS", "TRIAL", this@SubActivity)
                        ShareHelper.putBooleanValue("IS_FREE", true, this@SubActivity)
                    }
                    purchase.sku == SubHelper.KEY_PAID -> {
                        if (isShowSubMain2) {
                            // The event name depends on isShowSubMain2 and on IS_FREE from an
                            // earlier trial. Example: a paid purchase from the second dialog after
                            // a trial logs "PaidTrial2MSub".
                            if (!ShareHelper.getBooleanValue("IS_FREE", this@SubActivity))
                                ShareHelper.putEventFirebase(firebaseAnalytics, "PaidSuccess2$TAG")
                            else
                                ShareHelper.putEventFirebase(firebaseAnalytics, "PaidTrial2$TAG")
                        } else {
                            if (!ShareHelper.getBooleanValue("IS_FREE", this@SubActivity))
                                ShareHelper.putEventFirebase(firebaseAnalytics, "PaidSuccess$TAG")
                            else
                                ShareHelper.putEventFirebase(firebaseAnalytics, "PaidTrial$TAG")
                        }
                        ShareHelper.putStringValue("STATUS", "PAID", this@SubActivity)
                    }
                }
                if (SubHelper.isSignatureValid(purchase)) {
                    newBatch.add(purchase)
                }
                // Only unacknowledged purchases are acknowledged; the result callback is empty, so
                // the outcome is not checked here.
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                    playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams.build()
                    ) { }
                }
            }
        }
    }

    /**
     * Returns a lowercase two-letter code. It tries the SIM country first, then the network
     * country on non-CDMA phones, then the first configured locale, and returns "" if none yields
     * exactly two characters. Example: SIM "US" returns "us".
     */
    private fun getDeviceCountryCode(context: Context): String {
        var countryCode: String?
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // query first getSimCountryIso()
        countryCode = tm.simCountryIso
        if (countryCode != null && countryCode.length == 2)
            return countryCode.toLowerCase()
        // On CDMA phones the network step is skipped, so countryCode keeps the rejected SIM value
        // and the next check falls through to the locale.
        if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
            // non-CDMA devices fall back to getNetworkCountryIso()
            countryCode = tm.networkCountryIso
        }
        if (countryCode != null && countryCode.length == 2)
            return countryCode.toLowerCase()
        // Configuration.locales exists from API 24 (N); older releases read the single locale
        // field.
        countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0).country
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale.country
        }
        return if (countryCode != null && countryCode.length == 2) countryCode.toLowerCase() else ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // billingClient is assigned in onCreate, which runs before onDestroy.
        billingClient!!.endConnection()
    }

    /**
     * Leaving by back sets STATUS to NOT and opens MainActivity unless showMain is true.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        if (!showMain)
            startActivity(Intent(this, MainActivity::class.java))
        ShareHelper.putStringValue("STATUS", "NOT", this)
    }
}
