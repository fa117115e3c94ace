// Stand-in for the AR SDK (not the real SDK): the SDK's logger.
package com.velrora.sdk;

import android.util.Log;

public class VelroraDebug
{
    public static void log(String msg)
    {
        log(Log.DEBUG, msg);
    }

    public static void log(int level, String msg)
    {
        Log.println(level, "VelroraSDK", msg);
    }

    public static void printStackTrace(int level, Exception e)
    {
        Log.println(level, "VelroraSDK", Log.getStackTraceString(e));
    }
}
