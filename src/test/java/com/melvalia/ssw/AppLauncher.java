package com.melvalia.ssw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.common.helper.JsbTools;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the app as Android does, from the manifest's launch intent, for a person to try (see README):
 * -Dlaunch.grant=P1,P2 holds those permissions; -Dlaunch.calls=FILE runs one call a line, as the scripts
 * make them: "registeredName method [args]" through JsbTools, or "a.ClassName method [args]" for a
 * static method; it prints each result and the scripts that Java sends back, then stops the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        String grant = System.getProperty("launch.grant", "");
        if (!grant.isEmpty()) {
            // Granted before the activity is built, so its start-up checks already see them.
            shadowOf(application).grantPermissions(grant.split(","));
        }
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The launcher activity comes from the manifest, so the test follows any change to it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, as a launch would.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Counts the scripts from start-up, so each call prints only the ones it caused.
        int printed = printScripts(0);
        String calls = System.getProperty("launch.calls", "");
        List<String> lines = calls.isEmpty() ? List.of() : Files.readAllLines(Paths.get(calls));
        for (String line : lines) {
            // Splitting into at most three parts lets the args JSON contain spaces, as in:
            // mainActivity md5 ["a b"].
            String[] parts = line.trim().split("\\s+", 3);
            // A blank line gives one empty part, so it is skipped like a comment line.
            if (parts.length < 2 || parts[0].startsWith("#")) {
                continue;
            }
            String args = parts.length > 2 ? parts[2] : "[]";
            // A dot marks a class name, so a registered activity name must not contain one.
            Object result = parts[0].contains(".") ? callStatic(parts[0], parts[1], new JSONArray(args))
                    : JsbTools.callActivity(parts[0], parts[1], args);
            // Runs what the call posted to the main thread before its output is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(line.trim() + " => " + result);
            printed = printScripts(printed);
        }
        // Ends the activity's lifecycle as leaving the app would.
        controller.pause().stop().destroy();
    }

    // As the engine's reflection does: a public static method by name and argument count.
    private static Object callStatic(String className, String name, JSONArray args) throws Exception {
        for (Method method : Class.forName(className).getMethods()) {
            // The first method with a matching name and count wins. Overloads with the same count
            // are not told apart.
            if (method.getName().equals(name) && method.getParameterCount() == args.length()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Only int, long and boolean are converted. Any other parameter type is given
                    // the string.
                    values[i] = types[i] == int.class ? args.getInt(i) : types[i] == long.class ? args.getLong(i)
                            : types[i] == boolean.class ? args.getBoolean(i) : args.getString(i);
                }
                return method.invoke(null, values);
            }
        }
        // Reported as a result instead of thrown, so the later lines still run.
        return "no static method " + name + " with " + args.length() + " arguments";
    }

    private static int printScripts(int printed) {
        List<ShadowLog.LogItem> scripts = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
        // printed is how many scripts earlier calls have already shown.
        for (ShadowLog.LogItem item : scripts.subList(printed, scripts.size())) {
            System.out.println("  script: " + item.msg);
        }
        return scripts.size();
    }
}
