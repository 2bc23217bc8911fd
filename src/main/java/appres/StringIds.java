/*
 * Exposes two of the app's string resource ids as constants for other packages.
 */
package appres;

import com.melvalia.ssw.R;

public final class StringIds {

    public static final int defaultTitle = R.string.default_title;
    public static final int appLabel = R.string.app_name;

    private StringIds() {
    }
}
