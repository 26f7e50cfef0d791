/*
 * The selection is read from static lists in FragmentApps and FragmentPersonal. The background
 * task walks these lists, and in personal mode the row adapter reads the same list through
 * IGetLisBA. onCreate picks the mode, sets an adapter only for personal mode, then starts the
 * task. The task publishes how many kinds are finished, and the adapter reads that count back
 * through getProgesPersonal. Each personal kind passes through createFile, startFile, its rows,
 * then endFile, so each file is a whole XML document.
 */
package com.callerix.backupapk.views;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Xml;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerix.backupapk.Constants;
import com.callerix.backupapk.R;
import com.callerix.backupapk.adapters.ListBackingupPersonalAdapter;
import com.callerix.backupapk.fragments.FragmentApps;
import com.callerix.backupapk.fragments.FragmentPersonal;
import com.callerix.backupapk.mobdels.BackupAppsModel;
import com.callerix.backupapk.mobdels.BackupPersonalModel;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backs up the Backup screen's selection off the UI thread, then says so and closes. With extra "A"
 * equal to Constants.APPS it copies each selected app's APK into the backup folder as
 * <app name>.apk; with Constants.PERSONAL it writes one XML file per selected kind, in the format
 * that ListRestoreActivity parses, and lists the kinds with the progress.
 */
