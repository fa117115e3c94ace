// Stand-in for the AR SDK (not the real SDK): a point of interest of a channel.
package com.velrora.sdk.jni;

public class VelroraWorldPOI
{
    private final String pid, name, thumbnailURL;
    private final LLACoordinate location;
    private final float currentDistance;
    private final boolean adPOI, visibleOnRadar;

    public VelroraWorldPOI(String pid, String name, LLACoordinate location, String thumbnailURL, float currentDistance,
            boolean adPOI, boolean visibleOnRadar)
    {
        this.pid = pid;
        this.name = name;
        this.location = location;
        this.thumbnailURL = thumbnailURL;
        this.currentDistance = currentDistance;
        this.adPOI = adPOI;
        this.visibleOnRadar = visibleOnRadar;
    }

    public VelroraWorldPOI(VelroraWorldPOI other)
    {
        this(other.pid, other.name, other.location, other.thumbnailURL, other.currentDistance, other.adPOI,
                other.visibleOnRadar);
    }

    public String getPid()
    {
        return pid;
    }

    public String getName()
    {
        return name;
    }

    public LLACoordinate getLocation()
    {
        return location;
    }

    public String getThumbnailURL()
    {
        return thumbnailURL;
    }

    public float getCurrentDistance()
    {
        return currentDistance;
    }

    public boolean isAdPOI()
    {
        return adPOI;
    }

    public boolean isVisibleOnRadar()
    {
        return visibleOnRadar;
    }

    public void delete()
    {
    }

    @Override
    public String toString()
    {
        return "VelroraWorldPOI(" + pid + ", " + name + ", " + location + ")";
    }
}
