/*
 * Keeps process-wide state in static fields: the running Application set in onCreate, a lazily
 * created AppPreferences store, the screen size read once at start-up, and one MediaPlayer for
 * sound effects. The static getters rely on onCreate having already run.
 */
package com.caltevan.puzzlewheel;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;

import net.grandcentrix.tray.AppPreferences;

public class MainApplication extends Application {

    private static MainApplication instance;
    private static AppPreferences prefs;
    private static int screenWidth;
    private static int screenHeight;

    public enum Sound {TAP, LOCK, COMPLETED}
    /**
     * Only one sound plays at a time. Each new sound releases the previous player first.
     */
    private MediaPlayer mp = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Setup overall screen dimensions
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * Creates the store on first use and returns that same object on every later call.
     */
    public static AppPreferences getPreferences() {
        if (prefs == null) {
            prefs = new AppPreferences(instance);
        }
        return prefs;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void playSound(Sound sound) {
        // Returns without sound if called before onCreate has set the instance.
        if(instance == null)
            return;

        if (instance.mp != null) {
            instance.mp.reset();
            instance.mp.release();
        }

        if(sound == Sound.TAP)
            instance.mp = MediaPlayer.create(instance, R.raw.tap);
        else if(sound == Sound.LOCK)
            instance.mp = MediaPlayer.create(instance, R.raw.latch);
        else
            instance.mp = MediaPlayer.create(instance, R.raw.completed);
        instance.mp.start();
    }

}
