/*
 * Tests library views of the AR screen on their own, plus two location helpers of the activity:
 * RadarView placing POIs by bearing and distance, RotatedLayout swapping sizes and mapping touches
 * in four orientations, getRelativeLocation shifting the GPS fix by the inverse of a tracking
 * pose, and getRotationOffset across screen rotations. Native graphics mode lets the radar draw
 * real pixels that the tests read back.
 */
package com.velrora.cloud.plugin.view;

import android.graphics.*;
import android.location.*;
import android.view.*;
import android.widget.FrameLayout;
import com.velrora.sdk.jni.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryViewsTest
{
    /**
     * Adds a POI whose id and name are both pid; adding an id again moves that POI, as the test
     * shows when a is re-added to the south.
     */
    static void add(RadarView radar, String pid, double lat, double lon)
    {
        radar.addPOI(new VelroraWorldPOI(pid, pid, new LLACoordinate(lat, lon, 0, 0), null, 0, false, true));
    }

    /**
     * Draws the radar into a fresh 108 by 108 bitmap, the size it is laid out at, and reads one
     * pixel.
     */
    static int shown(RadarView radar, int x, int y)
    {
        Bitmap shown = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888);
        radar.draw(new Canvas(shown));
        return shown.getPixel(x, y);
    }

    @Test
    public void radarPlacesPOIsByBearingAndDistanceFarthestAtRim()
    {
        var radar = new RadarView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // Laid out at the size shown() draws into, over a blue background, so empty radar points
        // read as Color.BLUE.
        radar.layout(0, 0, 108, 108);
        Bitmap background = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.BLUE);
        radar.setBackgroundImage(background);
        add(radar, "a", .001, 0);
        radar.updateCurrentLocation(new LLACoordinate(0, 0, 0, 0));
        // Setting the background to null must leave the radar with no drawable, even though POIs
        // were added.
        radar.setBackgroundImage((Bitmap)null);
        add(radar, "a", .001, 0);
        assertNull(radar.getDrawable());

        // north 100 m at the rim, east 50 m half way, at bearing + 180 degrees from x
        int yellow = 0xFFFFD200;
        // With a 100 m north and b 50 m east, a is the farthest and sets the scale: the rim is 50
        // px from the centre (54, 54), so a lands at (4, 54) and b, at half the distance, 25 px up
        // at (54, 29).
        radar.setBackgroundImage(background);
        add(radar, "b", 0, .0005);
        assertEquals(yellow, shown(radar, 4, 54));
        assertEquals(yellow, shown(radar, 54, 29));
        // Moving a to 100 m south clears its old point and puts it at the opposite rim, (104, 54).
        add(radar, "a", -.001, 0);
        assertEquals(Color.BLUE, shown(radar, 4, 54));
        assertEquals(yellow, shown(radar, 104, 54));
        // With a gone, b is the farthest and moves out to the rim at (54, 4).
        radar.removePOI("a");
        assertEquals(yellow, shown(radar, 54, 4));
        // A heading of 90 degrees turns the radar so that b, to the east, is drawn at the left
        // rim.
        radar.updateOrientation(90);
        assertEquals(yellow, shown(radar, 4, 54));
        // Clearing all POIs leaves only the background at that point.
        radar.removeAllObjects();
        assertEquals(Color.BLUE, shown(radar, 4, 54));
    }

    @Test
    public void rotatedLayoutSwapsPortraitSizesAndMapsTouchesToChildren()
    {
        var layout = new RotatedLayout(RuntimeEnvironment.getApplication());
        View child = new View(layout.getContext());
        // The child fills the layout, so its right and bottom edges show the size it was given.
        layout.addView(child, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        float[] touch = new float[2];
        child.setOnTouchListener((v, e) -> { touch[0] = e.getX(); touch[1] = e.getY(); return true; });
        // For each orientation: child right, child bottom, and where the touch at (10, 20) reaches
        // the child. Orientations 0 and 2 swap the 480 by 800 layout to 800 by 480; for 0 the
        // touch maps to (800 - 20, 10) = (780, 10), for 2 to (20, 480 - 10) = (20, 470), for 3 to
        // (480 - 10, 800 - 20) = (470, 780), and 1 leaves it unchanged.
        int[][] expected = {{800, 480, 780, 10}, {480, 800, 10, 20}, {800, 480, 20, 470}, {480, 800, 470, 780}};
        for (int orientation = 0; orientation < 4; orientation++)
        {
            layout.setOrientation(orientation);
            // 1 << 30 is MeasureSpec.EXACTLY, so each spec asks for exactly 480 by 800.
            layout.measure(1 << 30 | 480, 1 << 30 | 800); // exactly
            layout.layout(0, 0, 480, 800);
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
            assertArrayEquals(expected[orientation], new int[] {child.getRight(), child.getBottom(), (int)touch[0], (int)touch[1]});
        }
    }

    @Test
    public void relativeLocationMovesGPSLocationByInverseGeoPose()
    {
        ARViewRun run = new ARViewRun();
        var gps = new Location("gps");
        gps.setLatitude(60);
        gps.setLongitude(10);
        // A GPS fix at 60 N, 10 E; without tracking values the activity still gives no relative
        // location.
        shadowOf(run.activity.getSystemService(LocationManager.class)).setLastKnownLocation("gps", gps);
        assertNull(run.activity.getRelativeLocation());
        var values = run.sdk().trackingValues;
        var pose = new Vector3d(1000, 4000, 0);
        // A pose from an orientation source gives no relative location either.
        values.add(new TrackingValues("Orientation", pose));
        assertNull(run.activity.getRelativeLocation());

        // inverse pose: 1 m west, 4 m south; 111195.08 m a degree
        values.set(0, new TrackingValues("FeatureBased3DSensorSource", pose));
        // With the feature-based source the fix moves by the inverse pose: 4 m south is 4 /
        // 111195.08 degrees of latitude, and 1 m west is 2 / 111195.08 degrees of longitude, since
        // at 60 degrees latitude a degree of longitude is cos(60) = 0.5 times as long.
        var moved = run.activity.getRelativeLocation();
        assertEquals(60 - 4 / 111195.08, moved.getLatitude(), 1e-9);
        assertEquals(10 - 2 / 111195.08, moved.getLongitude(), 1e-9);
    }

    @Test
    public void rotationOffsetFollowsScreenRotationAndLandscapeDevices()
    {
        var activity = new ARViewRun().activity;
        // Expected offsets for rotations 0 to 3 in alternating portrait and landscape, then for
        // landscape at rotation 0, a device whose natural orientation is landscape.
        float[] offsets = {0, 90, 180, -90, -90};
        for (int i = 0; i < 5; i++)
        {
            // ^ binds looser than ==, so this is (i is even) xor (i == 4): portrait for 0 and 2,
            // landscape for 1, 3 and 4.
            RuntimeEnvironment.setQualifiers(i % 2 == 0 ^ i == 4 ? "+port" : "+land");
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(i % 4);
            // Delivers the changed configuration, as the system would on rotation, before the
            // offset is read.
            activity.onConfigurationChanged(activity.getResources().getConfiguration());
            assertEquals(offsets[i], activity.getRotationOffset(), 0);
        }
    }
}
