// Stand-in for the view accessors that the Kotlin Android Extensions plugin generates for
// res/layout/activity_billing.xml; its compiler plugin does not load into kotlin-maven-plugin.
package kotlinx.android.synthetic.main.activity_billing

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.callerix.backupapk.R

val Activity.imgCancel: TextView get() = findViewById(R.id.imgCancel)
val Activity.imgFreeBilling: TextView get() = findViewById(R.id.imgFreeBilling)
val Activity.txtPurchase: TextView get() = findViewById(R.id.txtPurchase)
val Activity.dialogBilling: LinearLayout get() = findViewById(R.id.dialogBilling)
val Activity.txtCancel: TextView get() = findViewById(R.id.txtCancel)
val Activity.imgFreeDialogBilling: TextView get() = findViewById(R.id.imgFreeDialogBilling)
