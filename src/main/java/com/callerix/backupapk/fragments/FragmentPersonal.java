/*
 * Offers three fixed kinds of personal data (contacts, SMS messages and call log) as rows with
 * their current on-device counts, to be selected before a backup. BackupPersonalAdapter reads rows
 * through getCountBackingP and getItemsP and reports taps to onClickP. onClickP toggles the row in
 * the static selected_item list and shows or hides the btnFaded overlay. The backup button opens
 * ListBackupActivity in personal mode once anything is selected. Filtering rebuilds the rows,
 * provider queries included, and replaces personalModels and result_list with the matches.
 */
package com.callerix.backupapk.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerix.backupapk.Constants;
import com.callerix.backupapk.R;
import com.callerix.backupapk.adapters.BackupPersonalAdapter;
import com.callerix.backupapk.mobdels.BackupPersonalModel;
import com.callerix.backupapk.views.ListBackupActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentPersonal extends Fragment implements BackupPersonalAdapter.IGetBackingPer {
    /**
     * Rows in display order. After a filter it holds only the matches and is the same object as
     * result_list.
     */
    private List<BackupPersonalModel> personalModels;
    private Button btnFaded;
    private RecyclerView rcView;
    /**
     * Static and reset on each onCreateView, so a new view starts with no selection.
     */
    public static ArrayList<BackupPersonalModel> selected_item;
    private BackupPersonalAdapter backingupPersonalAdapter;
    /**
     * Null until the first filter. Once set it is used even when empty, so a query that matches no
     * row shows an empty list, unlike FragmentApps, which falls back to the full list.
     */
    private List<BackupPersonalModel> result_list;
    private ItemFilter mFilter = new ItemFilter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_backup, container, false);
        rcView = view.findViewById(R.id.rc_view);
        initsView(view);
        selected_item = new ArrayList<>();
        // Rows must exist before the adapter is attached, because getCountBackingP reads
        // personalModels.size().
        personalModels = initsData();
        initsAdapter();
        return view;
    }

    private void initsAdapter() {
        backingupPersonalAdapter = new BackupPersonalAdapter(this);
        rcView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcView.setAdapter(backingupPersonalAdapter);
    }

    @Override
    public void onResume() {
        btnFaded.setVisibility(selected_item.size() == 0 ? View.VISIBLE : View.INVISIBLE);

        // The adapter is recreated on every resume, so the rows are redrawn from the current
        // personalModels.
        initsAdapter();
        super.onResume();
    }

    /**
     * The counts query the providers directly and close their cursors. Without the read
     * permission a count is 0; a null cursor throws here.
     */
    private int countContacts() {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return 0;
        // Phone.CONTENT_URI has one row per phone number, so a contact with two numbers counts as
        // 2.
        Cursor people = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, null);
        int num = people.getCount();
        people.close();
        return num;
    }

    private int countMessage() {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) return 0;
        // The SMS provider is queried through its raw content URI, and every row it returns is
        // counted.
        Cursor sms = getActivity().getContentResolver().query(
                Uri.parse("content://sms"),
                null, null, null, null);
        int num = sms.getCount();
        sms.close();
        return num;
    }

    private int countCallLog() {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) return 0;
        Cursor calllog = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, null, null, null);
        int num = calllog.getCount();
        calllog.close();
        return num;
    }

    /**
     * These labels are what the filter matches against, so a query such as "mess" keeps only the
     * Messenger row. Each call runs all three count queries.
     */
    private List<BackupPersonalModel> initsData() {
        List<BackupPersonalModel> models = new ArrayList<>();
        models.add(new BackupPersonalModel("Contacts", R.drawable.ic_contact, countContacts()));
        models.add(new BackupPersonalModel("Messenger", R.drawable.ic_messages, countMessage()));
        models.add(new BackupPersonalModel("Calllog", R.drawable.ic_logcall, countCallLog()));
        return models;
    }

    private void initsView(View view) {
        rcView = view.findViewById(R.id.rc_view);
        btnFaded = view.findViewById(R.id.frame);
        Button btnBackup = view.findViewById(R.id.btn_backup);
        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping backup with nothing selected does nothing.
                if (selected_item.size() == 0) return;
                Intent intent = new Intent(getActivity(), ListBackupActivity.class);
                // Personal-data mode for the list activity; FragmentApps passes Constants.APPS.
                intent.putExtra("A", Constants.PERSONAL);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getCountBackingP() {
        if (result_list != null) {
            return result_list.size();
        } else {
            return personalModels.size();
        }
    }

    @Override
    public BackupPersonalModel getItemsP(int position) {
        if (result_list != null) {
            return result_list.get(position);
        } else {
            return personalModels.get(position);
        }
    }

    @Override
    public void onClickP(int position) {
        checkButtonBackUp(position);
    }

    private void checkButtonBackUp(int position) {
        boolean check = false;
        for (BackupPersonalModel model : selected_item) {
            // position indexes personalModels, which after a filter is the same list getItemsP
            // returns. The return right after the remove keeps the loop from advancing past the
            // change.
            if (model.equals(personalModels.get(position))) {
                check = true;
                selected_item.remove(model);
                if (selected_item.size()==0) {
                    btnFaded.setVisibility(View.VISIBLE);
                }
                return;

            }

        }
        if (!check) {
            selected_item.add(personalModels.get(position));
            if (selected_item != null) {
                btnFaded.setVisibility(View.INVISIBLE);

            }
        }
    }

    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Rebuilding re-queries all three providers on every filter pass, because
            // publishResults shrinks personalModels. This runs on a worker thread, so it fills
            // local lists only.
            List<BackupPersonalModel> models = initsData();
            // Case is ignored by lower-casing both sides, and an empty query keeps all three rows.
            String filter_Sequence = charSequence.toString().toLowerCase();
            FilterResults filterResult = new FilterResults();
            List<BackupPersonalModel> matches = new ArrayList<>(models.size());
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).getAppName().toLowerCase().contains(filter_Sequence)) {
                    matches.add(models.get(i));
                }
            }
            filterResult.values = matches;
            filterResult.count = matches.size();
            return filterResult;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread, where the fields the adapter reads can be replaced.
            personalModels = (List<BackupPersonalModel>) filterResults.values;
            result_list = personalModels;
            backingupPersonalAdapter.notifyDataSetChanged();

        }
    }

}
