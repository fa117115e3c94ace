// Stand-in for the AR SDK (not the real SDK): the touch gestures on the 3D content.
package com.velrora.sdk;

import android.view.MotionEvent;
import android.view.View;

import com.velrora.sdk.jni.IVelroraSDKAndroid;

public class GestureHandlerAndroid implements View.OnTouchListener
{
    public static final int GESTURE_ALL = 0xFF;

    private final IVelroraSDKAndroid sdk;
    private final int gestures;
    private final View view;
    private VelroraSurfaceView surfaceView;

    public GestureHandlerAndroid(IVelroraSDKAndroid sdk, int gestures, View view, VelroraSurfaceView surfaceView)
    {
        VelroraDebug.log("GestureHandlerAndroid: " + gestures + ", " + view);
        this.sdk = sdk;
        this.gestures = gestures;
        this.view = view;
        this.surfaceView = surfaceView;
    }

    public void setGLSurfaceView(VelroraSurfaceView surfaceView)
    {
        VelroraDebug.log("GestureHandlerAndroid.setGLSurfaceView");
        this.surfaceView = surfaceView;
    }

    public void delete()
    {
        VelroraDebug.log("GestureHandlerAndroid.delete");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        VelroraDebug.log("GestureHandlerAndroid.onTouch: " + event.getActionMasked());
        return false;
    }
}
