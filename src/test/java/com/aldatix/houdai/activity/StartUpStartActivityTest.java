/*
 * Covers StartUpStartActivity's routing and its product-list page. In the routing cases,
 * preferences or Build.PRODUCT are set so the launcher finishes and starts another screen, which
 * route() returns. The list cases mark the tutorial as seen, let productList() wait for the
 * WebView to load, and call methods on the Android bridge by reflection through call().
 * Build.PRODUCT is saved in a field and restored after each test, because one case overwrites that
 * static field.
 */
package com.aldatix.houdai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.util.AllProductListUtil;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import roboguice.RoboGuice;

/**
 * The launcher's startup checks route to the screen they call for, otherwise the product
 * list is saved and its page loaded with the "Android" bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpStartActivityTest {

    /**
     * Read when the test instance is created, before any test changes it, so tearDown can restore
     * the real value.
     */
    private final String product = Build.PRODUCT;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Puts the static field back so a changed product name cannot leak into later tests in the
        // same JVM.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", product);
    }

    @Test
    public void loadsProductListWithBridge() throws Exception {
        TestSupport.prefs().edit().putBoolean("introduction", true).commit();
        WebView web = productList().findViewById(R.id.webView);

        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/productList.html"));
        // Loading the list also writes it to productinfo/productlist.json under the app's files
        // directory.
        assertTrue(new File(TestSupport.app().getFilesDir(), "productinfo/productlist.json").exists());
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        assertEquals("AppHoudai", call(bridge, "GetLicenseStr"));
        // GetProductList returns JSON text; only the SIM01 entry's serialhead is checked.
        assertTrue(call(bridge, "GetProductList").contains("\"serialhead\":\"SIM01\""));
    }

    /** Back from a product page: the list shows again (its loader's result is not handled twice). */
    @Test
    public void backFromProductShowsListAgain() throws Exception {
        TestSupport.prefs().edit().putBoolean("introduction", true).commit();
        // Built with an explicit controller rather than TestSupport.launch, so the test can later
        // drive it through pause, stop, restart, start and resume.
        ActivityController<StartUpStartActivity> list = Robolectric.buildActivity(StartUpStartActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(TestSupport.app(), StartUpStartActivity.class)).setup();
        WebView web = list.get().findViewById(R.id.webView);
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // Calls the bridge method the page uses to open a product, with serial head SIM01.
        bridge.getClass().getMethod("GotoProductDetail", String.class).invoke(bridge, "SIM01");
        assertEquals(ProductDetailActivity.class.getName(),
                shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());

        // Replays the lifecycle of coming back from the detail screen; afterwards the activity
        // must still be alive and still show the product list URL.
        list.pause().stop().restart().start().resume();
        TestSupport.settle();
        assertFalse(list.get().isFinishing());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/productList.html"));
    }

    @Test
    public void tutorialNotSeenOpensTutorial() {
        // With introduction unset, the launcher's first route is the tutorial.
        assertEquals(TutorialActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void autoRegisterModelOpensUseStart() {
        // Build.PRODUCT is a static final field, so it is set by reflection; tearDown restores it.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "standin_autoregister");
        assertEquals(UseStartActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void pendingAffiliateSerialOpensRealAffiliate() {
        // A stored affiliateserial routes to RealAffiliateActivity, with the serial placed in the
        // URI's query, e.g. AF-123 gives serial=AF-123.
        TestSupport.prefs().edit().putString("affiliateserial", "AF-123").commit();
        Intent next = route();
        assertEquals(RealAffiliateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("snmobilehodai://affiliate/auth?serial=AF-123", next.getDataString());
    }

    /** A master serial with a cache of another device: activation is refused, the default is used. */
    @Test
    public void foreignLicenceCacheFallsBackToDefault() throws Exception {
        TestSupport.prefs().edit().putBoolean("introduction", true)
                .putString("masterserial", "M-1").commit();
        // Saves a licence cache for the same master serial M-1 but with another androidid and
        // licstring OtherPlan.
        RoboGuice.getInjector(TestSupport.app()).getInstance(LicenseCacheLogic.class).saveLicenseCache(
                "{\"hodai\":true,\"m_serial\":\"M-1\",\"cacheexprdt\":\"2099-01-01T00:00:00.000Z\","
                        + "\"licstring\":\"OtherPlan\",\"androidid\":\"other-device\"}", "sig");
        StartUpStartActivity activity = productList();

        // Both the list model and the bridge report AppHoudai, not OtherPlan, so the cache from
        // the other device was not applied.
        assertEquals("AppHoudai", new AllProductListUtil().getModelAllProductList(activity).getLicense_str());
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("Android");
        assertEquals("AppHoudai", call(bridge, "GetLicenseStr"));
    }

    /**
     * Launches the launcher and waits until its WebView has loaded a URL; callers must set
     * introduction first, or the launcher routes to the tutorial instead.
     */
    private static StartUpStartActivity productList() {
        StartUpStartActivity activity = TestSupport.launch(StartUpStartActivity.class,
                new Intent(Intent.ACTION_MAIN));
        WebView web = activity.findViewById(R.id.webView);
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return activity;
    }

    /** Starts the launcher and returns the screen it moved on to. */
    private static Intent route() {
        StartUpStartActivity activity = TestSupport.launch(StartUpStartActivity.class,
                new Intent(Intent.ACTION_MAIN));
        // Routing ends by finishing the launcher, so once it is finishing, the next intent has
        // been started and can be read.
        TestSupport.waitUntil(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String call(Object bridge, String method) throws Exception {
        // Calls a public no-argument bridge method by name through reflection and casts its result
        // to String.
        return (String) bridge.getClass().getMethod(method).invoke(bridge);
    }
}
