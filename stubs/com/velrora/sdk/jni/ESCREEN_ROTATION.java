// Stand-in for the AR SDK (not the real SDK): the screen rotation.
package com.velrora.sdk.jni;

public enum ESCREEN_ROTATION
{
    ESCREEN_ROTATION_0, ESCREEN_ROTATION_90, ESCREEN_ROTATION_180, ESCREEN_ROTATION_270
}
