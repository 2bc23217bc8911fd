// Stand-in for the Facebook SDK (sign-in and share), which is not served under the names the app
// calls: no sign-in server here. Called members only.
// A login reaches no server: it reports a cancel to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private Object כ;
    private Object מ;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public Object כ() {
        return כ;
    }

    public void ײ(Object value) {
        כ = value;
    }

    public Object מ() {
        return מ;
    }

    public void ء(Object value) {
        מ = value;
    }

    public void ץ(Activity activity, Collection<String> permissions) {
        Log.i("LoginManager", "login " + permissions + ": no sign-in server, cancelled");
        if (callback != null) {
            callback.onCancel();
        }
    }
}
