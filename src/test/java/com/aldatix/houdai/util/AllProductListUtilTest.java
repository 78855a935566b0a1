/*
 * Tests AllProductListUtil.getSerialHeadFromPackageName and the ProductDetailActivity path that
 * relies on it. Before any list is saved, the lookup returns an empty string. Once
 * GetAllProductListLogic has downloaded and saved the list for "AppHoudai", a detail screen opened
 * with a listed package name loads a page into its WebView and takes the product's name as its
 * title. An unlisted package name makes the activity finish and start StartUpStartActivity.
 */
package com.aldatix.houdai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.ProductDetailActivity;
import com.aldatix.houdai.activity.StartUpStartActivity;
import com.aldatix.houdai.logic.GetAllProductListLogic;
import com.aldatix.houdai.logic.GetAllProductListLogic.GetAllProductListResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The saved product list's lookup of a serial head by package name, as the detail screen opened
 * with a package name uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class AllProductListUtilTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void packageNameOpensTheDetailOfItsProductOnlyWhenListed() {
        AllProductListUtil util = new AllProductListUtil();
        // before the list is saved nothing is found
        assertEquals("", util.getSerialHeadFromPackageName(TestSupport.app(), "com.example.standin.clock"));

        // The logic comes from the app's RoboGuice injector, so it gets the same bindings as in
        // the app.
        assertEquals(GetAllProductListResultCode.OK, RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(GetAllProductListLogic.class).doGetAllProductListAndSave("AppHoudai").getEnumResultCode());
        ProductDetailActivity detail = TestSupport.launch(ProductDetailActivity.class,
                new Intent().putExtra("packageName", "com.example.standin.clock"));
        WebView web = detail.findViewById(R.id.webView);
        // The page load starts asynchronously; the title is checked only once the WebView has been
        // given a URL.
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("スタンドイン時計", detail.getTitle().toString());

        ProductDetailActivity unknown = TestSupport.launch(ProductDetailActivity.class,
                new Intent().putExtra("packageName", "com.example.other"));
        // This package name has no serial head in the saved list, so the screen finishes and hands
        // over to the start-up screen.
        assertTrue(unknown.isFinishing());
        assertEquals(StartUpStartActivity.class.getName(),
                shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
    }
}
