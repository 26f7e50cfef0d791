/*
 * Writes hand-made backup XML into the backup folder, then drives the restore screen's Personal
 * tab and checks what lands in the contact, SMS and call-log providers. The restore helper ticks
 * rows, presses the button, starts the intent the screen produced and polls for the final toast.
 * column() reduces a provider table to sorted text rows. setUp seeds one old call, so tests can
 * see whether a restore replaced the call log or kept it. KeptCursors records every cursor a
 * provider hands out, so one test can check that the tab's counting queries close them.
 */
package com.callerix.backupapk;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.callerix.backupapk.views.ListRestoreActivity;
import com.callerix.backupapk.views.RestoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.DeviceProvider;

import static com.callerix.backupapk.TestDevice.app;
import static com.callerix.backupapk.TestDevice.insert;
import static com.callerix.backupapk.TestDevice.rows;
import static com.callerix.backupapk.TestDevice.shownNames;
import static com.callerix.backupapk.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Restoring contacts, SMS and call log from backup files, and the rules the parsers rest on. */
@RunWith(RobolectricTestRunner.class)
public class PersonalRestoreTest {
    private File backupFolder;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        backupFolder = TestDevice.backupFolder();
        // The one pre-existing call. A successful Calllog restore removes it; a Contacts-only
        // restore and a failed Calllog restore both leave it in place.
        insert(CallLog.Calls.CONTENT_URI, "number", "555-0999", "date", 1L, "duration", 7, "type", 2, "name", "Old");
    }

    /**
     * Creates the kind's folder, then writes the XML declaration plus the body as UTF-8. The path
     * is relative to the backup root, such as Sms/sms.xml.
     */
    private void write(String path, String xml) throws Exception {
        File file = new File(backupFolder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<?xml version='1.0' encoding='UTF-8' ?>" + xml).getBytes("UTF-8"));
    }

    /**
     * The first contact has the text null for both account fields, plus a nickname element that
     * the results show is not restored. The second contact's &amp; must be unescaped to Bob & Co.
     */
    private void writeContacts() throws Exception {
        write("Contacts/contact.xml", "<contactfile>"
                + "<contact><accname>null</accname><acctype>null</acctype><name>Ann Lee</name><phone>555-0101</phone>"
                + "<email>ann@example.com</email><nickname>skipped</nickname></contact>"
                + "<contact><accname>bob@example.com</accname><acctype>com.example</acctype><name>Bob &amp; Co</name>"
                + "<phone>555-0102</phone></contact></contactfile>");
    }

    /** Opens the Personal tab of the Restore screen. */
    private static RecyclerView personalTab() {
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        activity.findViewById(R.id.tab_personal).performClick();
        return activity.findViewById(R.id.rc_view);
    }

    /** Presses Restore on the Personal tab with the named kinds selected and runs the restore until it toasts. */
    private static ListRestoreActivity restore(String toast, RecyclerView list, String... kinds) {
        for (String kind : kinds) {
            TestDevice.tapRow(list, kind);
        }
        // The list's context is the hosting RestoreActivity, which owns the button and records the
        // intents it starts.
        RestoreActivity activity = (RestoreActivity) list.getContext();
        activity.findViewById(R.id.btn_backup).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records started intents, so the restore activity is built from the
        // recorded intent by hand.
        assertEquals(ListRestoreActivity.class.getName(), started.getComponent().getClassName());
        ListRestoreActivity restoring = Robolectric.buildActivity(ListRestoreActivity.class, started).setup().get();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        return restoring;
    }

    /**
     * Joins the chosen columns of each row with spaces and sorts the rows. A null value prints as
     * null; for example, number and name on the seeded call give 555-0999 Old.
     */
    private static List<String> column(Uri uri, String... keys) {
        List<String> values = new ArrayList<>();
        for (ContentValues row : rows(uri)) {
            StringBuilder value = new StringBuilder();
            for (String key : keys) {
                // The space depends on the builder's length, not on the key's position, so an
                // empty first value means the next one gets no leading space. An empty last value
                // leaves a trailing space, as in 555-0103 0 0 0 followed by a space.
                value.append(value.length() == 0 ? "" : " ").append(row.getAsString(key));
            }
            values.add(value.toString());
        }
        values.sort(null);
        return values;
    }

    @Test
    public void restoresEachKindFromItsFilesLogsAndCloses() throws Exception {
        writeContacts();
        // The middle message has the text null as its address and no date, and it must not appear
        // after the restore. thread_id is never compared, and &lt; must come back as <.
        write("Sms/sms.xml", "<smsfile>"
                + "<sms><address>555-0101</address><body>Hi &lt;3</body><date>1700000000000</date><type>1</type>"
                + "<thread_id>9</thread_id></sms>"
                + "<sms><address>null</address><body>draft</body></sms>"
                + "<sms><address>555-0102</address><body>Bye</body><date>1700000100000</date><type>2</type></sms>"
                + "</smsfile>");
        // The second call has only a number; the result shows date, duration and type restored as
        // 0 and name as an empty string.
        write("Calllog/calllog.xml", "<calllogfile>"
                + "<calllog><number>555-0101</number><date>1700000200000</date><duration>42</duration><type>1</type>"
                + "<name>Ann Lee</name></calllog>"
                + "<calllog><number>555-0103</number></calllog></calllogfile>");
        RecyclerView list = personalTab();
        // Every kind that has a backup file is listed, by name only.
        assertEquals(Arrays.asList("Contacts", "Messenger", "Calllog"), shownNames(list));

        ListRestoreActivity activity = restore("App Restore Success", list, "Contacts", "Messenger", "Calllog");

        // One raw contact per contact element; sorted order puts the second contact's account
        // before null.
        assertEquals(Arrays.asList("bob@example.com com.example", "null null"),
                column(ContactsContract.RawContacts.CONTENT_URI, "account_name", "account_type"));
        // Five data rows, three for the first contact and two for the second, in string order with
        // digits before letters. The nickname is missing, so only name, phone and email are
        // restored.
        assertEquals(Arrays.asList("555-0101", "555-0102", "Ann Lee", "Bob & Co", "ann@example.com"),
                column(ContactsContract.Data.CONTENT_URI, "data1"));
        assertEquals(Arrays.asList("555-0101 Hi <3 1700000000000 1", "555-0102 Bye 1700000100000 2"),
                column(Telephony.Sms.CONTENT_URI, "address", "body", "date", "type"));
        // The seeded 555-0999 call is gone, so a Calllog restore replaces the existing call log.
        assertEquals(Arrays.asList("555-0101 1700000200000 42 1 Ann Lee", "555-0103 0 0 0 "),
                column(CallLog.Calls.CONTENT_URI, "number", "date", "duration", "type", "name"));
        // log.txt must name the SMS and call-log files it restored from, in exactly two entries
        // separated by a blank line.
        String log = new String(Files.readAllBytes(new File(backupFolder, "log.txt").toPath()), "UTF-8");
        assertTrue(log.contains("____Restore____Sms____" + new File(backupFolder, "Sms/sms.xml").getPath()));
        assertTrue(log.contains("____Restore____Calllog____" + new File(backupFolder, "Calllog/calllog.xml").getPath()));
        assertEquals(2, log.split("\n\n").length);
        // Advancing the main looper's clock by three seconds runs the tasks posted after the
        // toast, and the activity must then be finishing.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactsRestoreLeavesTheCallLogAloneAndNothingSelectedDoesNothing() throws Exception {
        writeContacts();
        RecyclerView list = personalTab();
        // Only a contact file exists, so only Contacts is listed.
        assertEquals(Arrays.asList("Contacts"), shownNames(list));
        // Restore with nothing ticked must start no activity.
        list.getRootView().findViewById(R.id.btn_backup).performClick();
        assertNull(shadowOf((RestoreActivity) list.getContext()).getNextStartedActivity());

        restore("App Restore Success", list, "Contacts");

        // A Contacts-only restore leaves the old call untouched.
        assertEquals(Arrays.asList("555-0999 Old"), column(CallLog.Calls.CONTENT_URI, "number", "name"));
        assertEquals(2, rows(ContactsContract.RawContacts.CONTENT_URI).size());
    }

    @Test
    public void aMalformedCallLogFileLeavesTheCallLogAndReportsFailure() throws Exception {
        // The number element is never closed, so the parse fails and the failure toast must appear
        // with the seeded call still present.
        write("Calllog/calllog.xml", "<calllogfile><calllog><number>555-0101</calllog></calllogfile>");
        restore("App Restore Failed", personalTab(), "Calllog");
        assertEquals(Arrays.asList("555-0999 Old"), column(CallLog.Calls.CONTENT_URI, "number", "name"));
    }

    /** The device's providers, keeping each cursor that they hand out. */
    public static class KeptCursors extends DeviceProvider {
        /**
         * Static, so the provider registered under each authority adds to one shared list that the
         * test reads after the tab has loaded.
         */
        static final List<Cursor> handedOut = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Delegates to the normal provider and records the cursor before returning it, so the
            // test later checks isClosed on the exact object the caller got.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            handedOut.add(cursor);
            return cursor;
        }
    }

    @Test
    public void tabCountsCloseTheirCursorsAndAreNoneWithoutReadPermission() throws Exception {
        // Registers a fresh recording provider under each authority. The count of 1 call below
        // shows it starts without the call seeded in setUp and holds only the one inserted next.
        for (String authority : DeviceProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(KeptCursors.class, authority);
        }
        insert(CallLog.Calls.CONTENT_URI, "number", "555-0999");
        writeContacts();
        write("Sms/sms.xml", "<smsfile></smsfile>");
        write("Calllog/calllog.xml", "<calllogfile></calllogfile>");
        // Counts come from the device tables, not from the backup files: the contact file holds
        // two contacts, yet Contacts shows 0.
        assertEquals(Arrays.asList("Contacts 0", "Messenger 0", "Calllog 1"), TestDevice.namesAndCounts(personalTab()));
        // Four cursors were handed out while the tab loaded, and every one must be closed by the
        // time the counts show.
        assertEquals(4, KeptCursors.handedOut.size());
        for (Cursor cursor : KeptCursors.handedOut) {
            assertTrue(cursor.isClosed());
        }

        // With contacts and SMS read permission denied, those kinds count 0 instead of failing,
        // and the call-log count still reads 1.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        assertEquals(Arrays.asList("Contacts 0", "Messenger 0", "Calllog 1"), TestDevice.namesAndCounts(personalTab()));
    }

    @Test
    public void searchOnThePersonalTabNarrowsAndWidensAndTicksFollowReusedRows() throws Exception {
        writeContacts();
        write("Calllog/calllog.xml", "<calllogfile></calllogfile>");
        RecyclerView list = personalTab();
        // Messenger is absent because no Sms file was written.
        assertEquals(Arrays.asList("Contacts", "Calllog"), shownNames(list));
        EditText search = list.getRootView().findViewById(R.id.edt_search);
        // The lower-case query still matches Calllog, so the filter ignores case; waitFor polls
        // until the list updates.
        search.setText("call");
        waitFor(() -> shownNames(list).equals(Arrays.asList("Calllog")));
        // Clearing the query brings back the full list in its original order.
        search.setText("");
        waitFor(() -> shownNames(list).equals(Arrays.asList("Contacts", "Calllog")));
        TestDevice.assertTicksFollowPositions(list);
    }
}
