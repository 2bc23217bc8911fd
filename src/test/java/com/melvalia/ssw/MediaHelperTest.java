/*
 * Robolectric tests that drive the photo flows through SwMainActivity. Each test calls a
 * MediaHelper entry point and expects a permission request with a given request code. It grants
 * that permission, checks the intent that gets started, feeds a result back, and reads the script
 * the bridge stub logged. The album test requires the picked content to be copied under the app's
 * files folder and the copy's path sent to JsbTools.photoBack. The camera test requires a cancel
 * to send nothing and a success to send a photo_<digits>.jpg path under the pictures folder.
 */
package com.melvalia.ssw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import media.MediaHelper;

@RunWith(RobolectricTestRunner.class)
public class MediaHelperTest {

    private SwMainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        // setup() carries the activity through create, start and resume, so the entry points below
        // find it ready; each test gets a fresh one.
        activity = Robolectric.buildActivity(SwMainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    private static List<ShadowLog.LogItem> scripts() {
        // A script sent to the game only shows up as a log line under this tag, and the list grows
        // with each one, so the tests read the last entry as the newest.
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
    }

    // the permission asked with its request code, then granted as the user would
    private ShadowActivity.IntentForResult askAndGrant(int requestCode, String permission) {
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        assertEquals(permission, asked.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(permission);
        // Granting through the application shadow does not call the activity back, so the result
        // is delivered by hand, and idling the main looper runs any posted work before the started
        // intent is read.
        activity.onRequestPermissionsResult(requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getNextStartedActivityForResult();
    }

    @Test
    public void albumPhotoIsCopiedAndItsPathSent() throws Exception {
        MediaHelper.choosePhoto();
        ShadowActivity.IntentForResult picker = askAndGrant(SwMainActivity.RC_WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        Uri picked = Uri.parse("content://com.gallery/photos/7");
        byte[] bytes = {1, 2, 3, 4};
        // openInputStream on this uri now yields these four bytes, so the copied file can be
        // compared byte for byte.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();

        String script = scripts().get(scripts().size() - 1).msg;
        assertTrue(script.startsWith("JsbTools.photoBack(\"" + activity.getFilesDir()));
        // Cuts the prefix and the closing three characters: JsbTools.photoBack("/files/p.jpg");
        // becomes /files/p.jpg.
        String path = script.substring("JsbTools.photoBack(\"".length(), script.length() - 3);
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void cameraPhotoPathSentAndCancelSendsNothing() {
        MediaHelper.takePhoto();
        ShadowActivity.IntentForResult camera = askAndGrant(SwMainActivity.CAMERA_PERMISSIONS, Manifest.permission.CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture must write through the app's own file provider, not a raw file uri.
        assertEquals("com.melvalia.ssw.fileprovider", output.getAuthority());

        // The count taken before the cancel must stay unchanged afterwards, which shows the cancel
        // sent no script.
        int sent = scripts().size();
        shadow.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, scripts().size());

        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        String pictures = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).getPath();
        String script = scripts().get(scripts().size() - 1).msg;
        // The dots and parentheses of the call are escaped, the folder path is inserted as is, and
        // \d+ accepts any number, for example .../photo_42.jpg. The script is the failure message,
        // so a mismatch shows what was sent.
        assertTrue(script, script.matches("JsbTools\\.photoBack\\(\"" + pictures + "/photo_\\d+\\.jpg\"\\);"));
    }
}
