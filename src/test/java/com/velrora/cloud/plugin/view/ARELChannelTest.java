/*
 * Each test works on one ARViewRun, using its started AR view activity, web page and data source
 * delegate. It drives the activity through delegate callbacks, broadcasts and direct calls.
 * Results are checked through the page's last loaded URL and through counts of SDK calls under a
 * label from sdkCalls. JUnit makes a new instance for every test method, so no fields carry over
 * between tests.
 */
package com.velrora.cloud.plugin.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.velrora.cloud.plugin.VelroraCloudPlugin;
import com.velrora.sdk.jni.AS_VelroraWorldRequestCommand;
import com.velrora.sdk.jni.IARELDatasourceDelegate;
import com.velrora.sdk.jni.VelroraWorldChannel;
import com.velrora.sdk.jni.VelroraWorldChannelVector;
import com.velrora.sdk.jni.VelroraWorldPOI;
import com.velrora.sdk.jni.VelroraWorldRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaActionSound;

import java.io.File;

import static com.velrora.cloud.plugin.view.ARViewRun.sdkCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AREL page, its URLs, the channel, scan mode and visual search, run from the started AR view */
@RunWith(RobolectricTestRunner.class)
public class ARELChannelTest
{
    private final ARViewRun run = new ARViewRun();
    private final VelroraCloudARViewActivity activity = run.activity;
    private final IARELDatasourceDelegate source = run.datasourceDelegate();
    private final WebView page = activity.mWebview;

    private String loaded()
    {
        // Idling the main looper first runs any work queued on it, so a load queued by a callback
        // is already visible when the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void pageLoadsFilesAndScriptsButNoEmptyScript()
    {
        source.loadARELHTMLFile("file:///a.html");
        assertEquals("file:///a.html", loaded());
        run.poiDelegate().executeJavaScript("go()");
        // A script is wrapped in a function that runs at once, under the javascript scheme.
        assertEquals("javascript:(function(){go()})();", loaded());
        run.poiDelegate().executeJavaScript("");
        // The empty script leaves the last URL at the previous script, so it is expected to load
        // nothing.
        assertEquals("javascript:(function(){go()})();", loaded());
    }

    @Test
    public void pageURLsAndBroadcastURLsReachThePOIManagerAndBroadcastClearsCache()
    {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "arel://a");
        String name = activity.getPackageName();
        // a sender that doesn't hold the app's permission, as another app doesn't, reaches neither receiver
        PackageInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(name);
        String[] held = app.requestedPermissions;
        app.requestedPermissions = new String[0];
        activity.sendBroadcast(new Intent(name + ".PROCESSURL").putExtra("url", "arel://c"));
        activity.sendBroadcast(new Intent(name + ".CLEAR_AREL_CACHE"));
        loaded();
        assertFalse(shadowOf(page).wasClearCacheCalled());
        app.requestedPermissions = held;
        activity.sendBroadcast(new Intent(name + ".PROCESSURL").putExtra("url", "arel://b"));
        activity.sendBroadcast(new Intent(name + ".PROCESSURL"));
        activity.sendBroadcast(new Intent(name + ".CLEAR_AREL_CACHE"));
        loaded();
        assertEquals(1, sdkCalls("IVelroraWorldPOIManager.processURL: arel://a"));
        assertEquals(1, sdkCalls("IVelroraWorldPOIManager.processURL: arel://b"));
        assertEquals(2, sdkCalls("IVelroraWorldPOIManager.processURL"));
        assertTrue(shadowOf(page).wasClearCacheCalled());
    }

    @Test
    public void setChannelCancelsRequestsLoadsItAndBlanksThePageAsRemovingContentDoes()
    {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {
            protected Void doInBackground(Void... nothing)
            {
                return null;
            }
        };
        // The executor runs nothing, so the task stays running and is only kept in the data
        // manager's request list. An uncached URL makes downloadImage hand it over.
        VelroraCloudPlugin.remoteAssetsManager.downloadImage(task, "http://example.com/a.png", command -> { });
        activity.setChannel(5);
        assertTrue(task.isCancelled());
        assertEquals(1, sdkCalls("IARELDatasource.loadChannel: 5"));
        // Setting the channel is expected to blank the page after cancelling the pending task.
        assertEquals("about:blank", loaded());

        source.loadARELHTMLFile("file:///a.html");
        source.onWillRemoveContent();
        assertEquals("about:blank", loaded());
    }

