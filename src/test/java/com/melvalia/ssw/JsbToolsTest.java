/*
 * Robolectric tests that drive SwMainActivity the way the scripts do: through
 * JsbTools.callActivity under the name mainActivity, then idling the main looper so that posted
 * work runs. Scripts sent back to the engine appear as log lines under the bridge's tag, so most
 * checks compare the last such line with the expected call text. Permission flows are driven by
 * granting permissions on the application shadow and by calling onRequestPermissionsResult
 * directly. Static state such as forceFinger, deviceId and appsFlyerEnabled is shared across
 * tests, so each test sets the values it depends on.
 */
package com.melvalia.ssw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.common.helper.JsbTools;
import com.common.helper.MD5Util;
import com.facebook.AccessToken;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsbToolsTest {

    /**
     * These are the two permissions the activity asks for under RC_WRITE_UUID_IN;
     * getDeviceIdentifier stays empty until both are granted.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    private SwMainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        // setup runs create, start and resume, and by the time it returns the activity can be
        // reached as mainActivity.
        activity = Robolectric.buildActivity(SwMainActivity.class).setup().get();
        shadow = shadowOf(activity);
        // forceFinger is static in JsbTools and one test sets it true, so it is cleared before
        // every test.
        JsbTools.setForceFinger(false);
    }

    // as the scripts call the registered activity
    private static String call(String member, String... args) {
        // Arguments travel as a JSON array of strings, as the scripts send them; idling the looper
        // lets work the method posted to the UI thread finish before the caller asserts.
        String result = JsbTools.callActivity("mainActivity", member, new JSONArray(Arrays.asList(args)).toString());
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static List<ShadowLog.LogItem> logs(String tag) {
        return ShadowLog.getLogsForTag(tag);
    }

    private static String lastScript() {
        List<ShadowLog.LogItem> scripts = logs(Cocos2dxJavascriptJavaBridge.TAG);
        // Null means no script has been sent yet.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1).msg;
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bridgeRunsMethodsReadsFieldsAndSwallowsFailures() {
        // These cover a method with a string argument, a no-argument method, and at osVersion a
        // public field read because no such method exists; resetFacebookLogin gives no value,
        // which comes back as an empty string.
        assertEquals(MD5Util.string2MD5("abc"), call("md5", "abc"));
        assertEquals("com.melvalia.ssw", call("getAppPackageName"));
        assertEquals(SwMainActivity.osVersion, call("osVersion"));
        assertEquals("", call("resetFacebookLogin"));
        // Each of the next four failures (unknown activity, unknown member, a method with the
        // wrong argument count, and text that is not JSON) gives "" and one JsbTools log line,
        // hence the count of 4.
        assertEquals("", JsbTools.callActivity("noSuchActivity", "md5", "[\"abc\"]"));
        assertEquals("", call("noSuchMember"));
        assertEquals("", call("md5", "a", "b"));
        assertEquals("", JsbTools.callActivity("mainActivity", "md5", "not json"));
        assertEquals(4, logs("JsbTools").size());
    }

    @Test
    public void gettersGiveResourcesIdsAndHashes() {
        assertEquals("SSW", SwMainActivity.getDefaultTitle());
        assertEquals("SSW", call("getAppLabel"));
        assertEquals("com.melvalia.ssw", SwMainActivity.getAppPackage());
        // getAndroidId takes one string, so one argument is passed; the id stays empty until
        // Settings.Secure holds one.
        assertEquals("", call("getAndroidId", "x"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", call("getAndroidId", "x"));
        assertEquals("robolectric", call("getDeviceModel"));
        // Without the media permissions, both the identifier and its hash are empty.
        assertEquals("", call("getDeviceIdentifier"));
        assertEquals("", call("getDeviceIdHash"));
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        String id = call("getDeviceIdentifier");
        assertFalse(id.isEmpty());
        // The hash is the MD5 of the identifier followed by the package name.
        assertEquals(activity.md5(id + "com.melvalia.ssw"), call("getDeviceIdHash"));
        // logDebug returns the summary that SwApplication built at start, which includes the
        // package's version.
        assertEquals(SwApplication.debugInfo, SwMainActivity.logDebug("msg"));
        assertTrue(SwApplication.debugInfo.contains("1.0"));
        SwMainActivity.jsbEvalString("JsbTools.x();");
        assertEquals("JsbTools.x();", lastScript());
    }

    @Test
    public void deviceIdWhenGrantedOrAskedOrDenied() {
        call("requestStoragePermissions");
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(SwMainActivity.RC_WRITE_UUID_IN, asked.requestCode);
        assertEquals(Arrays.asList(MEDIA), Arrays.asList(asked.requestedPermissions));

        // denied, not forced: the current values go back
        SwMainActivity.deviceId = "";
        // The static id and hash are cleared so that the expected script below is exact.
        SwMainActivity.deviceIdHash = "";
        // The result is delivered straight to the activity, as the system would deliver it after
        // the prompt.
        activity.onRequestPermissionsResult(SwMainActivity.RC_WRITE_UUID_IN, MEDIA,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JsbTools.deviceIdBack(\"\",\"\");", lastScript());

        // granted
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        activity.onRequestPermissionsResult(SwMainActivity.RC_WRITE_UUID_IN, MEDIA,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // On a grant the activity fills deviceId and sends it together with MD5(id + package
        // name).
        String id = SwMainActivity.deviceId;
        assertFalse(id.isEmpty());
        assertEquals("JsbTools.deviceIdBack(\"" + id + "\",\"" + MD5Util.string2MD5(id + "com.melvalia.ssw") + "\");",
                lastScript());
    }

    @Test
    public void deviceIdDeniedAndForcedAsksAgainOrOpensSettings() {
        // With forceFinger on, a denial sends no values and shows a dialog instead, so the script
        // count taken here must not change.
        JsbTools.setForceFinger(true);
        int scripts = logs(Cocos2dxJavascriptJavaBridge.TAG).size();
        // When a rationale would be shown, the dialog's positive button asks for the permissions
        // again under RC_WRITE_UUID_IN.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MEDIA[0], true);
        activity.doFailSomething();
        clickPositive();
        assertEquals(SwMainActivity.RC_WRITE_UUID_IN, shadow.getLastRequestedPermission().requestCode);

        // With no rationale, the positive button opens this app's details page in Settings
        // instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MEDIA[0], false);
        activity.doFailSomething();
        clickPositive();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.melvalia.ssw", settings.intent.getDataString());
        assertEquals(scripts, logs(Cocos2dxJavascriptJavaBridge.TAG).size());

        // back from Settings with the permissions allowed there
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        // The activity handles the Settings result even with result code 0: it checks the
        // permissions again and, now that they are granted, sends deviceIdBack.
        shadow.receiveResult(settings.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript().startsWith("JsbTools.deviceIdBack(\"" + SwMainActivity.deviceId + "\""));
    }

    @Test
    public void orientationDatePickerAndBackKey() {
        // H gives sensor landscape and V gives sensor portrait; the second argument is passed
        // empty.
        call("setOrientation", "H", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        call("setOrientation", "V", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        // JSON without an event field opens no dialog.
        call("showDatePickerFromJs", "{\"dialogType\":2,\"year\":2024,\"month\":0,\"day\":15}", "e");
        assertNull(ShadowDialog.getLatestDialog());
        // With an event, the picker opens on the given date; the month stays zero-based, so 0
        // comes back as "0".
        call("showDatePickerFromJs", "{\"dialogType\":2,\"year\":2024,\"month\":0,\"day\":15,\"event\":\"birth\"}", "e");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, picker.getDatePicker().getYear());
        clickPositive();
        // The expected text must match exactly, including the space before the event argument.
        assertEquals("JsbTools.datePickerBack(\"2024\",\"0\",\"15\", \"birth\");", lastScript());

        // A full back press, down then up, goes to the scripts as onBackPressed and does not
        // finish the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JsbTools.onBackPressed()", lastScript());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareTextWhatsAppAndUrls() throws Exception {
        SwMainActivity.shareText("hello");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose EXTRA_TEXT holds the text.
        assertEquals("hello", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        SwMainActivity.shareToWhatsApp("hi");
        Intent whatsApp = shadow.getNextStartedActivity();
        // WhatsApp sharing targets the com.whatsapp package directly, with no chooser.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("hi", whatsApp.getStringExtra(Intent.EXTRA_TEXT));

        SwMainActivity.openWhatsAppUrl("https://wa.me/1");
        Intent url = shadow.getNextStartedActivity();
        assertEquals("com.whatsapp", url.getPackage());
        assertEquals("https://wa.me/1", url.getDataString());

        // openUrl takes three strings; only the first, the URL, is checked here.
        call("openUrl", "https://example.org", "a", "b");
        assertEquals("https://example.org", shadow.getNextStartedActivity().getDataString());

        // WhatsApp absent; no app for the url, called from the scripts' thread as the engine does
        shadowOf(activity.getApplication()).checkActivities(true);
        Thread scripts = new Thread(() -> JsbTools.callActivity("mainActivity", "openUrl", "[\"nohandler://x\",\"a\",\"b\"]"));
        scripts.start();
        scripts.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());
        // With no WhatsApp handler, the activity sends a native tips script with
        // Tips_InstallWhatsApp instead.
        SwMainActivity.shareToWhatsApp("hi");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JsbTools.showNativeTips(\"Tips_InstallWhatsApp\");", lastScript());
    }

    private void addViewHandler(String packageName, String scheme) {
        // Registers a fake activity in the given package with a VIEW filter for the scheme, so
        // that intents with that scheme resolve to it.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void openMarketInStoreOnWebOrNothing() {
        // With no handler for either the store or the web, nothing is started.
        call("openMarket", "https://example.org/app", "com.store", "SSW");
        assertNull(shadow.getNextStartedActivity());

        addViewHandler("com.browser", "https");
        // A browser alone gets the web URL.
        call("openMarket", "https://example.org/app", "com.store", "SSW");
        assertEquals("https://example.org/app", shadow.getNextStartedActivity().getDataString());

        // Once the store package handles market links, it is preferred: a market details link for
        // this app's package, aimed at the store package.
        addViewHandler("com.store", "market");
        call("openMarket", "https://example.org/app", "com.store", "SSW");
        Intent market = shadow.getNextStartedActivity();
        assertEquals("market://details?id=com.melvalia.ssw", market.getDataString());
        assertEquals("com.store", market.getPackage());
    }

    @Test
    public void facebookLoginWithValidTokenOrNone() {
        // A usable current token sends sdkPlatLogin with the token, the user id and the flag
        // passed in.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "user", false));
        call("handleLoginFlag", "1");
        assertEquals("JsbTools.sdkPlatLogin(\"token\",\"user\",\"1\");", lastScript());

        int scripts = logs(Cocos2dxJavascriptJavaBridge.TAG).size();
        // A token built with true is not used: it is cleared, one LoginManager line is logged and
        // no script is sent.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "user", true));
        call("handleLoginFlag", "1");
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(1, logs("LoginManager").size());
        assertEquals(scripts, logs(Cocos2dxJavascriptJavaBridge.TAG).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // an unreadable file gives no bitmap, as on a device
    public void facebookShareLinkPhotoOrNothing() throws Exception {
        // Type 1 shares shareUrl as a link; the ShareDialog log line shows what would be shared.
        SwMainActivity.shareToFacebook("{\"shareType\":1,\"shareUrl\":\"https://example.org\",\"imgPath\":\"\"}");
        assertEquals("share link https://example.org", logs("ShareDialog").get(0).msg);

        File photo = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Type 2 decodes imgPath into a bitmap and shares it, and the log shows its 4 by 3 size.
        SwMainActivity.shareToFacebook("{\"shareType\":2,\"shareUrl\":\"\",\"imgPath\":\"" + photo + "\"}");
        assertEquals("share photo [4x3]", logs("ShareDialog").get(1).msg);

        // A missing image, an unknown type and text that is not JSON each share nothing, so the
        // count stays at 2.
        SwMainActivity.shareToFacebook("{\"shareType\":2,\"shareUrl\":\"\",\"imgPath\":\"/none.png\"}");
        SwMainActivity.shareToFacebook("{\"shareType\":3,\"shareUrl\":\"\",\"imgPath\":\"\"}");
        SwMainActivity.shareToFacebook("not json");
        assertEquals(2, logs("ShareDialog").size());
    }

    private static int appsFlyerLogsAfterWaiting(int expected) throws InterruptedException {
        // The SDK logs from its own threads, so this waits up to 50 × 100 ms = 5 s for the
        // expected count, then 300 ms more so that any extra lines are counted too.
        for (int i = 0; i < 50 && logs("AppsFlyer_6.13.0").size() < expected; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        return logs("AppsFlyer_6.13.0").size();
    }

    @Test
    public void appsFlyerOffOrOn() throws Exception {
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
        // The test build's dev key is empty, so SwApplication left AppsFlyer off: getAfID is empty
        // and events give no SDK log lines.
        assertFalse(SwApplication.appsFlyerEnabled);
        assertEquals("", call("getAfID"));
        call("logEvent2", "level", "{\"n\":3}");
        assertEquals(0, appsFlyerLogsAfterWaiting(0));

        // on: the SDK's id, and events reach the SDK, which has no dev key here and sends nothing
        SwApplication.appsFlyerEnabled = true;
        // Once the flag is on, getAfID returns the SDK's own UID for the activity.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), call("getAfID"));
        assertFalse(call("getAfID").isEmpty());
        // Of these three events, one with text that is not JSON and one with empty text, exactly
        // two SDK log lines are expected, the first warning about the missing key.
        call("logEvent2", "level", "bad");
        call("logEvent2", "level", "{\"n\":3}");
        call("logEvent2", "level", "");
        assertEquals(2, appsFlyerLogsAfterWaiting(2));
        assertTrue(logs("AppsFlyer_6.13.0").get(0).msg.contains("without providing DevKey"));
    }
}
