package com.belnevik.carmazic.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Keeps the application context for code that has none (VolleySingleton's queue), and reads the
 * install's settings from the default SharedPreferences, where SplashActivity and
 * RegistrationActivity store them.
 */
public class MyApplication extends Application {
    /**
     * True while ChatViewActivity is visible; GcmBroadcastReceiver then posts no chat notification.
     */
    public static Boolean chatActivityRunning = Boolean.FALSE;
    public static boolean myCarsFragmentRunning = false;

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * This install's id: made once, then kept.
     */
    public static String getUUID() {
        SharedPreferences preferences = getPreferences();
        String uuid = preferences.getString("carmazic_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("carmazic_uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getToken() {
        return getPreferences().getString("carmazic_token", "");
    }

    /**
     * In milliseconds.
     */
    public static int getVolleytimeout() {
        return 15000;
    }

    public static int getVolleyretry() {
        return 1;
    }

    public static boolean isNotify() {
        return getPreferences().getBoolean("carmazic_notify", true);
    }

    public static String getRingtone() {
        return getPreferences().getString("carmazic_ringtone", null);
    }
}
