// Stand-in for the AR SDK (not the real SDK): the render system.
package com.velrora.sdk.jni;

public enum ERENDER_SYSTEM
{
    ERENDER_SYSTEM_OPENGL_ES_2_0
}
