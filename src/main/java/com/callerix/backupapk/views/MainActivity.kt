/*
 * Serves as the entry screen: it checks for external storage write access and only then attaches
 * clicks that open the backup, restore or subscription screens. Without the permission, a dialog
 * that cannot be dismissed asks for it, and onRequestPermissionsResult either wires the views or
 * closes the activity. onResume shows or hides the subscription image from a stored status, and a
 * boolean extra can open the rating dialog at launch.
 */
package com.callerix.backupapk.views

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.callerix.backupapk.R
import com.callerix.backupapk.commons.PermissionUtil
import com.callerix.backupapk.commons.ShareHelper
import com.callerix.backupapk.dialogs.DialogRate
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Listeners are attached here only if permission is already held; otherwise the rows stay
        // inert until a grant arrives.
        if (!PermissionUtil.isAllPermissionGranted(this)) {
            showDialogPermission()
        }else{
            initsView()
        }

        try {
            // A missing extras bundle is turned into an exception so the catch skips the rating
            // check and only logs a stack trace.
            val extras = intent.extras ?: throw NullPointerException()
            val rate = extras.getBoolean("123", false)

            if (rate) {
                DialogRate(this).show()

            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }



    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so a status stored elsewhere takes effect; null or
        // "NOT" shows the image, any other value hides it.
        val status = ShareHelper.getStringValue("STATUS",this)
        if (status == null || status == "NOT"){
            imgSubMain.visibility = View.VISIBLE}
        else imgSubMain.visibility = View.GONE
    }

    private fun initsView(){
        line_backup.setOnClickListener(this)
        line_restore.setOnClickListener(this)
        imgSubMain.setOnClickListener(this)
    }

    private fun showDialogPermission() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.dialog_title_permission))
            setMessage(getString(R.string.dialog_content_permission))
            setCancelable(false)
            setPositiveButton("OK") { _, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 2909 must match the check in onRequestPermissionsResult.
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2909)
                }
            }

            setNegativeButton("EXIT") { _, _ ->
                finish()
            }
            show()
        }
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.line_backup ->{
                val intent =Intent(this, BackupActivity::class.java)
                startActivity(intent)
            }
            R.id.line_restore ->{
                val intent =Intent(this,RestoreActivity::class.java)
                startActivity(intent)
            }
            R.id.imgSubMain ->{

                val intent = Intent(this, SubActivity::class.java).putExtra("showMain", true)
                startActivity(intent)

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array is ignored, leaving the activity open without listeners.
        if(requestCode == 2909 && grantResults.isNotEmpty()){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                initsView()
            }else{
                Toast.makeText(this, "Please grant permission to the app!",  Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }
}
