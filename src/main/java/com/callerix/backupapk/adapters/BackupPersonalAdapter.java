/*
 * Lists personal-data entries with a checkbox each, taking items, count and click handling from an
 * IGetBackingPer callback. The adapter itself keeps only the adapter positions that are checked.
 * Binding restores each checkbox from that list. A row tap first notifies the callback, then
 * toggles the position in the list and the visible checkbox.
 */
package com.callerix.backupapk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callerix.backupapk.R;
import com.callerix.backupapk.mobdels.BackupPersonalModel;

import java.util.ArrayList;
import java.util.List;

public class BackupPersonalAdapter extends RecyclerView.Adapter<BackupPersonalAdapter.ViewHolder> {

    /**
     * Checked adapter positions; a position appears at most once, because a tap removes it if it
     * is present and adds it otherwise.
     */
    private List<Integer> listCheckboxs = new ArrayList<>();
    private IGetBackingPer iGet;

    public BackupPersonalAdapter(IGetBackingPer iGet) {
        this.iGet = iGet;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_backup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final BackupPersonalModel itemsP = iGet.getItemsP(position);
        holder.nameApp.setText(itemsP.getAppName());
        holder.number.setText(itemsP.getNummber() + "");
        holder.icon.setImageResource(itemsP.getIcon());
        // Recycled holders must be reset here, or a check mark from a previously bound row would
        // stay visible.
        holder.checkBox.setChecked(listCheckboxs.contains(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iGet.onClickP(position);

                // Comparing an Integer with the int position unboxes it, so this is a value check.
                // remove(Integer) then removes by object, not by index, and returning right away
                // stops the loop from iterating the list after it changed.
                for (Integer integer : listCheckboxs) {

                    if (integer == position) {

                        listCheckboxs.remove(integer);
                        holder.checkBox.setChecked(false);

                        return;
                    }

                }

                listCheckboxs.add(position);
                holder.checkBox.setChecked(true);

            }
        });
    }

    @Override
    public int getItemCount() {
        return iGet.getCountBackingP();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameApp, number;
        private ImageView icon;
        private CheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            nameApp = itemView.findViewById(R.id.tv_name_app);
            number = itemView.findViewById(R.id.tv_number);
            icon = itemView.findViewById(R.id.img_icon);
            checkBox = itemView.findViewById(R.id.cb);
        }
    }

    public interface IGetBackingPer {

        BackupPersonalModel getItemsP(int position);

        int getCountBackingP();

        void onClickP(int position);
    }
}
