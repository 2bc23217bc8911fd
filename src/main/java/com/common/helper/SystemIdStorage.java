/*
 * Keeps copies of the device ID in four shared-storage places: a System subfolder of Documents,
 * Documents itself, a System subfolder of Downloads and Downloads itself. On Android Q and later
 * each place is an entry reached through MediaStoreIdStore; earlier versions use a plain system_id
 * file in the public directory. findStoredId searches the places in that order and returns the
 * first non-empty value. saveIdToStorage writes only to places whose lookup comes back empty, so
 * an existing different value is left in place. The class also derives new IDs and provides the
 * stream read and write helpers.
 */
package com.common.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class SystemIdStorage {
    /**
     * The trailing slash gives the form MediaStore uses for RELATIVE_PATH values.
     */
    private static final String DOCUMENTS_DIR = Environment.DIRECTORY_DOCUMENTS + "/";
    private static final String DOWNLOADS_DIR = Environment.DIRECTORY_DOWNLOADS + "/";
    private static final String PICTURES_DIR = Environment.DIRECTORY_PICTURES + "/";

    //DIR = /storage/emulated/0/Documents/System/
    private static File getPublicSystemDir(String dirType, boolean systemSubdir) {
        // With systemSubdir false the public directory itself is returned, e.g. Documents instead
        // of Documents/System.
        File publicDir = Environment.getExternalStoragePublicDirectory(dirType);
        return systemSubdir ? new File(publicDir, "System/") : publicDir;
    }

    //Relative_path = Documents/System/
    @SuppressLint("DefaultLocale")
    private static String buildRelativePath(String root, boolean systemSubdir) {
        // With systemSubdir false only the root remains, e.g. "Documents/".
        return String.format("%s%s", root, systemSubdir ? "System/" : "");
    }

    /**
     * Each of the four places is checked before writing, so only missing or empty copies are
     * filled. On Q and later writes go through MediaStore inserts; before Q they are direct file
     * writes into public directories.
     */
    static void saveIdToStorage(Context context, String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isEmpty(MediaStoreIdStore.queryIdFromFiles(context, buildRelativePath(DOCUMENTS_DIR, true))))
                MediaStoreIdStore.insertIdIntoFiles(context, buildRelativePath(DOCUMENTS_DIR, true), id);
            if (isEmpty(MediaStoreIdStore.queryIdFromFiles(context, buildRelativePath(DOCUMENTS_DIR, false))))
                MediaStoreIdStore.insertIdIntoFiles(context, buildRelativePath(DOCUMENTS_DIR, false), id);

            if (isEmpty(MediaStoreIdStore.queryIdFromDownloads(context, buildRelativePath(DOWNLOADS_DIR, true))))
                MediaStoreIdStore.insertIdIntoDownloads(context, buildRelativePath(DOWNLOADS_DIR, true), id);
            if (isEmpty(MediaStoreIdStore.queryIdFromDownloads(context, buildRelativePath(DOWNLOADS_DIR, false))))
                MediaStoreIdStore.insertIdIntoDownloads(context, buildRelativePath(DOWNLOADS_DIR, false), id);
        } else {
            File pubDocDocument = SystemIdStorage.getPublicSystemDir(Environment.DIRECTORY_DOCUMENTS, true);
            if (isEmpty(SystemIdStorage.readIdFromFile(pubDocDocument)))
                SystemIdStorage.writeIdToFile(pubDocDocument, id);
            pubDocDocument = SystemIdStorage.getPublicSystemDir(Environment.DIRECTORY_DOCUMENTS, false);
            if (isEmpty(SystemIdStorage.readIdFromFile(pubDocDocument)))
                SystemIdStorage.writeIdToFile(pubDocDocument, id);

            File pubDlDocument = SystemIdStorage.getPublicSystemDir(Environment.DIRECTORY_DOWNLOADS, true);
            if (isEmpty(SystemIdStorage.readIdFromFile(pubDlDocument)))
                SystemIdStorage.writeIdToFile(pubDlDocument, id);
            pubDlDocument = SystemIdStorage.getPublicSystemDir(Environment.DIRECTORY_DOWNLOADS, false);
            if (isEmpty(SystemIdStorage.readIdFromFile(pubDlDocument)))
                SystemIdStorage.writeIdToFile(pubDlDocument, id);
        }
    }


    static String findStoredId(Context context) {
        String storedId = null;

        // Stops querying at the first non-empty result, keeping the order Documents/System,
        // Documents, Downloads/System, Downloads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            storedId = MediaStoreIdStore.queryIdFromFiles(context, buildRelativePath(DOCUMENTS_DIR, true));
            if (isEmpty(storedId))
                storedId = MediaStoreIdStore.queryIdFromFiles(context, buildRelativePath(DOCUMENTS_DIR, false));

            if (isEmpty(storedId))
                storedId = MediaStoreIdStore.queryIdFromDownloads(context, buildRelativePath(DOWNLOADS_DIR, true));
            if (isEmpty(storedId))
                storedId = MediaStoreIdStore.queryIdFromDownloads(context, buildRelativePath(DOWNLOADS_DIR, false));
        } else {
            File pubDocDocument = SystemIdStorage.getPublicSystemDir(Environment.DIRECTORY_DOCUMENTS, true);
            // Same order as the MediaStore branch; each later read happens only while storedId is
            // still null or empty.
            storedId = SystemIdStorage.readIdFromFile(pubDocDocument);
            if (isEmpty(storedId)) {
                pubDocDocument = SystemIdStorage.getPublicSystemDir(Environment.DIRECTORY_DOCUMENTS, false);
                storedId = SystemIdStorage.readIdFromFile(pubDocDocument);
            }

            File pubDlDocument = SystemIdStorage.getPublicSystemDir(Environment.DIRECTORY_DOWNLOADS, true);
            if (isEmpty(storedId))
                storedId = SystemIdStorage.readIdFromFile(pubDlDocument);
            if (isEmpty(storedId)) {
                pubDlDocument = SystemIdStorage.getPublicSystemDir(Environment.DIRECTORY_DOWNLOADS, false);
                storedId = SystemIdStorage.readIdFromFile(pubDlDocument);
            }
        }

        return storedId;
    }

    /**
     * Null and zero-length strings both count as empty; whitespace does not.
     */
    static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    static void writeIdToFile(File fileDir, String id) {
        // Creates the whole directory tree if needed; if mkdirs fails, the write is skipped
        // silently.
        if (!fileDir.exists()) {
            boolean ret = fileDir.mkdirs();
            if (!ret)
                return;
        }

        Writer writer = null;
        try {
            File systemFile = new File(fileDir, "system_id");
            // Append mode is off, so any earlier content of system_id is replaced.
            writer = new FileWriter(systemFile, false);
            writer.write(id);
            writer.flush();
        } catch (IOException e) {
            // Write errors are printed, never thrown, so callers cannot tell whether the save
            // succeeded.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    static String readIdFromFile(File fileDir) {
        // Even a read creates the directory when it is absent; null is returned if that fails.
        if (!fileDir.exists()) {
            boolean ret = fileDir.mkdirs();
            if (!ret)
                return null;
        }

        File systemFile = new File(fileDir, "system_id");
        // A missing file, or a directory named system_id, yields null.
        if (!systemFile.exists() || !systemFile.isFile()) {
            return null;
        }

        try {
            InputStream fin = new FileInputStream(systemFile);
            // readStream closes the file stream through its reader.
            return readStream(fin);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A name-based UUID from ANDROID_ID reproduces the same value for the same ANDROID_ID, so
     * regenerating after local data is cleared can give the earlier ID. A null ANDROID_ID or the
     * one excluded fixed value falls back to a random UUID. The result is uppercased, e.g. in
     * 8-4-4-4-12 form.
     */
    static String generateDeviceUuid(final Context context) {
        UUID uuid;
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
        } else {
            uuid = UUID.randomUUID();
        }

        return uuid.toString().toUpperCase();
    }

    /**
     * Joins lines with "\r\n" and drops the final terminator, e.g. "ABC\n" gives "ABC". Bytes are
     * decoded with the platform default charset. On an IOException the text read so far is
     * returned; an empty stream yields "".
     */
    static String readStream(InputStream in) {
        StringBuilder buffer = new StringBuilder();
        String line;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                if (buffer.length() > 0) {
                    buffer.append("\r\n");
                }
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return buffer.toString();
    }

    /**
     * Encodes with the platform default charset. A null stream is ignored without error.
     */
    static void writeString(OutputStream stream, String string) throws IOException {
        if (stream != null) {
            stream.write(string.getBytes());
            stream.flush();
        }
    }
}
