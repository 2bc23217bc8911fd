/*
 * Returns a per-device identifier string that is computed once per process and then cached in a
 * static field. On the first request it reads the value saved in the app's private
 * SharedPreferences. When storage permissions are granted, it also reads the copy that
 * SystemIdStorage finds in shared storage, and that copy replaces a differing preference value. If
 * neither source yields an ID, the storage permissions become mandatory, a new ID is derived and
 * saved to preferences. Each computed ID is then handed to SystemIdStorage on a background
 * single-thread executor.
 */
package com.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DeviceIdentifier {

    /**
     * Cached result; empty means not computed yet, which getUniqueIdentifier tests with
     * TextUtils.isEmpty.
     */
    private static String uniqueIdentifier = "";

    private DeviceIdentifier() {
    }

    /**
     * Moves the shared-storage queries and inserts of SystemIdStorage.saveIdToStorage off the
     * calling thread.
     */
    private static final class SaveIdTask implements Runnable {
        private final Context context;
        private final String identifier;

        SaveIdTask(Context context, String identifier) {
            this.context = context;
            this.identifier = identifier;
        }

        @Override
        public void run() {
            SystemIdStorage.saveIdToStorage(context, identifier);
        }
    }
    /**
     * Synchronized on the class, so concurrent computations run one after another. Both the
     * preference file and the key derive from the package name, e.g. "com.example.prefs" and
     * "com.example.deviceid".
     */
    private static synchronized String generateUniqueIdentifier(Context context) {
        String packageName = context.getPackageName();
        String spName = packageName + ".prefs";
        String idName = packageName + ".deviceid";
        final SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        String tmpID = sp.getString(idName, null);

        String uniqueID = "";

        // On API 33 and later the two media read permissions gate the shared-storage lookup; older
        // versions need both read and write external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (hasPermission(context, "android.permission.READ_MEDIA_IMAGES") && hasPermission(context, "android.permission.READ_MEDIA_VIDEO")) {
                uniqueID = SystemIdStorage.findStoredId(context);
                // Repair the inconsistency when the ID in SharedPreferences conflicts with the stored ID.
                if (uniqueID != null && tmpID != null && !tmpID.equals(uniqueID)) {
                    tmpID = uniqueID;
                }
            }
        } else if (hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE") && hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            uniqueID = SystemIdStorage.findStoredId(context);
            // Repair the inconsistency when the ID in SharedPreferences conflicts with the stored ID.
            if (uniqueID != null && tmpID != null && !tmpID.equals(uniqueID)) {
                tmpID = uniqueID;
            }
        }

        // There is no ID in SharedPreferences.
        if (tmpID == null || tmpID.length() == 0) {
            // Also reached when a stored ID was found above but preferences were empty, since the
            // repair only replaces a non-null tmpID; storage is then queried again below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later this throws only when both media permissions are missing; on
                // older versions each missing permission throws its own exception.
                if (!hasPermission(context, "android.permission.READ_MEDIA_IMAGES") && !hasPermission(context, "android.permission.READ_MEDIA_VIDEO")) {
                    throw new RuntimeException("Please determine whether have been granted 'android.permission.READ_MEDIA_IMAGES' permission.");
                }
            } else {
                if (!hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                    throw new RuntimeException("Please determine whether have been granted 'android.permission.READ_EXTERNAL_STORAGE' permission.");
                }
                if (!hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    throw new RuntimeException("Please determine whether have been granted 'android.permission.WRITE_EXTERNAL_STORAGE' permission.");
                }
            }
            // Restore the ID from storage, otherwise create one.
            tmpID = SystemIdStorage.findStoredId(context);
            if (tmpID == null || tmpID.length() == 0) {
                // A new ID is derived only when none of the shared-storage locations holds one.
                tmpID = SystemIdStorage.generateDeviceUuid(context);
            }
            // Store the ID to SharedPreferences
            sp.edit().putString(idName, tmpID).apply();
        }
        // A fresh executor is made per computation and shut down right after queuing, which still
        // lets the queued task run. The save runs even when the ID came from storage, because
        // SystemIdStorage fills only the locations that are empty.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new SaveIdTask(context, tmpID));
        executor.shutdown();
        uniqueID = tmpID;
        return uniqueID;
    }

    /**
     * Uses the application context, so the background save task holds that context and not the
     * caller's. The null check runs only while nothing is cached. Threads that arrive before the
     * cache is set each run the synchronized computation in turn.
     */
    public static String getUniqueIdentifier(final Context context) {
        if (TextUtils.isEmpty(uniqueIdentifier)) {
            if (context == null) {
                throw new IllegalArgumentException("The context can not be empty!");
            }
            uniqueIdentifier = generateUniqueIdentifier(context.getApplicationContext());
            System.out.println("Device unique identifier: " + uniqueIdentifier);
        }
        return uniqueIdentifier;
    }

    /**
     * Below API 23 permissions are granted at install time, so true is returned without a check.
     */
    public static Boolean hasPermission(Context context, String permissionName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return Boolean.TRUE;

        int permissionCheck = PermissionChecker.checkSelfPermission(context, permissionName);
        return permissionCheck == PermissionChecker.PERMISSION_GRANTED;
    }

}
