package com.callerix.backupapk.views;

import android.widget.Filter;

import androidx.fragment.app.Fragment;

import com.callerix.backupapk.fragments.FragmentApps;
import com.callerix.backupapk.fragments.FragmentPersonal;

/**
 * The Backup screen: installed apps and personal data, each with its Backup button.
 */
public class BackupActivity extends TabsActivity {

    @Override
    protected Fragment[] createTabs() {
        return new Fragment[]{new FragmentApps(), new FragmentPersonal()};
    }

    @Override
    protected Filter getFilter(Fragment tab) {
        return tab instanceof FragmentApps ? ((FragmentApps) tab).getFilter() : ((FragmentPersonal) tab).getFilter();
    }
}
