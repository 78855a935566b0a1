/*
 * Checks the product list's drawer end to end. With the tutorial marked as seen, the launcher
 * starts against the test server. Once the drawer has an adapter and the WebView has loaded a
 * page, each row is clicked in turn. Each started intent is recorded as its label plus either the
 * activity's short class name or the action and data. The list is compared with one expected
 * string, whose browser links are built from the page's own base URL.
 */
package com.aldatix.houdai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.LoaderManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The product list's drawer lists its items (no campaign without a licence, the developer
 * menu in this debuggable build) and each label opens its own screen or the browser with lic=.
 */
@RunWith(RobolectricTestRunner.class)
public class HodaiMenuActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        // introduction=true skips the tutorial, so the launcher goes on to the product list
        // instead of routing to TutorialActivity.
        TestSupport.prefs().edit().putBoolean("introduction", true).commit();
        StartUpStartActivity activity = TestSupport.launch(StartUpStartActivity.class,
                new Intent(Intent.ACTION_MAIN));
        ListView list = activity.findViewById(R.id.listView);
        WebView page = activity.findViewById(R.id.webView);
        TestSupport.waitUntil(() -> list.getAdapter() != null && shadowOf(page).getLastLoadedUrl() != null);
        // the launch-message loader may still start a screen
        LoaderManager loaders = activity.getSupportFragmentManager().findFragmentById(R.id.container)
                .getLoaderManager();
        // Waits for the fragment's loaders to stop, then drops every queued intent, so the loop's
        // first getNextStartedActivity returns the drawer click's intent and not one started by
        // the launch loader.
        TestSupport.waitUntil(() -> !loaders.hasRunningLoaders());
        shadowOf(activity).clearNextStartedActivities();

        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView builds a fresh row view just for the click; position and id are both i.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Activity intents are recorded by short class name, e.g. .activity.LicenseActivity;
            // the others are recorded by action and data string.
            opened.add(list.getAdapter().getItem(i) + " -> " + (next.getComponent() != null
                    ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getDataString()));
        }
        String web = "android.intent.action.VIEW "
                + shadowOf(page).getLastLoadedUrl().replace("productList.html", "");
        assertEquals("[ライセンス -> .activity.LicenseActivity, "
                + "再インストール -> .activity.UpdateActivity, "
                + "設定 -> .activity.SettingActivity, "
                + "チュートリアル -> .activity.TutorialActivity, "
                + "利用規約 -> " + web + "agreement.html?lic=AppHoudai, "
                + "よくある質問 -> " + web + "faq.html?lic=AppHoudai, "
                + "プライバシーポリシー -> " + web + "privacy.html?lic=AppHoudai, "
                + "開発者メニュー -> .activity.DeveloperMenuActivity]", opened.toString());
    }
}
