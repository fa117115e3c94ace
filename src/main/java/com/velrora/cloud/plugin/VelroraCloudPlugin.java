package com.velrora.cloud.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import com.velrora.cloud.plugin.data.VelroraCloudDataManager;
import com.velrora.cloud.plugin.view.WebViewActivity;
import com.velrora.sdk.SensorsComponentAndroid;
import com.velrora.sdk.jni.IARELDatasource;

import java.io.File;

/**
 * Entry point of the plugin: logging, settings and the instances shared by its screens.
 */
public class VelroraCloudPlugin
{
    public static final String TAG = "VelroraCloudPlugin";

    /**
     * Request code of a page opened through {@link #openURL(Activity, String, boolean, boolean)}
     */
    public static final int REQUEST_WEBSITE = 1004;

    /**
     * Whether the app is debuggable, read from the first context the plugin gets
     */
    public static boolean isDebuggable;

    /**
     * Downloads remote assets and remembers where they are kept
     */
    public static RemoteAssetsManager remoteAssetsManager;

    private static IARELDatasource mDataSource;
    private static SensorsComponentAndroid mSensorsManager;
    private static VelroraCloudDataManager mDataManager;

    public static class Settings
    {
        public static int cameraWidth = 640;
        public static int cameraHeight = 480;
        public static boolean useImperialUnits = false;
    }

    public static void log(String msg)
    {
        log(Log.DEBUG, msg);
    }

    public static void log(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    /**
     * Two string arguments select log(tag, msg) instead, so a format with a single string argument
     * is logged as a tag and a message.
     */
    public static void log(String format, Object... args)
    {
        log(Log.DEBUG, String.format(format, args));
    }

    public static void log(int level, String msg)
    {
        // String.valueOf logs a null message as "null".
        Log.println(level, TAG, String.valueOf(msg));
    }

    public static void log(int level, String msg, Throwable e)
    {
        log(level, msg + "\n" + Log.getStackTraceString(e));
    }

    /**
     * The data source of the SDK, created on first use until {@link #releaseDataSource()}
     */
    public static synchronized IARELDatasource getDataSource()
    {
        if (mDataSource == null)
            mDataSource = new IARELDatasource();
        return mDataSource;
    }

    /**
     * This only drops the reference. The next getDataSource creates a new instance.
     */
    public static synchronized void releaseDataSource()
    {
        mDataSource = null;
    }

    /**
     * The sensors component of the SDK, created on first use until {@link #releaseSensorsManager()}.
     * The first context the plugin gets also sets up its cache folders and the remote assets manager.
     */
    public static synchronized SensorsComponentAndroid getSensorsManager(Context context)
    {
        // The shared instances get the application context rather than the calling activity.
        Context appContext = context.getApplicationContext();
        // Only the first call does this setup. Later contexts change none of it, and
        // remoteAssetsManager stays null until this has run.
        if (remoteAssetsManager == null)
        {
            isDebuggable = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            VelroraCloudDataManager.BILLBOARD_CACHE_DIR = new File(appContext.getCacheDir(), "billboards").getAbsolutePath();
            remoteAssetsManager = new RemoteAssetsManager(new File(appContext.getCacheDir(), "remote_assets"));
        }
        if (mSensorsManager == null)
            mSensorsManager = new SensorsComponentAndroid(appContext);
        return mSensorsManager;
    }

    /**
     * This only drops the reference. The next getSensorsManager creates a new instance.
     */
    public static synchronized void releaseSensorsManager()
    {
        mSensorsManager = null;
    }

    public static synchronized VelroraCloudDataManager getDataManager()
    {
        if (mDataManager == null)
            mDataManager = new VelroraCloudDataManager();
        return mDataManager;
    }

    /**
     * Opens a page, in the plugin's web view screen or in the system's browser.
     *
     * @param inAppBrowser whether to use the plugin's own web view screen
     * @param forResult whether the page is started for result {@link #REQUEST_WEBSITE}
     * @return whether a browser was started
     */
    public static boolean openURL(Activity activity, String url, boolean inAppBrowser, boolean forResult)
    {
        Intent intent;
        // Only http and https URLs open in the plugin's screen. Any other URL, or any URL when
        // inAppBrowser is false, goes to ACTION_VIEW trimmed, and a null URL starts nothing.
        if (inAppBrowser && URLUtil.isNetworkUrl(url))
            intent = new Intent(activity, WebViewActivity.class).putExtra("url", url);
        else if (url != null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        else
            return false;

        // When no app handles the intent, this returns false instead of letting startActivity
        // throw ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null)
            return false;

        if (forResult)
            activity.startActivityForResult(intent, REQUEST_WEBSITE);
        else
            activity.startActivity(intent);
        return true;
    }

    /**
     * Reads a string resource of the app by its name, or the name itself when the app has none
     */
    public static String getResourceString(Context context, String name)
    {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when the app has no string of that name.
        return id != 0 ? context.getString(id) : name;
    }
}
