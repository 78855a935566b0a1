/*
 * Runs a message-action script through JavaScriptUtil with a recording implementation of the sss
 * callback interface. It then replays the dialog button's function in a second run, restored from
 * the state the first run serialised. The test checks that script arguments reach Java converted,
 * with the number 3 arriving as the string "3". It also checks that exactly one state is
 * serialised and that the replayed function sees the script variable as it stood, 41, before
 * adding one.
 */
package com.aldatix.snhodai.logic.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.aldatix.houdai.TestSupport;
import com.aldatix.snhodai.logic.lib.massage.MessageActionJavaScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Message action scripts: the sss.* calls reach Java, and a button's function keeps the script's state. */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptUtilTest {

    /** Records the calls the script makes. */
    private static final class Calls implements MessageActionJavaScript.MessageActionJavaScriptMethod {
        /**
         * Each callback appends one line here, so a test can check the order and the arguments of
         * the calls by index.
         */
        final List<String> log = new ArrayList<String>();
        String[] buttons;
        String function;

        @Override
        public void openDialog(boolean cancelable, String message, String[] button, String function,
                String messageId) {
            log.add("openDialog " + cancelable + " " + message + " " + messageId);
            // Keeping the labels and the function lets the test check how the script's array came
            // across and replay the function later.
            this.buttons = button;
            this.function = function;
        }

        @Override
        public void closeDialog() {
            log.add("closeDialog");
        }

        @Override
        public void notify(Bitmap largeIcon, String title, String message, String function, String messageId) {
            log.add("notify " + title);
        }

        @Override
        public void openBrowser(String url) {
            log.add("openBrowser " + url);
        }

        @Override
        public void openDetail(String packageName) {
            log.add("openDetail " + packageName);
        }

        @Override
        public void launch(String packageName) {
            log.add("launch " + packageName);
        }

        @Override
        public void gotoEC(String locationId) {
            log.add("gotoEC " + locationId);
        }

        @Override
        public float getScaledDensity() {
            return 2f;
        }

        @Override
        public void openUserRegist() {
            log.add("openUserRegist");
        }
    }

    @Test
    public void buttonFunctionRunsWithTheSerialisedState() throws Exception {
        Calls calls = new Calls();
        ArrayList<String> serialized = new ArrayList<String>();
        // The array given with MessageActionJavaScript.class carries the app, the message id m7
        // and the recorder. The logged openDialog line shows m7 reported back as the message id,
        // next to the script's own "hello" message.
        JavaScriptUtil.doJavaScript(JavaScriptUtil.addJsFunction(
                "visits = 41; sss.openDialog(true, \"hello\", [\"yes\", \"no\", 3], function(b) {"
                        + " visits = visits + 1; sss.openBrowser(\"http://h/\" + b + visits); });"),
                MessageActionJavaScript.class, new Object[] {TestSupport.app(), "m7", calls}, serialized);
        assertEquals("openDialog true hello m7", calls.log.get(0));
        assertArrayEquals(new String[] {"yes", "no", "3"}, calls.buttons);
        // Exactly one serialised state is expected, and the replay below starts from it.
        assertEquals(1, serialized.size());

        // A fresh recorder shows that the replayed function's calls go to the objects given to
        // this second run, not to the first recorder.
        Calls pressed = new Calls();
        assertTrue(JavaScriptUtil.doJavaScriptByRhinoWithDeserialize(calls.function,
                MessageActionJavaScript.class, new Object[] {TestSupport.app(), "m7", pressed},
                new Object[] {"yes"}, serialized.get(0)));
        assertEquals("openBrowser http://h/yes42", pressed.log.get(0));
    }
}
