package security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

import com.melvalia.ssw.SwMainActivity;

import java.io.File;

public final class EnvironmentChecker {

    /**
     * Every folder ends in "/", so folder + "su" forms the binary's full path.
     */
    private static final String[] SU_FOLDERS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/",
            "/vendor/bin/", "/su/bin/", "/data/local/bin/", "/data/local/xbin/", "/data/local/"};

    private EnvironmentChecker() {
    }

    /**
     * Rooted: an su binary in one of the usual system folders, or a build signed with test keys.
     */
    public static boolean isRooted() {
        for (String folder : SU_FOLDERS) {
            if (new File(folder + "su").exists()) {
                return true;
            }
        }
        // Build.TAGS can be null, so it is checked before contains.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /**
     * Debugged: a debugger attached, or the app built debuggable.
     */
    public static boolean isDebugged() {
        // Needs SwMainActivity.activity to be set. A debuggable build counts even when no debugger
        // is attached.
        return Debug.isDebuggerConnected()
                || (SwMainActivity.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Sandboxed: the app's data folder is not its own package's, as when another app runs it in a
     * virtual container.
     */
    public static boolean isSandboxed(Context context) {
        // For example, a dataDir of /data/user/0/com.melvalia.ssw ends in the package name. A path
        // with any other last folder counts as sandboxed.
        return !new File(context.getApplicationInfo().dataDir).getName().equals(context.getPackageName());
    }
}
