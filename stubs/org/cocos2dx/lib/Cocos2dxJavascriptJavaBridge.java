// Stand-in for the Cocos2d-x engine's script bridge: there is no script engine here, so a script
// that Java sends to the game is only logged under the tag "Cocos2dxJsBridge".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJsBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
