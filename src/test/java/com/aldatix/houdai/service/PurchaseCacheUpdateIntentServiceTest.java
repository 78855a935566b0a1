/*
 * Checks the daily purchase-cache refresh chain. A master serial is stored and a purchase the
 * server no longer lists is put into the cache. The alarm carrying the PURCHASE_CACHE_UPDATE
 * action is then found among the scheduled alarms and must repeat once a day. Firing it must start
 * PurchaseCacheUpdateIntentService, whose handleIntent is run by hand. The test then waits until
 * the cache is no longer expired and expects the old item to be gone and the last order id to be
 * 0.
 */
package com.aldatix.houdai.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.aldatix.houdai.TestSupport;
import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;
import com.aldatix.snhodai.logic.lib.util.PurchaseCacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/** The alarm armed at start -> receiver -> service -> purchase cache refreshed. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCacheUpdateIntentServiceTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void alarmRefreshesThePurchaseCache() throws Exception {
        // commit writes synchronously, so the serial is stored before anything below runs.
        TestSupport.prefs().edit().putString("masterserial", "MS-CACHE-1").commit();
        // a purchase cached earlier that the server no longer lists
        PurchaseCacheUtil.insertCacheData(new GetPurchaseDataModel("{\"packageName\":\"com.example.standin.memo\","
                + "\"productId\":\"memo_theme_blue\",\"purchaseToken\":\"old-token\"}", "sig"));

        AlarmManager am = (AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // If several alarms carry the action the last one wins; if none does, alarm stays null and
        // the next line fails with a NullPointerException.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // operation is checked for null because an alarm set with a listener rather than a
            // PendingIntent has none.
            if (a.operation != null && "com.aldatix.dummyApp.action.PURCHASE_CACHE_UPDATE"
                    .equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                alarm = a;
            }
        }
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        ShadowApplication app = shadowOf((Application) TestSupport.app());
        // Clearing first makes the next started service the one this alarm caused, not one started
        // earlier.
        app.clearStartedServices();
        alarm.operation.send();
        TestSupport.settle();
        Intent service = app.getNextStartedService();
        assertEquals(PurchaseCacheUpdateIntentService.class.getName(), service.getComponent().getClassName());

        // handleIntent calls onHandleIntent on the test thread, since Robolectric does not run
        // intent services by itself.
        Robolectric.buildIntentService(PurchaseCacheUpdateIntentService.class, service).create().handleIntent();
        TestSupport.waitUntil(() -> !PurchaseCacheUtil.isCacheExpired());
        // After the refresh the cache holds only what the server lists, so the earlier cached
        // token no longer counts as owned.
        assertFalse(PurchaseCacheUtil.isItemOwned("com.example.standin.memo", "memo_theme_blue"));
        assertEquals(0, PurchaseCacheUtil.getLastOrderId());
    }
}
