/*
 * Tests the activities that the POI manager delegate starts and what it tells the POI manager when
 * each returns: the POI detail dialog, websites in a browser or in the in-app WebViewActivity,
 * videos, and calendar events. Robolectric records started activities instead of running them, so
 * returnFrom takes the next one and feeds a result back, and installViewer registers a handler for
 * an intent so that it counts as resolvable.
 */
package com.velrora.cloud.plugin.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.*;

import com.velrora.cloud.plugin.util.VelroraCloudUtils;
import com.velrora.sdk.jni.LLACoordinate;
import com.velrora.sdk.jni.VelroraWorldPOI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import static android.provider.CalendarContract.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class POIDetailAndWebsiteTest
{
    /**
     * Registers an activity that resolves this intent; without it a query for the intent finds
     * nothing, which the video test relies on.
     */
    private static void installViewer(Intent intent)
    {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(intent, ShadowResolveInfo.newResolveInfo("Viewer", "viewer"));
    }

    /**
     * Takes the next activity started for a result, checks its request code and delivers -1
     * (Activity.RESULT_OK) with the given data, then returns the started intent for further
     * checks.
     */
    private static Intent returnFrom(ARViewRun run, int requestCode, Intent result)
    {
        var started = shadowOf(run.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(run.activity).receiveResult(started.intent, -1, result);
        return started.intent;
    }

    private static int managerCalls(String call)
    {
        return ARViewRun.sdkCalls("IVelroraWorldPOIManager." + call);
    }

    @Test
    public void poiDetailShowsThePOIAndReturnsItsURL() throws Exception
    {
        String cache = RuntimeEnvironment.getApplication().getCacheDir() + "/remote_assets";
        VelroraCloudUtils.writeToFile(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, 100, cache, "t", true);
        Files.write(Paths.get(cache, "assets.map"), ("http\\://h/t=" + cache + "/t").getBytes());
        // Built after the cache is written, because its constructor clears the plugin's remote
        // assets manager.
        ARViewRun run = new ARViewRun();

        // A distance of 1500 m is shown as 1.5 km, and the thumbnail URL matches the cached entry.
        run.poiDelegate().openPOIDetail(new VelroraWorldPOI("1", "Tower", new LLACoordinate(), "http://h/t", 1500, false, true));
        // Request code 1002 is the detail view; its result carries a URL for the POI manager.
        var detail = returnFrom(run, 1002, new Intent().putExtra("url", "arel://back"));
        // The dialog is started with the intent the delegate sent; the first child of its content
        // is the layout of name, distance and image.
        LinearLayout dialog = (LinearLayout)((FrameLayout)Robolectric.buildActivity(POIDetailDialog.class, detail).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Tower 1.5 km", ((TextView)dialog.getChildAt(0)).getText() + " " + ((TextView)dialog.getChildAt(1)).getText());
        // A width of 3 shows that the image is the cached 3 by 2 thumbnail.
        assertEquals(3, ((ImageView)dialog.getChildAt(2)).getDrawable().getIntrinsicWidth());
        // The result closes the detail view in the POI manager and hands it the returned URL.
        assertEquals(1, managerCalls("onDetailViewClosed"));
        assertEquals(1, managerCalls("processURL: arel://back"));
    }

    @Test
    public void websitesOpenInTheirBrowserForResult()
    {
        ARViewRun run = new ARViewRun();
        installViewer(new Intent(Intent.ACTION_VIEW, Uri.parse("http://h/a")));
        // Without the third argument the site opens in an external viewer with ACTION_VIEW, under
        // request code 1004.
        run.poiDelegate().openWebsite("a", "http://h/a");
        assertEquals(Intent.ACTION_VIEW, returnFrom(run, 1004, null).getAction());
        // With true the site opens in WebViewActivity, with its URL in the url extra.
        run.poiDelegate().openWebsite("b", "http://h/b", true);
        var inApp = returnFrom(run, 1004, null);
        assertEquals(WebViewActivity.class.getName() + " http://h/b", inApp.getComponent().getClassName() + " " + inApp.getStringExtra("url"));
        // Each returning website reports EAME_WEBSITE_CLOSED for its own id.
        assertEquals(1, managerCalls("callMediaEvent: a, EAME_WEBSITE_CLOSED"));
        assertEquals(1, managerCalls("callMediaEvent: b, EAME_WEBSITE_CLOSED"));
    }

    @Test
    public void invalidURLOpensNothing()
    {
        ARViewRun run = new ARViewRun();
        // A URL with an unknown scheme and a null URL are both refused with a toast, even when the
        // in-app browser is asked for, and start nothing.
        run.poiDelegate().openWebsite("a", "nothing:here", true);
        run.poiDelegate().openWebsite("b", null);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("This link can not be opened.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(run.activity).getNextStartedActivity());
    }

    @Test
    public void videoPlaysOnlyInAnInstalledViewer()
    {
        ARViewRun run = new ARViewRun();
        // With no viewer installed for video, playVideo starts nothing.
        run.poiDelegate().playVideo("v", "http://h/v");
        assertNull(shadowOf(run.activity).getNextStartedActivity());
        installViewer(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://h/v"), "video/*"));
        run.poiDelegate().playVideo("v", "http://h/v");
        // Once a viewer resolves the video intent it starts under request code 1005, and the
        // return reports EAME_VIDEO_CLOSED.
        returnFrom(run, 1005, null);
        assertEquals(1, managerCalls("callMediaEvent: v, EAME_VIDEO_CLOSED"));
    }

    @Test
    public void calendarEventHasItsTimesInMilliseconds()
    {
        ARViewRun run = new ARViewRun();
        // Begin and end are passed in seconds and must reach the insert intent in milliseconds: 10
        // becomes 10000 and 20 becomes 20000.
        run.poiDelegate().createCalendarEvent(10, 20, "Talk", "About", "Hall");
        var event = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT + " 10000 20000 Talk About Hall", event.getAction() + " " + event.getLongExtra(EXTRA_EVENT_BEGIN_TIME, 0) + " "
                + event.getLongExtra(EXTRA_EVENT_END_TIME, 0) + " " + event.getStringExtra(Events.TITLE) + " "
                + event.getStringExtra(Events.DESCRIPTION) + " " + event.getStringExtra(Events.EVENT_LOCATION));
    }
}
