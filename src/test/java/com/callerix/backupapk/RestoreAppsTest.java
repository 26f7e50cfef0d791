/*
 * Drives the restore screen's Apps list, which shows without any tab click, over a backup folder
 * holding two TestDevice APKs plus a zero-byte .apk, a plain-text .apk and a text file.
 * openAppsTab builds that folder before starting the activity, so every test sees the same
 * listing. Utils.loadBackupAPK is called directly to show that its own result already leaves out
 * the three other files. Restore is expected to hand each ticked APK to the installer as one
 * ACTION_VIEW intent.
 */
package com.callerix.backupapk;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.callerix.backupapk.commons.Utils;
import com.callerix.backupapk.mobdels.RestoreAppModel;
import com.callerix.backupapk.views.RestoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.callerix.backupapk.TestDevice.app;
import static com.callerix.backupapk.TestDevice.apk;
import static com.callerix.backupapk.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Restore screen's Apps tab, restoring APK files, and its search field. */
@RunWith(RobolectricTestRunner.class)
public class RestoreAppsTest {
    private File backupFolder;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        backupFolder = TestDevice.backupFolder();
    }

    private RecyclerView openAppsTab() throws Exception {
        // Only the two files written by TestDevice.apk are expected in the list; the empty file,
        // the file holding plain text under an .apk name and readme.txt must all be left out.
        apk(new File(backupFolder, "Alpha Notes.apk"));
        apk(new File(backupFolder, "Beta Player.apk"));
        new File(backupFolder, "Empty.apk").createNewFile();
        Files.write(new File(backupFolder, "Broken.apk").toPath(), "not an archive".getBytes());
        Files.write(new File(backupFolder, "readme.txt").toPath(), "notes".getBytes());
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        return activity.findViewById(R.id.rc_view);
    }

    /** The shown file names, sorted: the list keeps the folder's order. */
    private static List<String> shownNames(RecyclerView list) {
        // The list is sorted here so assertions do not depend on the folder's listing order.
        List<String> names = TestDevice.shownNames(list);
        names.sort(null);
        return names;
    }

    @Test
    public void restoreAsksTheInstallerOnceForEachSelectedApk() throws Exception {
        RecyclerView list = openAppsTab();
        RestoreActivity activity = (RestoreActivity) list.getContext();
        assertEquals(Arrays.asList("Alpha Notes.apk", "Beta Player.apk"), shownNames(list));

        // With nothing ticked, Restore starts no intent.
        activity.findViewById(R.id.btn_backup).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestDevice.tapRow(list, "Alpha Notes.apk");
        TestDevice.tapRow(list, "Beta Player.apk");
        activity.findViewById(R.id.btn_backup).performClick();
        List<Uri> installed = new ArrayList<>();
        // Drains every recorded intent. Each must view a file Uri with the package-archive MIME
        // type, the form Android's installer accepts.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("application/vnd.android.package-archive", intent.getType());
            installed.add(intent.getData());
        }
        // Uri is Comparable by its string form, so sorting makes the check independent of start
        // order.
        installed.sort(null);
        assertEquals(Arrays.asList(Uri.fromFile(new File(backupFolder, "Alpha Notes.apk")),
                Uri.fromFile(new File(backupFolder, "Beta Player.apk"))), installed);
    }

    @Test
    public void searchNarrowsTheListByFileName() throws Exception {
        RecyclerView list = openAppsTab();
        EditText search = ((RestoreActivity) list.getContext()).findViewById(R.id.edt_search);
        search.setText("beta");
        waitFor(() -> shownNames(list).equals(Arrays.asList("Beta Player.apk")));
    }

    @Test
    public void loadBackupApkListsOnlyParseableNonEmptyApkFiles() throws Exception {
        // Before openAppsTab writes any files, the loader returns an empty list rather than null.
        assertTrue(Utils.loadBackupAPK(app()).isEmpty());
        openAppsTab();
        List<String> names = new ArrayList<>();
        for (RestoreAppModel model : Utils.loadBackupAPK(app())) {
            names.add(model.getFile().getName());
        }
        names.sort(null);
        assertEquals(Arrays.asList("Alpha Notes.apk", "Beta Player.apk"), names);
    }
}
