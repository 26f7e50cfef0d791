/*
 * Restores the personal backups chosen in FragmentPersonalRestore.selected_item (SMS, contacts and
 * call log) from XML files under Constants.BACKUP_FOLDER into the device's content providers,
 * while a RecyclerView lists the chosen items. onCreate starts the Restore AsyncTask. Its
 * doInBackground matches each chosen item by app name to a subfolder and hands each non-empty file
 * to resSms, resContact or resCalllog. Each of those wraps a parse method in the same error
 * handling, which sets restoreFailed and calls finish(). The parse methods walk the XML with
 * XmlPullParser and write through the ContentResolver, and the call-log and SMS ones append a line
 * to log.txt. onPostExecute then refreshes the list, shows a toast chosen by restoreFailed and
 * leaves the screen after three seconds.
 */
package com.callerix.backupapk.views;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerix.backupapk.Constants;
import com.callerix.backupapk.R;
import com.callerix.backupapk.adapters.ListRestoringPersonalAdapter;
import com.callerix.backupapk.fragments.FragmentPersonalRestore;
import com.callerix.backupapk.mobdels.RestorePersonalModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the data source for ListRestoringPersonalAdapter through IGetLisRS. The count and items
 * come straight from the static FragmentPersonalRestore.selected_item list, and the progress value
 * comes from progesApps.
 */
public class ListRestoreActivity extends AppCompatActivity implements ListRestoringPersonalAdapter.IGetLisRS {
    private RecyclerView rcView;
    public static int progress;
    private ListRestoringPersonalAdapter listRestoringPersonalAdapter;

