/*
 * Launches the settings screen with default preferences. The shortcut box starts ticked, and one
 * click stores createshortcut=false. Clicking the first row of the settings list starts
 * BillingSettingActivity.
 */
package com.aldatix.houdai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shortcut box stores createshortcut; the billing settings row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void shortcutBoxAndBillingLink() {
        SettingActivity activity = TestSupport.launch(SettingActivity.class, new Intent());
        CheckBox shortcut = activity.findViewById(R.id.checkBox_shortcut);
        assertTrue(shortcut.isChecked());
        shortcut.performClick();
        // The default of true passed to getBoolean means this passes only if false was actually
        // written.
        assertFalse(TestSupport.prefs().getBoolean("createshortcut", true));

        ListView list = activity.findViewById(R.id.listView_setting);
        // Row 0 is the billing entry; reordering the list would break this check.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(BillingSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
