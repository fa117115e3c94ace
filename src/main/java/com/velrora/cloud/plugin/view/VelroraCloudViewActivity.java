package com.velrora.cloud.plugin.view;

import android.app.Activity;
import android.widget.Toast;

import com.velrora.cloud.plugin.VelroraCloudPlugin;
import com.velrora.sdk.SensorsComponentAndroid;
import com.velrora.sdk.jni.IVelroraWorldRequestDelegate;
import com.velrora.sdk.jni.VelroraWorldChannel;
import com.velrora.sdk.jni.VelroraWorldRequest;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the AR screens: holds the channel and the lock of the data source, receives the
 * sensors' callbacks and those of the requests that the data source runs.
 */
public abstract class VelroraCloudViewActivity extends Activity
        implements SensorsComponentAndroid.Callback, IVelroraWorldRequestDelegate
{
    /**
     * The loaded channel
     */
    protected VelroraWorldChannel mChannel;

    /**
     * Lock for the access to the data source and the POI manager
     */
    protected Lock mLockDataSource = new ReentrantLock();

    /**
     * The channel that was asked for last, -1 before any
     */
    private int mRequestedChannelID = -1;

    /**
     * Loads the channel through the data source
     */
    protected void setChannel(int channelID)
    {
        // The channel is remembered before loading, so reloadPOIs can ask for it again even when
        // the load never completes.
        mRequestedChannelID = channelID;
        // The lock guards the data source for the call. Being reentrant, it lets callbacks on this
        // thread take it again.
        mLockDataSource.lock();
        try
        {
            VelroraCloudPlugin.getDataSource().loadChannel(channelID, this);
        }
        finally
        {
            mLockDataSource.unlock();
        }
    }

    /**
     * Loads the pending or the current channel again
     */
    protected void reloadPOIs()
    {
        // A requested channel is preferred over the loaded one. When there is neither, nothing
        // loads.
        if (mRequestedChannelID >= 0)
            setChannel(mRequestedChannelID);
        else if (mChannel != null)
            setChannel(mChannel.getChannelID());
    }

    protected void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected abstract void showChannelFilter();

    protected abstract void showProgressBar(float progress, boolean visible);

    protected abstract void updateGUI();

    protected abstract void showProgress(boolean visible);

    /**
     * Gravity changes are ignored here.
     */
    @Override
    public void onGravitySensorChanged(float[] gravityVector)
    {
    }

    @Override
    public void onRequestStarted()
    {
        VelroraCloudPlugin.log("Request started");
    }

    @Override
    public void onRequestCompleted(VelroraWorldRequest request, int statusError)
    {
        VelroraCloudPlugin.log("Request completed: " + request + ", status " + statusError);
    }

    @Override
    public void onRequestCancelled(VelroraWorldRequest request)
    {
        VelroraCloudPlugin.log("Request cancelled: " + request);
    }
}
