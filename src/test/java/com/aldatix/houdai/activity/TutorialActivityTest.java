/*
 * Walks the tutorial. The drawer has six rows and the pager has three pages. Next on the first two
 * pages reaches the last page, where Start writes introduction=true, finishes the tutorial and
 * starts StartUpStartActivity.
 */
package com.aldatix.houdai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Three pages; Start stores introduction=true and goes back to the product list. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void startOnLastPageReturnsToProductList() {
        TutorialActivity activity = TestSupport.launch(TutorialActivity.class, new Intent());
        ListView drawer = activity.findViewById(R.id.listView);
        assertEquals(6, drawer.getAdapter().getCount());
        ViewPager pager = activity.findViewById(R.id.vp_intro);
        assertEquals(3, pager.getAdapter().getCount());

        // The first two pages are found as pager children 0 and 1; each Next moves on one page, so
        // two clicks reach index 2, the last of three.
        pager.getChildAt(0).findViewById(R.id.button_intro_next).performClick();
        pager.getChildAt(1).findViewById(R.id.button_intro_next).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The start button is looked up across the whole pager rather than through a child index.
        pager.findViewById(R.id.button_intro_start).performClick();

        assertTrue(TestSupport.prefs().getBoolean("introduction", false));
        assertTrue(activity.isFinishing());
        // The started intent is read from the application's shadow rather than from the
        // activity's.
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(StartUpStartActivity.class.getName(), next.getComponent().getClassName());
    }
}
