/*
 * Tests the licence registration screen, which loads its page only after an app-setting request
 * and exposes an "Android" JavaScript bridge. The first test opens it the way the product download
 * path does and checks the loaded URL against the injector's licenseRegistryViewUrl. It then
 * drives HasUserInfo, GotoInputSerial, GotoLogin and GotoEc, checking each resulting intent. The
 * second test sets Build.PRODUCT to change the app-setting answer. One product name hands over to
 * UseStartActivity without loading any page, and an empty one makes the server refuse and the
 * error dialog close the screen.
 */
package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.ExistUserAuthActivity;
import com.aldatix.houdai.activity.LicenseRegistActivity;
import com.aldatix.houdai.activity.SerialInputActivity;
import com.aldatix.houdai.activity.UseStartActivity;
import com.google.inject.Key;
import com.google.inject.name.Names;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Method;

import roboguice.RoboGuice;

/** The licence registration page and its JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class LicenseRegistFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void pageLoadsAfterTheAppSettingAndItsBridgeOpensTheScreens() throws Exception {
        // as ProductDownloadFragment opens it for a product without a licence
        LicenseRegistActivity activity = TestSupport.launch(LicenseRegistActivity.class,
                new Intent().putExtra("productDetailActivity", true).putExtra("serialHead", "SH001"));
        WebView webView = activity.findViewById(R.id.webView);
        TestSupport.waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);

        // The expected URL comes from the same injector binding the app reads, so the address is
        // not written into the test.
        assertEquals(named("licenseRegistryViewUrl"), shadowOf(webView).getLastLoadedUrl());
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        // HasUserInfo follows the stored mail directly: false before it is saved and true right
        // after, with no relaunch.
        assertEquals(false, call(bridge, "HasUserInfo"));
        TestSupport.prefs().edit().putString("mail", "someone@example.com").commit();
        assertEquals(true, call(bridge, "HasUserInfo"));

        call(bridge, "GotoInputSerial");
        TestSupport.settle();
        Intent serial = shadowOf(activity).getNextStartedActivity();
        assertEquals(SerialInputActivity.class.getName(), serial.getComponent().getClassName());
        // The launch extras must be copied onto the serial input intent, so that screen also knows
        // it came from product detail and which serial head applies.
        assertTrue(serial.getBooleanExtra("productDetailActivity", false));
        assertEquals("SH001", serial.getStringExtra("serialHead"));

        call(bridge, "GotoLogin");
        TestSupport.settle();
        assertEquals(ExistUserAuthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // no password stored: the store page without logging in, with the (empty) master serial
        call(bridge, "GotoEc", "/r/p/appchouhodai/store/license/");
        // GotoEc starts the browser later than the other calls, so the test polls with peek, which
        // leaves the intent queued, before taking it.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // With no master serial stored, nothing follows serial= in the query of the store URL.
        assertEquals(named("hodaiEcDefUrl") + "/r/p/appchouhodai/store/license/?serial=",
                browser.getDataString());
    }

    @Test
    public void modelWithAutoRegistrationGoesToUseStartAndAnUnknownModelIsAnError() {
        // ShadowBuild sets Build.PRODUCT, which the screen sends as the model in its app-setting
        // request.
        ShadowBuild.setProduct("standin_autoregister");
        LicenseRegistActivity activity = TestSupport.launch(LicenseRegistActivity.class, new Intent());
        // isFinishing turning true marks the hand-over; the started intent is read only after
        // that.
        TestSupport.waitUntil(activity::isFinishing);
        Intent useStart = shadowOf(activity).getNextStartedActivity();
        assertEquals(UseStartActivity.class.getName(), useStart.getComponent().getClassName());
        // No URL was ever loaded, so the registration page is skipped entirely for this model.
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        // the app setting refuses a request without a model
        ShadowBuild.setProduct("");
        LicenseRegistActivity refused = TestSupport.launch(LicenseRegistActivity.class, new Intent());
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The server's error code is formatted into app_setting_error_message.
        assertEquals(refused.getString(R.string.app_setting_error_message, "WARN_REQUIRED_PARAM"),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        // The negative button of the error dialog finishes the screen.
        assertTrue(refused.isFinishing());
    }

    private static String named(String name) {
        // Looks up a String bound by name in the app's RoboGuice injector, the same binding the
        // screen reads.
        return RoboGuice.getInjector(TestSupport.app()).getInstance(Key.get(String.class, Names.named(name)));
    }

    private static Object call(Object bridge, String name, String... args) throws Exception {
        // Every bridge method used here takes only String arguments, so the parameter types are
        // all String.class and the method is matched by argument count: GotoEc takes one, the
        // others none.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        // setAccessible lets the call go through even when the bridge class itself is not public.
        method.setAccessible(true);
        // The cast to Object[] passes args as the argument list rather than as one array argument.
        return method.invoke(bridge, (Object[]) args);
    }
}
