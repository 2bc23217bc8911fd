/*
 * Robolectric tests of SwMainActivity start-up. The first instance, as task root, must become the
 * static activity, put a Cocos2dxGLSurfaceView first in the content, create callbackManager, keep
 * the screen on and fill the static device fields. A second instance that is not the task root
 * must leave those statics alone. An emulator fingerprint must turn deviceModel into "simulator".
 * The static fields outlive the activity objects.
 */
package com.melvalia.ssw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.WindowManager;

import com.common.helper.JsbTools;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void taskRootSetsUpAndFillsDeviceInfo() {
        SwMainActivity activity = Robolectric.buildActivity(SwMainActivity.class).setup().get();

        assertSame(activity, SwMainActivity.activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertNotNull(SwMainActivity.callbackManager);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // the fields as the scripts read them, through the registered name
        assertEquals("15", JsbTools.callActivity("mainActivity", "osVersion", ""));
        // Robolectric's default Build.MODEL and Build.BRAND are both "robolectric", so model and
        // brand read the same here.
        assertEquals("robolectric", JsbTools.callActivity("mainActivity", "deviceModel", ""));
        assertEquals("robolectric", SwMainActivity.brand);
        assertEquals("com.melvalia.ssw", SwMainActivity.appPackage);
        assertEquals("0", SwMainActivity.mcc);
        assertEquals("US", SwMainActivity.countryCode);
        assertEquals("placeholder-app-key", SwMainActivity.appKey);
        assertEquals("", SwMainActivity.appSign);
        assertEquals("", SwMainActivity.rootFlag);
        assertEquals("", SwMainActivity.debugFlag);
        // Robolectric's data folder is "com.melvalia.ssw-dataDir", not the package's own
        assertEquals("1", SwMainActivity.sandboxFlag);
    }

    @Test
    public void secondInstanceThatIsNotTaskRootDoesNothing() {
        SwMainActivity root = Robolectric.buildActivity(SwMainActivity.class).setup().get();
        // Both fields are cleared so that a refill by the second instance would be visible;
        // otherwise it would write back the same values.
        SwMainActivity.osVersion = "";
        SwMainActivity.appKey = "";

        ActivityController<SwMainActivity> second = Robolectric.buildActivity(SwMainActivity.class);
        // This must be set before setup(), because the task-root check runs inside onCreate.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();

        // The static still points at the first instance, so the second one did not replace it.
        assertSame(root, SwMainActivity.activity);
        assertEquals("", SwMainActivity.osVersion);
        assertEquals("", SwMainActivity.appKey);
    }

    @Test
    public void emulatorBuildGivesSimulator() {
        // A fingerprint starting with "generic" meets the first test in EmulatorDetectUtil's stub.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_arm64/emu64a:14/UE1A/1:userdebug/dev-keys");
        Robolectric.buildActivity(SwMainActivity.class).setup();

        assertEquals("simulator", SwMainActivity.deviceModel);
    }
}
