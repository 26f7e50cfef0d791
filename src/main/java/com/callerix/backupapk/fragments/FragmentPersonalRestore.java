/*
 * Lists the personal data kinds that have a Contacts, Sms or Calllog entry in the backup folder,
 * to be selected before a restore. Each row's number is the current count read from the device's
 * providers, not a count taken from the backup. RestorePersonalAdapter reads rows through
 * getCountBackingP and getItems and reports taps to onClickP. onClickP toggles the static
 * selected_item list and the btnFaded overlay, and the restore button opens ListRestoreActivity
 * once anything is selected. Filtering searches the saved backedUp list, so no provider is queried
 * again.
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

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerix.backupapk.Constants;
import com.callerix.backupapk.R;
import com.callerix.backupapk.adapters.RestorePersonalAdapter;
import com.callerix.backupapk.mobdels.RestoreAppModel;
import com.callerix.backupapk.mobdels.RestorePersonalModel;
import com.callerix.backupapk.views.ListRestoreActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentPersonalRestore extends Fragment implements RestorePersonalAdapter.IGetBackingPer, View.OnClickListener {

    /**
     * The rows shown. The filter replaces it with its matches, after which it is the same object
     * as result_list.
     */
    private List<RestorePersonalModel> personalModels;
    /** Every kind found by checkBackedUp; the filter searches it, as personalModels shrinks. */
    private List<RestorePersonalModel> backedUp;
    private RecyclerView rcView;
    private Button btnRestore;
    private Button btnFaded;
    /**
     * Static and reset on each onCreateView.
     */
    public static ArrayList<RestorePersonalModel> selected_item;
    private List<RestorePersonalModel> result_list;
    private List<RestoreAppModel> filtered_items = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();
    private List<Integer> index = new ArrayList<>();
    /**
     * Number of phone-number rows in the contacts provider when the view was created, or 0 without
     * the read permission.
     */
    public static int contactCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_backup, container, false);
        selected_item = new ArrayList<>();
        initsView(view);
        // Rows must be built before initAdapter, since the adapter asks getCountBackingP how many
        // there are.
        checkBackedUp();
        rcView = view.findViewById(R.id.rc_view);
        initAdapter();
        // The shared layout's backup button is relabelled, and its listener is this fragment's
        // onClick.
        btnRestore.setText("Restore");
        contactCount = countContacts();
        return view;
    }

    private void initAdapter() {
        RestorePersonalAdapter restoreAdapter = new RestorePersonalAdapter(this);
        rcView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcView.setAdapter(restoreAdapter);
    }


    private void initsView(View view) {
        rcView = view.findViewById(R.id.rc_view);
        btnRestore = view.findViewById(R.id.btn_backup);
        btnRestore.setOnClickListener(this);
        btnFaded = view.findViewById(R.id.frame);
    }


    /**
     * Phone.CONTENT_URI holds one row per phone number, so this counts numbers rather than
     * contacts.
     */
    private int countContacts() {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return 0;
        Cursor people = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, null);
        int num = people.getCount();
        people.close();
        return num;
    }

    private int countMessage() {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) return 0;
        Cursor sms = getActivity().getContentResolver().query(
                Uri.parse("content://sms"),
                null, null, null, null);
        int num = sms.getCount();
        sms.close();
        return num;
    }

    private int countCallLog() {
        // Each count checks its permission first; without it the count is 0 rather than an
        // exception.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        } else {
            Cursor calllog = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    null, null, null, null);
            int num = calllog.getCount();
            calllog.close();
            return num;
        }
    }

    public void checkBackedUp() {
        // Both fields start as one list. The filter later points personalModels elsewhere, while
        // backedUp keeps every row found here.
        personalModels = backedUp = new ArrayList<>();
        File f = new File(Constants.BACKUP_FOLDER);
        File contacts = new File(f.getPath() + "/Contacts");
        // exists is true for a file or a folder of that name. Example: if only Sms exists, the
        // list holds a single Messenger row with the device's SMS count.
        if (contacts.exists()) {
            personalModels.add(new RestorePersonalModel("Contacts", R.drawable.ic_contact, countContacts()));
        }
        File sms = new File(f.getPath() + "/Sms");
        if (sms.exists()) {
            personalModels.add(new RestorePersonalModel("Messenger", R.drawable.ic_messages, countMessage()));
        }
        File callLog = new File(f.getPath() + "/Calllog");
        if (callLog.exists()) {
            personalModels.add(new RestorePersonalModel("Calllog", R.drawable.ic_logcall, countCallLog()));
        }
    }

    @Override
    public int getCountBackingP() {
        // An empty result_list is still used, so a query with no match shows no rows.
        if (result_list != null) {
            return result_list.size();
        } else if (personalModels == null) {
            return 0;
        } else {
            return personalModels.size();
        }
    }

    @Override
    public RestorePersonalModel getItems(int position) {
        if (result_list != null) {
            return result_list.get(position);
        } else {
            return personalModels.get(position);
        }
    }

    @Override
    public void onClickP(int position) {
        checkButtonRestore(position);
    }

    private void checkButtonRestore(int position) {
        boolean check = false;
        for (RestorePersonalModel model : selected_item) {
            // position indexes personalModels, which after filtering is the list getItems reads,
            // so taps and rows stay aligned. The return follows the remove at once, so the loop
            // never advances after the change.
            if (model.equals(personalModels.get(position))) {
                check = true;
                selected_item.remove(model);
                if (selected_item.size() == 0) {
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

    @Override
    public void onClick(View view) {
        // Restore with nothing selected does nothing; unlike the backup screens, no mode extra is
        // passed.
        if (selected_item.size() == 0) return;
        startActivity(new Intent(getActivity(), ListRestoreActivity.class));
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Lower-casing both sides ignores case, and an empty query restores every backed-up
            // row.
            String filter_Sequence = charSequence.toString().toLowerCase();
            FilterResults filterResult = new FilterResults();
            // This runs on a worker thread, so it fills a local list only.
            List<RestorePersonalModel> matches = new ArrayList<>(backedUp.size());
            for (int i = 0; i < backedUp.size(); i++) {
                if (backedUp.get(i).getAppName().toLowerCase().contains(filter_Sequence)) {
                    matches.add(backedUp.get(i));
                }
            }
            filterResult.values = matches;
            filterResult.count = matches.size();
            return filterResult;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            personalModels = (List<RestorePersonalModel>) filterResults.values;
            result_list = personalModels;
            // Notifies whichever adapter the RecyclerView holds, since no adapter reference is
            // kept in a field.
            rcView.getAdapter().notifyDataSetChanged();
        }
    }
}
