/*
 * Shows rows of personal-data items being backed up, each with an icon, a name, a progress bar and
 * percent text. Items and row count come from an IGetLisBA callback. The progress value is one
 * shared number from that callback, so every bound row shows the same progress.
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
import com.callerix.backupapk.fragments.FragmentPersonal;
import com.callerix.backupapk.mobdels.BackupPersonalModel;

public class ListBackingupPersonalAdapter extends RecyclerView.Adapter<ListBackingupPersonalAdapter.ViewHolder> {
    IGetLisBA iGetLisBA;
    /**
     * Last computed percentage; each bind overwrites it, so it holds only the most recently bound
     * row's value.
     */
    float values;

    public ListBackingupPersonalAdapter(IGetLisBA iGetLisBA) {
        this.iGetLisBA = iGetLisBA;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_backup, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        BackupPersonalModel itemsBackupPersonal = iGetLisBA.getItemsBackupPersonal(position);
        holder.imgIcon.setImageResource(itemsBackupPersonal.getIcon());
        holder.tvAppName.setText(itemsBackupPersonal.getAppName());

        // The maximum is the number of selected items, so 3 done of 4 gives 3 / 4 * 100 = 75%, and
        // 2 of 3 gives 66.67, which the int cast truncates to 66%. With no selection the max is 0
        // and the bar holds progress 0; 0f / 0 is NaN, which casts to 0 and shows 0%.
        holder.progressBar.setMax(FragmentPersonal.selected_item.size());
        int progress = iGetLisBA.getProgesPersonal();
        holder.progressBar.setProgress(progress);
        values = (float) holder.progressBar.getProgress() / holder.progressBar.getMax() * 100;

        holder.tvPercent.setText((int) values + "%");

    }

    @Override
    public int getItemCount() {
        return iGetLisBA.getCountListBuPersonal();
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

    public interface IGetLisBA {
        BackupPersonalModel getItemsBackupPersonal(int position);

        int getCountListBuPersonal();

        int getProgesPersonal();
    }
}