    @Test
    public void channelLoadsAgainOnRestartUntilItsSceneIsReady()
    {
        activity.setChannel(5);
        VelroraWorldChannel channel = new VelroraWorldChannel(5);
        source.onChannelDataLoaded(channel);
        // The activity is expected to keep its own copy of the channel: a different object with
        // the same ID.
        assertNotSame(channel, activity.mChannel);
        assertEquals(5, activity.mChannel.getChannelID());
        // The scene isn't ready yet, so a restart cycle is expected to load channel 5 again,
        // giving two loads.
        run.controller.pause().stop().restart().resume();
        assertEquals(2, sdkCalls("IARELDatasource.loadChannel: 5"));

        source.onSceneReady();
        loaded();
        assertTrue(activity.mChannelFinishedLoading);
        assertEquals(1, sdkCalls("IVelroraWorldPOIManager.setDistanceLimit: -1.0"));
        // By the time the scene is ready, the URL to file map is expected on disk under the cache
        // folder that the plugin gives the asset manager.
        assertTrue(new File(activity.getCacheDir(), "remote_assets/assets.map").exists());
        run.controller.pause().stop().restart().resume();
        // Once the scene is ready, a restart adds no load and the count stays at two.
        assertEquals(2, sdkCalls("IARELDatasource.loadChannel: 5"));
    }

    @Test
    public void scanModeTurnsOnOnceAndOffAgain()
    {
        source.onScanModeEnabled(true);
        // A second enable is expected to be ignored, so each count below stays at one.
        source.onScanModeEnabled(true);
        assertEquals(1, sdkCalls("IARELDatasource.setScanModeEnabled: true"));
        assertEquals(1, sdkCalls("IVelroraWorldPOIManager.setContinuousVisualSearchEnabled: true"));
        assertEquals(1, sdkCalls("SensorsComponentAndroid.start: 12"));
        source.onScanModeEnabled(false);
        assertEquals(1, sdkCalls("IARELDatasource.setScanModeEnabled: false"));
        assertEquals(1, sdkCalls("IVelroraWorldPOIManager.setContinuousVisualSearchEnabled: false"));
        assertEquals(1, sdkCalls("SensorsComponentAndroid.stop: 12"));
    }

    /**
     * The counts are totals since the test began. Each call sets the notification volume, starts a
     * search and checks the running totals of triggers and shutter clicks.
     */
    private void search(int volume, int triggered, int shot)
    {
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
        activity.performChannelVisualSearch();
        assertEquals(triggered, sdkCalls("IVelroraWorldPOIManager.triggerVisualSearch"));
        assertEquals(shot, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
    }

    @Test
    public void visualSearchShootsAndIgnoresCallsUntilItEnds()
    {
        search(7, 1, 1);
        // While the first search is running, a second call neither triggers nor shoots.
        search(7, 1, 1);
        source.onChannelsVisualSearchDone(new VelroraWorldChannelVector(), null, true);
        loaded();
        search(7, 2, 2);
        activity.onRequestCompleted(new VelroraWorldRequest(AS_VelroraWorldRequestCommand.AS_VelroraWorldRequestType_CHANNEL_GET), 0);
        // A finished CHANNEL_GET request doesn't end the search, so the totals stay at two.
        search(7, 2, 2);
        activity.onRequestCompleted(new VelroraWorldRequest(AS_VelroraWorldRequestCommand.AS_VelroraWorldRequestType_POI_VISUAL_SEARCH), 0);
        // The POI visual search result ends it. At volume 0 the next search still triggers,
        // raising the total to three, but no shutter click is played, so that total stays at two.
        search(0, 3, 2);
    }

    @Test
    public void pickedObjectReachesThePOIManager()
    {
        VelroraWorldPOI poi = new VelroraWorldPOI("p", "n", null, null, 0, false, true);
        activity.pickObject(poi, true);
        // The picked POI and its flag are expected to reach the POI manager exactly once.
        assertEquals(1, sdkCalls("IVelroraWorldPOIManager.onObjectPicked: " + poi + ", true"));
    }
}
