/*
 * Hosts an augmented-reality screen: a camera and 3D surface view with a web view layered over it,
 * both driven by a POI manager from the SDK. onCreate builds the media player, sounds, billboard
 * backgrounds, the two SDK callback objects and the POI manager, which also supplies the SDK
 * instance. onStart and onStop build and tear down the views and camera on each visit, and the
 * surface callbacks initialise and drive the renderer. Callbacks from the POI manager and the data
 * source arrive off the UI thread and are forwarded to overridable hooks, many of them empty here.
 * The shared mLockDataSource serialises frame drawing, URL processing, texture changes and
 * scan-mode switches, and mLockMediaPlayer guards the audio player and its flags.
 */
package com.velrora.cloud.plugin.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velrora.cloud.plugin.VelroraCloudPlugin;
import com.velrora.cloud.plugin.arel.ARELWebView;
import com.velrora.cloud.plugin.data.CalendarHelper;
import com.velrora.cloud.plugin.data.VelroraCloudDataManager;
import com.velrora.cloud.plugin.util.VelroraCloudUtils;
import com.velrora.cloud.plugin.util.SoundController;
import com.velrora.sdk.GestureHandlerAndroid;
import com.velrora.sdk.VelroraDebug;
import com.velrora.sdk.VelroraSurfaceView;
import com.velrora.sdk.jni.ARELSceneOptionVector;
import com.velrora.sdk.jni.AS_VelroraWorldRequestCommand;
import com.velrora.sdk.jni.ByteBuffer;
import com.velrora.sdk.jni.DataSourceEvent;
import com.velrora.sdk.jni.EAREL_MEDIA_EVENT;
import com.velrora.sdk.jni.ERENDER_SYSTEM;
import com.velrora.sdk.jni.ESCREEN_ROTATION;
import com.velrora.sdk.jni.EVISUAL_SEARCH_STATE;
import com.velrora.sdk.jni.IARELDatasourceDelegate;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDK;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.sdk.jni.IVelroraWorldPOIManager;
import com.velrora.sdk.jni.IVelroraWorldPOIManagerDelegate;
import com.velrora.sdk.jni.ISensorsComponent;
import com.velrora.sdk.jni.ImageStruct;
import com.velrora.sdk.jni.LLACoordinate;
import com.velrora.sdk.jni.VelroraSDK;
import com.velrora.sdk.jni.VelroraWorldAlertType;
import com.velrora.sdk.jni.VelroraWorldChannel;
import com.velrora.sdk.jni.VelroraWorldChannelVector;
import com.velrora.sdk.jni.VelroraWorldPOI;
import com.velrora.sdk.jni.VelroraWorldRequest;
import com.velrora.sdk.jni.TrackingValues;
import com.velrora.sdk.jni.TrackingValuesVector;
import com.velrora.sdk.jni.Vector2d;
import com.velrora.sdk.jni.Vector2di;
import com.velrora.sdk.jni.Vector3d;
import com.velrora.tools.Screen;
import com.velrora.tools.SystemInfo;
import com.velrora.tools.io.AssetsManager;

import java.io.FileInputStream;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base class for the VelroraCloudARViewActivity views
 */
