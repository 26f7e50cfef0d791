/*
 * Stand-in for the device's contacts (com.android.contacts), SMS (sms) and call-log (call_log)
 * providers, which Robolectric does not have. It keeps rows per table in memory and answers the
 * queries, inserts, deletes and batches that the app makes, all over whole tables (selections are
 * not read: the app passes none). As on a device, a query needs the authority's read permission
 * and the sent box files its messages as sent. The app never registers it: the start and the tests do, one
 * instance per authority, as the device would provide them.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceProvider extends ContentProvider {
    public static final String[] AUTHORITIES = {ContactsContract.AUTHORITY, "sms", CallLog.AUTHORITY};

    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** content://sms and content://sms/sent share one table; elsewhere the first path segment names it. */
    private List<ContentValues> table(Uri uri) {
        String name = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if ("sms".equals(uri.getAuthority())) {
            name = "sms";
        }
        List<ContentValues> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String permission = "sms".equals(uri.getAuthority()) ? android.Manifest.permission.READ_SMS
                : CallLog.AUTHORITY.equals(uri.getAuthority()) ? android.Manifest.permission.READ_CALL_LOG
                : android.Manifest.permission.READ_CONTACTS;
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading " + uri + " requires " + permission);
        }
        List<ContentValues> rows = new ArrayList<>();
        boolean phonesOnly = uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1).equals("phones");
        for (ContentValues row : table(uri)) {
            if (!phonesOnly || ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(
                    row.getAsString(ContactsContract.Data.MIMETYPE))) {
                rows.add(row);
            }
        }
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            for (String column : projection) {
                columns.add(column);
            }
        } else {
            for (ContentValues row : rows) {
                columns.addAll(row.keySet());
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        if ("sent".equals(uri.getLastPathSegment())) {
            row.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT);
        }
        table(uri).add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deleting raw contacts deletes their data rows too. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = table(uri);
        int count = rows.size();
        rows.clear();
        if ("raw_contacts".equals(uri.getLastPathSegment())) {
            table(ContactsContract.Data.CONTENT_URI).clear();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
