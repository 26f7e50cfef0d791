/*
 * Lists restorable personal-data entries with a checkbox each, using the same row layout as the
 * backup list. Items, count and click handling come from this adapter's own IGetBackingPer
 * callback. The adapter tracks only checked positions and restores each checkbox from them when
 * binding. On a tap it notifies the callback, then toggles the position and the checkbox.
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
import com.callerix.backupapk.mobdels.RestorePersonalModel;

import java.util.ArrayList;
import java.util.List;

public class RestorePersonalAdapter extends RecyclerView.Adapter<RestorePersonalAdapter.ViewHolder> {
    /**
     * Checked adapter positions, each present at most once, since a tap either removes or adds it.
     */
    private List<Integer> listCheckboxs = new ArrayList<>();
    private IGetBackingPer iGet;

    public RestorePersonalAdapter(IGetBackingPer iGet) {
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

        RestorePersonalModel items = iGet.getItems(position);

        holder.nameApp.setText(items.getAppName());
        holder.number.setText(items.getNummber() + "");
        holder.icon.setImageResource(items.getIcon());
        // Reset on every bind, so a recycled holder does not keep the previous row's check state.
        holder.checkBox.setChecked(listCheckboxs.contains(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iGet.onClickP(position);

                // The Integer is unboxed for the comparison with the int position, and
                // remove(Integer) deletes by value rather than by index. The immediate return
                // stops iteration over the list that was just modified.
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

    public static class ViewHolder extends RecyclerView.ViewHolder{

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

        RestorePersonalModel getItems(int position);

        int getCountBackingP();

        void onClickP(int position);
    }
}
