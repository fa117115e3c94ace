// Stand-in for the AR SDK (not the real SDK): a geo position.
package com.velrora.sdk.jni;

public class LLACoordinate
{
    private final double lat, lon, alt, acc;

    public LLACoordinate()
    {
        this(0, 0, 0, 0);
    }

    public LLACoordinate(LLACoordinate other)
    {
        this(other.lat, other.lon, other.alt, other.acc);
    }

    public LLACoordinate(double lat, double lon, double alt, double acc)
    {
        this.lat = lat;
        this.lon = lon;
        this.alt = alt;
        this.acc = acc;
    }

    public double getLatitude()
    {
        return lat;
    }

    public double getLongitude()
    {
        return lon;
    }

    public double getAltitude()
    {
        return alt;
    }

    public double getAccuracy()
    {
        return acc;
    }

    public void delete()
    {
    }

    @Override
    public String toString()
    {
        return "LLACoordinate(" + lat + ", " + lon + ", " + alt + ", " + acc + ")";
    }
}
