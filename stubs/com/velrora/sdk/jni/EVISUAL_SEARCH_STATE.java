// Stand-in for the AR SDK (not the real SDK): the state of the visual search.
package com.velrora.sdk.jni;

public enum EVISUAL_SEARCH_STATE
{
    EVSS_IDLE, EVSS_SEARCHING
}
