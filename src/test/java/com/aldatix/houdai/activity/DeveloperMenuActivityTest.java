/*
 * Drives the developer menu in Robolectric: clicking the first entry starts the message-delivery
 * test screen, which is then launched with that same intent, given a one-line script, run, and
 * polled until its result field shows what the script returned.
 */
package com.aldatix.houdai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The developer menu's message-delivery test screen runs a typed script. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperMenuActivityTest {

    @Test
    public void typedScriptResultIsShown() {
        DeveloperMenuActivity menu = TestSupport.launch(DeveloperMenuActivity.class, new Intent());
        ViewGroup content = menu.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(MessageDeliverTestActivity.class.getName(), next.getComponent().getClassName());

        MessageDeliverTestActivity test = TestSupport.launch(MessageDeliverTestActivity.class, next);
        ((TextView) test.findViewById(R.id.editText_JavaScript))
                .setText("return sss.getScaledDensity() > 0 ? \"x\" : \"y\";");
        test.findViewById(R.id.button_execute).performClick();
        TextView result = test.findViewById(R.id.editText_Result);
        // The script returns "x" only when sss.getScaledDensity() is positive, so seeing "x" shows
        // the script ran and read a positive density.
        TestSupport.waitUntil(() -> "x".equals(result.getText().toString()));
    }
}
