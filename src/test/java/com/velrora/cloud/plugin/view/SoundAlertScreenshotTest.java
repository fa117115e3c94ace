/*
 * Tests the media parts of the POI manager delegate: sounds played through the activity's
 * MediaPlayer, alert sounds, vibration and clicks, the torch, and screenshots reaching the
 * onScreenshot hook. start() prepares Robolectric's MediaPlayer shadow before each test, and
 * play() checks that a sound really started and returns the source the player was given.
 */
package com.velrora.cloud.plugin.view;

import android.graphics.*;
import android.media.*;
import android.os.*;
import com.velrora.cloud.plugin.*;
import com.velrora.cloud.plugin.util.SoundController;
import com.velrora.sdk.VelroraSurfaceView;
import com.velrora.sdk.jni.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;

import static com.velrora.sdk.jni.VelroraWorldAlertType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundAlertScreenshotTest
{
    /**
     * Keeps a copy of each image passed to onScreenshot, for comparison with the source PNG.
     */
    public static class Screen extends VelroraCloudARViewActivity
    {
        Bitmap shot;
        @Override
        public void onScreenshot(Bitmap image) { shot = image.copy(image.getConfig(), false); }
    }

    private ARViewRun run;
    private IVelroraWorldPOIManagerDelegate poi;
    private MediaPlayer player;
    private int effect = -1;

    @Before
    public void start()
    {
        // Maps a file descriptor to the first word of its file, so a file written by file("local")
        // appears as the data source "local" and can be compared with DataSource.toDataSource.
        DataSource.setFileDescriptorTransform((fd, offset) -> new Scanner(new FileInputStream(fd)).next());
        // Robolectric's player needs media info for a source before it can prepare it; every
        // source gets the default info here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        poi = (run = new ARViewRun()).poiDelegate();
        // real player states
        shadowOf(player = run.field("mMediaPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    }

    private String file(String text) throws Exception
    {
        // Writes a cache file whose name and content are both the text, and returns its path.
        return Files.writeString(Paths.get(run.activity.getCacheDir() + "/" + text), text).toString();
    }

    /**
     * Idling the main looper runs whatever playSound posted, after which the sound must be
     * playing.
     */
    private DataSource play(String id, String url, String path)
    {
        poi.playSound(id, url, path);
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
        return shadowOf(player).getDataSource();
    }

    @Test
    public void soundsPlayPauseResumeAndEnd() throws Exception
    {
        String cached = file("cached"), local = file("local");
        // Replaces the remote assets manager so that any URL ending in cached resolves to the
        // cached file and every other URL to nothing.
        VelroraCloudPlugin.remoteAssetsManager = new RemoteAssetsManager(run.activity.getCacheDir()) {
            @Override
            public String getAsset(String url) { return url.endsWith("cached") ? cached : null; }
        };
        // A local path wins over a cached URL.
        assertEquals(DataSource.toDataSource("local"), play("a", "http://cached", local));
        ShadowLooper.idleMainLooper(600);
        poi.stopSound("a", null, null, true);
        assertFalse(player.isPlaying());
        play("a", null, local);
        // Pausing the activity pauses the player, and resuming it resumes the player.
        run.controller.pause();
        assertFalse(player.isPlaying());
        run.controller.resume();
        assertTrue(player.isPlaying());
        ShadowLooper.idleMainLooper(400);
        // Without a local path, the cached file for the URL is played.
        assertEquals(DataSource.toDataSource("cached"), play("b", "http://cached", null));
        poi.stopSound("b", null, null, false);
        // With neither, the player gets the URL itself.
        assertEquals(DataSource.toDataSource("http://c"), play("c", "http://c", null));
        for (String id : List.of("a", "b"))
            assertEquals(1, ARViewRun.sdkCalls("IVelroraWorldPOIManager.callMediaEvent: " + id + ", EAME_SOUND_COMPLETE"));
    }

    @Test
    public void alertsSoundVibrateOrClick()
    {
        // A sound alert plays the raw resource success through SoundController's pool, which is
        // read by reflection.
        poi.playAlert(VelroraWorldAlertSound);
        SoundPool pool = ReflectionHelpers.getField(SoundController.getInstance(), "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(run.activity.getResources().getIdentifier("success", "raw", run.activity.getPackageName())));
        poi.playAlert(VelroraWorldAlertVibrate);
        // A vibrate alert vibrates for 300 ms.
        assertEquals(300, shadowOf(run.activity.getSystemService(Vibrator.class)).getMilliseconds());
        // Replaces the surface view with one that records its sound effect, since a click alert
        // plays through the surface view.
        run.activity.mVelroraSurfaceView = new VelroraSurfaceView(run.activity) {
            @Override
            public void playSoundEffect(int sound) { effect = sound; }
        };
        poi.playAlert(VelroraWorldAlertClick);
        assertEquals(android.view.SoundEffectConstants.CLICK, effect);
    }

    @Test
    public void torchOnAndOff()
    {
        poi.setTorchEnabled(true);
        poi.setTorchEnabled(false);
        assertEquals(1, ARViewRun.sdkCalls("IVelroraSDKAndroid.startTorch"));
        assertEquals(1, ARViewRun.sdkCalls("IVelroraSDKAndroid.stopTorch"));
    }

    @Test
    public void screenshotReachesTheHook() throws Exception
    {
        // Built as the Screen subclass so that the hook keeps the image; its own delegate is read
        // by reflection because ARViewRun only builds the base activity.
        var activity = Robolectric.buildActivity(Screen.class).setup().get();
        poi = ReflectionHelpers.getField(activity, "mPOIManagerCallback");
        poi.shareScreenshot(true);
        // Sharing asks the SDK for a screenshot.
        assertEquals(1, ARViewRun.sdkCalls("IVelroraSDKAndroid.requestScreenshot"));
        String png = "src/main/res/drawable/poi_background.png";
        var image = BitmapFactory.decodeFile(png);
        // The SDK can report a screenshot as a file path or as encoded bytes; both must reach the
        // hook with the PNG's pixels.
        poi.onScreenshot(png);
        assertTrue(image.sameAs(activity.shot));
        // Cleared so that the second check sees only the image decoded from the bytes.
        activity.shot = null;
        // This ByteBuffer is the SDK's jni type built from the PNG's raw bytes, not java.nio's.
        poi.onScreenshotImage(new ByteBuffer(Files.readAllBytes(Paths.get(png))));
        assertTrue(image.sameAs(activity.shot));
    }
}
