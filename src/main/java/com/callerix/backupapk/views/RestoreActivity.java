package com.callerix.backupapk.views;

import android.widget.Filter;

import androidx.fragment.app.Fragment;

import com.callerix.backupapk.fragments.FragmentAppRestore;
import com.callerix.backupapk.fragments.FragmentPersonalRestore;

/**
 * The Restore screen: backed-up APK files and personal data, each with its Restore button.
 */
public class RestoreActivity extends TabsActivity {

    @Override
    protected Fragment[] createTabs() {
        return new Fragment[]{new FragmentAppRestore(), new FragmentPersonalRestore()};
    }

    @Override
    protected Filter getFilter(Fragment tab) {
        return tab instanceof FragmentAppRestore
                ? ((FragmentAppRestore) tab).getFilter() : ((FragmentPersonalRestore) tab).getFilter();
    }
}
