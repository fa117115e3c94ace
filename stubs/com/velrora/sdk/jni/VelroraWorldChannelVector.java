// Stand-in for the AR SDK (not the real SDK): a list of channels.
package com.velrora.sdk.jni;

public class VelroraWorldChannelVector extends java.util.ArrayList<VelroraWorldChannel>
{
}
