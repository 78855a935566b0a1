/*
 * Follows the product detail page's GotoQuestionnaire call into the questionnaire screen and
 * checks which product that screen's page receives. The test launches ProductDetailActivity for
 * serial head SIC02 and waits for its first page load. It invokes the bridge method by reflection,
 * then launches QuestionnaireActivity with the started intent. Finally it parses
 * GetProductDetail's JSON from the new page.
 */
package com.aldatix.houdai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.ProductDetailActivity;
import com.aldatix.houdai.activity.QuestionnaireActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The detail page's GotoQuestionnaire opens the questionnaire, whose page gets the product
 * through GetProductDetail.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void questionnairePageGetsTheProduct() throws Exception {
        ProductDetailActivity detail = TestSupport.launch(ProductDetailActivity.class,
                new Intent().putExtra("serialHead", "SIC02"));
        WebView detailWeb = detail.findViewById(R.id.webView);
        // The bridge is used only after the first page load, once the detail screen has set up its
        // WebView.
        TestSupport.waitUntil(() -> shadowOf(detailWeb).getLastLoadedUrl() != null);
        Object detailBridge = shadowOf(detailWeb).getJavascriptInterface("Android");
        detailBridge.getClass().getMethod("GotoQuestionnaire").invoke(detailBridge);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());

        // Reusing the started intent passes on whatever the detail screen put on it, so the
        // questionnaire's product must be SIC02.
        QuestionnaireActivity activity = TestSupport.launch(QuestionnaireActivity.class, next);
        WebView web = activity.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/web/questionnaire.html"));
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        JSONObject product = new JSONObject((String) bridge.getClass().getMethod("GetProductDetail").invoke(bridge));
        // The serial, name and state must match what the detail screen had for SIC02.
        assertEquals("SIC02", product.getString("serialhead"));
        assertEquals("スタンドイン時計", product.getString("name"));
        // Nothing is installed for SIC02 and no file is downloaded, so the reported state is
        // download.
        assertEquals("download", product.getString("state"));
    }
}
