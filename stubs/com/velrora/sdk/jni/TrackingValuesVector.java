// Stand-in for the AR SDK (not the real SDK): a list of tracking values.
package com.velrora.sdk.jni;

public class TrackingValuesVector extends java.util.ArrayList<TrackingValues>
{
}
