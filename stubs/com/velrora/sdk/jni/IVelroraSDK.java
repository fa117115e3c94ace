// Stand-in for the AR SDK (not the real SDK): the SDK's platform-independent base.
package com.velrora.sdk.jni;

public abstract class IVelroraSDK
{
}
