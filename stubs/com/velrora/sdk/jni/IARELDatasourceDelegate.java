// Stand-in for the AR SDK (not the real SDK): the receiver of the data source's events.
package com.velrora.sdk.jni;

/**
 * Every method does nothing until overridden.
 */
public abstract class IARELDatasourceDelegate
{
    public void loadARELHTMLFile(String html)
    {
    }

    public void logAPIUsage(int usageCount, String apiName, String tag, float responseTime)
    {
    }

    public void onActivityChanged(boolean activity, boolean progressVisible, float progress)
    {
    }

    public void onChannelDataLoaded(VelroraWorldChannel channel)
    {
    }

    public void onChannelWillChange(long channelID)
    {
    }

    public void onChannelsVisualSearchDone(VelroraWorldChannelVector channels, ByteBuffer searchImage, boolean found)
    {
    }

    public void onDataSourceEvent(DataSourceEvent event)
    {
    }

    public void onDidAddObject(VelroraWorldPOI poi)
    {
    }

    public void onDidRemoveContent(boolean channelCleared)
    {
    }

    public void onVelroraWorldRequestFailed(int requestType, VelroraWorldRequest request)
    {
    }

    public void onScanModeEnabled(boolean enabled)
    {
    }

    public void onSceneOptionsParsed(ARELSceneOptionVector options)
    {
    }

    public void onSceneReady()
    {
    }

    public void onWillRemoveContent()
    {
    }

    public void onWillRemoveObject(VelroraWorldPOI poi)
    {
    }

    public void delete()
    {
    }
}
