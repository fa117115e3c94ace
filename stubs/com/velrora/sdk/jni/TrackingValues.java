// Stand-in for the AR SDK (not the real SDK): a tracked pose (its sensor and translation).
package com.velrora.sdk.jni;

public class TrackingValues
{
    private final String sensor;
    private final Vector3d translation;

    public TrackingValues(String sensor, Vector3d translation)
    {
        this.sensor = sensor;
        this.translation = translation;
    }

    public String getSensor()
    {
        return sensor;
    }

    public Vector3d getTranslation()
    {
        return translation;
    }
}
