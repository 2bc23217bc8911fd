package com.common.helper;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

// The scripts reach Java only through static methods; this reaches the registered activities' public
// methods and fields for them.
public final class JsbTools {

    private static final String TAG = "JsbTools";
    /**
     * Keyed by the name the scripts pass. A later setActivity with the same name replaces the
     * earlier activity.
     */
    private static final Map<String, Activity> activities = new HashMap<>();

    public static boolean isForceFinger = false;

    private JsbTools() {
    }

    public static void setActivity(String name, int type, Activity activity) {
        activities.put(name, activity);
    }

    public static void setForceFinger(boolean forceFinger) {
        isForceFinger = forceFinger;
    }

    /**
     * Runs the public method named member of the activity registered as name, with the strings of the
     * JSON array args, and gives its result as a string ("" for none or null). With no arguments and no
     * such method, the public field named member is read. Any failure gives "" and a log line.
     */
    public static String callActivity(String name, String member, String args) {
        try {
            Activity activity = activities.get(name);
            // An empty args string counts as no arguments. Anything else must be a JSON array, or
            // the call fails.
            JSONArray array = new JSONArray(args.isEmpty() ? "[]" : args);
            String[] values = new String[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.getString(i);
            }
            // Every parameter is looked up as String, so only methods that take nothing but
            // Strings can be reached. Two arguments need a method with two String parameters.
            Class<?>[] types = new Class<?>[values.length];
            Arrays.fill(types, String.class);
            Object result;
            try {
                // A name with no registered activity leaves activity null here, and the outer
                // catch turns that into "".
                result = activity.getClass().getMethod(member, types).invoke(activity, (Object[]) values);
            } catch (NoSuchMethodException e) {
                // With arguments, a missing method is a failure and no field is read.
                if (values.length > 0) {
                    throw e;
                }
                result = activity.getClass().getField(member).get(activity);
            }
            return result == null ? "" : String.valueOf(result);
        } catch (Exception e) {
            Log.e(TAG, "callActivity " + name + "." + member + " " + args + " failed: " + e);
            return "";
        }
    }
}
