/*
 * Shows rows of personal-data items being restored, each with an icon, a name, a progress bar and
 * percent text. Items and row count come from an IGetLisRS callback. Progress is read from the
 * static ListRestoreActivity.progress, so every row shows the same value.
 */
package com.callerix.backupapk.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callerix.backupapk.R;
import com.callerix.backupapk.mobdels.RestorePersonalModel;
import com.callerix.backupapk.views.ListRestoreActivity;

public class ListRestoringPersonalAdapter extends RecyclerView.Adapter<ListRestoringPersonalAdapter.ViewHolder> {

    private IGetLisRS iGetLisRS;
    /**
     * Holds only the last computed percentage; each bind overwrites it.
     */
    float values;

    public ListRestoringPersonalAdapter(IGetLisRS iGetLisRS) {
        this.iGetLisRS = iGetLisRS;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_backup, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ListRestoringPersonalAdapter.ViewHolder holder, int position) {

        RestorePersonalModel itemsBackupPersonal = iGetLisRS.getItemsBackupPersonal(position);
        holder.imgIcon.setImageResource(itemsBackupPersonal.getIcon());
        holder.tvAppName.setText(itemsBackupPersonal.getAppName());

        // A fixed maximum of 100 makes the percent equal the progress value itself. Reading the
        // value back through the bar gives the clamped value, so 150 shows 100% and -5 shows 0%.
        holder.progressBar.setMax(100);
        int progress = ListRestoreActivity.progress;
        holder.progressBar.setProgress(progress);
        // Float division keeps the fraction until the int cast truncates it; for example, progress
        // 50 gives 0.5 * 100 = 50%.
        values = (float) holder.progressBar.getProgress() / holder.progressBar.getMax() * 100;

        holder.tvPercent.setText((int) values + "%");

    }

    @Override
    public int getItemCount() {
        return iGetLisRS.getCountListBuPersonal();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgIcon;
        private TextView tvPercent, tvAppName;
        private ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgIcon = itemView.findViewById(R.id.img_icon);
            tvPercent = itemView.findViewById(R.id.tv_percent);
            tvAppName = itemView.findViewById(R.id.tv_name_app);
            progressBar = itemView.findViewById(R.id.progess);
        }
    }

    public interface IGetLisRS {
        RestorePersonalModel getItemsBackupPersonal(int position);

        int getCountListBuPersonal();

        int getProgesPersonal();
    }
}
