package com.velrora.cloud.plugin.data;

import android.os.AsyncTask;

import com.velrora.sdk.jni.VelroraWorldPOI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The plugin's data: the billboard cache folder, the selected POI and the requests it runs.
 */
public class VelroraCloudDataManager
{
    /**
     * Folder of the generated billboard textures, under the app's cache
     */
    public static String BILLBOARD_CACHE_DIR;

    private VelroraWorldPOI mSelectedPOI;

    private final List<AsyncTask<?, ?, ?>> mRequests = new ArrayList<AsyncTask<?, ?, ?>>();

    public synchronized void selectPOI(VelroraWorldPOI poi)
    {
        // The held copy is released before it is replaced. Callers must not keep a POI from
        // getSelectedPOI past the next selectPOI.
        if (mSelectedPOI != null)
            mSelectedPOI.delete();
        // A copy is kept, so the caller stays owner of the POI it passed in.
        mSelectedPOI = poi != null ? new VelroraWorldPOI(poi) : null;
    }

    public synchronized VelroraWorldPOI getSelectedPOI()
    {
        return mSelectedPOI;
    }

    /**
     * Runs a request in the background, on the executor or the default one when null
     */
    public synchronized void execute(AsyncTask<Void, ?, ?> task, Executor executor)
    {
        // Finished tasks are pruned on each execute, so the list holds only tasks that may still
        // run.
        mRequests.removeIf(running -> running.getStatus() == AsyncTask.Status.FINISHED);
        mRequests.add(task);
        // An AsyncTask runs only once. Passing the same task again throws.
        task.executeOnExecutor(executor != null ? executor : AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels the requests that are still running
     */
    public synchronized void cancelAllRequests()
    {
        // cancel(true) interrupts the thread. The work itself must check isCancelled to stop, as
        // downloadAsset does.
        for (AsyncTask<?, ?, ?> task : mRequests)
            task.cancel(true);
        mRequests.clear();
    }
}
