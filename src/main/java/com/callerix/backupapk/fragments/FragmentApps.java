/*
 * Shows the user-installed apps in a RecyclerView whose BackupAppsAdapter calls back into
 * getCount, getItems and onClickItems. Tapping a row toggles it in the static selected_item list.
 * The btnFaded overlay is shown when that list becomes empty and hidden once it is not, and the
 * backup button opens ListBackupActivity only when something is selected. Filtering reloads the
 * app list on a worker thread, then swaps both apps and result_list for the matches, so positions
 * always index the list currently shown.
 */
package com.callerix.backupapk.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerix.backupapk.Constants;
import com.callerix.backupapk.R;
import com.callerix.backupapk.adapters.BackupAppsAdapter;
import com.callerix.backupapk.mobdels.BackupAppsModel;
import com.callerix.backupapk.views.ListBackupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentApps extends Fragment implements BackupAppsAdapter.IGetItems {

    /**
     * Static, so it outlives this fragment instance; getPackages fills it, and each filter result
     * replaces it with the matching subset.
     */
    public static ArrayList<BackupAppsModel> apps;
    /**
     * Replaced with an empty list on every onCreateView, so a recreated view starts with nothing
     * selected.
     */
    public static ArrayList<BackupAppsModel> selected_item;
    private RecyclerView rcView;
    private Button btnFaded;
    public BackupAppsAdapter backupAdapter;
    /**
     * Null until the first filter; afterwards it is the same list object as apps.
     */
    private List<BackupAppsModel> result_list;
    private ItemFilter mFilter = new ItemFilter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_backup, container, false);
        rcView = view.findViewById(R.id.rc_view);
        initsView(view);
        selected_item = new ArrayList<>();
        // apps must be loaded before the adapter is attached, because the adapter reads it through
        // getCount and getItems.
        getPackages();
        initsAdapter();
        return view;
    }

    private void initsAdapter() {
        backupAdapter = new BackupAppsAdapter(this, getActivity());
        rcView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcView.setAdapter(backupAdapter);
    }

    public void getPackages() {
        apps = getInstalledApps();
    }


    private void initsView(View view) {
        btnFaded = view.findViewById(R.id.frame);
        Button btnBackUp = view.findViewById(R.id.btn_backup);
        btnBackUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected_item.size() == 0) return;
                Intent intent = new Intent(getActivity(), ListBackupActivity.class);
                // Tells the list activity which kind of item to back up. FragmentPersonal passes
                // Constants.PERSONAL instead.
                intent.putExtra("A", Constants.APPS);
                startActivity(intent);
            }
        });
    }

    /**
     * Flags 0 asks for no extra package details. The FLAG_SYSTEM test drops preinstalled apps,
     * including updated ones, which keep that flag. Loading every label and icon is slow, and the
     * fragment must be attached, since getActivity is used throughout.
     */
    public ArrayList<BackupAppsModel> getInstalledApps() {
        BackupAppsModel backupAppsModel;
        ArrayList<BackupAppsModel> res = new ArrayList<BackupAppsModel>();
        List<PackageInfo> packs = getActivity().getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                backupAppsModel = new BackupAppsModel();
                backupAppsModel.setAppname(p.applicationInfo.loadLabel(getActivity().getPackageManager()).toString());
                // lastUpdateTime is in milliseconds since the epoch, which is what Date expects.
                backupAppsModel.setDate(new Date(p.lastUpdateTime));
                backupAppsModel.setPackageName(p.packageName);
                backupAppsModel.setVersionName(p.versionName);
                // publicSourceDir is the base APK path of the installed app.
                backupAppsModel.setFile(new File(p.applicationInfo.publicSourceDir));
                backupAppsModel.setIcon(p.applicationInfo.loadIcon(getActivity().getPackageManager()));
                res.add(backupAppsModel);
            }
        }
        return res;
    }

    @Override
    public int getCount() {
        // An empty result_list falls back to apps. After a filter with no matches both are the
        // same empty list, so the count is 0.
        if (apps == null) {
            return 0;
        } else if (result_list == null || result_list.size() == 0) {
            return apps.size();
        } else {
            return result_list.size();
        }
    }

    @Override
    public BackupAppsModel getItems(int position) {
        BackupAppsModel appsModel = null;
        // A position beyond the current list shows a toast and returns null, so the adapter must
        // cope with a null item.
        try {
            if (result_list == null || result_list.size() == 0) {
                appsModel = apps.get(position);
            } else {
                appsModel = result_list.get(position);
            }

        } catch (IndexOutOfBoundsException e) {
            Toast.makeText(getActivity(), "Error:Could not find backup file!", Toast.LENGTH_LONG).show();
            appsModel = null;
        }
        return appsModel;
    }

    @Override
    public void onClickItems(int position) {
        boolean check = false;
        for (BackupAppsModel model : selected_item) {
            // position indexes apps, which after filtering is the same filtered list the adapter
            // shows. The return follows the remove at once, so the loop never advances after the
            // list changes.
            if (model.equals(apps.get(position))) {
                check = true;
                selected_item.remove(model);
                if (selected_item.size()==0) {
                    btnFaded.setVisibility(View.VISIBLE);
                }
                return;

            }

        }
        if (!check) {
            selected_item.add(apps.get(position));
            if (selected_item != null) {
                btnFaded.setVisibility(View.INVISIBLE);

            }
        }
    }

    @Override
    public void onResume() {
        // The adapter is rebuilt on every resume; the overlay shows only while the kept selection
        // is empty.
        btnFaded.setVisibility(selected_item.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        initsAdapter();
        super.onResume();
    }
    public Filter getFilter(){
        return mFilter;
    }

    private class ItemFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Reloads installed apps each time, because publishResults replaces apps with the
            // filtered list. This runs on a worker thread, so it fills local lists only.
            ArrayList<BackupAppsModel> installed = getInstalledApps();
            // Lower-casing both sides makes the match case-insensitive, and an empty query matches
            // every app.
            String filter_Sequence = charSequence.toString().toLowerCase();
            List<BackupAppsModel> matches = new ArrayList<>(installed.size());
            FilterResults filterResult = new FilterResults();
            for (BackupAppsModel item : installed) {
                if (item.getAppname().toLowerCase().contains(filter_Sequence)) {
                    matches.add(item);
                }
            }
            filterResult.values = matches;
            filterResult.count = matches.size();
            return filterResult;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // This runs on the UI thread, so the shared fields are swapped only here.
            apps = (ArrayList<BackupAppsModel>) filterResults.values;
            result_list = apps;
            backupAdapter.notifyDataSetChanged();

        }
    }
}
