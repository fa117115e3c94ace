// Stand-in for the AR SDK (not the real SDK): the GL surface the SDK draws on.
package com.velrora.sdk;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VelroraSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer
{
    public interface Callback
    {
        void onSurfaceCreated();
        void onSurfaceChanged(int width, int height);
        void onSurfaceDestroyed();
        void onDrawFrame();
    }

    private final AudioRenderer audioRenderer;
    private volatile Callback callback;

    public VelroraSurfaceView(Context context)
    {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        audioRenderer = new AudioRenderer();
    }

    /** @param c null unregisters */
    public void registerCallback(Callback c)
    {
        VelroraDebug.log("VelroraSurfaceView.registerCallback: " + c);
        callback = c;
    }

    public AudioRenderer getAudioRenderer()
    {
        return audioRenderer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        Callback c = callback;
        if (c != null)
            c.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        Callback c = callback;
        if (c != null)
            c.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        Callback c = callback;
        if (c != null)
            c.onDrawFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Callback c = callback;
        if (c != null)
            c.onSurfaceDestroyed();
        super.surfaceDestroyed(holder);
    }
}
