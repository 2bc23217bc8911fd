/*
 * Sets two static values once, as the process starts, for other classes to read: whether AppsFlyer
 * runs, and the version and debuggable summary that SwMainActivity.logDebug returns.
 */
package com.melvalia.ssw;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerLib;

public class SwApplication extends Application {

    public static boolean appsFlyerEnabled = false;
    public static String debugInfo = "";

    /**
     * AppsFlyer is on only when the dev key setting (R.string.af_dev_key) is not empty.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        String devKey = getString(R.string.af_dev_key);
        appsFlyerEnabled = !devKey.isEmpty();
        if (appsFlyerEnabled) {
            AppsFlyerLib.getInstance().init(devKey, null, this);
            AppsFlyerLib.getInstance().start(this);
        }

        // Reads the manifest's debuggable bit out of ApplicationInfo.flags.
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            debugInfo = "version " + info.versionName + " (" + info.versionCode + "), debuggable " + debuggable;
        } catch (PackageManager.NameNotFoundException e) {
            debugInfo = "debuggable " + debuggable;
        }
    }
}
