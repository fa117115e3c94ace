// Stand-in for the AR SDK (not the real SDK): the receiver of the POI manager's events and requests.
package com.velrora.sdk.jni;

/**
 * Every method does nothing (loadImageBillboard returns null) until overridden.
 */
public abstract class IVelroraWorldPOIManagerDelegate
{
    public void executeJavaScript(String script)
    {
    }

    public void applyGeneratedTexture(VelroraWorldPOI poi, IGeometry geometry, String texture, IVelroraSDK sdk)
    {
    }

    public void createCalendarEvent(long start, long end, String title, String description, String location)
    {
    }

    public IGeometry loadImageBillboard(VelroraWorldPOI poi, String texture, IVelroraSDK sdk)
    {
        return null;
    }

    public void onDidUpdatePosition(LLACoordinate position)
    {
    }

    public void onNewCameraFrame(ImageStruct cameraFrame)
    {
    }

    public void onRadarPicked()
    {
    }

    public void onRadarVisibilityChanged(boolean visible)
    {
    }

    public void onSDKReady()
    {
    }

    public void onScreenshot(String path)
    {
    }

    public void onScreenshotImage(ByteBuffer image)
    {
    }

    public void onTrackingEvent(TrackingValuesVector trackingValues)
    {
    }

    public void onVisualSearchStatusChanged(EVISUAL_SEARCH_STATE state)
    {
    }

    public void openPOIDetail(VelroraWorldPOI poi)
    {
    }

    public void openWebsite(String mediaID, String url)
    {
    }

    public void openWebsite(String mediaID, String url, boolean inAppBrowser)
    {
    }

    public void playAlert()
    {
    }

    public void playAlert(VelroraWorldAlertType type)
    {
    }

    public void playSound(String soundID, String url, String localPath)
    {
    }

    public void playVideo(String videoID, String url)
    {
    }

    public void setMapListVisibility(boolean visible)
    {
    }

    public void setTorchEnabled(boolean enabled)
    {
    }

    public void shareScreenshot(boolean saveToGalleryWithoutDialog)
    {
    }

    public void stopSound(String soundID, String id, String url, boolean pause)
    {
    }

    public void delete()
    {
    }
}
