// Stand-in for the Facebook SDK (sign-in and share): no sign-in server here. Called members only.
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
    private Object loginBehavior;
    private Object defaultAudience;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The callbackManager is ignored in this stub, while the SDK registers the callback through it
     * so results arrive via onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public Object getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(Object loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public Object getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(Object defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("LoginManager", "login " + permissions + ": no sign-in server, cancelled");
        if (callback != null) {
            callback.onCancel();
        }
    }
}
