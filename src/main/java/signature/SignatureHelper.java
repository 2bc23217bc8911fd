/*
 * Reads the package's signatures with GET_SIGNATURES, hashes the first one's bytes with MD5 and
 * hex-encodes the digest; any exception, including a failed package lookup, gives an empty string.
 */
package signature;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public final class SignatureHelper {

    private SignatureHelper() {
    }

    /**
     * Lowercase hex MD5 of the app's first signing certificate, or "" when there is none.
     */
    public static String getSignature(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            byte[] hash = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // The 0xff mask stops negative bytes from sign-extending, so -1 prints as ff, and
                // %02x pads 10 to 0a; 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
