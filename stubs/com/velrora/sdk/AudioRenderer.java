// Stand-in for the AR SDK (not the real SDK): the surface view's audio renderer.
package com.velrora.sdk;

public class AudioRenderer
{
}
