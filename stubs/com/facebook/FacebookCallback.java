// Stand-in for the Facebook SDK (sign-in and share): no sign-in server here. Called members only.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
