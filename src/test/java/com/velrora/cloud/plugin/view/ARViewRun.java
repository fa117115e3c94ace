package com.velrora.cloud.plugin.view;

import com.velrora.cloud.plugin.VelroraCloudPlugin;
import com.velrora.sdk.jni.IARELDatasourceDelegate;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.sdk.jni.IVelroraWorldPOIManagerDelegate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * Starts the AR view as its users do and plays the SDK's part through the delegates that the
 * activity handed to the SDK. What reached the SDK's stand-in is read from its log.
 */
final class ARViewRun
{
    final ActivityController<VelroraCloudARViewActivity> controller;
    final VelroraCloudARViewActivity activity;

    ARViewRun()
    {
        // Static state outlives the previous test's activity. Clearing it makes this activity
        // build its assets manager again from what is on disk.
        VelroraCloudPlugin.remoteAssetsManager = null;
        VelroraCloudPlugin.releaseSensorsManager(); // a sensors manager of an earlier test's app
        // setup() takes the activity through create, start and resume, as a launch does.
        controller = Robolectric.buildActivity(VelroraCloudARViewActivity.class).setup();
        activity = controller.get();
    }

    IVelroraWorldPOIManagerDelegate poiDelegate()
    {
        return field("mPOIManagerCallback");
    }

    IARELDatasourceDelegate datasourceDelegate()
    {
        return field("mDatasourceCallback");
    }

    IVelroraSDKAndroid sdk()
    {
        return field("velroraSDK");
    }

    @SuppressWarnings("unchecked")
    <T> T field(String name)
    {
        try
        {
            // getDeclaredField sees only fields declared in VelroraCloudARViewActivity itself. A
            // name it lacks fails the test as an AssertionError rather than an error.
            Field field = VelroraCloudARViewActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T)field.get(activity);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** How many calls the SDK's stand-in logged that start with the text */
    static int sdkCalls(String start)
    {
        int count = 0;
        // Counts everything logged under the tag during this test, by every run. Matching is by
        // prefix, so longer messages that begin with the text count too.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VelroraSDK"))
            if (item.msg.startsWith(start))
                count++;
        return count;
    }
}
