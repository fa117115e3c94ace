// Stand-in for the AR SDK (not the real SDK): a channel of the world server.
package com.velrora.sdk.jni;

public class VelroraWorldChannel
{
    private final int channelID;

    public VelroraWorldChannel(int channelID)
    {
        this.channelID = channelID;
    }

    public VelroraWorldChannel(VelroraWorldChannel other)
    {
        this(other.channelID);
    }

    public int getChannelID()
    {
        return channelID;
    }

    public void delete()
    {
    }
}
