package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's activity. The real one hosts the native game screens; on this
 * host it is a plain Activity, so the hall activity built on it starts and runs its Java side.
 */
public class Cocos2dxActivity extends Activity {
}
