/*
 * Lists backed-up APK files in a RecyclerView with a tick on each row. The row count, the row data
 * and the handling of taps all come from the host through IGetItems. Ticks are kept as a set of
 * positions inside the adapter and set again on each bind, so a reused row view shows its own
 * row's tick and not an old one.
 */
package com.callerix.backupapk.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callerix.backupapk.R
import com.callerix.backupapk.mobdels.RestoreAppModel
import java.text.DateFormat
import java.util.Date

/**
 * Rows of backed-up APK files: icon, file name, backup date and a tick; a tap tells the host, then
 * flips the tick.
 */
class RestoreAppAdapter(private val iGet: IGetItems, context: Context?) :
    RecyclerView.Adapter<RestoreAppAdapter.ViewHolder>() {
    /**
     * Holds the ticked positions. A tap removes a position that is present or adds one that is
     * absent.
     */
    private val ticked = HashSet<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.personal_backup, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = iGet.getItems(position)
        holder.nameApp.text = item.appname
        // date is in milliseconds since the epoch and is formatted in the device's default locale
        // and date style. A value of 0 shows the epoch's day in the local time zone.
        holder.detail.text = DateFormat.getDateInstance().format(Date(item.date))
        holder.icon.setImageDrawable(item.icon)
        holder.checkBox.isChecked = position in ticked
        holder.itemView.setOnClickListener {
            iGet.onClickItems(position)
            if (!ticked.remove(position)) ticked.add(position)
            holder.checkBox.isChecked = position in ticked
        }
    }

    override fun getItemCount(): Int = iGet.count

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameApp: TextView = itemView.findViewById(R.id.tv_name_app)
        val detail: TextView = itemView.findViewById(R.id.tv_number)
        val icon: ImageView = itemView.findViewById(R.id.img_icon)
        val checkBox: CheckBox = itemView.findViewById(R.id.cb)
    }

    interface IGetItems {
        val count: Int
        fun getItems(position: Int): RestoreAppModel
        fun onClickItems(position: Int)
    }
}
