package com.velrora.cloud.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Downloads remote assets into the app's cache and remembers which file holds which URL.
 * The URL to file map is kept across starts by {@link #saveHashMaps()}.
 */
public class RemoteAssetsManager
{
    private final File mDirectory;
    private final File mMapFile;
    private final Properties mAssets = new Properties();

    public RemoteAssetsManager(File directory)
    {
        mDirectory = directory;
        mDirectory.mkdirs();
        mMapFile = new File(directory, "assets.map");

        // A map that can't be read is only logged, and the cache then holds only the entries that
        // could be read.
        if (mMapFile.exists())
        {
            try (InputStream in = new FileInputStream(mMapFile))
            {
                mAssets.load(in);
            }
            catch (Exception e)
            {
                VelroraCloudPlugin.log(Log.ERROR, "Could not read the remote assets map", e);
            }
        }
    }

    /**
     * Downloads the asset at the URL, unless the task is cancelled meanwhile.
     *
     * @return whether the asset is now in the cache
     */
    public boolean downloadAsset(AsyncTask<?, ?, ?> task, String url) throws Exception
    {
        // The hex hash keeps files of one URL together, and the nanoTime suffix gives each
        // download a new file, so a new download never writes over the file the map points at. For
        // example, hash 0x1a2b gives "1a2b_" followed by the time.
        File file = new File(mDirectory, Integer.toHexString(url.hashCode()) + "_" + System.nanoTime());
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        boolean complete = false;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
        {
            byte[] buffer = new byte[8192];
            int read;
            // Cancellation is checked once per buffer, so a cancelled task stops within one more
            // read of at most 8192 bytes.
            while ((read = in.read(buffer)) != -1 && !task.isCancelled())
                out.write(buffer, 0, read);
            // A task cancelled after the last read still counts as incomplete.
            complete = !task.isCancelled();
        }
        finally
        {
            connection.disconnect();
            // A cancelled or failed download leaves no partial file behind. An exception still
            // reaches the caller after the delete.
            if (!complete)
                file.delete();
        }

        // Only complete downloads enter the map. The map stays in memory until saveHashMaps writes
        // it.
        if (complete)
            mAssets.setProperty(url, file.getAbsolutePath());
        return complete;
    }

    /**
     * @return the local path of the downloaded asset, or null when it is not in the cache
     */
    public String getAsset(String url)
    {
        String path = url != null ? mAssets.getProperty(url) : null;
        // A mapped file that was removed from the cache counts as not cached.
        return path != null && new File(path).exists() ? path : null;
    }

    /**
     * Answers whether the image is already in the cache; when it is not, the given task is
     * started (on the executor, or the default one when null) to download it in the background.
     */
    public boolean downloadImage(AsyncTask<Void, ?, ?> task, String url, Executor executor)
    {
        if (getAsset(url) != null)
            return true;

        if (!TextUtils.isEmpty(url))
            VelroraCloudPlugin.getDataManager().execute(task, executor);
        return false;
    }

    public Bitmap getImage(String url)
    {
        String path = getAsset(url);
        return path != null ? BitmapFactory.decodeFile(path) : null;
    }

    /**
     * Keeps the URL to file map for the next start
     */
    public void saveHashMaps()
    {
        try (OutputStream out = new FileOutputStream(mMapFile))
        {
            mAssets.store(out, null);
        }
        catch (Exception e)
        {
            VelroraCloudPlugin.log(Log.ERROR, "Could not save the remote assets map", e);
        }
    }
}
