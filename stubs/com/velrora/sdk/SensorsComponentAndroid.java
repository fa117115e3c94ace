// Stand-in for the AR SDK (not the real SDK): the device's sensors.
package com.velrora.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.velrora.sdk.jni.ISensorsComponent;
import com.velrora.sdk.jni.LLACoordinate;

public class SensorsComponentAndroid implements ISensorsComponent
{
    public interface Callback
    {
        void onGravitySensorChanged(float[] gravity);
    }

    private final Context context;
    private Callback callback;
    private int running;

    private static void log(String msg)
    {
        VelroraDebug.log("SensorsComponentAndroid." + msg);
    }

    public SensorsComponentAndroid(Context context)
    {
        this.context = context;
    }

    public void registerCallback(Callback c)
    {
        log("registerCallback: " + c);
        callback = c;
    }

    public void start(int sensors)
    {
        running |= sensors;
        log("start: " + sensors + ", running " + running);
    }

    public void stop(int sensors)
    {
        running &= ~sensors;
        log("stop: " + sensors + ", running " + running);
    }

    public void pause()
    {
        log("pause");
    }

    public void resume()
    {
        log("resume");
    }

    /** The last known location, GPS first, else all 0 */
    public LLACoordinate getLocation()
    {
        Location l = null;
        try
        {
            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l == null)
                l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        catch (SecurityException e)
        {
            log("getLocation: " + e);
        }
        LLACoordinate c = l == null ? new LLACoordinate(0, 0, 0, 0)
                : new LLACoordinate(l.getLatitude(), l.getLongitude(), l.getAltitude(), l.getAccuracy());
        log("getLocation: " + c);
        return c;
    }
}
