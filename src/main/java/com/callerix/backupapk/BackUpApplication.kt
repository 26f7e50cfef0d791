/*
 * Sets up the app: when the base context attaches it installs MultiDex, then on creation it hands
 * the Firebase Remote Config instance to RemoteFirebaseHelpers, applies XML defaults and fetches
 * remote values.
 */
package com.callerix.backupapk

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.callerix.backupapk.commons.RemoteFirebaseHelpers

class BackUpApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        RemoteFirebaseHelpers.getInstance()!!.setConfig(remoteConfig)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // 3600 is the minimum fetch interval in seconds; only after a successful fetch does
        // fetchAndActivate make the remote values active.
        remoteConfig.fetch(3600).addOnCompleteListener {
            if (it.isSuccessful) {
                RemoteFirebaseHelpers.getInstance()!!.config!!.fetchAndActivate()
            }
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
