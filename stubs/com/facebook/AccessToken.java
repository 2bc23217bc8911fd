// Stand-in for the Facebook SDK (sign-in and share): no sign-in server here. Called members only.
// A token is current only when a test's own call sets one.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final boolean expired;

    /**
     * Expired is a fixed flag here; the SDK checks expiry dates.
     */
    public AccessToken(String token, String userId, boolean expired) {
        this.token = token;
        this.userId = userId;
        this.expired = expired;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return expired;
    }
}
