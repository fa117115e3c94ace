// Stand-in for the AR SDK (not the real SDK): the SDK's entry point.
package com.velrora.sdk.jni;

import android.app.Activity;

import com.velrora.sdk.VelroraDebug;
import com.velrora.tools.io.AssetsManager;

public class VelroraSDK
{
    public static IVelroraWorldPOIManager CreateVelroraWorldPOIManager(IVelroraWorldPOIManagerDelegate poiDelegate,
            IARELDatasourceDelegate datasourceDelegate, IARELDatasource dataSource, ISensorsComponent sensors,
            Vector2d offset, ESCREEN_ROTATION rotation, Activity activity)
    {
        VelroraDebug.log("VelroraSDK.CreateVelroraWorldPOIManager: " + rotation);
        AssetsManager.init(activity);
        return new IVelroraWorldPOIManager(poiDelegate, datasourceDelegate, dataSource, sensors, rotation, activity);
    }
}
