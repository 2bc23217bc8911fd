// Stand-in for the Facebook SDK (sign-in and share): no sign-in server here. Called members only.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Never handles a result, unlike the SDK's manager.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
