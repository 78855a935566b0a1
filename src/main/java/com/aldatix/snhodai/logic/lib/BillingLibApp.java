/*
 * Application startup for the billing library. onCreate reads the device's ANDROID_ID into a
 * static field, then initialises ActiveAndroid with a named database at version 2 and six record
 * model classes. onTerminate disposes ActiveAndroid. The static id accessors and the shared lock
 * object let other code reach this state without an application reference.
 */
package com.aldatix.snhodai.logic.lib;

import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.aldatix.snhodai.logic.lib.model.table.MessageHistoryRecord;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlCacheRecord;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlNotifyRecord;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlRecord;
import com.aldatix.snhodai.logic.lib.model.table.PurchaseDataRecord;
import com.aldatix.snhodai.logic.lib.model.table.PurchasesCacheRecord;

/**
 * Application class of the billing library.
 * 
 */
public class BillingLibApp extends MultiDexApplication {

    private static final String TAG = BillingLibApp.class.getName();

    /**
     * The android id of device.
     */
    protected static String androidId = null;

    /** Lock object for update cache */
    public static Object updatePurchaseCacheLockObject = new Object();

    /*
     * (non-Javadoc)
     *
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "Start onCreate");
        super.onCreate();

        // Read once per process. getAndroidId returns null until this runs unless setAndroidId was
        // called.
        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        Configuration.Builder builder = new Configuration.Builder(this);
        builder.setDatabaseName("app_billing_cache.db");
        builder.setDatabaseVersion(2);
        // Only the classes listed here are registered as ActiveAndroid models for this database.
        builder.addModelClasses(PurchaseDataRecord.class, PurchasesCacheRecord.class, MessageXmlCacheRecord.class,
                        MessageXmlRecord.class, MessageXmlNotifyRecord.class, MessageHistoryRecord.class);

        // initialize db instance
        ActiveAndroid.initialize(builder.create());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate() {
        Log.d(TAG, "Start onTerminate");
        super.onTerminate();

        // Releases ActiveAndroid's database resources once the application ends.
        ActiveAndroid.dispose();
    }

    /**
     * Getter for AndroidId
     * 
     * @return AndroidId
     */
    public static String getAndroidId() {
        return androidId;
    }

    /**
     * Setter for AndroidId
     * 
     * @param androidId
     *            AndroidId
     */
    public static void setAndroidId(String androidId) {
        // Overwrites the value that onCreate read, for every caller of getAndroidId.
        BillingLibApp.androidId = androidId;
    }
}