public class VelroraCloudARViewActivity
        extends VelroraCloudViewActivity
        implements MediaPlayer.OnCompletionListener,
                   MediaPlayer.OnErrorListener,
                   MediaPlayer.OnInfoListener,
                   MediaPlayer.OnPreparedListener,
                   VelroraSurfaceView.Callback
{
    /**
     * velrora SDK Android instance
     */
    private IVelroraSDKAndroid velroraSDK;

    /**
     * SurfaceView on which the camera and 3D rendering will be drawn
     */
    protected VelroraSurfaceView mVelroraSurfaceView;

    /**
     * Web view with the data from the active channel
     */
    protected ARELWebView mWebview;

    /**
     * The resolution of the camera image
     */
    private Vector2di mCameraResolution;

    /**
     * Reference to the velrora World POI manager
     */
    private IVelroraWorldPOIManager mPOIManager;

    /**
     * Whether the renderer was initialized
     */
    protected boolean mRendererInitialized;

    /**
     * Whether the channel finished loading, i.e. mChannel contains the loaded channel information
     */
    protected boolean mChannelFinishedLoading;

    /**
     * The callback used by the POI manager
     */
    private VelroraWorldPOIManagerCallback mPOIManagerCallback;

    /**
     * The callback used by the data source
     */
    private ARELDatasourceCallback mDatasourceCallback;

    /**
     * Whether a POI detail is currently opened, i.e. a POI detail activity is started
     */
    protected boolean mPOIDetailOpenedState;

    /**
     * Sound player
     */
    private SoundController mSoundController;
    /**
     * Key under which onCreate registers the raw "success" sound with the sound controller;
     * playAlert() and playAudio(int) play it by this key.
     */
    private static final String NOTIFICATION_SOUND = "NOTIFICATION";

    /**
     * Whether live mode is active.
     * If false, the surface view is not resumed
     */
    protected boolean mIsInLiveMode;

    /**
     * MediaPlayer for audio playback
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Lock for synchronization of the mMediaPlayerLoaded flag and the mMediaPlayer itself
     */
    private Lock mLockMediaPlayer;

    /**
     * True if a song has finished loading and is ready to play
     */
    private boolean mMediaPlayerLoaded;

    /**
     * Whether scan mode is enabled
     */
    boolean mScanModeEnabled;

    /**
     * Gesture handler for the AREL web view and the surface view
     */
    private GestureHandlerAndroid mGestureHandlerAndroid;

    /**
     * If a channel is pending to be loaded
     */
    protected int mPedingChannelLoad;

    /**
     * Set by shareScreenshot() just before it requests a screenshot, so the value is there when
     * the screenshot reaches onScreenshot().
     */
    protected boolean saveToGalleryWithoutDialogFlag;

    /**
     * Shared by every billboard drawn in createBillboardTexture(), which changes its colour, size
     * and typeface on each call. Those changes stay on the object for the next call.
     */
    private Paint mPaint;

    /**
     * Message code that arelHandler handles. The message obj's string form is the URL handed to
     * the POI manager.
     */
    public static final int MESSAGE_PROCESS_URL = 0;

    /**
     * Only released here in cleanUp(); nothing in this class assigns it.
     */
    private MediaPlayer mMediaPlayerShoot;

    /**
     * Guards performChannelVisualSearch() against overlapping searches. It is cleared in onResume,
     * in onVisualSearchDone, and when a POI or channel visual-search request completes.
     */
    protected boolean mVisualSearchRequestRunning;

    /**
     * ID of the sound loaded into mMediaPlayer by playAudio(). onCompletion reports
     * EAME_SOUND_COMPLETE for it and then nulls it.
     */
    private String soundID;

    /**
     * Pairs each activity this class launches for a result with the AREL media ID it came from.
     * openURL and playVideo push an ID only once the activity was started, and onActivityResult
     * pops one per website or video result. With one such activity open at a time, the popped ID
     * is the one just closed.
     */
    private Stack<String> mediaCallsStack;

    /**
     * Path or URL currently set on mMediaPlayer. playAudio compares against it to decide between
     * resuming and reloading, and it is null whenever nothing is loaded.
     */
    private String mMediaPlayerDataSource;
    /**
     * Two-thread pool; this class submits no tasks to it, and cleanUp() shuts it down with
     * shutdownNow().
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

    /**
     * Decoded once in onCreate. createBillboardTexture copies them for every billboard, so the
     * originals are never drawn on, and cleanUp recycles them.
     */
    private Bitmap mBackgroundPOI;
    private Bitmap mBackgroundPOIAd;

    /**
     * Rebuilds the whole content hierarchy; called from onStart and from onResume when the surface
     * view is missing.
     */
    private void createAllViews() {
        mVelroraSurfaceView = null;

        // setContentView drops every view added before, so a web view kept from an earlier start
        // must be re-added. The FrameLayout stacks children in the order they are added.
        setContentView(new FrameLayout(this));

        // Adds the surface view first, so the web view added next lies on top of it in the
        // FrameLayout.
        initVelroraSDK();

        // the AREL web view lies over the surface view and keeps its page across stop and start
        if (mWebview == null)
            initARELWebView(null);
        else
            addContentView(mWebview, mWebview.getLayoutParams());
    }

    /**
     * Receives messages from the AREL web view through setHandler in initARELWebView, on the
     * thread whose looper the Handler was built on. processURL runs under the data-source lock so
     * it cannot overlap a frame being drawn.
     */
    private Handler arelHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                switch (msg.what) {
                    case MESSAGE_PROCESS_URL:
                        if(mPOIManager!=null && msg.obj!=null){
                            mLockDataSource.lock();
                            mPOIManager.processURL(msg.obj.toString());
                        }
                        break;
                }
            }
            catch(Exception e){
                VelroraCloudPlugin.log(Log.ERROR, "Error processing url from webview", e);
            }
            finally{
                // The unlock runs on every path. When the branch above was skipped because the
                // manager or the URL was null, the lock is not held, and the
                // IllegalMonitorStateException that unlock can raise then is caught and logged.
                try{
                	mLockDataSource.unlock();
                }
                catch(IllegalMonitorStateException e){
                	VelroraCloudPlugin.log("lock was already unlocked");
                }
            }
        }
    };

    /**
     * Handles the package's PROCESSURL broadcast. The "url" extra is passed to the POI manager
     * under the data-source lock; a broadcast without it is ignored.
     */
    private BroadcastReceiver POIManagerBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            if(url != null) {
                mLockDataSource.lock();
                mPOIManager.processURL(url);
                mLockDataSource.unlock();
            }
        }
    };

    /**
     * Handles the package's CLEAR_AREL_CACHE broadcast by clearing the AREL web view cache, disk
     * files included. Failures, such as the web view not existing yet, are only logged.
     */
    private BroadcastReceiver clearCacheBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try{
                mWebview.clearCache(true);
                VelroraCloudPlugin.log("AREL webview cache cleared");
            }
            catch(Exception e){
                VelroraCloudPlugin.log("Error clearing AREL webview cache");
            }
        }
    };


    /**
     * Builds everything that lives for the whole activity: media player, sounds, bitmaps, SDK
     * callbacks and the POI manager. Views are created later in onStart. Any exception logs, nulls
     * the manager and SDK, and finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        VelroraCloudPlugin.log("VelroraCloudARViewActivity.onCreate()");

        try
        {
            mChannel = null;

            velroraSDK = null;
            mRendererInitialized = false;
            mChannelFinishedLoading = false;
            mCameraResolution = null;
            mGestureHandlerAndroid = null;

            // The activity itself is the listener for all four player events. onPrepared starts
            // playback and onCompletion reports the end to AREL.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayerLoaded = false;
            mMediaPlayerDataSource = null;
            mLockMediaPlayer = new ReentrantLock();

            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);

            
            mSoundController = SoundController.getInstance();
            mSoundController.initSounds(this);
            mSoundController.loadSounds();

            // getIdentifier looks the resource up by name in this app's package and returns 0 when
            // no resource has that name.
            int soundId = getResources().getIdentifier("success", "raw", getApplicationContext().getPackageName());
            mSoundController.addSound(NOTIFICATION_SOUND, soundId, this);

            // Billboard backgrounds for regular and ad POIs, chosen per POI in
            // createBillboardTexture.
            int id = getResources().getIdentifier("poi_background", "drawable", getApplicationContext().getPackageName());
            Log.i("RES", String.valueOf(id));
            mBackgroundPOI = BitmapFactory.decodeResource(this.getResources(), id);


            id = getResources().getIdentifier("poi_background_ad", "drawable", getApplicationContext().getPackageName());
            mBackgroundPOIAd = BitmapFactory.decodeResource(this.getResources(), id);

            mPaint = new Paint();
            mPaint.setFilterBitmap(true);
            mPaint.setAntiAlias(true);

            mediaCallsStack = new Stack<String>();

            /**
             * Starting the Mobile SDK
             */
            VelroraDebug.log(Log.DEBUG, "Creating Mobile SDK instance...");

            // Both callbacks must exist before the POI manager is created, because the manager
            // receives them as its delegates.
            mDatasourceCallback = new ARELDatasourceCallback();
            mPOIManagerCallback = new VelroraWorldPOIManagerCallback();

            // Create the Mobile SDK and obtain reference to it on first start

            mPOIManager = null;
            mPOIDetailOpenedState = false;
            mIsInLiveMode = true;
            mScanModeEnabled = false;

            mPedingChannelLoad = -1;

            Vector2d offset = new Vector2d();

            // The manager is created with a zero offset vector and the current screen rotation.
            // The SDK reference used for the camera, screenshots and rendering is taken from it.
            mPOIManager = VelroraSDK.CreateVelroraWorldPOIManager(mPOIManagerCallback,
                    mDatasourceCallback, VelroraCloudPlugin.getDataSource(),
                    VelroraCloudPlugin.getSensorsManager(this),
                    offset, Screen.getRotation(this), this);

            // The offset vector is an SDK object and is deleted explicitly once the manager has
            // been created with it.
            velroraSDK = mPOIManager.getVelroraSDKAndroidInstance();
            offset.delete();

            //Add a filter to listen for URLs to process from the AREL view
            String senderPermission = getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
            // Both receivers are registered with the sender permission built above, so only
            // broadcasters that hold that permission can trigger them. cleanUp() unregisters them.
            IntentFilter filter = new IntentFilter(
                    getPackageName() + ".PROCESSURL");
            registerReceiver(POIManagerBroadcastReceiver, filter, senderPermission, null);

            IntentFilter filterClearCache = new IntentFilter(
                    getPackageName() + ".CLEAR_AREL_CACHE");
            registerReceiver(clearCacheBroadcastReceiver, filterClearCache, senderPermission, null);
        }
        catch (Exception e)
        {
            // Construction failed part-way. Nulling the manager and SDK makes later null checks
            // skip them, and finish() ends the activity.
            VelroraDebug.log(Log.ERROR, "Failed to create VelroraCloudARViewActivity."+e.getMessage());
            VelroraDebug.printStackTrace(Log.ERROR, e);
            mPOIManager = null;
            velroraSDK = null;

            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        VelroraCloudPlugin.log("VelroraCloudARViewActivity.onDestroy()");

        cleanUp();
    }

    /**
     * Releases, in dependency order, what onCreate and onStart created. The POI manager is deleted
     * before the data source and the two callbacks it was given are released. The single try means
     * the first exception skips every later step, and it is only logged.
     */
    protected void cleanUp(){
        try{
        	mRendererInitialized = false;

            if (mMediaPlayerShoot != null){
                mMediaPlayerShoot.release();
                mMediaPlayerShoot = null;
            }

            if (mBackgroundPOI != null){
               VelroraCloudPlugin.log("Recycling bitmap");
               mBackgroundPOI.recycle();
               mBackgroundPOI = null;
            }

            if (mBackgroundPOIAd != null){
               VelroraCloudPlugin.log("Recycling bitmap");
               mBackgroundPOIAd.recycle();
               mBackgroundPOIAd = null;
            }

            // The player is released under its lock, so playAudio, stopAudio and the listener
            // callbacks cannot touch it while it is being released. Its loaded flag and source are
            // reset at the same time.
            mLockMediaPlayer.lock();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mMediaPlayerLoaded = false;
            mMediaPlayerDataSource = null;
            mLockMediaPlayer.unlock();

        	// Content is removed from the data source before the camera stops and the manager is
        	// deleted.
        	VelroraCloudPlugin.getDataSource().removeContent();

            if (velroraSDK != null){
                velroraSDK.stopCamera();
                velroraSDK = null;
            }

            unregisterReceiver(POIManagerBroadcastReceiver);
            unregisterReceiver(clearCacheBroadcastReceiver);

            // The manager is deleted after the camera stops and the receivers that call into it
            // are unregistered.
            if (mPOIManager != null){
            	VelroraCloudPlugin.log("Deleting POI Manager");
                mPOIManager.delete();
                mPOIManager = null;
            }

            VelroraCloudPlugin.releaseDataSource();

            if (mDatasourceCallback != null){
            	VelroraCloudPlugin.log("Deleting ARELDatasourceCallback");
                mDatasourceCallback.delete();
                mDatasourceCallback = null;
            }

            if (mPOIManagerCallback != null){
            	VelroraCloudPlugin.log("Deleting VelroraWorldPOIManagerCallback");
                mPOIManagerCallback.delete();
                mPOIManagerCallback = null;
            }

            if (mGestureHandlerAndroid!=null){
            	mGestureHandlerAndroid.delete();
            	mGestureHandlerAndroid = null; 
            }

            VelroraCloudPlugin.releaseSensorsManager();

            // shutdownNow interrupts any running task and drops queued ones.
            mExecutorService.shutdownNow();
        }
        catch(Exception e){
        	VelroraCloudPlugin.log("Who cares, going to die anyway... "+e.getMessage());
        }
    }

    /**
     * AREL called methods
     */

    public void createCalendarEvent(long startMilliseconds, long endMilliseconds, String title, String description, String location) {
        CalendarHelper.addCalendarEvent(VelroraCloudARViewActivity.this, startMilliseconds, endMilliseconds, title, description, location);
    }

    /**
     * Returns null unless the first tracking value comes from the FeatureBased3DSensorSource. In
     * that case the inverted pose's translation is applied to the current GPS fix. Its X and Y
     * components are divided by 1000 and passed on as metres east and north.
     */
    protected LLACoordinate getRelativeLocation(){
        LLACoordinate relativeLocation = null;

        TrackingValuesVector trackingValues = velroraSDK.getTrackingValues();
        if (trackingValues.size() > 0)
        {
            TrackingValues tv = trackingValues.get(0);

            if (tv == null)
                return relativeLocation;

            // Only this sensor's pose is turned into a position; values from any other sensor
            // leave the result null.
            if (tv.getSensor().equals("FeatureBased3DSensorSource"))
            {
                // the tracking value is indeed from our geo tracker
                Vector3d tlVector = velroraSDK.invertPose(tv).getTranslation();
                // Takes the current location from the sensors manager; its latitude and longitude
                // are the origin the translation is applied to.
                LLACoordinate currentGPSLocation = VelroraCloudPlugin.getSensorsManager(VelroraCloudARViewActivity.this.getApplicationContext()).getLocation();

                // convert translation vector to a moved position
                relativeLocation = convertLLaandTranslationToLLA(currentGPSLocation.getLatitude(),
                        currentGPSLocation.getLongitude(), tlVector.getX()/1000, tlVector.getY()/1000);
            }
        }

        return relativeLocation;
    }

    /**
     * Moves the origin by yMeters along bearing 0 to get the new latitude, and separately by
     * xMeters along bearing 90 to get the new longitude. Altitude is fixed at 0 and accuracy at
     * 1.0.
     */
    private LLACoordinate convertLLaandTranslationToLLA(double lat, double lng, double xMeters, double yMeters)
    {
        // calculate new LLA coordinate by initial position and translation vector
        double longitude;
        double latitude;
        double altitude = 0;

        // Only index 0 of the northward move and index 1 of the eastward move are used. For
        // example, an x of 0 keeps the longitude and a y of 0 keeps the latitude.
        latitude = getTargetLLA(lat, lng, 0.0, yMeters)[0];
        longitude = getTargetLLA(lat, lng, 90.0, xMeters)[1];

        return new LLACoordinate(latitude, longitude, altitude, 1.0f);
    }

    /**
     * Spherical destination formula: from lat and lon in degrees, a bearing in degrees and a
     * distance, it returns the target latitude and longitude in degrees. A dist of 0 returns the
     * starting point unchanged.
     */
    private double[] getTargetLLA(double lat, double lon, double bearing, double dist)
    {
        double deltaBearing = bearing * (Math.PI/180.0);

        // Here dist / 6371009 serves as the angular distance in radians, and both formulas use it
        // in the same way.
        double newLat = Math.asin(Math.sin(lat * (Math.PI/180.0)) * Math.cos(dist / 6371009) + Math.cos(lat * (Math.PI/180.0)) * Math.sin(dist / 6371009) * Math.cos(deltaBearing));
        double newLon = lon * (Math.PI/180.0) + Math.atan2(Math.sin(deltaBearing) * Math.sin(dist / 6371009) * Math.cos(lat * (Math.PI/180.0)), Math.cos(dist / 6371009) - Math.sin(lat * (Math.PI/180.0)) * Math.sin(newLat));

        newLat *= (180.0 / Math.PI);
        // Wraps the longitude in radians into -PI..PI before converting back. For example, 190
        // degrees (about 3.316 rad) becomes 3.316 + PI mod 2PI - PI, which is about -2.967 rad, or
        // -170 degrees.
        newLon = (newLon + Math.PI) % (2 * Math.PI) - Math.PI;
        newLon *= (180.0 / Math.PI);

        return new double[]{newLat, newLon};
    }

    /**
     * Returns the offset, in degrees, that needs to be added to the device's heading to adjust for the rotation of the
     * screen.
     *
     * @return the degree angle offset for the screen
     */
    protected float getRotationOffset()
    {
        float rotationOffset = 0.0f;

        // Maps the SDK screen rotation to a heading offset: 90 to 90, 180 to 180, 270 to -90, and
        // any other value to 0. On a device whose default orientation is landscape, 90 more is
        // subtracted, so ROTATION_90 there gives 0.
        switch (velroraSDK.getScreenRotation())
        {
            case ESCREEN_ROTATION_90:
                rotationOffset = 90.0f;
                break;

            case ESCREEN_ROTATION_180:
                rotationOffset = 180.0f;
                break;

            case ESCREEN_ROTATION_270:
                rotationOffset = -90.0f;
                break;

            default:
                break;
        }

        // compensate for devices whose default orientation is landscape
        if (SystemInfo.getDeviceDefaultOrientation(getApplicationContext()) == Configuration.ORIENTATION_LANDSCAPE)
            rotationOffset -= 90.0f;

        return rotationOffset;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected final ARELWebView initARELWebView(ViewGroup parent)
    {
    	// Replaces any earlier web view reference and wires it to arelHandler, so URLs the page
    	// reports reach the POI manager.
    	mWebview = new ARELWebView(this);

    	mWebview.setHandler(arelHandler);
        
        // With a parent, the web view is inserted at child index 0, behind that parent's other
        // children. Without one, it is added on top of the activity's current content.
        if (parent != null)
        {
            mWebview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            parent.addView(mWebview, 0);
        }
        else
        {
            this.addContentView(mWebview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        }

        return mWebview;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The new rotation is pushed into the POI manager via setScreenRotation() below, which
        // runs it directly when on the main thread.
        super.onConfigurationChanged(newConfig);

        VelroraDebug.log("onConfigurationChanged: " + newConfig.toString());

        // set the screen rotation
        setScreenRotation();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onPause()
    {
        // Pauses sensors, cancels pending data-source requests, then pauses the web view, the
        // surface view and any loaded audio. The audio step holds the player lock so it cannot
        // overlap loading or completion callbacks.
        super.onPause();

        VelroraCloudPlugin.log("VelroraCloudARViewActivity.onPause()");

        VelroraCloudPlugin.getSensorsManager(getApplicationContext()).pause();
        VelroraCloudPlugin.getDataSource().cancelAllRequests();
        mWebview.onPause();

        try
        {
            if (mVelroraSurfaceView != null)
            {
                VelroraCloudPlugin.log("VelroraCloudARViewActivity.onPause: pausing VelroraSurfaceView");
                mVelroraSurfaceView.onPause();
            }

        	// pause() is only called once onPrepared has marked the track loaded. An
        	// IllegalStateException from the player is logged and does not stop the unlock after
        	// it.
        	mLockMediaPlayer.lock();
            try {
            	if (mMediaPlayerLoaded) mMediaPlayer.pause();
            } catch (IllegalStateException e) {
                VelroraCloudPlugin.log(Log.ERROR,"VelroraCloudARViewActivity.onPause: "+ e.getMessage());
            }
            mLockMediaPlayer.unlock();
        }
        catch (Exception e)
        {
            VelroraCloudPlugin.log(Log.ERROR,"VelroraCloudARViewActivity.onPause: "+e.getMessage());
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onResume()
    {
        // Counterpart of onPause. The visual-search guard is cleared so a search pending when the
        // activity left does not block new ones.
        super.onResume();

        VelroraCloudPlugin.log("VelroraCloudARViewActivity.onResume()");
        mVisualSearchRequestRunning = false;

        VelroraCloudPlugin.getSensorsManager(getApplicationContext()).resume();
        mWebview.onResume();

        try
        {
            // The surface view is only resumed in live mode. When it is missing, the whole
            // hierarchy is rebuilt instead, which also creates a fresh surface view.
            if (mVelroraSurfaceView != null) {

                if (mIsInLiveMode) { // resume
                    VelroraCloudPlugin.log("VelroraCloudARViewActivity.onResume: resuming VelroraSurfaceView");
                    mVelroraSurfaceView.onResume();
                }
            }
            else {
                VelroraCloudPlugin.log(Log.ERROR,"Recovering views. This should not happen");
                createAllViews();
            }
            // Restarts audio that was loaded before the pause; onPause paused it without clearing
            // mMediaPlayerLoaded.
            mLockMediaPlayer.lock();
            try {
                if (mMediaPlayerLoaded) mMediaPlayer.start(); 
            } catch (IllegalStateException e) {
                VelroraCloudPlugin.log(Log.ERROR,"VelroraCloudARViewActivity.onResume: "+ e.getMessage());
            }
            mLockMediaPlayer.unlock();
            
        }
        catch (Exception e)
        {
            VelroraCloudPlugin.log(Log.ERROR,"VelroraCloudARViewActivity.onResume(): "+e.getMessage());
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // POIs are reloaded only if the channel had not reached onSceneReady before the activity
        // was stopped.
        if (!mChannelFinishedLoading)
        {
            reloadPOIs();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        VelroraCloudPlugin.log("VelroraCloudARViewActivity.onStart called");

        VelroraCloudPlugin.log("Was showing a POI detail? "+mPOIDetailOpenedState);

        // Heading and location sensors run from start to stop, and scan mode adds gravity and
        // movement. The views are rebuilt on every start because onStop removes the surface view.
        VelroraCloudPlugin.getSensorsManager(getApplicationContext()).registerCallback(this);
        VelroraCloudPlugin.getSensorsManager(getApplicationContext()).start(ISensorsComponent.SENSOR_HEADING | ISensorsComponent.SENSOR_LOCATION );

        /** Create the velrora SDK surface view and create the content view */
        createAllViews();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        VelroraCloudPlugin.log("VelroraCloudARViewActivity.onStop()");

        VelroraCloudPlugin.getSensorsManager(getApplicationContext()).stop(ISensorsComponent.SENSOR_HEADING | ISensorsComponent.SENSOR_LOCATION );

        // Movie textures are stopped before the surface view is detached and the camera stops.
        mPOIManager.stopAllMovieTextures();

        if (mVelroraSurfaceView != null)
        {
            // The surface view's callback is cleared before the view is removed, and the field is
            // nulled so onResume and onSurfaceDestroyed see no surface. A new one is made in
            // onStart.
            mVelroraSurfaceView.registerCallback(null);
            ((ViewGroup)mVelroraSurfaceView.getParent()).removeView(mVelroraSurfaceView);
            mVelroraSurfaceView = null;
        }

        // The camera is stopped but the SDK reference is kept, so initVelroraSDK can restart it on
        // the next start.
        if (velroraSDK != null){
            velroraSDK.stopCamera();
        }

        if (VelroraCloudPlugin.isDebuggable)
        	VelroraCloudUtils.checkMemory(this.getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        VelroraCloudPlugin.log("VelroraCloudARViewActivity.onActivityResult: "+requestCode+", "+resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1002 is the POI detail dialog started by onOpenPOIDetail, and 1005 is the video
        // player started by playVideo. REQUEST_WEBSITE is the browser launched through
        // VelroraCloudPlugin.openURL. Other codes are ignored here.
        switch (requestCode)
        {

            // POI detail dialog
            case 1002:
                // Clears the detail-open state and tells the manager the detail view closed. A
                // "url" the dialog returned is then processed; unlike the handler and receiver,
                // this call does not take the data-source lock.
                mPOIDetailOpenedState = false;
                mPOIManager.onDetailViewClosed();

                if (data != null)
                {
                    String url = data.getStringExtra("url");
                    if (url != null)
                    {
                        mPOIManager.processURL(url);
                    }
                }
                break;

            // video player
            case 1005:
            	// Pops the media ID pushed by playVideo and reports EAME_VIDEO_CLOSED for it. An
            	// empty stack skips the event entirely, and an empty ID is only logged.
            	if (!mediaCallsStack.isEmpty()){
            		String videoID = mediaCallsStack.pop();
            		if (!TextUtils.isEmpty(videoID))
            			mPOIManager.callMediaEvent(videoID, EAREL_MEDIA_EVENT.EAME_VIDEO_CLOSED);
                    else
                    	VelroraCloudPlugin.log(Log.ERROR, "The videoID was null");
            	}
                break;
            // website
            case VelroraCloudPlugin.REQUEST_WEBSITE:
            	// Same pairing for websites: the ID pushed by openURL gets EAME_WEBSITE_CLOSED.
            	if (!mediaCallsStack.isEmpty()){
            		String websiteID = mediaCallsStack.pop();
            		if (!TextUtils.isEmpty(websiteID))
            			mPOIManager.callMediaEvent(websiteID, EAREL_MEDIA_EVENT.EAME_WEBSITE_CLOSED);
                    else
                    	VelroraCloudPlugin.log(Log.ERROR, "The websiteID was null");
            	}
                break;
        }
    }

    /**
     * Calls the velrora SDK to save a screenshot (including the camera image and 3D objects)
     *
     * @see #onScreenshot(Bitmap)
     */
    protected void takeScreenshot()
    {
        VelroraCloudPlugin.log("Requesting screenshot");
        // The screenshot arrives later through the POI manager callback as a file path or an image
        // buffer. Both go through onSaveScreenshot to onScreenshot.
        velroraSDK.requestScreenshot();
    }

    /**
     * Method meant to be implemented by derived classes to use the screenshot taken through
     * {@link #takeScreenshot()}.
     *
     * @param screenshot the screenshot
     */
    public void onScreenshot(Bitmap screenshot)
    {
        // ignore by default
    }

    /**
     * Set the screen rotation in POIManager
     */
    private void setScreenRotation()
    {
        // Off the main thread, the update is posted to the surface view. If there is no surface
        // view at that moment, the rotation is not updated.
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            ESCREEN_ROTATION rotation = Screen.getRotation(VelroraCloudARViewActivity.this);
            VelroraDebug.log(Log.DEBUG, "Setting screen rotation to " + rotation);
            mPOIManager.setScreenRotation(rotation);
        }
        else
        {
            // post to the main thread
            if (mVelroraSurfaceView != null)
            {
                // Reads the rotation when the runnable runs, not when it was posted.
                mVelroraSurfaceView.post(new Runnable() {
                    public void run()
                    {
                        ESCREEN_ROTATION rotation = Screen.getRotation(VelroraCloudARViewActivity.this);
                        VelroraDebug.log(Log.DEBUG, "Setting screen rotation to " + rotation);
                        mPOIManager.setScreenRotation(rotation);
                    }
                });
            }
        }
    }

    /**
     * Start the camera, automatically determining the best index
     */
    private void startCamera()
    {
        // Tries getCameraIndex(0) first, then getCameraIndex(1), and finally index 0; -1 means no
        // match. The returned resolution is stored in mCameraResolution. With no SDK, the camera
        // is not started.
        if (velroraSDK != null)
        {
            // start the default camera (back facing if available)
            int defaultCameraIndex = SystemInfo.getCameraIndex(0);
            if (defaultCameraIndex > -1)
            {
                mCameraResolution = velroraSDK.startCamera(defaultCameraIndex, VelroraCloudPlugin.Settings.cameraWidth, VelroraCloudPlugin.Settings.cameraHeight);
            }
            else // fall back to front facing camera
            {
                int frontCameraIndex = SystemInfo.getCameraIndex(1);
                if (frontCameraIndex > -1)
                {
                    mCameraResolution = velroraSDK.startCamera(frontCameraIndex, VelroraCloudPlugin.Settings.cameraWidth, VelroraCloudPlugin.Settings
                            .cameraHeight);
                }
                else
                {	// use the first camera
                    // Neither lookup found a camera, so the camera is started with index 0.
                    mCameraResolution = velroraSDK.startCamera(0, VelroraCloudPlugin.Settings.cameraWidth, VelroraCloudPlugin.Settings.cameraHeight);
                }
            }
        }
    }
    
    @Override
    public void onSurfaceCreated() {
    	VelroraCloudPlugin.log("VelroraCloudARViewActivity.onSurfaceCreated");
    	
    	// First surface: initialises the renderer at the surface size, then builds the gesture
    	// handler over the web view and surface and routes web-view touches to it. Later surfaces
    	// only rebind the handler and reload textures for the new surface. Errors are logged and
    	// leave the renderer flag as it was.
    	try {
	        if (!mRendererInitialized)
	        {
	            // The flag takes initializeRenderer's return value, so when it returns false the
	            // next surface runs this branch again. The gesture handler is built either way.
	            mRendererInitialized = mPOIManager.initializeRenderer(mVelroraSurfaceView.getWidth(),
	                    mVelroraSurfaceView.getHeight(),
	                    Screen.getRotation(this),
	                    ERENDER_SYSTEM.ERENDER_SYSTEM_OPENGL_ES_2_0);
	
                mGestureHandlerAndroid = new GestureHandlerAndroid(velroraSDK, GestureHandlerAndroid.GESTURE_ALL,
	                        mWebview,
	                        mVelroraSurfaceView);

                mPOIManager.setGestureHandler(mGestureHandlerAndroid);

                // Touches on the web view, which lies on top, are forwarded to the gesture
                // handler, which also knows the surface view.
                mWebview.setOnTouchListener(mGestureHandlerAndroid);

            }
            else
	        {
	            VelroraDebug.log("ARViewActivity.onSurfaceCreated: Reloading textures...");

				// The handler is rebound because onStop and createAllViews replace
				// mVelroraSurfaceView with a new instance.
				mGestureHandlerAndroid.setGLSurfaceView(mVelroraSurfaceView);

	            velroraSDK.reloadTextures();
	        }
	        
	        VelroraDebug.log("ARViewActivity.onSurfaceCreated: Registering audio renderer...");
	        // The audio renderer is registered on every surface creation; onSurfaceDestroyed
	        // unregisters it.
	        velroraSDK.registerAudioCallback(mVelroraSurfaceView.getAudioRenderer());
	
	        VelroraDebug.log("ARViewActivity.onSurfaceCreated");
	    }
	    catch (Exception e){
	    	VelroraDebug.log(Log.ERROR, "VelroraCloudARViewActivity.onSurfaceCreated: "+e.getMessage());
	    }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
    	VelroraCloudPlugin.log("VelroraCloudARViewActivity.onSurfaceChanged");
    
	    // Needs both the manager and the SDK; otherwise it only logs. The environment map is
	    // loaded from the assets on every size change, before the renderer is resized.
	    if (mPOIManager != null && velroraSDK != null) {
	        // A null path means the asset is absent; only a warning is logged and rendering
	        // continues without it.
	        String filePath = AssetsManager.getAssetPath("junaio/envmap");
	        if (filePath != null) {
	            VelroraCloudPlugin.log("Loading environment map: " + filePath);
	            
	            boolean result = velroraSDK.loadEnvironmentMap(filePath);
	            VelroraCloudPlugin.log("Environment map loaded: " + result);
	        } else {
	            VelroraCloudPlugin.log(Log.WARN, "Environment map not found in the application assets");
	        }
	
	        VelroraDebug.log("ARViewActivity.onSurfaceChanged: " + width + ", " + height);
	        // The renderer is resized to the new surface size in pixels.
	        velroraSDK.resizeRenderer(width, height);
	
	        // Anchors the radar at the top right with zero translation and unit scale; this
	        // reapplies on every surface change.
	        setRadarProperties(IGeometry.ANCHOR_TR, new Vector3d(0.0f, 0.0f, 0.0f), new Vector3d(1.0f, 1.0f, 1.0f));
	    } else {
			VelroraCloudPlugin.log(Log.WARN, "VelroraCloudARViewActivity.onSurfaceChanged mPOIManager: "+mPOIManager+", mUnifeyeMobile: "+velroraSDK);
	    }
    }

    @Override
    public void onSurfaceDestroyed() {
    	VelroraCloudPlugin.log("VelroraCloudARViewActivity.onSurfaceDestroyed");

    	// Movie textures and the audio callback are detached before the surface goes away, as long
    	// as the SDK still exists.
    	if (velroraSDK != null){
            mPOIManager.stopAllMovieTextures();
            velroraSDK.registerAudioCallback(null);
        }
    }
    
    @Override
    public void onDrawFrame() {
    	// Drawing holds the data-source lock, so a frame never overlaps URL processing, texture
    	// changes or scan-mode switches that take the same lock. Before the renderer is
    	// initialised, the lock is taken and released without drawing.
    	mLockDataSource.lock();

        if (mRendererInitialized){
        	mPOIManager.onDrawFrame();
        }
		
        mLockDataSource.unlock();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initVelroraSDK()
    {
        /** Start the camera - has to start before creating and adding the mVelroraSurfaceView */
        startCamera();
        
        /** Set the view with the created mVelroraSurfaceView */
        if (mVelroraSurfaceView != null)
        {
            // remove a previously added surface view
            ViewGroup vg = (ViewGroup)mVelroraSurfaceView.getParent();
            vg.removeView(mVelroraSurfaceView);
            mVelroraSurfaceView = null;
        }

        // The surface view is created fresh, registers this activity for surface events and keeps
        // the screen on. The camera above was started before it.
        mVelroraSurfaceView = new VelroraSurfaceView(this);
        mVelroraSurfaceView.registerCallback(this);
        mVelroraSurfaceView.setKeepScreenOn(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // On API 11 and above, the surface view is given a software layer.
            mVelroraSurfaceView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT
        );

        VelroraCloudPlugin.log("VelroraCloudARViewActivity.addContentView(mVelroraSurfaceView) layout: "+lp.width+", "+lp.height);

        addContentView(mVelroraSurfaceView, lp);

        // Place the surface as a media overlay so the web view stays visible
        mVelroraSurfaceView.setZOrderMediaOverlay(true);

        // Only used for the debug log of the view's window position, which can still be 0,0 this
        // early.
        int[] locationOnWindow = new int[2];
        mVelroraSurfaceView.getLocationInWindow(locationOnWindow);
        VelroraDebug.log("mVelroraSurfaceView.getLocationOnWindow " + locationOnWindow[0] + "," +
                locationOnWindow[1]);
    }

    /**
     * Background download of one remote asset URL through the plugin's remote assets manager,
     * which also receives the task itself. The result path is only logged, and an exception is
     * kept for onPostExecute to log.
     */
    class AssetDownloader extends AsyncTask<Void, Void, String>
    {
        String assetURL;

        Exception e;
        public AssetDownloader(String assetURL)
        {
            this.assetURL = assetURL;
        }

        @Override
        protected void onPreExecute()
        {
            VelroraCloudPlugin.log("AssetDownloader onPreExecute"+this.assetURL);
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String assetPath = null;

            try {
                // With no remote assets manager, or a failed download, the result stays null.
                if (VelroraCloudPlugin.remoteAssetsManager != null && VelroraCloudPlugin.remoteAssetsManager
                        .downloadAsset(this, this.assetURL)) {
                    assetPath = VelroraCloudPlugin.remoteAssetsManager.getAsset(this.assetURL);
                }
            } catch (Exception e) {
                this.e = e;
            }

            return assetPath;
        }

        @Override
        protected void onCancelled(String result)
        {
            // A cancelled download goes through the same logging path with a null result.
            onPostExecute(null);
        }

        @Override
        protected void onPostExecute(final String path)
        {
            VelroraCloudPlugin.log("AssetDownloader onPostExecute: " + this.assetURL + " result "+path);

            // Checks the manager under the data-source lock and only logs when it is gone.
            mLockDataSource.lock();
            if (mPOIManager == null) {
                VelroraCloudPlugin.log(Log.ERROR,"POIManager is null.");
            }
            mLockDataSource.unlock();

            if (e != null) {
                VelroraCloudPlugin.log(Log.ERROR, e.getMessage(), e);
            }
        }
    }

    /**
     * Delegate the POI manager calls, typically off the UI thread. Methods that touch views hop to
     * the UI thread, and the rest forward to the activity's overridable hooks.
     */
    public class VelroraWorldPOIManagerCallback extends IVelroraWorldPOIManagerDelegate {

        @Override
        public synchronized void executeJavaScript(final String scriptToExecute) {

            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.executeJavaScript: " + scriptToExecute);

            // Runs the script inside an anonymous function through a javascript: URL on the UI
            // thread. For example, "a()" becomes "javascript:(function(){a()})();". Null or empty
            // scripts are only logged.
            if(scriptToExecute != null && scriptToExecute.length() != 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Declarations in the script stay local to the wrapper function, so they
                        // do not leak into the page's global scope.
                        mWebview.loadUrl("javascript:(function(){" + scriptToExecute + "})();");
                    }
                });

            }
            else
                VelroraCloudPlugin.log(Log.ERROR, "JavaScript to execute is empty");
        }

        @Override
        public void applyGeneratedTexture(VelroraWorldPOI poi, IGeometry geometry, String texture, IVelroraSDK callingSDK) {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.applyGeneratedTexture: " + poi + ": " + texture);

            // apply the texture immediately

            if (geometry != null)
            {
                Bitmap icon = null;

                if (texture != null && texture.length() > 0)
                {
                    // Tries the given texture file first; decodeFile returns null for a missing or
                    // undecodable file, which falls through to the thumbnail.
                    icon = BitmapFactory.decodeFile(texture);
                }

                // Otherwise the POI's thumbnail is fetched through the remote assets manager, with
                // a new AssetDownloader for that URL. The cached image is used only when
                // downloadImage reports success.
                if (icon == null)
                {
                    // Check if the thumbnail was downloaded, import to Cache directory, can be get from getThumbnailURL
                    if (VelroraCloudPlugin.remoteAssetsManager.downloadImage(new AssetDownloader(poi.getThumbnailURL()), poi.getThumbnailURL(), null))
                    {
                        icon = VelroraCloudPlugin.remoteAssetsManager.getImage(poi.getThumbnailURL());
                    }
                }

                // Create a new texture with the latest position information included
                String billboardPath = createBillboardTexture(poi,icon);

                if (billboardPath != null)
                {
                    // A texture is set only when a billboard file was written. The swap happens
                    // under the data-source lock so it cannot overlap a frame being drawn.
                    mLockDataSource.lock();
                    geometry.setTexture(billboardPath);
                    mLockDataSource.unlock();
                }
            }
        }

        /**
         * Converts AREL's seconds to milliseconds with long arithmetic, so 90 seconds becomes
         * 90000 ms without int overflow.
         */
        @Override
        public void createCalendarEvent(long startSeconds, long endSeconds, String title, String description, String location) {
            //The dates received from AREL are in seconds, need to be converted to ms
            VelroraCloudARViewActivity.this.createCalendarEvent(startSeconds * 1000L, endSeconds * 1000L, title, description, location);
        }

        /**
         * Same image choice and billboard rendering as applyGeneratedTexture, but it creates and
         * returns a new billboard geometry. Null is returned when no billboard file could be
         * written.
         */
        @Override
        public IGeometry loadImageBillboard(VelroraWorldPOI poi, String texture, IVelroraSDK callingSDK) {

            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.loadImageBillboard: " + poi + ": " + texture);

            IGeometry billboard = null;
            Bitmap icon = null;

            // use the given texture if available, otherwise the downloaded thumbnail
            if (texture != null && texture.length() > 0)
            {
                icon = BitmapFactory.decodeFile(texture);
            }

            if (icon == null)
            {
                // Check if the thumbnail was downloaded, import to Cache directory, can be get from getThumbnailURL
                if (VelroraCloudPlugin.remoteAssetsManager.downloadImage(new AssetDownloader(poi.getThumbnailURL()), poi.getThumbnailURL(), null))
                {
                    icon = VelroraCloudPlugin.remoteAssetsManager.getImage(poi.getThumbnailURL());
                }
            }

            // Create the texture with the latest metadata and change it to the billboard
            String billboardPath = createBillboardTexture(poi,icon);

            if (billboardPath != null)
            {
                mLockDataSource.lock();
                // The SDK builds the geometry from the written PNG while the data-source lock is
                // held.
                billboard = velroraSDK.loadImageBillboard(billboardPath);
                mLockDataSource.unlock();
            }

            return billboard;
        }

        @Override
        public void onDidUpdatePosition(LLACoordinate userPosition) {
            VelroraCloudPlugin.log("onDidUpdatePosition "+userPosition.toString());
        }

        @Override
        public void onNewCameraFrame(ImageStruct cameraFrame)
        {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.onNewCameraFrame: " + cameraFrame.getWidth());
        }

        @Override
        public void onRadarPicked() {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.onRadarPicked");

            VelroraCloudARViewActivity.this.onRadarTouch();
        }

        @Override
        public void onRadarVisibilityChanged(final boolean visible) {
            // The hook runs on the UI thread so subclasses can change views in it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VelroraCloudARViewActivity.this.onRadarVisibilityChanged(visible);
                }
            });
        }

        @Override
        public void onSDKReady() {
            super.onSDKReady();
        }

        @Override
        public void onScreenshot(String path)
        {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.onScreenshot: " + path);

            // The SDK gives a file path; decodeFile returns null if the file cannot be read, and
            // onSaveScreenshot then logs the failure.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            onSaveScreenshot(bitmap);
        }

        @Override
        public void onScreenshotImage(ByteBuffer image)
        {
            // The whole buffer is decoded as one encoded image.
            byte [] bytes = image.getBuffer();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            onSaveScreenshot(bitmap);
        }

        @Override
        public void onTrackingEvent(TrackingValuesVector trackingValues) {
            VelroraCloudARViewActivity.this.onTrackingEvent(trackingValues);
        }

        @Override
        public void onVisualSearchStatusChanged(final EVISUAL_SEARCH_STATE status) {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.onVisualSearchStatusChanged: " + status);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VelroraCloudARViewActivity.this.onVisualSearchStatusChange(status);
                }
            });
        }

        @Override
        public void openPOIDetail(VelroraWorldPOI poi) {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.openPOIDetail: " + poi);

            // The data manager's selected POI is set before onOpenPOIDetail launches the dialog.
            VelroraCloudPlugin.getDataManager().selectPOI(poi);
            VelroraCloudARViewActivity.this.onOpenPOIDetail();
        }

        @Override
        public void openWebsite(String mediaID, String website) {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.openWebsite: " + website);

            VelroraCloudARViewActivity.this.openURL(mediaID, website);
        }

        @Override
        public void openWebsite(String mediaID, String website, boolean inAppBrowser) {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.openWebsite: " + inAppBrowser + ", " + website);

            VelroraCloudARViewActivity.this.openURL(mediaID, website, inAppBrowser);
        }

        @Override
        public void playAlert() {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.playAlert ");

            mSoundController.playSound(NOTIFICATION_SOUND);

        }

        @Override
        public void playAlert(VelroraWorldAlertType type) {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.VelroraWorldAlertType: " + type);

            // Vibrate and click get their own feedback; every other alert type falls back to the
            // notification sound.
            if (type.equals(VelroraWorldAlertType.VelroraWorldAlertVibrate))
            {
                Vibrator v = (Vibrator) VelroraCloudARViewActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 300 ms.
                v.vibrate(300);
            }
            else if (type.equals(VelroraWorldAlertType.VelroraWorldAlertClick))
            {
                if (mVelroraSurfaceView != null)
                {
                    mVelroraSurfaceView.playSoundEffect(SoundEffectConstants.CLICK);
                }
            }
            else
                this.playAlert();

        }

        @Override
        public void playSound(String soundID, String mediaResource, String mediaLocalpath) {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.playSound: " + mediaResource);

            VelroraCloudARViewActivity.this.playAudio(soundID, mediaResource, mediaLocalpath);
        }

        @Override
        public void playVideo(String videoID, String videoURL) {
            VelroraCloudARViewActivity.this.playVideo(videoID, videoURL);
        }

        @Override
        public void setMapListVisibility(final boolean visible) {
            VelroraCloudARViewActivity.this.setMapListViewVisibility(visible);
        }

        @Override
        public void setTorchEnabled(boolean enable) {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.setTorchEnabled: " + String.valueOf(enable));

            // The torch is switched through static SDK calls with this activity as context.
            if (enable)
                IVelroraSDKAndroid.startTorch(VelroraCloudARViewActivity.this);
            else
                IVelroraSDKAndroid.stopTorch(VelroraCloudARViewActivity.this);
        }



        @Override
        public void shareScreenshot(boolean saveToGalleryWithoutDialog) {
        	VelroraCloudARViewActivity.this.shareScreenshot(saveToGalleryWithoutDialog);
        }

        @Override
        public void stopSound(String soundID, String id, String url, boolean pause) {
            VelroraCloudPlugin.log("VelroraWorldPOIManagerCallback.stopSound: " + id + ", " + pause);

            VelroraCloudARViewActivity.this.stopAudio(soundID, id, url, pause);
        }

    }

    /**
     * Stores the dialog preference, then asks the SDK for a screenshot; the image arrives later
     * via onScreenshot.
     */
    public void shareScreenshot(boolean saveToGalleryWithoutDialog) {
        saveToGalleryWithoutDialogFlag = saveToGalleryWithoutDialog;
        this.takeScreenshot();
    }

	/**
	 * Copies the screenshot with an identity matrix and passes the copy to onScreenshot. The copy
	 * is recycled right after, so overrides must finish with it, or copy it, before returning. A
	 * null bitmap or any other failure is only logged.
	 */
	private void onSaveScreenshot(Bitmap screenshotBitmap) {
        try {

            // Copy the screenshot
            Matrix mtx = new Matrix();

            Bitmap bitmap = Bitmap.createBitmap(screenshotBitmap, 0, 0, screenshotBitmap
                    .getWidth(), screenshotBitmap.getHeight(), mtx, true);

            onScreenshot(bitmap);
            // Recycled as soon as onScreenshot returns.
            bitmap.recycle();
        }
        catch (Exception e) {
            VelroraCloudPlugin.log(Log.ERROR, "Failed to save screenshot: " + e.getMessage());
        }

    }

    /**
     * Called when AREL loads an URL corresponding to an URL scheme supported
     * by the VelroraCloudPlugin
     */
    protected void onCodeDetected(String mediaType, String id)
    {
        VelroraCloudPlugin.log("onCodeDetected "+mediaType+" "+id);
    }

    protected void onChannelWillChange(long channelID)
    {
    }

    protected void onRemoveContent()
    {
    }

    protected void onSceneReady()
    {
        VelroraCloudPlugin.log("onSceneReady");
        if (VelroraCloudPlugin.remoteAssetsManager != null)
            VelroraCloudPlugin.remoteAssetsManager.saveHashMaps();
    }

    /**
     * Marks the detail as open and starts the dialog on the UI thread with request code 1002.
     * onActivityResult clears the mark.
     */
    protected void onOpenPOIDetail()
    {
        final Intent intent = new Intent(VelroraCloudARViewActivity.this, POIDetailDialog.class);

        runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
		        mPOIDetailOpenedState = true;
		        startActivityForResult(intent, 1002);
        	}
        });
    }

    public void onRadarVisibilityChanged(boolean visible)
    {
    }

    protected void onRadarTouch(){

    }
    protected void onObjectAdded(VelroraWorldPOI poi)
    {
    }

    protected void onObjectRemoved(VelroraWorldPOI poi)
    {
    }

    protected void onServerEvent(DataSourceEvent dataSourceEvent)
    {
    }

    public void onTrackingEvent(TrackingValuesVector trackingValues)
    {

    }

    /**
     * Clears the visual-search guard that performChannelVisualSearch set; the data-source callback
     * runs it on the UI thread.
     */
    protected void onVisualSearchDone(VelroraWorldChannelVector channelVector, ByteBuffer searchImage,
                                      boolean successful)
    {
        VelroraCloudPlugin.log("onVisualSearchDone "+channelVector.size());
        mVisualSearchRequestRunning = false;
    }

    protected void onVisualSearchStatusChange(EVISUAL_SEARCH_STATE state)
    {
    }

    protected void openURL(String mediaID, String url){
    	openURL(mediaID, url, false);
    }

    /**
     * The media ID is pushed only when the plugin reports a launched browser, so onActivityResult
     * has an ID to report as closed. Otherwise an invalid-URL toast is shown.
     */
    protected void openURL(String mediaID, String url, boolean inAppBrowser){
    	boolean browserLaunched = VelroraCloudPlugin.openURL(this, url, inAppBrowser, true);

        if (!browserLaunched) {
            showToast(VelroraCloudPlugin.getResourceString(getApplicationContext(),"MSGE_INVALID_URL"));
            VelroraCloudPlugin.log(Log.ERROR, "Error starting browser, probably invalid URL");
        } else
        	mediaCallsStack.add(mediaID);
    }

    protected void playVideo(final String videoID, final String url){
    	VelroraCloudPlugin.log("Playing Video: " + url);
        runOnUiThread(new Runnable() {

            public void run() {
              try {
                 Intent intent = new Intent(Intent.ACTION_VIEW);
                 intent.setDataAndType(Uri.parse(url), "video/*");
                 // The query checks there is a handler first, so startActivityForResult is only
                 // reached when an activity matches.
                 List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                 if (list.size()>0){
                     VelroraCloudPlugin.log("Launching default media player... ");
                    	// The ID is pushed before launching, so the request-1005 result can pop
                    	// it.
                    	mediaCallsStack.add(videoID);
                    	startActivityForResult(intent, 1005);
                 }
              } catch (Exception exe) {
            	 VelroraCloudPlugin.log(Log.ERROR, "Error starting browser, probably invalid URL: "+exe.getMessage());
              }
            }

        });
    }

    protected void performVisualSearch(){
    	mPOIManager.triggerVisualSearch();
    }

    /**
     * At most one channel visual search runs at a time; a second call while the flag is set
     * returns immediately. The shutter sound plays only when the notification stream volume is
     * above zero.
     */
    protected void performChannelVisualSearch(){

    	if(mVisualSearchRequestRunning)
            return;

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Volume 0 means the notification stream is muted, so the shutter sound is skipped; any
        // other level plays it.
        switch( audio.getStreamVolume( AudioManager.STREAM_NOTIFICATION ) ) {
        case 0:
            break;
        default:
            try{
            	mSoundController.playShootSound();
            }
            catch(Exception e){
            	VelroraCloudPlugin.log(Log.WARN, "No default shutter sound");
            }
            break;
        }
        mPOIManager.triggerVisualSearch();
        // The flag is set after triggering and cleared by onVisualSearchDone, a completed
        // visual-search request, or onResume.
        this.mVisualSearchRequestRunning = true;

    }

    protected void showVisualSearchResults(){

    }

    protected void pickObject(VelroraWorldPOI poi, boolean cameraPositionAsContext){
        mPOIManager.onObjectPicked(poi, cameraPositionAsContext);
    }

    /**
     * Turns on data-source scan mode, continuous visual search and the gravity and movement
     * sensors, all under the data-source lock. The flag makes repeated calls do nothing.
     */
    protected void startScanMode()
    {
    	VelroraCloudPlugin.log("SCAN", "Start scan mode and scanModeEnabled is " + mScanModeEnabled);

        if (!mScanModeEnabled) {

            // The flag is set inside the lock, together with the state it describes.
            mLockDataSource.lock();
            VelroraCloudPlugin.getDataSource().setScanModeEnabled(true);

            mPOIManager.setContinuousVisualSearchEnabled(true);
            VelroraCloudPlugin.getSensorsManager(VelroraCloudARViewActivity.this.getApplicationContext()).start(ISensorsComponent.SENSOR_GRAVITY | ISensorsComponent.SENSOR_DEVICE_MOVEMENT );

            mScanModeEnabled = true;
            mLockDataSource.unlock();
        }
    }

    /**
     * Undoes startScanMode in the same order, stopping only the sensors that method started. It
     * does nothing when scan mode is off.
     */
    protected void stopScanMode()
    {
    	VelroraCloudPlugin.log("SCAN", "Stop scan mode and scanModeEnabled is " + mScanModeEnabled);

        if (mScanModeEnabled)
        {
            mLockDataSource.lock();
            VelroraCloudPlugin.getDataSource().setScanModeEnabled(false);

            mPOIManager.setContinuousVisualSearchEnabled(false);

            VelroraCloudPlugin.getSensorsManager(VelroraCloudARViewActivity.this.getApplicationContext()).stop(ISensorsComponent.SENSOR_GRAVITY | ISensorsComponent.SENSOR_DEVICE_MOVEMENT );

            mLockDataSource.unlock();
            mScanModeEnabled = false;
        }
    }

    protected void setMapListViewVisibility(boolean visible){

    }

    protected void setRadarViewVisibility(boolean visible){

    }

    /**
     * Passed straight to the POI manager; onSurfaceChanged calls this with the top-right anchor.
     */
    protected void setRadarProperties(int anchor, Vector3d translation, Vector3d scale)
    {
        mPOIManager.setRadarProperties(anchor, translation, scale);
    }

    /**
     * Limits POI display by distance; onSceneReady sets it to -1.
     */
    protected void setRadarRadius(float radius)
    {
        mPOIManager.setDistanceLimit(radius);
    }

    /**
     * Cancels outstanding data-manager requests, records the pending channel ID, and blanks the
     * web view. The pending ID stays set until onSceneReady resets it to -1.
     */
    @Override
    protected void setChannel(int channelID)
    {
        VelroraCloudPlugin.log("setChannel "+channelID);

        VelroraCloudPlugin.getDataManager().cancelAllRequests();

        mPedingChannelLoad = channelID;
        super.setChannel(channelID);

        // Clears the previous channel's AREL page; the new page arrives through loadARELHTMLFile.
        mWebview.loadUrl("about:blank");
    }

    @Override
    protected void  showChannelFilter()
    {

    }

    @Override
    protected void showProgressBar(float progress, boolean visible){
    }

    protected void trackAPIUsage(int usageCount, String apiName, String tag, float time){

    }

    @Override
    protected void updateGUI()
    {
       
    }

    @Override
    protected void showProgress(final boolean vis){

    }

    /**
     * Delegate the data source calls while a channel loads and runs. Web view and GUI work is
     * moved to the UI thread, and POI objects handed in are copied before the originals are
     * deleted.
     */
    public class ARELDatasourceCallback extends IARELDatasourceDelegate {


        @Override
        public void loadARELHTMLFile(final String html){
            VelroraCloudPlugin.log("ARELDatasourceCallback.loadARELHTMLFile "+html);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The value is a URL or path and is loaded as a URL on the UI thread.
                    mWebview.loadUrl(html);
                }
            });
        }

        @Override
        public void logAPIUsage(int usageCount, String apiName, String tag, float responseTime){
            trackAPIUsage(usageCount, apiName, tag, responseTime);
        }

        /**
         * Shows or hides the activity indicator and the progress bar on the UI thread.
         */
        @Override
        public void onActivityChanged(final boolean activityState, final boolean progressState, final float progress) {
            Runnable runnable = new Runnable() {

                public void run() {
                    showProgress(activityState);
                    // Progress arrives as a fraction and is shown as a percentage, so 0.42 becomes
                    // 42.0.
                    showProgressBar(progress * 100.0f, progressState);
                }
            };

            // When a surface view exists, the runnable is posted through it; otherwise
            // runOnUiThread is used.
            if (mVelroraSurfaceView != null)
                mVelroraSurfaceView.post(runnable);
            else
                runOnUiThread(runnable);

            VelroraCloudPlugin.log("ARELDatasourceCallback " + String.format("onActivityChanged displayActivityView: %b displayProgressBar %b %f", activityState, progressState, progress));
        }

        /**
         * Replaces mChannel with a copy of the loaded channel and refreshes the GUI on the UI
         * thread. The channel is not finished loading until onSceneReady.
         */
        @Override
        public void onChannelDataLoaded(VelroraWorldChannel channel)
        {
            VelroraCloudPlugin.log("ARELDatasourceCallback.onChannelDataLoaded "+ channel.getChannelID());

            // Reset so onRestart reloads POIs if the activity stops before the scene is ready.
            mChannelFinishedLoading = false;

            if (mChannel != null){
                // The previous channel copy is deleted before the new one replaces it.
                mChannel.delete();
                mChannel = null;
            }

            mChannel = new VelroraWorldChannel(channel);

            // update GUI
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateGUI();
                }
            });
        }

        @Override
        public void onChannelWillChange(long channelID){
             VelroraCloudARViewActivity.this.onChannelWillChange(channelID);
        }


        @Override
        public void onChannelsVisualSearchDone(final VelroraWorldChannelVector channelVector, final ByteBuffer searchImage,
            final boolean successful){
            VelroraCloudPlugin.log("ARELDatasourceCallback.onChannelsVisualSearchDone "+ channelVector.size());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	onVisualSearchDone(channelVector, searchImage, successful);
                }
            });
        }

        @Override
        public void onDataSourceEvent(DataSourceEvent eventType){
        	VelroraCloudARViewActivity.this.onServerEvent(eventType);
        }

        @Override
        public void onDidAddObject(VelroraWorldPOI poi)
        {
            VelroraCloudPlugin.log("ARELDatasourceCallback.onDidAddObject "+ poi+" visible on radar: "+poi.isVisibleOnRadar());
            // Copies the POI so the copy can outlive the SDK object passed in, which is deleted
            // right after. Only the copy goes to onObjectAdded on the UI thread.
            final VelroraWorldPOI tmpPOI = new VelroraWorldPOI(poi);

            poi.delete();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VelroraCloudARViewActivity.this.onObjectAdded(tmpPOI);
                }
            });
        }

        @Override
        public void onDidRemoveContent(boolean channelCleared){
            VelroraCloudPlugin.log("ARELDatasourceCallback.onDidRemoveContent channel cleared: "+ channelCleared);
        }

        @Override
        public void onVelroraWorldRequestFailed(int requestType, VelroraWorldRequest request){
            VelroraCloudPlugin.log("ARELDatasourceCallback.onVelroraWorldRequestFailed code: "+requestType+" request: "+request);
        }

        /**
         * Lets the base delegate see the change, then starts or stops scan mode; both are no-ops
         * if the state already matches.
         */
        @Override
        public void onScanModeEnabled(boolean doEnableScanMode){
        	super.onScanModeEnabled(doEnableScanMode);

            if (doEnableScanMode)
            {
                VelroraCloudARViewActivity.this.startScanMode();
            }
            else
            {
                VelroraCloudARViewActivity.this.stopScanMode();
            }
        }

        @Override
        public void onSceneOptionsParsed(ARELSceneOptionVector sceneOptionVector){
            VelroraCloudPlugin.log("ARELDatasourceCallback.onSceneOptionsParsed");
            super.onSceneOptionsParsed(sceneOptionVector);
        }

        /**
         * Marks the channel as loaded, clears the pending channel, removes the distance limit with
         * -1, and runs onSceneReady on the UI thread.
         */
        @Override
        public void onSceneReady(){
            VelroraCloudPlugin.log("ARELDatasourceCallback.onSceneReady ");
            mChannelFinishedLoading = true;
            mPedingChannelLoad = -1;
            mPOIManager.setDistanceLimit(-1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VelroraCloudARViewActivity.this.onSceneReady();
                }
            });
        }

        @Override
        public void onWillRemoveContent()
        {
            VelroraCloudPlugin.log("ARELDatasourceCallback.onWillRemoveContent ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Blanks the AREL page before the content-removal hook runs.
                    mWebview.loadUrl("about:blank");
                    VelroraCloudARViewActivity.this.onRemoveContent();
                }
            });
        }

        @Override
        public void onWillRemoveObject(VelroraWorldPOI poi)
        {
            VelroraCloudPlugin.log("ARELDatasourceCallback.onWillRemoveObject "+poi);
            // Same copy-then-delete as onDidAddObject, but onObjectRemoved is called directly on
            // the delegate's thread, not on the UI thread.
            final VelroraWorldPOI tmpPOI = new VelroraWorldPOI(poi);

            poi.delete();

            VelroraCloudARViewActivity.this.onObjectRemoved(tmpPOI);
        }
    }

    /**
     * Draws a POI billboard on a copy of the background: the image at the left, the name in up to
     * three lines to its right, and the distance at the bottom. The result is saved as a PNG in
     * the billboard cache. It returns the file path, or null if any step throws, including a
     * failed write.
     */
    private String createBillboardTexture(VelroraWorldPOI poi, Bitmap image)
    {
        Bitmap bgPOI = null;
        String billboardTexturePath = null;

        // The image goes in a 72x72 box inset 10 px from the left and 20 px from the top.
        int borderWidth = 10;
        int imageWidth = 72;
        int borderHeight = 20;
        int imageHeight = 72;

        try
        {
            //create the file name and path where we save the new created texture
            String billboardFileName = poi.getPid() + (int)(poi.getCurrentDistance() * 10) + ".png";
            // The file name above joins the POI ID and the distance times ten as an int. For
            // example, POI "42" at 12.37 gives "42123.png", so a new distance produces a new file.
            String billboardTextureCachePath = VelroraCloudDataManager.BILLBOARD_CACHE_DIR + "/" + billboardFileName;

            //pick the background for ad or regular POIs
            if(poi.isAdPOI())
                bgPOI = mBackgroundPOIAd.copy(Bitmap.Config.ARGB_8888, true);
            else 
                bgPOI = mBackgroundPOI.copy(Bitmap.Config.ARGB_8888, true);

            // The canvas draws into the mutable ARGB copy, so the shared backgrounds stay
            // untouched.
            Canvas canvas = new Canvas(bgPOI);
            // For example, the destination rectangle is (10,20)-(82,92), and the image is scaled
            // to fill it.
            Rect dest = new Rect(borderWidth, borderHeight, borderWidth + imageWidth, borderHeight + imageHeight);
            if(image != null)
                canvas.drawBitmap(image, null, dest, mPaint);

            // Name text is black at 18 px; the same paint is later set to white at 16 px for the
            // distance.
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(18.0f);
            mPaint.setTypeface(Typeface.DEFAULT);

            if(poi.getName().length() > 0)
            {
                //wrap to 3 lines
                int maxWidth = 160;
                // breakText returns how many characters of the trimmed name fit in 160 px, and
                // wrapText uses that count as the line length.
                int textWidth = mPaint.breakText(poi.getName().trim(), true, maxWidth, null);

                int numLines = 3;
                String[] text = null;

                int lineHeight = 20;
                int yOffset = 0;

                // get a list of the text wrapped to the number of characters that fit in maxWidth
                text = VelroraCloudUtils.wrapText(poi.getName().trim(), textWidth);
                // With three or more wrapped lines, every line is drawn 10 px higher so the block
                // fits the background.
                int numLinesOfText = text.length;
                //hack: if the text has 3 lines, set the offset to proper value
                if(numLinesOfText >= 3)
                    yOffset = 10;
                //starting position of the text inside the canvas
                int startingPos = 40;

                String ellipses = "...";
                // number of characters of the last line drawn that fit together with the ellipses
                int widthToSub = mPaint.breakText(text[Math.min(numLinesOfText, numLines) - 1], true, maxWidth - mPaint.measureText(ellipses), null);
                // widthToSub above is how many characters of the last line to be drawn fit in 160
                // px minus the width of "...". Fewer than three wrapped lines lowers the line
                // count to that number.
                if(numLinesOfText < 3)
                    numLines = numLinesOfText;

                // draw lines
                for(int i=0;i<numLines;i++)
                {
                    //if it's the last line to draw and the text exceeds the imagewidth or goes on append the ellipsies
                    if(i == numLines-1 && (widthToSub < text[i].length() || numLinesOfText > numLines))
                    {
                        String newText = text[i].substring(0, widthToSub);
                        newText += ellipses;
                        text[i] = newText;
                    }
                    // Text starts at x = 72 + 18 = 90. Lines are 20 px apart from baseline 40, so
                    // they fall at 40, 60 and 80, or at 30, 50 and 70 with the offset.
                    canvas.drawText(text[i], imageWidth + 18, startingPos + (lineHeight * i) - yOffset, mPaint);
                }
            }

            mPaint.setTextSize(16.0f);
            mPaint.setTypeface(Typeface.DEFAULT);
            mPaint.setColor(Color.WHITE);
            // The distance string, in imperial or metric units as the settings say, is drawn at
            // (105, 98).
            canvas.drawText(VelroraCloudUtils.getRelativeLocationString(poi.getCurrentDistance(), 0.0f, false, VelroraCloudPlugin.Settings.useImperialUnits), 105, 98, mPaint);

            // The PNG is written at quality 100 into the billboard cache, and the copy is recycled
            // whether or not the write worked.
            boolean writeSuc = VelroraCloudUtils.writeToFile(bgPOI, Bitmap.CompressFormat.PNG, 100, VelroraCloudDataManager.BILLBOARD_CACHE_DIR, billboardFileName, true);
            bgPOI.recycle();

            if(writeSuc)
            {
                billboardTexturePath = billboardTextureCachePath;
                VelroraCloudPlugin.log(Log.INFO,"Billboard created at "+billboardTextureCachePath);
            } else {
                // The throw sends a failed write to the catch below, so the method returns null.
                throw new Exception("Failed to save texture file");
            }

        }
        catch (Exception e)
        {
        	VelroraCloudPlugin.log(Log.ERROR, "Error creating billboard texture: "+e.getMessage());
        	VelroraDebug.printStackTrace(Log.DEBUG, e);
        }
        return billboardTexturePath;
    }


    private void playAudio(int soundId)
    {
    	mSoundController.playSound(NOTIFICATION_SOUND);
    }

    /**
     * Chooses the source in order: the local path, then the remote assets manager's cached copy,
     * then the raw resource URL. The same source resumes if already loaded, or keeps waiting if
     * still preparing. A new source resets and prepares asynchronously. All player work runs under
     * the player lock.
     */
    protected void playAudio(final String soundID, String mediaResource, String mediaLocalPath)
    {
        VelroraCloudPlugin.log("MediaPlayer playAudio: soundID %s url %s localpath %s", soundID, mediaResource, mediaLocalPath);

        // prefer the local path, then the cached asset, then the remote resource
        String path;
        // A non-empty local path wins; otherwise the cached copy of the remote resource is looked
        // up.
        if (!TextUtils.isEmpty(mediaLocalPath))
            path = mediaLocalPath;
        else
            path = VelroraCloudPlugin.remoteAssetsManager.getAsset(mediaResource);

        // With no cached copy, the original resource string is used as the path.
        if (path == null)
            path = mediaResource;

        if (path != null)
        {
            VelroraCloudPlugin.log("MediaPlayer Playing Audio: " + path);

            mLockMediaPlayer.lock();

            try {
                // Sources are compared without regard to case. A repeated call for the current
                // track never restarts its loading.
                if (path.equalsIgnoreCase(mMediaPlayerDataSource)) {
                    if (mMediaPlayerLoaded) {
                        VelroraCloudPlugin.log("Resuming MediaPlayer, already loaded with: " + path);
                        mMediaPlayer.start();
                    } else {
                        VelroraCloudPlugin.log("MediaPlayer loading in progress: " + path);
                    }
                } else {
                    // reset() returns the player to idle so a new data source can be set; the
                    // loaded flag drops until onPrepared.
                    mMediaPlayer.reset();
                    mMediaPlayerLoaded = false;

                    if (path.startsWith("http")) {
                        mMediaPlayer.setDataSource(path);
                    } else {
                        // Local files are opened and set by file descriptor. The stream is closed
                        // by try-with-resources once setDataSource returns.
                        try (FileInputStream stream = new FileInputStream(path)) {
                            mMediaPlayer.setDataSource(stream.getFD());
                        }
                    }

                    // playback starts in onPrepared
                    mMediaPlayer.prepareAsync();
                    // The source and sound ID are stored only after prepareAsync succeeded. A
                    // failure earlier leaves the old source recorded, even though the player was
                    // reset.
                    mMediaPlayerDataSource = path;
                    this.soundID = soundID;
                }
            } catch (Exception e) {
                VelroraCloudPlugin.log(Log.ERROR, "MediaPlayer Failed to start audio: " + e.getMessage());
            }

            mLockMediaPlayer.unlock();
        }
    }

    protected void pauseAudio() {
        stopAudio(null, null, null, true);
    }

    /**
     * Starts the player again only if a track is loaded and the player still exists.
     */
    protected void resumeAudio() {

        mLockMediaPlayer.lock();

        try {
            if (mMediaPlayerLoaded && mMediaPlayer != null)
                mMediaPlayer.start();

        } catch (Exception e) {
            VelroraCloudPlugin.log(Log.ERROR, "Failed to pause audio: " + e.getMessage());
        }

        mLockMediaPlayer.unlock();
    }

    /**
     * Pausing keeps the track loaded so resumeAudio or onResume can continue it. Stopping clears
     * the source and loaded flag and reports EAME_SOUND_COMPLETE for the given sound ID. Nothing
     * happens while no track is loaded.
     */
    protected void stopAudio(final String soundID, String mediaResource, String mediaLocalPath, boolean pause)
    {
        mLockMediaPlayer.lock();

        try {
            if (mMediaPlayerLoaded && mMediaPlayer != null) {
                // pauseAudio() calls this with null IDs and pause set to true, so no media event
                // is needed.
                if (pause) {
                    mMediaPlayer.pause();
                } else {
                    // After stop() the player must be prepared again; clearing the source makes
                    // the next playAudio reset and reload instead of resuming.
                    mMediaPlayer.stop();
                    mMediaPlayerDataSource = null;
                    mMediaPlayerLoaded = false;
                    mPOIManager.callMediaEvent(soundID, EAREL_MEDIA_EVENT.EAME_SOUND_COMPLETE);
                }
            }
        } catch (Exception e) {
            VelroraCloudPlugin.log(Log.ERROR, "Failed to stop audio: " + e.getMessage());
        }

        mLockMediaPlayer.unlock();
    }

    /**
     * Returns the part of the window not covered by system decorations, in window coordinates.
     */
    private Rect getWindowSize(){

        Rect rectangle= new Rect();
        Window window= getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        return rectangle;
    }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
	  	VelroraCloudPlugin.log(Log.ERROR, "MediaPlayer.onError: "+what+", "+extra);
		// Returning false leaves the error unhandled, so the player then calls onCompletion, which
		// reports the sound as complete and resets the player.
		return false;
	}

    /**
     * Runs when prepareAsync finishes. It marks the track loaded and starts it under the lock, so
     * a pause or stop that waits on the lock sees a playing player.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
    	VelroraCloudPlugin.log("Audio track loaded, now playing...");

    	mLockMediaPlayer.lock();
    	mMediaPlayerLoaded = true;
    	mMediaPlayer.start();
    	mLockMediaPlayer.unlock();
    }

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
	  	VelroraCloudPlugin.log(Log.INFO, "MediaPlayer.onInfo: "+what+", "+extra);
		return false;
	}

    /**
     * Reports completion of the current sound to AREL, then clears the sound ID, source and loaded
     * flag and resets the player. The next playAudio must load again even for the same path.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
    	VelroraCloudPlugin.log("Audio track completed");
    	mLockMediaPlayer.lock();

    	if (!TextUtils.isEmpty(soundID))
    		mPOIManager.callMediaEvent(soundID, EAREL_MEDIA_EVENT.EAME_SOUND_COMPLETE);
    	else
    		VelroraCloudPlugin.log(Log.ERROR, "The soundID was null");

    	soundID = null;
    	mMediaPlayerLoaded = false;
    	mMediaPlayerDataSource = null;
    	mMediaPlayer.reset();
    	mLockMediaPlayer.unlock();

    }

    @Override
    public void onGravitySensorChanged(float[] gravityVector) {

        super.onGravitySensorChanged(gravityVector);

    }

    @Override
    public void onRequestCancelled(VelroraWorldRequest request){
        super.onRequestCancelled(request);
    }

    /**
     * A completed POI or channel visual search clears the visual-search guard. A completed
     * channel-manage request marks the channel as not finished loading.
     */
    @Override
    public void onRequestCompleted(VelroraWorldRequest request, int statusError){
        VelroraCloudPlugin.log("JunaioARView onRequestCompleted :"+request.getCommand() );

        if(
            request.getCommand() == AS_VelroraWorldRequestCommand.AS_VelroraWorldRequestType_POI_VISUAL_SEARCH
                || request.getCommand() ==  AS_VelroraWorldRequestCommand.AS_VelroraWorldRequestType_CHANNELS_VISUAL_SEARCH
            )
        {
            mVisualSearchRequestRunning = false;
        }

        // After this reset, onRestart reloads POIs unless onSceneReady sets the flag again first.
        if(request.getCommand() ==  AS_VelroraWorldRequestCommand.AS_VelroraWorldRequestType_CHANNELS_MANAGE_GET)
        {
            mChannelFinishedLoading=false;
        }

        super.onRequestCompleted(request, statusError);

    }

    @Override
    public void onRequestStarted(){
        super.onRequestStarted();
    }
}
