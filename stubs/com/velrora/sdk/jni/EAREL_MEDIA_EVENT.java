// Stand-in for the AR SDK (not the real SDK): the media events reported to the AREL scene.
package com.velrora.sdk.jni;

public enum EAREL_MEDIA_EVENT
{
    EAME_VIDEO_CLOSED, EAME_WEBSITE_CLOSED, EAME_SOUND_COMPLETE
}
