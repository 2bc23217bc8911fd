// Stand-in for the Facebook SDK (sign-in and share): no sign-in server here. Called members only.
// The dialog can always show; showing logs what it would share.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    /**
     * Drops the callback, so no share result ever arrives.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public static void show(Activity activity, ShareContent shareContent) {
        Log.i("ShareDialog", "share " + shareContent);
    }
}
