/*
 * Sets up the Robolectric device the app runs on and reads back what the app stores and shows.
 * setUp must run before the app queries contacts, SMS or the call log, because DeviceProvider
 * refuses a query without the matching read permission. installApp gives each fake app a copy of a
 * parsable resource package as its APK. The list helpers all go through rows(RecyclerView), which
 * lays the list out before reading its child views, and waitFor pumps the main looper while
 * background work finishes.
 */
package com.callerix.backupapk;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import device.DeviceProvider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the device gives the app in the tests: providers, permissions, installed apps, storage and time. */
final class TestDevice {
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the device's providers (stand-ins) and grants the app's permissions. */
    static void setUp() {
        // One provider instance per authority, each with its own tables, so contacts, SMS and
        // call-log rows never mix.
        for (String authority : DeviceProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(DeviceProvider.class, authority);
        }
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    /** An emptied backup folder. */
    static File backupFolder() throws IOException {
        File folder = new File(Constants.BACKUP_FOLDER);
        if (folder.exists()) {
            try (Stream<Path> paths = Files.walk(folder.toPath())) {
                // Reverse order puts each path after its contents, since File.delete fails on a
                // non-empty folder; the walk includes the folder itself, so the returned File is
                // gone until something recreates it. Failed deletes are ignored.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        return folder;
    }

    /** An APK file: the app's own resource package, which the package manager can parse. */
    static File apk(File file) throws IOException {
        file.getParentFile().mkdirs();
        // The source path is relative to the working directory; REPLACE_EXISTING lets a package be
        // installed again over an earlier copy.
        Files.copy(new File("target/resources.ap_").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    static void installApp(String packageName, String label) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The APK is named after the package in the cache folder, e.g. a.b.apk, and both source
        // dirs point at it.
        info.applicationInfo.publicSourceDir = apk(new File(app().getCacheDir(), packageName + ".apk")).getPath();
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time; the condition is tested first, so one already true
        // returns without idling, and each round sleeps 10 ms so other threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException. Each
     * value is stored as its toString, so 5L goes in as "5", while null stays null.
     */
    static Uri insert(Uri uri, Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? null : keysAndValues[i + 1].toString());
        }
        return app().getContentResolver().insert(uri, values);
    }

    /**
     * A null projection makes DeviceProvider return every column any row has;
     * cursorRowToContentValues reads non-blob columns as strings, so an _id of 3 comes back as
     * "3".
     */
    static List<ContentValues> rows(Uri uri) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = app().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /** Lays out the list and taps the row whose name is shown. */
    static void tapRow(RecyclerView list, String name) {
        // Only rows laid out within the 2000-pixel height are searched, and the first exact name
        // match is clicked.
        for (View row : rows(list)) {
            if (((TextView) row.findViewById(R.id.tv_name_app)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static List<View> rows(RecyclerView list) {
        // RecyclerView creates child views only during layout, so it is measured and laid out at a
        // fixed 480 by 2000 first; rows past that height are not children and are left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The names of the rows the list shows, in their order. */
    static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(text(row, R.id.tv_name_app));
        }
        return names;
    }

    /** Each shown row as "name count". */
    static List<String> namesAndCounts(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (View row : rows(list)) {
            // A row showing name Phone and count 12 gives "Phone 12".
            shown.add(text(row, R.id.tv_name_app) + " " + text(row, R.id.tv_number));
        }
        return shown;
    }

    /** Ticks the first row, then binds its view to the second row and back, as scrolling reuses rows. */
    @SuppressWarnings("unchecked")
    static void assertTicksFollowPositions(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A view-type-0 holder is made outside the list and bound by hand, as a recycled view
        // would be; this passes only if the adapter keeps ticks per position rather than in the
        // view, clicking a row toggles its box, and the list has at least two items.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        CheckBox tick = holder.itemView.findViewById(R.id.cb);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.performClick();
        assertTrue(tick.isChecked());
        adapter.bindViewHolder(holder, 1);
        assertFalse(tick.isChecked());
        adapter.bindViewHolder(holder, 0);
        assertTrue(tick.isChecked());
    }

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if the row
     * lacks it.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
