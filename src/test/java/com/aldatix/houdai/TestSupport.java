package com.aldatix.houdai;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.aldatix.snhodai.logic.lib.BillingLibApp;
import com.aldatix.stubserver.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stand-in server, the app's preferences, starting a screen from an intent
 * and waiting for the loaders, which run on background threads.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server once per JVM. */
    public static void startServer() throws java.io.IOException {
        StandInServer.start();
    }

    /**
     * Gives Robolectric's device the Android ID a real device always has (the licence and sign-in
     * servers refuse a request without one). Call it after the app has started.
     */
    public static void giveAndroidId() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        BillingLibApp.setAndroidId("0123456789abcdef");
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's preference file. */
    public static SharedPreferences prefs() {
        return app().getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
    }

    /** Creates, starts and resumes the activity of the intent, then lets its loaders finish. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup().get();
        settle();
        return activity;
    }

    /** Idles the main looper until the condition holds, failing after 20 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            sleep(50);
        }
    }

    /** Idles the main looper for about two seconds, so that posted and background work ends. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
