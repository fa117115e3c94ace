// Stand-in for the AR SDK (not the real SDK): the SDK's device information.
package com.velrora.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

public class SystemInfo
{
    /** @return the Configuration.ORIENTATION_* of the device at rotation 0 */
    public static int getDeviceDefaultOrientation(Context context)
    {
        int rotation = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int orientation = context.getResources().getConfiguration().orientation;
        boolean natural = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        if (orientation == (natural ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT))
            return Configuration.ORIENTATION_LANDSCAPE;
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /** @return the index of the first camera facing that way, or -1 */
    public static int getCameraIndex(int facing)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                return i;
        }
        return -1;
    }
}
