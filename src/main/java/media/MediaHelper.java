/*
 * Gives the scripts an image file path, either picked from the gallery or shot with the camera.
 * choosePhoto and takePhoto first check the needed permission. If it is held, the next step runs
 * on the UI thread; if not, a request goes out with one of SwMainActivity's request codes and this
 * class does nothing more. The next steps start a pick or capture activity with this class's own
 * request codes, and the activity's results must be handed to onActivityResult. The camera's
 * target path is kept in a static between starting the capture and its result.
 */
package media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.melvalia.ssw.SwMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// A photo from the album or the camera, its path back to the script through JsbTools.photoBack.
public final class MediaHelper {

    /**
     * These are distinct from the permission request codes, and onActivityResult ignores every
     * other code, so an activity can forward all of its results here.
     */
    public static final int RC_CHOOSE_PHOTO = 7001;
    public static final int RC_TAKE_PHOTO = 7002;

    /**
     * Set when a capture starts and read when its result comes back; a second capture started
     * before the first returns replaces it.
     */
    private static String photoPath;

    private MediaHelper() {
    }

    public static void choosePhoto() {
        // READ_MEDIA_IMAGES exists from Android 13 (TIRAMISU) on, and older systems need
        // READ_EXTERNAL_STORAGE; both go out under the same request code.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        requestOrGo(permission, SwMainActivity.RC_WRITE_EXTERNAL_STORAGE,
                () -> onStoragePermissionGranted(SwMainActivity.activity));
    }

    public static void takePhoto() {
        // A null savePath lets onCameraPermissionGranted choose a new file in the app's pictures
        // folder.
        requestOrGo(Manifest.permission.CAMERA, SwMainActivity.CAMERA_PERMISSIONS,
                () -> onCameraPermissionGranted(SwMainActivity.activity, null));
    }

    /**
     * Callers may be on the scripts' thread, so the granted step is posted to the UI thread; when
     * the permission is missing, only the request is sent and go is not run here.
     */
    private static void requestOrGo(String permission, int requestCode, Runnable go) {
        SwMainActivity activity = SwMainActivity.activity;
        if (activity.checkPermissionGranted(activity, permission)) {
            activity.runOnUiThread(go);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void onStoragePermissionGranted(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, RC_CHOOSE_PHOTO);
    }

    /**
     * The camera keeps the photo at savePath, or, when it is null, in a new file in the app's own
     * pictures folder (shared with the camera through the app's FileProvider).
     */
    public static void onCameraPermissionGranted(Activity activity, String savePath) {
        // With no savePath, the name comes from the clock, for example photo_1700000000000.jpg, so
        // each shot gets its own file.
        File file = savePath != null ? new File(savePath)
                : new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_" + System.currentTimeMillis() + ".jpg");
        photoPath = file.getAbsolutePath();
        // The authority must match a FileProvider declared in the manifest whose paths cover this
        // file, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write through the content Uri, which it could not do with the app's
        // file path alone.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, RC_TAKE_PHOTO);
    }

    /**
     * Only this helper's request codes with RESULT_OK send a path. A picked image is copied into the
     * app's files, as a content Uri has no path.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture sends no script, so the scripts get no callback in that
        // case.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The camera has already written to the EXTRA_OUTPUT file, so the stored path is sent and
        // data, which may be null here, is not read.
        if (requestCode == RC_TAKE_PHOTO) {
            sendPhotoPath(photoPath);
        } else if (requestCode == RC_CHOOSE_PHOTO && data != null && data.getData() != null) {
            // Named from the clock like camera shots, but kept in internal storage; earlier copies
            // are left in place.
            File file = new File(activity.getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Log.e("MediaHelper", "copy of " + data.getData() + " failed", e);
                // On a failed copy no path is sent.
                return;
            }
            sendPhotoPath(file.getAbsolutePath());
        }
    }

    private static void sendPhotoPath(String path) {
        // Builds a script call such as JsbTools.photoBack("/data/.../photo_1.jpg"); and hands it
        // to SwMainActivity.jsbEvalString.
        SwMainActivity.jsbEvalString(String.format("JsbTools.photoBack(\"%s\");", path));
    }
}
