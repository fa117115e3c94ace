/*
 * Checks that VelroraSurfaceFragment places its GL surface view in its own view, uses the host
 * activity as touch listener, forwards surface events to the host's Callback only while the
 * activity is started, and pauses and resumes the GL view along with it. The GLSurfaceView shadow
 * and Host both append to calls, so the string records every event in order.
 */
package com.velrora.sdk;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowGLSurfaceView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VelroraSurfaceFragmentTest.Surface.class)
public class VelroraSurfaceFragmentTest
{
    /**
     * Shared by the shadow and the host, so one string holds the order of all events.
     */
    static String calls = "";

    /** Records pause and resume (no-ops in Robolectric) */
    @Implements(GLSurfaceView.class)
    public static class Surface extends ShadowGLSurfaceView
    {
        @Implementation protected void onPause() { calls += "pause "; }
        @Implementation protected void onResume() { calls += "resume "; }
    }

    public static class Host extends FragmentActivity implements VelroraSurfaceView.Callback, View.OnTouchListener
    {
        /**
         * Created with the activity and added in onCreate, so the fragment's view exists once
         * setup() returns.
         */
        final VelroraSurfaceFragment fragment = new VelroraSurfaceFragment();

        @Override
        protected void onCreate(Bundle state)
        {
            super.onCreate(state);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

        public void onSurfaceCreated() { calls += "created "; }
        public void onSurfaceChanged(int width, int height) { calls += width + "x" + height + " "; }
        public void onSurfaceDestroyed() { calls += "destroyed "; }
        public void onDrawFrame() { calls += "frame "; }
        public boolean onTouch(View v, MotionEvent e) { return false; }
    }

    @Test
    public void surfaceReachesActivityOnlyWhileStartedAndFollowsPauseAndResume()
    {
        // setup() runs through resume, which puts the first resume in the record.
        var controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        var surface = host.fragment.getSurfaceView();
        assertSame(host.fragment.getView(), surface.getParent());
        assertSame(host, shadowOf(surface).getOnTouchListener());

        surface.onSurfaceCreated(null, null);
        surface.onSurfaceChanged(null, 640, 480);
        surface.onDrawFrame(null);
        surface.surfaceDestroyed(surface.getHolder());
        // Stopping pauses the GL view; the frame drawn while stopped is not forwarded, so no frame
        // appears between pause and the next resume.
        controller.pause().stop();
        surface.onDrawFrame(null);
        controller.restart().resume();
        surface.onDrawFrame(null);
        assertEquals("resume created 640x480 frame destroyed pause resume frame ", calls);
    }
}
