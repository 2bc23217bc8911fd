/*
 * Stores and reads an ID string as a MediaStore entry named system_id on Android 10 and later. A
 * write inserts a pending row with that title and display name and an optional relative path,
 * streams the ID into it, then clears the pending flag. A read selects rows by title, display-name
 * prefix and path, then opens matching rows until one yields a non-empty value. Both operations
 * can target either the external Files collection or the Downloads collection. SystemIdStorage
 * supplies the folder paths and the stream helpers.
 */
package com.common.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.io.OutputStream;

@RequiresApi(api = Build.VERSION_CODES.Q)
final class MediaStoreIdStore {
    /**
     * The Files collection accepts any MIME type, which lets the octet-stream entry be stored
     * under Documents.
     */
    private static final Uri FILES_URI = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

    private static final Uri DOWNLOADS_URI = MediaStore.Downloads.EXTERNAL_CONTENT_URI;

    private static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * RELATIVE_PATH exists only from Android Q, which matches the class-level API requirement.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH    //can be get after android Q
    };

    /**
     * Used as both TITLE and DISPLAY_NAME of every inserted entry, and matched by queryId.
     */
    private final static String FILE_NAME = "system_id";
    private final static String MIME_TYPE = "application/octet-stream";

    /**
     * Callers pass the URI of the item just inserted. For each returned row whose title differs
     * from fileName, a delete is issued on that same URI with no selection. A null or empty cursor
     * ends the method early.
     */
    private static void deleteStaleEntries(ContentResolver resolver, String fileName, Uri uriExternal) {
        if (uriExternal == null)
            return;

        Cursor cursor = resolver.query(uriExternal, PROJECTION, null, null, null);
        if (cursor == null)
            return;

        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        while (cursor.moveToNext()) {
            String titleStr = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
            if (!TextUtils.equals(titleStr, fileName)) {
                resolver.delete(uriExternal, null, null);
            }
        }
        cursor.close();
    }

    static void insertIdIntoFiles(Context context, String folderName, String id) {
        insertId(context, FILES_URI, MIME_TYPE, folderName, id);
    }

    static void insertIdIntoDownloads(Context context, String folderName, String id) {
        insertId(context, DOWNLOADS_URI, MIME_TYPE, folderName, id);
    }

    private static void insertId(Context context, Uri storeUri, String mimeType, String folderName, String id) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.TITLE, FILE_NAME);
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, FILE_NAME);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (!(folderName == null || folderName.isEmpty()))
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, folderName);
        // A pending item stays hidden from other apps until the flag is cleared after the write
        // below.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri uritarget = null;
        try {
            uritarget = contentResolver.insert(storeUri, contentValues);
            // A null insert result ends the method without writing anything.
            if (uritarget == null)
                return;

            // Try-with-resources closes the stream before the pending flag is cleared, so the
            // content is complete once the entry is visible.
            try (OutputStream stream = contentResolver.openOutputStream(uritarget)) {
                SystemIdStorage.writeString(stream, id);
            }

            contentValues.clear();
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            contentResolver.update(uritarget, contentValues, null, null);

            deleteStaleEntries(contentResolver, FILE_NAME, uritarget);
        } catch (Exception e) {
            if (uritarget != null) {
                contentResolver.delete(uritarget, null, null);
            }
            e.printStackTrace();
        }
    }

    static String queryIdFromFiles(Context context, String folderName) {
        return queryId(context, FILES_URI, folderName);
    }

    static String queryIdFromDownloads(Context context, String folderName) {
        return queryId(context, DOWNLOADS_URI, folderName);
    }

    private static String queryId(Context context, Uri storeUri, String folderName) {
        String selection;
        String[] selectionArgs;

        // With no folder, rows in any path match. Otherwise a trailing slash is added to match the
        // stored RELATIVE_PATH form, e.g. "Documents/System" becomes "Documents/System/". The LIKE
        // prefix also admits names the provider altered, such as "system_id.bin".
        if (folderName == null || folderName.isEmpty()) {
            selection = "title = ? AND _display_name like ?";
            selectionArgs = new String[]{FILE_NAME, FILE_NAME + "%"};
        } else {
            if (!folderName.endsWith("/"))
                folderName += "/";
            selection = "title = ? AND _display_name like ?  AND relative_path = ?";
            selectionArgs = new String[]{FILE_NAME, FILE_NAME + "%", folderName};
        }

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(storeUri, PROJECTION, selection, selectionArgs, null);
        if (cursor == null)
            return null;

        String storedId = null;
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            // Takes the base name before the first dot, or the whole name when there is no dot or
            // the name starts with one; e.g. "system_id.bin" gives "system_id".
            int index = displayName.indexOf(".");
            if (index <= 0)
                index = displayName.length();
            if (FILE_NAME.equals(title) || FILE_NAME.equals(displayName.substring(0, index))) {
                int rowId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // Builds the row's content URI by appending its _ID to the collection URI, e.g.
                // .../downloads/42.
                Uri uriTarget = Uri.parse(storeUri.buildUpon().appendPath(String.valueOf(rowId)).build().toString());
                if (uriTarget == null)
                    continue;
                try {
                    // A read error is printed and the loop moves on. The first non-empty value
                    // stops the search, so the result is null when nothing matches and can be
                    // empty when matching entries are empty.
                    storedId = SystemIdStorage.readStream(contentResolver.openInputStream(uriTarget));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!SystemIdStorage.isEmpty(storedId))
                    break;
            }
        }
        cursor.close();

        return storedId;
    }
}
