/*
 * Seeds the emulated device with two contacts, two SMS and two calls, then drives the backup
 * screen's Personal tab and the backup list screen under Robolectric. setUp fills the providers
 * through TestDevice.insert, and device() reads them back as sorted text records, so the state
 * before a backup can be compared with the state after a restore. Tests that bypass the tab assign
 * the static selection lists on FragmentPersonal or FragmentPersonalRestore before building the
 * list activity. Each run's end is found by polling the latest toast text with waitFor.
 */
package com.callerix.backupapk;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.Telephony;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.callerix.backupapk.fragments.FragmentPersonal;
import com.callerix.backupapk.fragments.FragmentPersonalRestore;
import com.callerix.backupapk.mobdels.BackupPersonalModel;
import com.callerix.backupapk.mobdels.RestorePersonalModel;
import com.callerix.backupapk.views.BackupActivity;
import com.callerix.backupapk.views.ListBackupActivity;
import com.callerix.backupapk.views.ListRestoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.callerix.backupapk.TestDevice.app;
import static com.callerix.backupapk.TestDevice.insert;
import static com.callerix.backupapk.TestDevice.rows;
import static com.callerix.backupapk.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backing up contacts, SMS and call log, and each kind's round trip through restore. */
@RunWith(RobolectricTestRunner.class)
public class PersonalBackupTest {
    /**
     * The tables the round-trip test empties before restoring, so every row compared afterwards
     * has to come back from the backup files.
     */
    private static final Uri[] TABLES = {ContactsContract.RawContacts.CONTENT_URI, Telephony.Sms.CONTENT_URI,
            CallLog.Calls.CONTENT_URI};
    /**
     * Backup root as TestDevice reports it; every file path in these tests is relative to it, such
     * as Contacts/contact.xml.
     */
    private File backupFolder;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        backupFolder = TestDevice.backupFolder();
        // The first contact has no account, so both account columns are null, and no note, giving
        // three data rows. The second has an account and a note but no email, and its name and
        // note carry <, > and &, which the XML backup has to escape.
        contact(null, null, "Ann Lee", "555-0101", "ann@example.com", null);
        contact("bob@example.com", "com.example", "Bob <&> Co", "555-0102", null, "notes: a < b & c");
        // Dates are epoch milliseconds; type 1 is an inbox message and type 2 a sent one, both
        // marked read, and the first body holds markup characters.
        insert(Telephony.Sms.CONTENT_URI, "address", "555-0101", "body", "See you at 5 & bring <tea>",
                "date", 1700000000000L, "type", 1, "read", 1);
        insert(Telephony.Sms.CONTENT_URI, "address", "555-0102", "body", "On my way", "date", 1700000100000L,
                "type", 2, "read", 1);
        // An incoming call (type 1) of 42 seconds, then a missed call (type 3) of zero seconds
        // from a number no contact has.
        insert(CallLog.Calls.CONTENT_URI, "number", "555-0101", "date", 1700000200000L, "duration", 42, "type", 1,
                "name", "Ann Lee");
        insert(CallLog.Calls.CONTENT_URI, "number", "555-0103", "date", 1700000300000L, "duration", 0, "type", 3,
                "name", "Carl");
    }

    /**
     * Inserts the raw contact, takes its id from the last path segment of the returned row Uri,
     * then adds one Data row per non-null field, with the mimetype and the value in data1. A null
     * argument skips that field, so the first contact gets three data rows rather than four.
     */
    private static void contact(String account, String type, String name, String phone, String email, String note) {
        long id = Long.parseLong(insert(ContactsContract.RawContacts.CONTENT_URI, "account_name", account,
                "account_type", type).getLastPathSegment());
        String[][] data = {{CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name},
                {CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone}, {CommonDataKinds.Email.CONTENT_ITEM_TYPE, email},
                {CommonDataKinds.Note.CONTENT_ITEM_TYPE, note}};
        for (String[] item : data) {
            if (item[1] != null) {
                insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", id, "mimetype", item[0], "data1", item[1]);
            }
        }
    }

    /** The device's contacts as "account/type: mimetype=value, ..." lines, and its messages and calls. */
    private static List<String> device() {
        List<String> records = new ArrayList<>();
        // Each raw contact becomes one line: every Data row is scanned and those whose
        // raw_contact_id matches its _id are appended in table order. A null account prints as the
        // text null, so the first contact's line starts null/null:.
        for (ContentValues raw : rows(ContactsContract.RawContacts.CONTENT_URI)) {
            StringBuilder line = new StringBuilder(raw.getAsString("account_name") + "/" + raw.getAsString("account_type") + ":");
            for (ContentValues data : rows(ContactsContract.Data.CONTENT_URI)) {
                // Both sides are boxed Long values, so equals compares the numbers where == would
                // compare object identity.
                if (data.getAsLong("raw_contact_id").equals(raw.getAsLong("_id"))) {
                    line.append(' ').append(data.getAsString("mimetype")).append('=').append(data.getAsString("data1"));
                }
            }
            records.add(line.toString());
        }
        for (ContentValues sms : rows(Telephony.Sms.CONTENT_URI)) {
            records.add("sms " + sms.getAsString("address") + " " + sms.getAsString("body") + " "
                    + sms.getAsLong("date") + " " + sms.getAsInteger("type") + " " + sms.getAsInteger("read"));
        }
        for (ContentValues call : rows(CallLog.Calls.CONTENT_URI)) {
            records.add("call " + call.getAsString("number") + " " + call.getAsLong("date") + " "
                    + call.getAsInteger("duration") + " " + call.getAsInteger("type") + " " + call.getAsString("name"));
        }
        // A null comparator sorts in natural String order, so row order and row ids, neither of
        // which a restore has to keep, never affect the comparison; ids are also left out of every
        // record.
        records.sort(null);
        return records;
    }

    /**
     * Builds and resumes the backup list activity for the given intent, then polls until the
     * latest toast reads Backup Success. The activity is returned so its progress rows can be
     * read.
     */
    private static ListBackupActivity backUp(Intent intent) {
        ListBackupActivity activity = Robolectric.buildActivity(ListBackupActivity.class, intent).setup().get();
        waitFor(() -> "Backup Success".equals(ShadowToast.getTextOfLatestToast()));
        return activity;
    }

    @Test
    public void personalTabShowsCountsAndBackupWritesOneFilePerSelectedKind() {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.tab_personal).performClick();
        RecyclerView list = activity.findViewById(R.id.rc_view);
        // Counts match setUp: two of each kind.
        assertEquals(Arrays.asList("Contacts 2", "Messenger 2", "Calllog 2"), TestDevice.namesAndCounts(list));

        // Messenger stays unticked, so no Sms folder may be created.
        TestDevice.tapRow(list, "Contacts");
        TestDevice.tapRow(list, "Calllog");
        activity.findViewById(R.id.btn_backup).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The tab hands the kind to the next screen as int extra A; 0 is only the default when the
        // extra is absent.
        assertEquals(Constants.PERSONAL, started.getIntExtra("A", 0));
        ListBackupActivity backup = backUp(started);

        // With Messenger unticked, Calllog is the second progress row, and it must read 100% once
        // the toast has shown.
        List<View> progress = TestDevice.rows((RecyclerView) backup.findViewById(R.id.rc_view_list_backup));
        assertEquals("Calllog", TestDevice.text(progress.get(1), R.id.tv_name_app));
        assertEquals("100%", TestDevice.text(progress.get(1), R.id.tv_percent));
        assertTrue(new File(backupFolder, "Contacts/contact.xml").length() > 0);
        assertTrue(new File(backupFolder, "Calllog/calllog.xml").length() > 0);
        assertFalse(new File(backupFolder, "Sms").exists());
    }

    @Test
    public void withoutSmsPermissionTheTabCountsNoneAndBackupFailsKeepingTheOldFile() throws Exception {
        // An earlier SMS backup is put in place first, so the test can check that a failed backup
        // leaves it unchanged.
        File sms = new File(backupFolder, "Sms/sms.xml");
        sms.getParentFile().mkdirs();
        Files.write(sms.toPath(), "<smsfile></smsfile>".getBytes("UTF-8"));
        // With READ_SMS denied, the tab still shows a Messenger row, counted as 0.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_SMS);
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.tab_personal).performClick();
        assertEquals("Messenger 0", TestDevice.namesAndCounts(activity.findViewById(R.id.rc_view)).get(1));

        // Messenger is selected by assigning the static list directly, then the list activity is
        // started with the same kind extra the tab would pass.
        FragmentPersonal.selected_item = new ArrayList<>(Arrays.asList(new BackupPersonalModel("Messenger", 0, 0)));
        Robolectric.buildActivity(ListBackupActivity.class,
                new Intent(app(), ListBackupActivity.class).putExtra("A", Constants.PERSONAL)).setup();
        // The failure toast is Backup failed, with a lower-case f, unlike Backup Success.
        waitFor(() -> "Backup failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("<smsfile></smsfile>", new String(Files.readAllBytes(sms.toPath()), "UTF-8"));
    }

    @Test
    public void ticksFollowTheRowsWhenRowViewsAreReused() {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.tab_personal).performClick();
        // TestDevice checks that each tick stays with its data position when the RecyclerView
        // rebinds recycled row views.
        TestDevice.assertTicksFollowPositions(activity.findViewById(R.id.rc_view));
    }

    @Test
    public void eachKindComesBackFromItsBackupIntoAnEmptiedDevice() throws Exception {
        // Snapshot of all six records, taken before the backup and compared after the restore.
        List<String> before = device();
        FragmentPersonal.selected_item = new ArrayList<>(Arrays.asList(new BackupPersonalModel("Contacts", 0, 0),
                new BackupPersonalModel("Messenger", 0, 0), new BackupPersonalModel("Calllog", 0, 0)));
        backUp(new Intent(app(), ListBackupActivity.class).putExtra("A", Constants.PERSONAL));
        String contacts = new String(Files.readAllBytes(new File(backupFolder, "Contacts/contact.xml").toPath()), "UTF-8");
        // The contact file writes a missing account as the text null. device() prints a null
        // column the same way, so the final comparison accepts either form.
        assertTrue(contacts.contains("<accname>null</accname><acctype>null</acctype><name>Ann Lee</name>"));
        // A null selection deletes every row in each table.
        for (Uri table : TABLES) {
            app().getContentResolver().delete(table, null, null);
        }

        // Restore uses its own static selection list, set here to all three kinds.
        FragmentPersonalRestore.selected_item = new ArrayList<>(Arrays.asList(new RestorePersonalModel("Contacts", 0, 0),
                new RestorePersonalModel("Messenger", 0, 0), new RestorePersonalModel("Calllog", 0, 0)));
        Robolectric.buildActivity(ListRestoreActivity.class).setup();
        // App Restore Success marks the end of the whole restore run.
        waitFor(() -> "App Restore Success".equals(ShadowToast.getTextOfLatestToast()));

        // Equal sorted records mean every contact field, message and call came back with the same
        // values, in whatever order.
        assertEquals(before, device());
        assertTrue(before.contains("null/null: " + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "=Ann Lee "
                + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "=555-0101 " + CommonDataKinds.Email.CONTENT_ITEM_TYPE
                + "=ann@example.com"));
        // Six records, two contacts, two SMS and two calls, so device() joined each contact's data
        // rows into one line rather than listing them separately.
        assertEquals(6, before.size());
    }
}
