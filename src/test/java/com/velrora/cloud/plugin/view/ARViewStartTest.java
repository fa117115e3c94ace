/*
 * Checks that the AR view activity, started through ARViewRun, keeps its web view drawn above the
 * GL surface through a stop and restart, and that the surface callbacks drive the SDK the expected
 * number of times. Each assertion counts log lines written under the tag that ARViewRun.sdkCalls
 * reads, so a count tells how often the activity made that SDK call.
 */
package com.velrora.cloud.plugin.view;

import android.os.Looper;
import android.view.ViewGroup;

import com.velrora.cloud.plugin.arel.ARELWebView;
import com.velrora.sdk.GestureHandlerAndroid;
import com.velrora.sdk.VelroraSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ARViewStartTest
{
    /**
     * The last child of the content frame is drawn on top, so the web view must be the last child
     * and the surface the one just before it; with fewer than two children getChildAt gives null
     * and the check fails.
     */
    private static void assertWebViewOverSurface(ARViewRun run, ARELWebView webView)
    {
        ViewGroup content = run.activity.findViewById(android.R.id.content);
        assertSame(run.activity.mVelroraSurfaceView, content.getChildAt(content.getChildCount() - 2));
        assertSame(webView, content.getChildAt(content.getChildCount() - 1));
    }

    @Test
    public void startsAndKeepsOneWebViewOverTheSurfaceAcrossStopAndStart()
    {
        ARViewRun run = new ARViewRun();
        ARELWebView webView = run.activity.mWebview;
        assertWebViewOverSurface(run, webView);

        // Loads a page as the SDK would, through the datasource delegate; idling the main looper
        // runs whatever that call posted, so the URL has reached the web view before the lifecycle
        // cycle starts.
        run.datasourceDelegate().loadARELHTMLFile("file:///android_asset/arel/index.html");
        shadowOf(Looper.getMainLooper()).idle();
        // A full stop and restart; the same webView object must still sit on top afterwards, so
        // restarting neither recreates nor re-adds it.
        run.controller.pause().stop().restart().resume();
        assertWebViewOverSurface(run, webView);
        assertEquals("file:///android_asset/arel/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        // One camera start for the first resume and one for the restart.
        assertEquals(2, ARViewRun.sdkCalls("IVelroraSDKAndroid.startCamera"));

        // Destroying without finish() still deletes the POI manager exactly once.
        run.controller.pause().stop().destroy();
        assertFalse(run.activity.isFinishing());
        assertEquals(1, ARViewRun.sdkCalls("IVelroraWorldPOIManager.delete"));
    }

    @Test
    public void surfaceInitializesTheRendererOnceAndDrawsThroughThePOIManager()
    {
        ARViewRun run = new ARViewRun();
        VelroraSurfaceView surface = run.activity.mVelroraSurfaceView;

        // Created twice: the renderer and textures are set up only the first time, while the audio
        // callback is registered on each creation.
        surface.onSurfaceCreated(null, null);
        surface.onSurfaceCreated(null, null);
        assertEquals(1, ARViewRun.sdkCalls("IVelroraWorldPOIManager.initializeRenderer"));
        assertEquals(1, ARViewRun.sdkCalls("IVelroraSDKAndroid.reloadTextures"));
        assertEquals(2, ARViewRun.sdkCalls("IVelroraSDKAndroid.registerAudioCallback: com.velrora.sdk.AudioRenderer"));
        // Creating the surface also sets a gesture handler as the web view's touch listener, so
        // touches on the web view go to it.
        assertTrue(shadowOf(run.activity.mWebview).getOnTouchListener() instanceof GestureHandlerAndroid);

        // A size change resizes the renderer with the new width and height and sets the radar
        // properties once, with the arguments logged here.
        surface.onSurfaceChanged(null, 640, 480);
        assertEquals(1, ARViewRun.sdkCalls("IVelroraSDKAndroid.resizeRenderer: 640, 480"));
        assertEquals(1, ARViewRun.sdkCalls("IVelroraWorldPOIManager.setRadarProperties: 6, 0.0 0.0 0.0, 1.0 1.0 1.0"));

        surface.onDrawFrame(null);
        assertEquals(1, ARViewRun.sdkCalls("IVelroraWorldPOIManager.onDrawFrame"));

        // Destroying the surface stops movie textures and unregisters audio by passing null to
        // registerAudioCallback.
        surface.surfaceDestroyed(surface.getHolder());
        assertEquals(1, ARViewRun.sdkCalls("IVelroraWorldPOIManager.stopAllMovieTextures"));
        assertEquals(1, ARViewRun.sdkCalls("IVelroraSDKAndroid.registerAudioCallback: null"));
    }
}
