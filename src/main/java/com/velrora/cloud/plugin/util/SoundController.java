/*
 * A single shared instance plays short sounds from a SoundPool by string key and the shutter click
 * through a MediaActionSound. initSounds must run before addSound or playSound, since both use the
 * pool and playSound also reads the audio manager it stores. loadSounds must run before
 * playShootSound. Calling initSounds again drops every key added before.
 */
package com.velrora.cloud.plugin.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays short sounds by key, and the camera's shutter sound.
 */
public class SoundController
{
    private static SoundController sInstance;

    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private MediaActionSound mShutterSound;
    private final HashMap<String, Integer> mSounds = new HashMap<String, Integer>();

    public static synchronized SoundController getInstance()
    {
        if (sInstance == null)
            sInstance = new SoundController();
        return sInstance;
    }

    public void initSounds(Context context)
    {
        // The old pool is released because its samples go with it, and the key map is cleared
        // below because its IDs belonged to that pool.
        if (mSoundPool != null)
            mSoundPool.release();
        mSoundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()).build();
        mAudioManager = (AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mSounds.clear();
    }

    /**
     * Loads the sounds every screen uses: the shutter sound
     */
    public void loadSounds()
    {
        mShutterSound = new MediaActionSound();
        mShutterSound.load(MediaActionSound.SHUTTER_CLICK);
    }

    public void addSound(String key, int resId, Context context)
    {
        // Adding an existing key again replaces the stored ID, and the earlier sample stays loaded
        // in the pool.
        mSounds.put(key, mSoundPool.load(context, resId, 1));
    }

    public void playSound(String key)
    {
        Integer id = mSounds.get(key);
        if (id == null)
            return;
        // The float cast keeps the ratio from being cut to zero by integer division, so level 3 of
        // 7 gives about 0.43. Level 0 plays silently.
        float volume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
                / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        mSoundPool.play(id, volume, volume, 1, 0, 1f);
    }

    public void playShootSound()
    {
        mShutterSound.play(MediaActionSound.SHUTTER_CLICK);
    }
}
