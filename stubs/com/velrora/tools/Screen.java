// Stand-in for the AR SDK (not the real SDK): the SDK's screen tools.
package com.velrora.tools;

import android.app.Activity;

import com.velrora.sdk.jni.ESCREEN_ROTATION;

public class Screen
{
    public static ESCREEN_ROTATION getRotation(Activity activity)
    {
        // Surface.ROTATION_0..270 are 0..3, in the enum's order
        return ESCREEN_ROTATION.values()[activity.getWindowManager().getDefaultDisplay().getRotation()];
    }
}
