/*
 * Subclasses supply the two fragments once, in onCreate. Both are kept for the life of the
 * activity and swapped into one container, so switching back reuses the same fragment object.
 * shown is the index into tabs that showTab sets and the search watcher reads. Each keystroke runs
 * the shown tab's filter with the whole text.
 */
package com.callerix.backupapk.views;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.callerix.backupapk.R;

/**
 * Two tabs, Apps and Personal, shown one at a time in one container, and a search field whose text
 * goes to the shown tab's filter. BackupActivity and RestoreActivity supply the two fragments.
 */
public abstract class TabsActivity extends AppCompatActivity {
    private Fragment[] tabs;
    private int shown;
    private View[] tabButtons;

    /** The Apps fragment, then the Personal one. */
    protected abstract Fragment[] createTabs();

    protected abstract Filter getFilter(Fragment tab);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        tabs = createTabs();
        // The button order matches createTabs: index 0 opens the Apps fragment and 1 the Personal
        // one.
        tabButtons = new View[]{findViewById(R.id.tab_apps), findViewById(R.id.tab_personal)};
        for (int i = 0; i < tabButtons.length; i++) {
            final int tab = i;
            tabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTab(tab);
                }
            });
        }
        // Runs before the watcher is added, so shown is set before any text arrives.
        showTab(0);
        ((EditText) findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Switching tabs does not filter again; the newly shown tab filters only on the
                // next text change.
                getFilter(tabs[shown]).filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showTab(int tab) {
        shown = tab;
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelected(i == tab);
        }
        // commitNow applies the swap at once, so the fragment is in place when this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, tabs[tab]).commitNow();
    }
}
