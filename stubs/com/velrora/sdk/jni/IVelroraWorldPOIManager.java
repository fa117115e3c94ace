// Stand-in for the AR SDK (not the real SDK): the native POI manager.
package com.velrora.sdk.jni;

import android.app.Activity;

import com.velrora.sdk.GestureHandlerAndroid;
import com.velrora.sdk.VelroraDebug;

public class IVelroraWorldPOIManager
{
    private final IVelroraWorldPOIManagerDelegate poiDelegate;
    private final IARELDatasourceDelegate datasourceDelegate;
    private final IARELDatasource dataSource;
    private final ISensorsComponent sensors;
    private final Activity activity;
    private final IVelroraSDKAndroid sdk = new IVelroraSDKAndroid();
    private GestureHandlerAndroid gestureHandler;

    IVelroraWorldPOIManager(IVelroraWorldPOIManagerDelegate poiDelegate, IARELDatasourceDelegate datasourceDelegate,
            IARELDatasource dataSource, ISensorsComponent sensors, ESCREEN_ROTATION rotation, Activity activity)
    {
        this.poiDelegate = poiDelegate;
        this.datasourceDelegate = datasourceDelegate;
        this.dataSource = dataSource;
        this.sensors = sensors;
        this.activity = activity;
        sdk.setScreenRotation(rotation);
    }

    private static void log(String msg)
    {
        VelroraDebug.log("IVelroraWorldPOIManager." + msg);
    }

    public IVelroraSDKAndroid getVelroraSDKAndroidInstance()
    {
        log("getVelroraSDKAndroidInstance");
        return sdk;
    }

    public boolean initializeRenderer(int width, int height, ESCREEN_ROTATION rotation, ERENDER_SYSTEM renderSystem)
    {
        log("initializeRenderer: " + width + ", " + height + ", " + rotation + ", " + renderSystem);
        sdk.setScreenRotation(rotation);
        return true;
    }

    public void onDrawFrame()
    {
        log("onDrawFrame");
    }

    public void setGestureHandler(GestureHandlerAndroid handler)
    {
        log("setGestureHandler: " + handler);
        gestureHandler = handler;
    }

    public void setScreenRotation(ESCREEN_ROTATION rotation)
    {
        log("setScreenRotation: " + rotation);
        sdk.setScreenRotation(rotation);
    }

    public void callMediaEvent(String id, EAREL_MEDIA_EVENT event)
    {
        log("callMediaEvent: " + id + ", " + event);
    }

    public void onDetailViewClosed()
    {
        log("onDetailViewClosed");
    }

    public void stopAllMovieTextures()
    {
        log("stopAllMovieTextures");
    }

    public void triggerVisualSearch()
    {
        log("triggerVisualSearch");
    }

    public void onObjectPicked(VelroraWorldPOI poi, boolean cameraPositionAsContext)
    {
        log("onObjectPicked: " + poi + ", " + cameraPositionAsContext);
    }

    public void setContinuousVisualSearchEnabled(boolean enabled)
    {
        log("setContinuousVisualSearchEnabled: " + enabled);
    }

    public void setRadarProperties(int anchor, Vector3d translation, Vector3d scale)
    {
        log("setRadarProperties: " + anchor + ", " + translation.getX() + " " + translation.getY() + " "
                + translation.getZ() + ", " + scale.getX() + " " + scale.getY() + " " + scale.getZ());
    }

    public void setDistanceLimit(float limit)
    {
        log("setDistanceLimit: " + limit);
    }

    public void processURL(String url)
    {
        log("processURL: " + url);
    }

    public void delete()
    {
        log("delete");
    }
}
