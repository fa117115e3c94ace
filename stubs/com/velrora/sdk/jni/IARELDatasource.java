// Stand-in for the AR SDK (not the real SDK): the data source, i.e. the world server.
package com.velrora.sdk.jni;

import com.velrora.sdk.VelroraDebug;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts requests but answers none: a run plays the server's answers through the delegates.
 */
public class IARELDatasource
{
    /** Running requests and their delegates */
    private final Map<VelroraWorldRequest, IVelroraWorldRequestDelegate> running = new LinkedHashMap<>();

    public void loadChannel(int channelID, IVelroraWorldRequestDelegate requestDelegate)
    {
        VelroraDebug.log("IARELDatasource.loadChannel: " + channelID);
        VelroraWorldRequest request = new VelroraWorldRequest(AS_VelroraWorldRequestCommand.AS_VelroraWorldRequestType_CHANNEL_GET);
        synchronized (running)
        {
            running.put(request, requestDelegate);
        }
        requestDelegate.onRequestStarted();
    }

    public void cancelAllRequests()
    {
        Map<VelroraWorldRequest, IVelroraWorldRequestDelegate> cancelled;
        synchronized (running)
        {
            cancelled = new LinkedHashMap<>(running);
            running.clear();
        }
        VelroraDebug.log("IARELDatasource.cancelAllRequests: " + cancelled.keySet());
        cancelled.forEach((request, delegate) -> delegate.onRequestCancelled(request));
    }

    public void removeContent()
    {
        VelroraDebug.log("IARELDatasource.removeContent");
    }

    public void setScanModeEnabled(boolean enabled)
    {
        VelroraDebug.log("IARELDatasource.setScanModeEnabled: " + enabled);
    }
}
