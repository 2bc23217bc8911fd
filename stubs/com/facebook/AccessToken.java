// Stand-in for the Facebook SDK (sign-in and share), which is not served under the names the app
// calls: no sign-in server here. Called members only.
// A token is current only when a test's own call sets one.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String ם;
    private final String ל;
    private final boolean מ;

    public AccessToken(String ם, String ל, boolean מ) {
        this.ם = ם;
        this.ל = ל;
        this.מ = מ;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String ם() {
        return ם;
    }

    public String ל() {
        return ל;
    }

    public boolean מ() {
        return מ;
    }
}
