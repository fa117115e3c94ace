// Stand-in for the AR SDK (not the real SDK): the native renderer, tracking and camera.
package com.velrora.sdk.jni;

import android.content.Context;

import com.velrora.sdk.AudioRenderer;
import com.velrora.sdk.VelroraDebug;

import java.io.File;

public class IVelroraSDKAndroid extends IVelroraSDK
{
    public final TrackingValuesVector trackingValues = new TrackingValuesVector();

    private volatile ESCREEN_ROTATION screenRotation;
    private AudioRenderer audioRenderer;

    private static void log(String msg)
    {
        VelroraDebug.log("IVelroraSDKAndroid." + msg);
    }

    public Vector2di startCamera(int index, int width, int height)
    {
        log("startCamera: " + index + ", " + width + ", " + height);
        return new Vector2di(width, height);
    }

    public void stopCamera()
    {
        log("stopCamera");
    }

    public TrackingValuesVector getTrackingValues()
    {
        return trackingValues;
    }

    /** The pose has no rotation: its inverse is the negated translation */
    public TrackingValues invertPose(TrackingValues tv)
    {
        log("invertPose: " + tv.getSensor());
        Vector3d t = tv.getTranslation();
        return new TrackingValues(tv.getSensor(), new Vector3d(-t.getX(), -t.getY(), -t.getZ()));
    }

    public ESCREEN_ROTATION getScreenRotation()
    {
        return screenRotation;
    }

    void setScreenRotation(ESCREEN_ROTATION rotation)
    {
        log("setScreenRotation: " + rotation);
        screenRotation = rotation;
    }

    public void requestScreenshot()
    {
        log("requestScreenshot");
    }

    public void reloadTextures()
    {
        log("reloadTextures");
    }

    public void registerAudioCallback(AudioRenderer renderer)
    {
        log("registerAudioCallback: " + renderer);
        audioRenderer = renderer;
    }

    public boolean loadEnvironmentMap(String path)
    {
        log("loadEnvironmentMap: " + path);
        return path != null && new File(path).exists();
    }

    public void resizeRenderer(int width, int height)
    {
        log("resizeRenderer: " + width + ", " + height);
    }

    /** @return null when the file does not exist */
    public IGeometry loadImageBillboard(String texturePath)
    {
        log("loadImageBillboard: " + texturePath);
        return texturePath != null && new File(texturePath).exists() ? new IGeometry(texturePath) : null;
    }

    public static void startTorch(Context context)
    {
        log("startTorch");
    }

    public static void stopTorch(Context context)
    {
        log("stopTorch");
    }
}
