// Stand-in for the view accessors that the Kotlin Android Extensions plugin generates for
// res/layout/activity_main.xml; its compiler plugin does not load into kotlin-maven-plugin.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.TextView
import com.callerix.backupapk.R

val Activity.line_backup: TextView get() = findViewById(R.id.line_backup)
val Activity.line_restore: TextView get() = findViewById(R.id.line_restore)
val Activity.imgSubMain: TextView get() = findViewById(R.id.imgSubMain)
