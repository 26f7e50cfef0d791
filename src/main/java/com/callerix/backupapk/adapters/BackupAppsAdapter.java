/*
 * Shows installed apps as a RecyclerView list in which each row can be ticked. The adapter keeps
 * no list of its own: the row count and row data come from the host through IGetItems, and the
 * host also hears of every tap. Ticks are kept in the adapter as a set of row positions and
 * applied again on every bind.
 */
package com.callerix.backupapk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callerix.backupapk.R;
import com.callerix.backupapk.mobdels.BackupAppsModel;

import java.util.HashSet;
import java.util.Set;

/**
 * Rows of installed apps: icon, name, version and a tick; a tap tells the host, then flips the tick.
 */
public class BackupAppsAdapter extends RecyclerView.Adapter<BackupAppsAdapter.ViewHolder> {
    /**
     * Holds the positions of ticked rows. A tap removes a position that is present and adds one
     * that is absent, so taps on one row go tick, untick, tick.
     */
    private final Set<Integer> ticked = new HashSet<>();
    private final IGetItems iGet;
    private final Context context;

    public BackupAppsAdapter(IGetItems iGet, Context context) {
        this.iGet = iGet;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the RecyclerView adds the row itself while the
        // row's layout params still come from parent.
        View view = LayoutInflater.from(context).inflate(R.layout.personal_backup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        BackupAppsModel item = iGet.getItems(position);
        holder.nameApp.setText(item.getAppname());
        holder.detail.setText(item.getVersionName());
        holder.icon.setImageDrawable(item.getIcon());
        // Set on every bind, because a recycled row view still carries the tick of the row it
        // showed before.
        holder.checkBox.setChecked(ticked.contains(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told before the tick changes, once per tap, whether the row was
                // ticked or not.
                iGet.onClickItems(position);
                // remove returns false only when the position was absent, so this one test both
                // clears a ticked row and ticks an unticked one.
                if (!ticked.remove(position)) {
                    ticked.add(position);
                }
                holder.checkBox.setChecked(ticked.contains(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return iGet.getCount();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameApp, detail;
        private final ImageView icon;
        private final CheckBox checkBox;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameApp = itemView.findViewById(R.id.tv_name_app);
            detail = itemView.findViewById(R.id.tv_number);
            icon = itemView.findViewById(R.id.img_icon);
            checkBox = itemView.findViewById(R.id.cb);
        }
    }

    public interface IGetItems {
        int getCount();

        BackupAppsModel getItems(int position);

        void onClickItems(int position);
    }
}
