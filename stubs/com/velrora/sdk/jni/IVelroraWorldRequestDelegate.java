// Stand-in for the AR SDK (not the real SDK): the receiver of a world server request's progress.
package com.velrora.sdk.jni;

public interface IVelroraWorldRequestDelegate
{
    void onRequestStarted();

    void onRequestCompleted(VelroraWorldRequest request, int statusError);

    void onRequestCancelled(VelroraWorldRequest request);
}