public class ListBackupActivity extends AppCompatActivity implements ListBackingupPersonalAdapter.IGetLisBA {
    private RecyclerView rcView;
    /**
     * Read once in onCreate; the task compares it only against Constants.APPS.
     */
    private int mode;
    /**
     * Counts the personal kinds finished so far. It is set on the UI thread from published
     * progress and is 0 until the first kind is done.
     */
    private int progress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_restore);
        rcView = findViewById(R.id.rc_view_list_backup);
        rcView.setLayoutManager(new LinearLayoutManager(this));
        // Without the extra, the screen backs up apps.
        mode = getIntent().getIntExtra("A", Constants.APPS);
        if (mode == Constants.PERSONAL) {
            // In apps mode no progress is ever published, so that mode needs no adapter.
            rcView.setAdapter(new ListBackingupPersonalAdapter(this));
        }
        // Runs once per onCreate, so a recreated activity starts the backup again.
        new Backup().execute();
    }

    @Override
    public BackupPersonalModel getItemsBackupPersonal(int position) {
        // Indexes the same static list the task walks, so row i is the i-th kind being backed up.
        return FragmentPersonal.selected_item.get(position);
    }

    @Override
    public int getCountListBuPersonal() {
        return FragmentPersonal.selected_item.size();
    }

    @Override
    public int getProgesPersonal() {
        return progress;
    }

    private void copyApk(BackupAppsModel app, File folder) throws IOException {
        // The copy is named after the app's label. Two apps with the same label therefore write
        // the same file, and the later one wins. FileOutputStream truncates any earlier copy.
        try (InputStream in = new FileInputStream(app.getFile());
             OutputStream out = new FileOutputStream(new File(folder, app.getAppname() + ".apk"))) {
            byte[] buffer = new byte[64 * 1024];
            // Copies in 64 KiB chunks until read returns -1 at the end of the file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** The kind's one file, folder/<record>.xml. */
    private static OutputStream createFile(File folder, String record) throws IOException {
        // mkdirs returns false when the folder already exists or cannot be made. The result is
        // ignored, and a real failure surfaces as an IOException from the FileOutputStream.
        folder.mkdirs();
        return new FileOutputStream(new File(folder, record + ".xml"));
    }

    private static XmlSerializer startFile(OutputStream out, String root) throws IOException {
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        // Passing true declares standalone="yes" in the XML prolog.
        xml.startDocument("UTF-8", true);
        xml.startTag(null, root);
        return xml;
    }

    private static void endFile(XmlSerializer xml, String root) throws IOException {
        xml.endTag(null, root);
        xml.endDocument();
        // endDocument closes any tags still open, and flush pushes the buffered text to out. out
        // itself is closed by the caller's try-with-resources.
        xml.flush();
    }

    private static void element(XmlSerializer xml, String tag, String text) throws IOException {
        // text escapes markup characters, so a value containing < or & still parses.
        xml.startTag(null, tag).text(text).endTag(null, tag);
    }

    /** One record element per row, holding one element per column that has a value. */
    private void writeRows(Uri uri, File folder, String root, String record) throws IOException {
        // A query with no projection returns every column the provider exposes. The resources
        // close in reverse order of opening: out first, then cursor.
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null);
             OutputStream out = createFile(folder, record)) {
            XmlSerializer xml = startFile(out, root);
            while (cursor.moveToNext()) {
                xml.startTag(null, record);
                for (int column = 0; column < cursor.getColumnCount(); column++) {
                    // Null columns are left out rather than written as empty elements. For
                    // example, a row with _id 7 and a null body gives an sms element that holds
                    // _id but no body element.
                    if (!cursor.isNull(column)) {
                        element(xml, cursor.getColumnName(column), cursor.getString(column));
                    }
                }
                xml.endTag(null, record);
            }
            endFile(xml, root);
        }
    }

    /** One contact element per raw contact: accname and acctype ("null" without an account), then its data. */
    private void writeContacts(File folder) throws IOException {
        // Maps each data row's MIME type to the element it becomes; rows of any other type are
        // skipped.
        Map<String, String> tags = new HashMap<>();
        tags.put(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "name");
        tags.put(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "phone");
        tags.put(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, "note");
        tags.put(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "email");
        tags.put(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "org");
        tags.put(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "address");
        // First pass: data rows are grouped by raw contact id, in the order the provider returns
        // them, so the second pass can write each contact's data under its account.
        Map<Long, List<String[]>> data = new LinkedHashMap<>();
        try (Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                null, null, null)) {
            while (cursor.moveToNext()) {
                // The columns follow the projection: 0 is the raw contact id, 1 the MIME type, and
                // 2 DATA1, the main value of each kind, such as a phone's number.
                String tag = tags.get(cursor.getString(1));
                if (tag != null && !cursor.isNull(2)) {
                    if (!data.containsKey(cursor.getLong(0))) {
                        data.put(cursor.getLong(0), new ArrayList<String[]>());
                    }
                    data.get(cursor.getLong(0)).add(new String[]{tag, cursor.getString(2)});
                }
            }
        }
        // Second pass: walks the raw contacts. A contact with no matching data still gets an
        // element, holding only accname and acctype.
        try (OutputStream out = createFile(folder, "contact");
             Cursor cursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{
                     ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_NAME,
                     ContactsContract.RawContacts.ACCOUNT_TYPE}, null, null, null)) {
            XmlSerializer xml = startFile(out, "contactfile");
            while (cursor.moveToNext()) {
                xml.startTag(null, "contact");
                // A missing account is written as the literal text null, which a reader must map
                // back; acctype is handled the same way.
                element(xml, "accname", cursor.isNull(1) ? "null" : cursor.getString(1));
                element(xml, "acctype", cursor.isNull(2) ? "null" : cursor.getString(2));
                if (data.containsKey(cursor.getLong(0))) {
                    for (String[] item : data.get(cursor.getLong(0))) {
                        element(xml, item[0], item[1]);
                    }
                }
                xml.endTag(null, "contact");
            }
            endFile(xml, "contactfile");
        }
    }

    private class Backup extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Both modes write under Constants.BACKUP_FOLDER. Each personal kind gets its own
            // subfolder, such as Sms.
            File folder = new File(Constants.BACKUP_FOLDER);
            try {
                if (mode == Constants.APPS) {
                    folder.mkdirs();
                    for (BackupAppsModel app : FragmentApps.selected_item) {
                        copyApk(app, folder);
                    }
                    // Apps mode publishes no progress; the toast is the only sign that it
                    // finished.
                    return true;
                }
                int done = 0;
                for (BackupPersonalModel item : FragmentPersonal.selected_item) {
                    // Titles are matched exactly. Any other title writes nothing but still counts
                    // as done.
                    switch (item.getAppName()) {
                        case "Contacts":
                            writeContacts(new File(folder, "Contacts"));
                            break;
                        case "Messenger":
                            writeRows(Telephony.Sms.CONTENT_URI, new File(folder, "Sms"), "smsfile", "sms");
                            break;
                        case "Calllog":
                            writeRows(CallLog.Calls.CONTENT_URI, new File(folder, "Calllog"), "calllogfile", "calllog");
                            break;
                    }
                    // For example, after two of three kinds the value is 2, and the rows redraw
                    // with it.
                    publishProgress(++done);
                }
                return true;
            } catch (IOException | SecurityException e) {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progress = values[0];
            // Redraws every row so the adapter reads the new count through getProgesPersonal.
            rcView.getAdapter().notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Boolean done) {
            Toast.makeText(ListBackupActivity.this, done ? "Backup Success" : "Backup failed", Toast.LENGTH_SHORT).show();
            // Closes about 3 s later, as ListRestoreActivity does.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }
    }
}
