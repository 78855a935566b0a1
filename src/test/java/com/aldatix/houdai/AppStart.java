package com.aldatix.houdai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.aldatix.houdai.activity.StartUpStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (see README): starts the stand-in server, then the app from its launcher
 * activity through the manifest's Application, follows the screens it opens and prints what each
 * shows. Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Intent next = new Intent(Intent.ACTION_MAIN).setClass(TestSupport.app(), StartUpStartActivity.class);
        for (int screen = 0; screen < 4 && next != null; screen++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = TestSupport.launch(cls, next);
            System.out.println("screen: " + cls.getSimpleName() + " \"" + activity.getTitle() + "\"");
            WebView web = activity.findViewById(R.id.webView);
            if (web != null) {
                System.out.println("  page: " + shadowOf(web).getLastLoadedUrl());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / "
                        + shadowOf(dialog).getMessage());
            }
            next = shadowOf(activity).getNextStartedActivity();
        }
    }
}
