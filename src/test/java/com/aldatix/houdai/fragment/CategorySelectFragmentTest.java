/*
 * Drives the category selection screen's JavaScript bridge and checks that the chosen main and sub
 * category reach the category list screen. The test launches CategorySelectActivity and calls
 * GotoCategoryList on the WebView's "Android" interface by reflection. It takes the intent that
 * call started and launches CategoryListActivity with that same intent. It then parses
 * GetSelectedCategory's JSON from the second page's bridge.
 */
package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.CategoryListActivity;
import com.aldatix.houdai.activity.CategorySelectActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The category page's GotoCategoryList(main, sub) opens the category list, whose page reads
 * the choice back through GetSelectedCategory.
 */
@RunWith(RobolectricTestRunner.class)
public class CategorySelectFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void chosenCategoryReachesTheListPage() throws Exception {
        CategorySelectActivity select = TestSupport.launch(CategorySelectActivity.class, new Intent());
        WebView selectWeb = select.findViewById(R.id.webView);
        // The page URL is checked only by its suffix, so the host and port the page was served
        // from do not matter.
        assertTrue(shadowOf(selectWeb).getLastLoadedUrl().endsWith("/web/categorySelect.html"));

        Object bridge = shadowOf(selectWeb).getJavascriptInterface("Android");
        // Reflection is needed because the bridge is reachable only as the registered JavaScript
        // interface object; this is the same call the page's script makes.
        bridge.getClass().getMethod("GotoCategoryList", String.class, String.class).invoke(bridge, "tool", "memo");
        // TestSupport.settle is called before reading the started intent, so work queued by the
        // bridge call has a chance to finish first.
        TestSupport.settle();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), next.getComponent().getClassName());

        // Reusing the started intent keeps whatever extras GotoCategoryList put on it, which is
        // how this test expects the choice to reach the list page.
        CategoryListActivity list = TestSupport.launch(CategoryListActivity.class, next);
        WebView listWeb = list.findViewById(R.id.webView);
        assertTrue(shadowOf(listWeb).getLastLoadedUrl().endsWith("/web/categoryList.html"));
        Object listBridge = shadowOf(listWeb).getJavascriptInterface("Android");
        // GetSelectedCategory returns a JSON string; with "tool" and "memo" passed in,
        // main_category must read tool and sub_category memo.
        JSONObject chosen = new JSONObject((String) listBridge.getClass().getMethod("GetSelectedCategory").invoke(listBridge));
        assertEquals("tool", chosen.getString("main_category"));
        assertEquals("memo", chosen.getString("sub_category"));
    }
}
