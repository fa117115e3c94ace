// Stand-in for the AR SDK (not the real SDK): the commands of world server requests.
package com.velrora.sdk.jni;

public enum AS_VelroraWorldRequestCommand
{
    AS_VelroraWorldRequestType_CHANNEL_GET,
    AS_VelroraWorldRequestType_CHANNELS_MANAGE_GET,
    AS_VelroraWorldRequestType_POI_VISUAL_SEARCH,
    AS_VelroraWorldRequestType_CHANNELS_VISUAL_SEARCH
}
