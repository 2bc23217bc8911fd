package appkey;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the app key from the manifest meta-data on each call, without caching it.
 */
public final class AppKeyHelper {

    private static final String META_APP_KEY = "app_key";

    private AppKeyHelper() {
    }

    /**
     * The app key is the "app_key" meta-data of the manifest's application, or "" when it is absent.
     */
    public static String getAppKey(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return "";
            }
            // Gives "" also when app_key exists but is not a string, as with a value the manifest
            // stores as a number.
            return info.metaData.getString(META_APP_KEY, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
