/*
 * Shows a five-star rating dialog with five tappable labels, text1 to text5, each standing for a
 * star count, plus a cancel button, all handled by one onClick. Each choice first resets every
 * star image and then sets stars 1 up to the chosen number to ic_star. Choices of four or five
 * stars also open the app's store page and call ShareHelper.putBooleanValue with IS_RATE set to
 * true. Lower choices and cancel only close the dialog.
 */
package com.callerix.backupapk.dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.widget.AppCompatImageView
import com.callerix.backupapk.R
import com.callerix.backupapk.commons.ShareHelper

/**
 * context is used to build the store URIs, start activities and pass to ShareHelper, and the
 * dialog is styled with DialogCustomTheme.
 */
class DialogRate(internal var context: Context) : Dialog(context, R.style.DialogCustomTheme), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        setContentView(layoutInflater.inflate(R.layout.dialog_rate, null))
        // All six views share this dialog as their click listener, so onClick tells them apart by
        // view id.
        listOf(R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.cancleButton)
            .forEach { findViewById<View>(it).setOnClickListener(this@DialogRate) }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // setCancelable(false) in onCreate stops the base back handling from closing the dialog,
        // so it is dismissed here explicitly.
        dismiss()
    }

    /**
     * Resets all five star images to ic_star2, so each choice starts from the same state and stars
     * above the chosen count stay on ic_star2.
     */
    fun hideStar() {
        findViewById<AppCompatImageView>(R.id.imgStar1).setImageResource(R.drawable.ic_star2)
        findViewById<AppCompatImageView>(R.id.imgStar2).setImageResource(R.drawable.ic_star2)
        findViewById<AppCompatImageView>(R.id.imgStar3).setImageResource(R.drawable.ic_star2)
        findViewById<AppCompatImageView>(R.id.imgStar4).setImageResource(R.drawable.ic_star2)
        findViewById<AppCompatImageView>(R.id.imgStar5).setImageResource(R.drawable.ic_star2)
    }

    /**
     * For example, tapping text3 resets all stars and sets imgStar1 to imgStar3 to ic_star,
     * leaving 4 and 5 on ic_star2. It then dismisses without opening the store.
     */
    override fun onClick(view: View?) {
        if (view != null && view.getId() == R.id.text1) {
            hideStar()
            findViewById<AppCompatImageView>(R.id.imgStar1).setImageResource(R.drawable.ic_star)
            dismiss()
        } else if (view != null && view.getId() == R.id.text2) {
            hideStar()
            findViewById<AppCompatImageView>(R.id.imgStar2).setImageResource(R.drawable.ic_star)
            findViewById<AppCompatImageView>(R.id.imgStar1).setImageResource(R.drawable.ic_star)
            dismiss()
        } else if (view != null && view.getId() == R.id.text3) {
            hideStar()
            findViewById<AppCompatImageView>(R.id.imgStar3).setImageResource(R.drawable.ic_star)
            findViewById<AppCompatImageView>(R.id.imgStar2).setImageResource(R.drawable.ic_star)
            findViewById<AppCompatImageView>(R.id.imgStar1).setImageResource(R.drawable.ic_star)
            dismiss()
        } else if (view != null && view.getId() == R.id.text4) {
            hideStar()
            findViewById<AppCompatImageView>(R.id.imgStar4).setImageResource(R.drawable.ic_star)
            findViewById<AppCompatImageView>(R.id.imgStar3).setImageResource(R.drawable.ic_star)
            findViewById<AppCompatImageView>(R.id.imgStar2).setImageResource(R.drawable.ic_star)
            findViewById<AppCompatImageView>(R.id.imgStar1).setImageResource(R.drawable.ic_star)
            // The market scheme opens the store app directly. NO_HISTORY keeps that page out of
            // the back stack once the user leaves it, and NEW_DOCUMENT with MULTIPLE_TASK starts
            // it in a task of its own.
            val uri = Uri.parse("market://details?id=" + context.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                context.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // Reached when no activity handles the market scheme, for example on a device
                // without the store app, so the same page is opened as a web URL instead.
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)
                    )
                )
            }
            // IS_RATE is set only after a launch attempt, and only for four or five stars.
            ShareHelper.putBooleanValue(ShareHelper.IS_RATE, true, context)
            dismiss()
        } else if (view != null && view.getId() == R.id.text5) {
            hideStar()
            findViewById<AppCompatImageView>(R.id.imgStar5).setImageResource(R.drawable.ic_star)
            findViewById<AppCompatImageView>(R.id.imgStar4).setImageResource(R.drawable.ic_star)
            findViewById<AppCompatImageView>(R.id.imgStar3).setImageResource(R.drawable.ic_star)
            findViewById<AppCompatImageView>(R.id.imgStar2).setImageResource(R.drawable.ic_star)
            findViewById<AppCompatImageView>(R.id.imgStar1).setImageResource(R.drawable.ic_star)
            // Same store launch and web fallback as the four-star branch.
            val uri = Uri.parse("market://details?id=" + context.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                context.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)
                    )
                )
            }
            ShareHelper.putBooleanValue(ShareHelper.IS_RATE, true, context)
            dismiss()
        } else if (view != null && view.getId() == R.id.cancleButton) {
            // Cancel closes the dialog without touching the stars or IS_RATE.
            dismiss()
        }
    }


}
