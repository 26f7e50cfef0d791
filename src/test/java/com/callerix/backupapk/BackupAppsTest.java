/*
 * Each test starts from TestDevice.setUp with two installed apps and a fresh Backup screen, then
 * drives the screen by tapping rows, clicking buttons and typing into the search field. The backup
 * test runs end to end. It builds ListBackupActivity from the intent the button started, waits for
 * its toast, checks the size of each copied APK, and reads the copies back through
 * Utils.loadBackupAPK.
 */
package com.callerix.backupapk;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.callerix.backupapk.commons.Utils;
import com.callerix.backupapk.mobdels.RestoreAppModel;
import com.callerix.backupapk.views.BackupActivity;
import com.callerix.backupapk.views.ListBackupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.callerix.backupapk.TestDevice.app;
import static com.callerix.backupapk.TestDevice.shownNames;
import static com.callerix.backupapk.TestDevice.tapRow;
import static com.callerix.backupapk.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Backup screen's Apps tab, backing up apps, and its search field. */
@RunWith(RobolectricTestRunner.class)
public class BackupAppsTest {
    private File backupFolder;
    private BackupActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        backupFolder = TestDevice.backupFolder();
        TestDevice.installApp("com.example.notes", "Alpha Notes");
        TestDevice.installApp("com.example.player", "Beta Player");
        activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        list = activity.findViewById(R.id.rc_view);
    }

    @Test
    public void backupCopiesEachSelectedApkWhichRestoreThenLists() {
        // Requires only that these two be among the rows.
        assertTrue(shownNames(list).containsAll(Arrays.asList("Alpha Notes", "Beta Player")));
        tapRow(list, "Alpha Notes");
        tapRow(list, "Beta Player");
        // With rows ticked the frame is invisible; the second test finds it visible again once no
        // row is ticked.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.frame).getVisibility());

        activity.findViewById(R.id.btn_backup).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListBackupActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Constants.APPS, started.getIntExtra("A", 0));
        ListBackupActivity backup = Robolectric.buildActivity(ListBackupActivity.class, started).setup().get();
        // The copy runs on a background task, so the test polls until the success toast appears.
        waitFor(() -> "Backup Success".equals(ShadowToast.getTextOfLatestToast()));

        // Equal length shows that the whole APK was copied and not just a part.
        long size = new File("target/resources.ap_").length();
        assertEquals(size, new File(backupFolder, "Alpha Notes.apk").length());
        assertEquals(size, new File(backupFolder, "Beta Player.apk").length());
        List<String> restorable = new ArrayList<>();
        for (RestoreAppModel model : Utils.loadBackupAPK(app())) {
            restorable.add(model.getAppname());
        }
        // Sorting makes the check independent of the order loadBackupAPK returns.
        restorable.sort(null);
        assertEquals(Arrays.asList("Alpha Notes.apk", "Beta Player.apk"), restorable);
        // Advances the clock past the delayed finish.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(backup.isFinishing());
    }

    @Test
    public void secondTapDeselectsAndBackupWithNothingSelectedDoesNothing() {
        tapRow(list, "Alpha Notes");
        // The second tap on the same row clears its tick.
        tapRow(list, "Alpha Notes");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame).getVisibility());

        activity.findViewById(R.id.btn_backup).performClick();
        // With no tick left, the button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchNarrowsTheListAndClearingShowsAllAgain() {
        int all = shownNames(list).size();
        EditText search = activity.findViewById(R.id.edt_search);

        // Upper-case PLAY still finds Beta Player, so matching ignores case.
        search.setText("PLAY");
        // Filter results arrive asynchronously, hence the wait.
        waitFor(() -> shownNames(list).equals(Arrays.asList("Beta Player")));
        search.setText("no such app");
        waitFor(() -> shownNames(list).isEmpty());
        // Empty text brings back the full list, counted before searching.
        search.setText("");
        waitFor(() -> shownNames(list).size() == all);
    }
}