    /**
     * Root of the backup folder, set in onCreate. log.txt and the Contacts and Calllog subfolders
     * are resolved against it.
     */
    private File appdir;
    private File datadir;
    /**
     * The log stream, calendar and message are shared by parseCalllog and parseSms; each of those
     * opens, fills and closes them anew on every call.
     */
    private FileOutputStream log;
    private Calendar cal;
    private String logmsg;
    /**
     * Progress value handed to the adapter by getProgesPersonal. onPostExecute overwrites it with
     * FragmentPersonalRestore.contactCount before the list is rebuilt.
     */
    private int progesApps = 0;
    /** Set when a file could not be restored whole; the closing message then tells of failure. */
    private boolean restoreFailed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_restore);
        rcView = findViewById(R.id.rc_view_list_backup);

        // Must be set before the task starts, because the parse methods write log.txt under it and
        // doInBackground builds the Contacts and Calllog paths from it.
        appdir = new File(Constants.BACKUP_FOLDER);

        // The task is started first and runs on a background thread, so the adapter below is
        // attached while the restore may already be running.
        new Restore().execute();
        initsAdapterPersonal();

    }

    /**
     * Each call builds a fresh adapter and attaches it, which redraws every row with the current
     * progesApps. The task calls it again after changing that value.
     */
    public void initsAdapterPersonal() {
        rcView.setLayoutManager(new LinearLayoutManager(this));
        listRestoringPersonalAdapter = new ListRestoringPersonalAdapter(this);
        rcView.setAdapter(listRestoringPersonalAdapter);
    }


    @Override
    public int getCountListBuPersonal() {
        // Returns 0 while the fragment's list is still null, so the adapter can be bound before
        // any selection exists.
        if (FragmentPersonalRestore.selected_item == null) {
            return 0;
        } else {
            return FragmentPersonalRestore.selected_item.size();
        }
    }

    @Override
    public int getProgesPersonal() {
        return progesApps;
    }

    /**
     * Has no null check of its own, so it relies on i being below the count from
     * getCountListBuPersonal.
     */
    @Override
    public RestorePersonalModel getItemsBackupPersonal(int i) {
        return FragmentPersonalRestore.selected_item.get(i);
    }


    /**
     * Restores one call-log file. Any parse or I/O exception marks the restore failed and finishes
     * the activity. finish() is also called after a successful parse, so the screen is asked to
     * close after every file. finish() does not stop the background loop in doInBackground, so
     * later files are still processed.
     */
    public void resCalllog(String calllog) {
        try (FileInputStream fstream = new FileInputStream(calllog)) {
            File file = new File(calllog);
            // A zero-length file returns from inside the try, which skips the finish() at the end,
            // so only the toast is shown.
            if (file.length() <= 0) {
                Toast.makeText(this, "File empty/does not exit" , Toast.LENGTH_LONG).show();
                return;
            }
            parseCalllog(fstream, calllog);
        } catch (XmlPullParserException ex) {
            restoreFailed = true;
            finish();
        } catch (FileNotFoundException ex) {
            restoreFailed = true;
            finish();
        } catch (IOException ex) {
            restoreFailed = true;
            finish();
        }

        finish();

    }

    /**
     * Turns each <calllog> element into one ContentValues of CallLog.Calls columns. Nothing is
     * written until the document has been read to the end, and then the existing call log is
     * replaced.
     */
    private void parseCalllog(FileInputStream filestream, String filepath)
            throws XmlPullParserException, IOException {

        // Field tags only count inside a <calllog> element, because this map is created only at
        // that start tag.
        ContentValues newcolumnvalues = null;
        ContentResolver cr = getContentResolver();
        // The whole file is read first. Only then are all existing call-log rows replaced by its
        // calls, so an XML error leaves the call log as it was.
        ArrayList<ContentValues> calls = new ArrayList<>();

        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, getName returns each tag exactly as written, so the
        // string cases below must match the file's tag names literally.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser take the encoding from the XML declaration.
        parser.setInput(filestream, null);

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // get the xml values
                    switch (name) {
                        // The root element carries no data and is passed over.
                        case "calllogfile":
                            break;
                        case "calllog":
                            // A new map for each call, so no field of the previous call carries
                            // over into this one.
                            newcolumnvalues = new ContentValues();
                            break;
                        // Only these tags are read. Any other tag, and any text outside these
                        // tags, is stepped over by parser.next() without effect.
                        case "photo_uri":
                        case "numbertype":
                        case "duration":
                        case "presentation":
                        case "geocoded_location":
                        case "lookup_uri":
                        case "transcription":
                        case "countryiso":
                        case "subscription_id":
                        case "photo_id":
                        case "_id":
                        case "hide_flag":
                        case "type":
                        case "is_read":
                        case "number":
                        case "voicemail_uri":
                        case "features":
                        case "new":
                        case "conference_call_id":
                        case "sub_id":
                        case "phone_account_address":
                        case "date":
                        case "data_id":
                        case "vtcall":
                        case "data_usage":
                        case "numberlabel":
                        case "private_flag":
                        case "ip_prefix":
                        case "subscription_component_name":
                        case "simid":
                        case "name":
                        case "matched_number":
                        case "normalized_number":
                            // nextText reads the element's text and leaves the parser on that
                            // element's END_TAG. The following next() moves past it, so END_TAG
                            // events are never seen for field tags, only for calllog.
                            String xml_value = parser.nextText();
                            if (xml_value != null) {
                                // Every field is kept as raw text under its XML tag name.
                                // Conversion to numbers happens only when the call is assembled at
                                // </calllog>.
                                newcolumnvalues.put(name, xml_value);
                            } else {
                                newcolumnvalues.put(name, "");
                            }
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // insert the parsed call into the call log
                    if (name.equals("calllog") && newcolumnvalues != null) {
                        ContentValues values = new ContentValues();
                        if (newcolumnvalues.getAsString("photo_uri") != null) {

                            values.put(CallLog.Calls.CACHED_PHOTO_URI,
                                    newcolumnvalues.getAsString("photo_uri"));
                        } else {
                            values.put(CallLog.Calls.CACHED_PHOTO_URI, "");
                        }
                        if (newcolumnvalues.getAsString("numbertype") != null) {

                            values.put(CallLog.Calls.CACHED_NUMBER_TYPE,
                                    newcolumnvalues.getAsString("numbertype"));
                        } else {
                            values.put(CallLog.Calls.CACHED_NUMBER_TYPE, "");

                        }

                        // getAsInteger parses the stored text and returns null if it is not a
                        // number. For example, "45" gives 45, while an empty or non-numeric
                        // duration falls back to 0.
                        if (newcolumnvalues.getAsInteger("duration") != null) {
                            values.put(CallLog.Calls.DURATION,
                                    newcolumnvalues.getAsInteger("duration"));
                        } else {
                            values.put(CallLog.Calls.DURATION, 0);
                        }
                        if (newcolumnvalues.getAsString("presentation") != null) {
                            values.put(CallLog.Calls.NUMBER_PRESENTATION,
                                    newcolumnvalues.getAsString("presentation"));
                        } else {
                            values.put(CallLog.Calls.NUMBER_PRESENTATION, "");
                        }
                        if (newcolumnvalues.getAsString("geocoded_location") != null) {
                            values.put(CallLog.Calls.GEOCODED_LOCATION,
                                    newcolumnvalues.getAsString("geocoded_location"));
                        } else {
                            values.put(CallLog.Calls.GEOCODED_LOCATION, "");
                        }

                        if (newcolumnvalues.getAsString("lookup_uri") != null) {
                            values.put(CallLog.Calls.CACHED_LOOKUP_URI,
                                    newcolumnvalues.getAsString("lookup_uri"));
                        } else {
                            values.put(CallLog.Calls.CACHED_LOOKUP_URI, "");
                        }

                        if (newcolumnvalues.getAsString("presentation") != null) {
                            values.put(CallLog.Calls.NUMBER_PRESENTATION,
                                    newcolumnvalues.getAsString("presentation"));
                        } else {
                            values.put(CallLog.Calls.NUMBER_PRESENTATION, "");
                        }
                        if (newcolumnvalues.getAsString("number") != null) {
                            values.put(CallLog.Calls.NUMBER, newcolumnvalues.getAsString("number"));
                        } else {
                            // A call with no <number> element is stored with the number 0.
                            values.put(CallLog.Calls.NUMBER, 0);
                        }
                        // The date is put as the text from the file, for example milliseconds
                        // since the epoch. A missing date becomes 0.
                        if (newcolumnvalues.getAsString("date") != null) {
                            values.put(CallLog.Calls.DATE,
                                    newcolumnvalues.getAsString("date"));
                        } else {
                            values.put(CallLog.Calls.DATE, 0);
                        }

                        // The call type is an integer code. A missing or non-numeric type is
                        // stored as 0.
                        if (newcolumnvalues.getAsInteger("type") != null) {
                            values.put(CallLog.Calls.TYPE,
                                    newcolumnvalues.getAsInteger("type"));
                        } else {
                            values.put(CallLog.Calls.TYPE, 0);
                        }

                        if (newcolumnvalues.getAsString("name") != null) {
                            values.put(CallLog.Calls.CACHED_NAME,
                                    newcolumnvalues.getAsString("name"));
                        } else {
                            values.put(CallLog.Calls.CACHED_NAME, "");
                        }

                        // The call is only queued here. Inserting happens after the whole document
                        // has parsed.
                        calls.add(values);
                    }
                    break;
            }
            // Continue with the next event and loop this function
            eventType = parser.next();
        }
        // This line is reached only if the loop ended without an exception. All existing call-log
        // rows are deleted, then the parsed calls are inserted one by one in file order.
        cr.delete(CallLog.Calls.CONTENT_URI, null, null);
        for (ContentValues call : calls) {
            cr.insert(CallLog.Calls.CONTENT_URI, call);
        }

        // log
        log = new FileOutputStream(appdir + "/log.txt", true);
        cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. The fields are not zero-padded, so minute 7
        // appears as "7", not "07".
        logmsg = cal.get(Calendar.YEAR) + "." + (cal.get(Calendar.MONTH) + 1)
                + "." + cal.get(Calendar.DAY_OF_MONTH) + "/"
                + cal.get(Calendar.HOUR_OF_DAY) + "." + cal.get(Calendar.MINUTE)
                + "." + cal.get(Calendar.SECOND);
        // Each entry reads timestamp____Restore____Calllog____path, with the two labels taken from
        // string resources.
        logmsg += "____" + getString(R.string.Restore) + "____"
                + getString(R.string.Calllog) + "____" + filepath;
        // Two newlines leave a blank line between entries. The file is opened in append mode, so
        // earlier entries are kept.
        log.write((logmsg + "\n\n").getBytes());
        log.close();
    }

    /**
     * Restores one SMS file. First it asks for this app to become the default SMS app, because on
     * API 19 and later only the default SMS app may write to the SMS provider. startActivity
     * returns without waiting for the user's answer. The error handling and the finish() calls
     * work as in resCalllog.
     */
    @RequiresApi(api = 19)
    public void resSms(String sms) {
        // Called once for each SMS file, so the change-default request is raised for every file in
        // the folder.
        restoreDefaultSmsProvider(getPackageName());
        try (FileInputStream fstream = new FileInputStream(sms)) {
            File file = new File(sms);
            // As in resCalllog, an empty file returns before finish() and only shows the toast.
            if (file.length() <= 0) {
                Toast.makeText(this, "file empty/does not exit", Toast.LENGTH_LONG).show();
                return;
            }
            parseSms(fstream, sms);

        } catch (XmlPullParserException ex) {
            restoreFailed = true;
            finish();
        } catch (FileNotFoundException ex) {
            restoreFailed = true;
            finish();
        } catch (IOException ex) {
            restoreFailed = true;
            finish();
        }

        finish();
    }

    /**
     * Collects each <sms> element as Telephony.Sms columns. Once the whole document has parsed, it
     * replaces every stored message and appends a log entry.
     */
    @RequiresApi(api = 19)
    private void parseSms(FileInputStream filestream, String filepath)
            throws XmlPullParserException, IOException {

        // As in parseCalllog, field tags only count inside an <sms> element, where this map is
        // created.
        ContentValues newcolumnvalues = null;
        ContentResolver cr = getContentResolver();
        // As for the call log, the whole file is read before all existing messages are replaced,
        // so an XML error leaves them as they were.
        ArrayList<ContentValues> messages = new ArrayList<>();

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(filestream, null);

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // get the xml values
                    switch (name) {
                        case "smsfile":
                            break;
                        case "sms":
                            newcolumnvalues = new ContentValues();
                            break;
                        // The recognised SMS field tags. Each one's text is stored raw under the
                        // tag name and converted only at </sms>.
                        case "address":
                        case "m_size":
                        case "person":
                        case "date":
                        case "date_sent":
                        case "protocol":
                        case "read":
                        case "status":
                        case "type":
                        case "body":
                        case "service_center":
                        case "locked":
                        case "sub_id":
                        case "error_code":
                        case "creator":
                            // nextText leaves the parser on the field's END_TAG, so only </sms>
                            // reaches the END_TAG branch.
                            String xml_value = parser.nextText();
                            if (xml_value != null) {
                                newcolumnvalues.put(name, xml_value);
                            } else {
                                newcolumnvalues.put(name, "");
                            }
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // insert the parsed message
                    if (name.equals("sms") && newcolumnvalues != null) {
                        ContentValues values = new ContentValues();

                        // A message whose address is missing, or is the literal text "null", is
                        // left out entirely and never queued.
                        if (newcolumnvalues.getAsString("address") != null
                                && !newcolumnvalues.getAsString("address").equals("null")) {
                            values.put(Telephony.Sms.ADDRESS,
                                    newcolumnvalues.getAsString("address"));

                            // Optional columns are only put when the text parses as a number. A
                            // missing or non-numeric value leaves the column out, so the
                            // provider's default applies instead of a value from the file.
                            if (newcolumnvalues.getAsInteger("m_size") != null) {

                                values.put("m_size",
                                        newcolumnvalues.getAsInteger("m_size"));
                            }
                            if (newcolumnvalues.getAsInteger("person") != null) {
                                values.put(Telephony.Sms.PERSON,
                                        newcolumnvalues.getAsInteger("person"));
                            }

                            // Date and sent date are parsed as long milliseconds. A missing or
                            // non-numeric value becomes 0.
                            if (newcolumnvalues.getAsLong("date") != null) {
                                values.put(Telephony.Sms.DATE,
                                        newcolumnvalues.getAsLong("date"));
                            } else {
                                values.put(Telephony.Sms.DATE, 0);
                            }
                            if (newcolumnvalues.getAsLong("date_sent") != null) {
                                values.put(Telephony.Sms.DATE_SENT,
                                        newcolumnvalues.getAsLong("date_sent"));
                            } else {
                                values.put(Telephony.Sms.DATE_SENT, 0);
                            }
                            if (newcolumnvalues.getAsInteger("protocol") != null) {
                                values.put(Telephony.Sms.PROTOCOL,
                                        newcolumnvalues.getAsInteger("protocol"));
                            }
                            if (newcolumnvalues.getAsInteger("read") != null) {
                                values.put(Telephony.Sms.READ,
                                        newcolumnvalues.getAsInteger("read"));
                            }
                            if (newcolumnvalues.getAsInteger("status") != null) {
                                values.put(Telephony.Sms.STATUS,
                                        newcolumnvalues.getAsInteger("status"));
                            }
                            if (newcolumnvalues.getAsInteger("type") != null) {
                                values.put(Telephony.Sms.TYPE,
                                        newcolumnvalues.getAsInteger("type"));
                            }
                            // Body and service center are copied as text only when present in the
                            // file.
                            if (newcolumnvalues.getAsString("body") != null) {
                                values.put(Telephony.Sms.BODY,
                                        newcolumnvalues.getAsString("body"));
                            }
                            if (newcolumnvalues.getAsString("service_center") != null) {
                                values.put(Telephony.Sms.SERVICE_CENTER,
                                        newcolumnvalues.getAsString("service_center"));
                            }
                            if (newcolumnvalues.getAsInteger("locked") != null) {
                                values.put(Telephony.Sms.LOCKED,
                                        newcolumnvalues.getAsInteger("locked"));
                            }
                            if (newcolumnvalues.getAsInteger("sub_id") != null) {
                                values.put(Telephony.Sms.SUBSCRIPTION_ID,
                                        newcolumnvalues.getAsInteger("sub_id"));
                            }
                            if (newcolumnvalues.getAsInteger("error_code") != null) {
                                values.put(Telephony.Sms.ERROR_CODE,
                                        newcolumnvalues.getAsInteger("error_code"));
                            }
                            if (newcolumnvalues.getAsString("creator") != null) {

                                values.put(Telephony.Sms.CREATOR,
                                        newcolumnvalues.getAsString("creator"));
                            }

                            // Inserted through the general URI, so the type column copied from the
                            // file decides the box (inbox, sent, ...).
                            messages.add(values);
                        }
                    }
                    break;
            }
            // Continue with the next event and loop this function
            eventType = parser.next();
        }
        // Reached only when parsing finished without an exception. Every stored message is
        // deleted, then the queued messages are inserted in file order.
        cr.delete(Telephony.Sms.CONTENT_URI, null, null);
        for (ContentValues message : messages) {
            cr.insert(Telephony.Sms.CONTENT_URI, message);
        }

        // log
        log = new FileOutputStream(appdir + "/log.txt", true);
        cal = Calendar.getInstance();
        // The timestamp is built as in parseCalllog: the month is shifted from 0-based and no
        // field is zero-padded.
        logmsg = cal.get(Calendar.YEAR) + "." + (cal.get(Calendar.MONTH) + 1)
                + "." + cal.get(Calendar.DAY_OF_MONTH) + "/"
                + cal.get(Calendar.HOUR_OF_DAY) + "." + cal.get(Calendar.MINUTE)
                + "." + cal.get(Calendar.SECOND);
        // The entry differs from the call-log one only in the Sms label.
        logmsg += "____" + getString(R.string.Restore) + "____"
                + getString(R.string.Sms) + "____" + filepath;
        log.write((logmsg + "\n\n").getBytes());
        log.close();
    }

    /**
     * Restores one contacts file. Its error handling and finish() calls match resCalllog, and a
     * batch failure inside parseContacts also ends in the finish() below. The guard tests the path
     * string, not the file; the caller has already skipped empty files.
     */
    private void resContact(String filePath) {
        try (FileInputStream fstream = new FileInputStream(filePath)) {
            if (filePath.length() <= 0)
                return;

            parseContacts(fstream, filePath);

        } catch (XmlPullParserException ex) {
            restoreFailed = true;
            finish();
        } catch (FileNotFoundException ex) {
            restoreFailed = true;
            finish();
        } catch (IOException ex) {
            restoreFailed = true;
            finish();
        }

        finish();

    }

    /**
     * Builds one ContentProviderOperation batch per <contact> element and applies it at
     * </contact>. Within a contact, <acctype> must come before any data tag, because every data
     * row takes its raw contact id from operation 0 of the batch.
     */
    private void parseContacts(FileInputStream filestream, String filepath)
            throws XmlPullParserException, IOException {

        // All raw contacts are deleted before the file is even parsed. Unlike the call log and SMS
        // paths, a parse error later on leaves the contacts already removed.
        getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);

        XmlPullParser parser = Xml.newPullParser();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Starts as "", so an <acctype> without a preceding <accname> inserts the raw contact with
        // an empty account name.
        String accname = "";
        String acctype;
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(filestream, null);

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:

                    name = parser.getName();
                    if (name.equals("contactfile")) {
                    } else if (name.equals("contact")) {
                    } else if (name.equals("accname")) {
                        // The literal text "null" becomes a real null, so the raw contact is
                        // stored with no account.
                        accname = parser.nextText();
                        if (accname.equals("null")) {
                            accname = null;
                        }
                    } else if (name.equals("acctype")) {
                        acctype = parser.nextText();
                        if (acctype.equals("null")) {
                            acctype = null;
                        }
                        // The raw contact insert. It becomes operation 0 of this contact's batch,
                        // the index that every data row below refers back to.
                        ops.add(ContentProviderOperation
                                .newInsert(
                                        ContactsContract.RawContacts.CONTENT_URI)
                                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME,
                                        accname)
                                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
                                        acctype).build());
                    } else if (name.equals("name")) {
                        // Names
                        String fname = parser.nextText();
                        // withValueBackReference(..., 0) fills raw_contact_id with the id returned
                        // by operation 0, the raw contact insert. StructuredName.RAW_CONTACT_ID is
                        // the same column key that all data kinds use.
                        ops.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                        0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                        fname).build());
                    } else if (name.equals("phone")) {
                        // phone numbers
                        String mobile = parser.nextText();
                        // The phone row is inserted with only the number; no phone type column is
                        // set.
                        ops.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                        0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        mobile).build());
                    } else if (name.equals("note")) {
                        // Note
                        String note = parser.nextText();
                        ops.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                        0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Note.NOTE,
                                        note).build());
                    } else if (name.equals("email")) {
                        // email ids
                        String email = parser.nextText();
                        // Email.DATA is the column that holds the email address itself.
                        ops.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                        0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.DATA,
                                        email).build());
                    } else if (name.equals("org")) {
                        // Organizations
                        String org = parser.nextText();
                        // Only the company name is restored for an organization.
                        ops.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                        0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Organization.COMPANY,
                                        org).build());
                    } else if (name.equals("address")) {
                        // Address
                        String address = parser.nextText();
                        // The address is stored as one formatted string, not split into street,
                        // city and so on.
                        ops.add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                        0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                                        address).build());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // For example, a contact with acctype, name and phone gives the ops [raw
                    // contact, name, phone]. Applying them inserts the raw contact first, then
                    // both data rows linked to its new id.
                    if (name.equals("contact")) {
                        // apply the batch
                        try {
                            // Writes the whole pending batch to the log under an empty tag.
                            Log.i("", "MYTAG ops=" + ops.toString());
                            getContentResolver().applyBatch(
                                    ContactsContract.AUTHORITY, ops);
                            // Cleared only after a successful apply, so the next contact's raw
                            // contact insert is again at index 0.
                            ops.clear();
                        } catch (RemoteException e) {
                            // A failed batch leaves parsing at once, so later contacts in the same
                            // file are not inserted. resContact then closes the screen, and the
                            // restore is reported as failed.
                            restoreFailed = true;
                            return;
                        } catch (OperationApplicationException e) {
                            restoreFailed = true;
                            return;
                        }
                    }
                    break;
            }
            // Continue with the next event and loop this function
            eventType = parser.next();
        }
    }

    /**
     * Runs the restore off the main thread, then reports the result on the main thread in
     * onPostExecute.
     */
    private class Restore extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * All provider writes happen here, on the task's background thread, because resSms,
         * resContact and resCalllog are called directly from this loop.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Items are matched by exact app name. Every non-empty file in a matching folder is
            // restored in listFiles order. Each call-log and SMS parse replaces the whole table,
            // so only the entries of the last file processed in that folder remain.
            for (RestorePersonalModel item : FragmentPersonalRestore.selected_item) {
                // Uses Constants.BACKUP_FOLDER directly. appdir wraps the same path, so this gives
                // the same folder root as the Contacts and Calllog cases.
                if (item.getAppName().equals("Messenger")) {
                    File dir = new File(Constants.BACKUP_FOLDER + "/Sms");
                    if (dir.exists()) {
                        File[] files = dir.listFiles();
                        // listFiles returns null when the path is not a directory or cannot be
                        // read; both cases are skipped.
                        if (dir.isDirectory() && files != null) {
                            for (File file : files) {
                                // Empty files are skipped here, so the empty-file branches in the
                                // res methods are not reached through this loop.
                                if (file.length() > 0) {
                                    resSms(file.getPath());
                                }
                            }
                        }
                    }
                }
                if (item.getAppName().equals("Contacts")) {
                    File dir = new File(appdir + "/Contacts");
                    if (dir.exists()) {
                        File[] files = dir.listFiles();
                        if (dir.isDirectory() && files != null) {
                            for (File file : files) {
                                if (file.length() > 0) {
                                    resContact(file.getPath());
                                }
                            }
                        }
                    }
                }
                if (item.getAppName().equals("Calllog")) {
                    File dir = new File(appdir + "/Calllog");
                    if (dir.exists()) {
                        File[] files = dir.listFiles();
                        if (dir.isDirectory() && files != null) {
                            for (File file : files) {
                                if (file.length() > 0) {
                                    resCalllog(file.getPath());
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Stores the first progress value and rebuilds the adapter, so every row redraws with
            // it.
            progesApps = values[0];
            initsAdapterPersonal();
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread once every selected item has been processed.
            super.onPostExecute(aVoid);
            // A 3000 ms timer that ticks every 1000 ms. The ticks do nothing; only onFinish, after
            // three seconds, acts.
            CountDownTimer timer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Leaves the screen the same way as the back button.
                    onBackPressed();
                }
            };
            // The final progress shown is the fragment's contactCount, not a count kept by this
            // task.
            progesApps = FragmentPersonalRestore.contactCount;
            initsAdapterPersonal();
            timer.start();
            // restoreFailed is never reset within this activity instance, so a single failed file
            // anywhere makes the whole run report failure.
            Toast.makeText(ListRestoreActivity.this, restoreFailed ? "App Restore Failed" : "App Restore Success", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Opens the system prompt to make the given package the default SMS app. A null or empty
     * package name does nothing.
     */
    private void restoreDefaultSmsProvider(String appToModify) {
        if (!TextUtils.isEmpty(appToModify)) {
            Intent setSmsApp = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                    .putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, appToModify);
            this.startActivity(setSmsApp);
        }
    }
}
