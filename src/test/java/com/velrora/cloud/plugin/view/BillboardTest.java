/*
 * Tests the billboard PNGs that the POI manager delegate generates: a background colour that tells
 * ads from other POIs, an icon, the POI name wrapped onto lines and its distance, written under
 * VelroraCloudDataManager.BILLBOARD_CACHE_DIR and handed to the SDK as a geometry texture. Native
 * graphics mode makes Robolectric really draw and encode bitmaps, so the pixel probes in
 * assertBillboard see the drawn content. The last test serves a thumbnail from a local HTTP
 * server, waits for the background download through log lines, and checks that the downloaded
 * asset survives a new activity while a failed download leaves no file.
 */
package com.velrora.cloud.plugin.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velrora.cloud.plugin.VelroraCloudPlugin;
import com.velrora.cloud.plugin.data.VelroraCloudDataManager;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.VelroraWorldPOI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static com.velrora.cloud.plugin.util.VelroraCloudUtils.getRelativeLocationString;
import static com.velrora.cloud.plugin.util.VelroraCloudUtils.wrapText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillboardTest
{
    /**
     * Background colours of a generated billboard: BLUE for a POI that is not an ad, ORANGE for an
     * ad, as the tests assert.
     */
    static final int BLUE = 0xFF3D7EC4, ORANGE = 0xFFB5622A;
    /**
     * Long enough to need wrapping, so the line checks in assertBillboard cover more than one
     * line.
     */
    static final String NAME = "Old Town Hall and Museum of the City of Velrora with its Gardens";

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity.
     */
    final ARViewRun run = new ARViewRun();

    /**
     * Every billboard here is for the same POI id and distance (12.5 m), so all tests expect the
     * same cache file name; only the ad flag and the thumbnail URL vary.
     */
    static VelroraWorldPOI poi(boolean ad, String thumbnail)
    {
        return new VelroraWorldPOI("7", NAME, null, thumbnail, 12.5f, ad, true);
    }

    /**
     * Encodes a 4 by 4 bitmap of one colour as PNG, used both as the local icon and as the served
     * thumbnail.
     */
    static byte[] png(int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes a red PNG into the activity's cache dir and returns its path for the icon argument.
     */
    String icon() throws Exception
    {
        File file = new File(run.activity.getCacheDir(), "icon.png");
        Files.write(file.toPath(), png(Color.RED));
        return file.getPath();
    }

    /** Whether a pixel in the area has all channels below (dark) or above (light) the level */
    static boolean any(Bitmap png, int left, int top, int right, int bottom, boolean dark)
    {
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
            {
                // high is the brightest channel and low the darkest: dark needs high below 60,
                // light needs low above 220, so pure red (255, 0, 0) counts as neither.
                int c = png.getPixel(x, y), high = Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c)));
                int low = Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
                if (dark ? high < 60 : low > 220)
                    return true;
            }
        return false;
    }

    /** Checks the billboard: background, icon, name on at most three lines, distance */
    static void assertBillboard(String path, int background, int icon)
    {
        assertEquals(VelroraCloudDataManager.BILLBOARD_CACHE_DIR + "/7125.png", path);
        // The probes below assume the PNG is at least 256 by 128 pixels; a smaller one makes
        // getPixel throw.
        Bitmap png = BitmapFactory.decodeFile(path);
        // A point near the top right corner that only the background covers.
        assertEquals(background, png.getPixel(250, 5));
        // A point inside the icon's area; when no icon is drawn it shows the background colour
        // instead.
        assertEquals(icon, png.getPixel(46, 56));
        // The name is dark text between rows 20 and 76, and nothing dark lies below row 78, so the
        // wrapped name ends above the distance line.
        assertTrue(any(png, 90, 20, 256, 76, true));
        assertFalse(any(png, 90, 78, 256, 128, true));
        // The distance is light text inside this box.
        assertTrue(any(png, 105, 84, 150, 99, false));
    }

    @Test
    public void loadsBillboardOfIconNameAndDistance() throws Exception
    {
        IGeometry billboard = run.poiDelegate().loadImageBillboard(poi(false, null), icon(), run.sdk());
        assertBillboard(billboard.getTexture(), BLUE, Color.RED);
        // The SDK is asked to load exactly the texture file that was written.
        assertEquals(1, ARViewRun.sdkCalls("IVelroraSDKAndroid.loadImageBillboard: " + billboard.getTexture()));
    }

    @Test
    public void appliesGeneratedAdTextureToGeometry() throws Exception
    {
        IGeometry geometry = new IGeometry(null);
        // An ad POI gets the orange background, drawn onto an existing geometry instead of a new
        // one.
        run.poiDelegate().applyGeneratedTexture(poi(true, null), geometry, icon(), run.sdk());
        assertBillboard(geometry.getTexture(), ORANGE, Color.RED);
    }

    @Test
    public void wrapsWordsAndSplitsLongWords()
    {
        // Runs of spaces collapse and the ends are trimmed; "Old Town" is exactly 8 characters and
        // still fits on one line.
        assertArrayEquals(new String[] {"Old Town", "Hall"}, wrapText("  Old   Town Hall ", 8));
        // A word longer than the width is cut into width-sized pieces (abcd, efgh, ij), and "ij
        // xy" would be 5 characters, so xy starts a new line.
        assertArrayEquals(new String[] {"abcd", "efgh", "ij", "xy"}, wrapText("abcdefghij xy", 4));
    }

    @Test
    public void writesDistanceInMetricAndImperialUnits()
    {
        // 999.4 m rounds to whole metres and 1500 m becomes 1.5 km; in imperial units 160 m /
        // 0.3048 = 524.9 ft shows as 525 ft, and 3219 m / 1609.344 = 2.0002 mi shows as 2.0 mi.
        assertEquals("999 m", getRelativeLocationString(999.4f, 0, false, false));
        assertEquals("1.5 km", getRelativeLocationString(1500, 0, false, false));
        assertEquals("525 ft", getRelativeLocationString(160, 0, false, true));
        assertEquals("2.0 mi", getRelativeLocationString(3219, 0, false, true));
    }

    /** Waits until the download task of the URL has ended and told the main thread */
    static void awaitDownload(String url) throws InterruptedException
    {
        // Polls the plugin's log for the downloader's completion line for this URL, at most 500
        // times 20 ms; idling the main looper on each pass lets the download's main-thread
        // completion run and write that line.
        for (int i = 0; ShadowLog.getLogsForTag(VelroraCloudPlugin.TAG).stream()
                .noneMatch(l -> l.msg.startsWith("AssetDownloader onPostExecute: " + url)); i++)
        {
            assertTrue("download ended", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsThumbnailInBackgroundAndKeepsItAcrossStarts() throws Exception
    {
        byte[] thumbnail = png(Color.GREEN);
        // Port 0 lets the system pick a free port; only /icon.png is served, and any other path
        // gets 404 with length -1, which HttpServer takes as no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? thumbnail.length : -1);
            if (found)
                exchange.getResponseBody().write(thumbnail);
            exchange.close();
        });
        server.start();
        try
        {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon";
            IGeometry geometry = new IGeometry(null);
            // With an empty icon path and a thumbnail not yet downloaded, the billboard is drawn
            // without an icon, so the icon point shows the blue background; the call also starts
            // the download.
            run.poiDelegate().applyGeneratedTexture(poi(false, url + ".png"), geometry, "", run.sdk());
            assertBillboard(geometry.getTexture(), BLUE, BLUE);
            awaitDownload(url + ".png");
            // After the download, the same call with a null icon draws the green thumbnail from
            // the downloaded asset.
            run.poiDelegate().applyGeneratedTexture(poi(false, url + ".png"), geometry, null, run.sdk());
            assertBillboard(geometry.getTexture(), BLUE, Color.GREEN);

            // ARViewRun's constructor clears the plugin's remote assets manager, so finding the
            // asset through the new run shows that it survived that reset.
            run.datasourceDelegate().onSceneReady();
            ARViewRun next = new ARViewRun();
            assertNotNull(VelroraCloudPlugin.remoteAssetsManager.getAsset(url + ".png"));

            File cache = new File(run.activity.getCacheDir(), "remote_assets");
            // Counts the cached files before a download that gets a 404.
            int files = cache.list().length;
            next.poiDelegate().loadImageBillboard(poi(false, url + ".gif"), null, next.sdk());
            awaitDownload(url + ".gif");
            // A failed download records no asset and adds no file to the cache dir.
            assertNull(VelroraCloudPlugin.remoteAssetsManager.getAsset(url + ".gif"));
            assertEquals(files, cache.list().length);
        }
        finally
        {
            // Stops the server even when an assertion fails, freeing its port.
            server.stop(0);
        }
    }
}
