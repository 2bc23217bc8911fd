// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which this project does not hold:
// no engine, no GL thread, no scripts. It shows the view from onCreateView() and runs the "GL thread"
// work on the main thread, so that the app's Java side runs as the engine would call it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    public abstract Cocos2dxGLSurfaceView onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public void runOnGLThread(Runnable runnable) {
        // The engine queues this on its GL thread instead.
        runOnUiThread(runnable);
    }
}
