/*
 * Lists backed-up APK files, lets the user select several and hands each selected file to the
 * system package installer. RestoreAppAdapter reads the list through the IGetItems callbacks
 * count, getItems and onClickItems. The loaded list and the selection live in the companion
 * object, so every instance and ItemFilter share them. onCreateView loads backupFiles and clears
 * the selection, onResume shows the overlay and attaches a fresh adapter, and ItemFilter narrows
 * the list by app name.
 */
package com.callerix.backupapk.fragments

import android.net.Uri
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callerix.backupapk.R
import com.callerix.backupapk.adapters.RestoreAppAdapter
import com.callerix.backupapk.commons.Utils
import com.callerix.backupapk.mobdels.RestoreAppModel
import java.util.Locale

class FragmentAppRestore : Fragment(), RestoreAppAdapter.IGetItems {
    private var rcView: RecyclerView? = null
    private var restoreAdapter: RestoreAppAdapter? = null
    private var btnRestore: Button? = null
    private var btnFaded: Button? = null
    private var bannerRestore: Void? = null
    private var query: String? = null
    private val mFilter: Filter = ItemFilter()
    /**
     * Holds the matches from publishResults. While it is null or empty, count and getItems fall
     * back to backupFiles.
     */
    private var result_list: MutableList<RestoreAppModel>? = null

    val filter: Filter
        get() = mFilter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reuses the fragment_backup layout, and its btn_backup button is relabeled Restore and
        // restyled below.
        val view = inflater.inflate(R.layout.fragment_backup, container, false)
        rcView = view.findViewById(R.id.rc_view)
        initsView(view)
        initsAdapter()
        backupFiles = Utils.loadBackupAPK(activity)
        // Each new view starts with nothing selected.
        selected_item = ArrayList()
        btnRestore!!.text = "Restore"
        btnRestore!!.setBackgroundResource(R.drawable.drawable_buton_r)
        return view
    }

    private fun initsAdapter() {
        restoreAdapter = RestoreAppAdapter(this, activity)
        rcView!!.layoutManager = LinearLayoutManager(activity)
        rcView!!.adapter = restoreAdapter
    }

    private fun initsView(view: View) {
        btnRestore = view.findViewById(R.id.btn_backup)
        // btnFaded is made VISIBLE when the selection is empty and INVISIBLE once it holds an
        // item.
        btnFaded = view.findViewById(R.id.frame)
        btnRestore!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty selection makes the tap a no-op.
                if (selected_item!!.size == 0) {
                    return
                }
                restoreApkFiles(selected_item)
            }

        })
    }

    /**
     * An empty result_list is treated as no filter, so the count comes from backupFiles. The count
     * is 0 when backupFiles is null.
     */
    override val count: Int
        get() {
            if (backupFiles == null) return 0
            return if (result_list != null && result_list!!.size != 0) result_list!!.size else backupFiles!!.size
        }

    /**
     * position must be below count. After a filter publishes, backupFiles and result_list are the
     * same list, so both paths index the same items.
     */
    override fun getItems(position: Int): RestoreAppModel {
        return if (result_list != null && result_list!!.size != 0) result_list!![position] else backupFiles!![position]
    }

    /**
     * Toggles backupFiles[position]: removes it if already selected, otherwise adds it. Returning
     * right after remove ends the for-each before it can throw ConcurrentModificationException.
     */
    override fun onClickItems(position: Int) {
        for (item in selected_item!!) {
            if (item == backupFiles!![position]) {
                selected_item!!.remove(item)
                if (selected_item!!.size == 0) {
                    btnFaded!!.visibility = View.VISIBLE
                }
                return
            }
        }
        selected_item!!.add(backupFiles!![position])
        if (selected_item != null) {
            // After the add the selection holds at least one item, so the overlay is hidden.
            btnFaded!!.visibility = View.INVISIBLE
        }
    }

    override fun onResume() {
        // Every resume shows the overlay and rebinds the list with a new adapter, while
        // selected_item is cleared only in onCreateView.
        btnFaded!!.visibility = View.VISIBLE
        initsAdapter()
        super.onResume()
    }

    fun restoreApkFiles(apklist: List<RestoreAppModel>?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Allow file:// URIs to be handed to the package installer
            try {
                // disableDeathOnFileUriExposure is not public API, so it is looked up by
                // reflection. If the call fails, the error is only printed and the installs are
                // still attempted.
                val method = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                method.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Each file starts its own installer screen, so restoring 3 APKs starts 3 activities in a
        // row.
        for (app in apklist!!) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            intent.setDataAndType(
                Uri.fromFile(app.file),
                "application/vnd.android.package-archive"
            )
            startActivity(intent)
        }
    }

    private inner class ItemFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            // This runs on a worker thread, so it fills local lists only.
            val backups = Utils.loadBackupAPK(activity)
            // Both the query and each app name are lowercased, so matching is a case-insensitive
            // substring test. The query cam matches an app named Camera, and an empty query
            // matches every app.
            query = constraint.toString().lowercase(Locale.getDefault())
            // Sized for the case where every backup matches.
            val matches = ArrayList<RestoreAppModel>(backups.size)
            val results = FilterResults()
            for (app in backups) {
                val appName = app.appname.lowercase(Locale.getDefault())
                if (appName.contains(query!!)) {
                    matches.add(app)
                }
            }
            results.values = matches
            results.count = matches.size
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Replaces backupFiles with the matches. performFiltering reloads the full backup list
            // first, so the next query still searches every backup.
            result_list = results.values as ArrayList<RestoreAppModel>
            // If nothing matched, both lists are empty and count returns 0.
            backupFiles = result_list
            restoreAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * These fields outlive any single fragment and are shared by all instances. backupFiles starts
     * as an empty list, so count is 0 before the first load.
     */
    companion object {
        var apps: ArrayList<RestoreAppModel>? = null

        var selected_item: ArrayList<RestoreAppModel>? = null
        private var backupFiles: List<RestoreAppModel>? = ArrayList()
    }
}
