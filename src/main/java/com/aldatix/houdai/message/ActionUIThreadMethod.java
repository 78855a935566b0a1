/*
 * Bridges message actions from the MessageActionJavaScript interface to an Activity by posting
 * each UI action onto that activity's UI thread with runOnUiThread. Subclasses supply the activity
 * through getActivityEx and draw dialogs and notifications in the doOpenDialog, doCloseDialog and
 * doNotify hooks, which therefore run on the UI thread. Browser, detail, launch, store page and
 * registration actions go to MessageActionUtil with the same activity. getScaledDensity runs on
 * the calling thread, and gotoEC resolves its URL on the calling thread before posting.
 */
package com.aldatix.houdai.message;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.aldatix.snhodai.logic.lib.massage.MessageActionJavaScript;

/**
 * Runs message actions on the activity's UI thread.
 */
public abstract class ActionUIThreadMethod implements MessageActionJavaScript.MessageActionJavaScriptMethod {
    private static final String TAG = ActionUIThreadMethod.class.getName();

    /**
     * The arguments are final so the Runnable can capture them; the dialog is built later on the
     * UI thread by the subclass hook.
     */
    @Override
    public void openDialog(final boolean indicate, final String message, final String[] button,
            final String function, final String messageId) {
        Log.d(TAG, "Start openDialog");

        // runOnUiThread runs the Runnable at once if the caller is already on the UI thread, and
        // otherwise queues it on that thread.
        getActivityEx().runOnUiThread(new Runnable() {
            public void run() {
                doOpenDialog(indicate, message, button, function, messageId);
            }
        });
    }

    @Override
    public void closeDialog() {
        Log.d(TAG, "Start closeDialog");

        getActivityEx().runOnUiThread(new Runnable() {
            public void run() {
                doCloseDialog();
            }
        });
    }

    @Override
    public void notify(final Bitmap largeIcon, final String title, final String message,
            final String function, final String messageId) {
        Log.d(TAG, "Start notify");

        getActivityEx().runOnUiThread(new Runnable() {
            public void run() {
                doNotify(largeIcon, title, message, function, messageId);
            }
        });
    }

    @Override
    public void openBrowser(final String url) {
        Log.d(TAG, "Start openBrowser");

        getActivityEx().runOnUiThread(new Runnable() {
            public void run() {
                // getActivityEx is called again inside the Runnable, so the subclass must return a
                // usable activity at the time the Runnable runs as well as when the action is
                // posted.
                MessageActionUtil.openBrowser(getActivityEx(), url);
            }
        });
    }

    @Override
    public void openDetail(final String packageName) {
        Log.d(TAG, "Start openDetail");

        getActivityEx().runOnUiThread(new Runnable() {
            public void run() {
                MessageActionUtil.openDetail(getActivityEx(), packageName);
            }
        });
    }

    @Override
    public void launch(final String packageName) {
        Log.d(TAG, "Start launch");

        getActivityEx().runOnUiThread(new Runnable() {
            public void run() {
                MessageActionUtil.launch(getActivityEx(), packageName);
            }
        });
    }

    @Override
    public void gotoEC(final String locationid) {
        Log.d(TAG, "Start gotoEC");

        // The store page URL is derived from the location ID on the calling thread; only the
        // opening of the page is posted to the UI thread.
        final String url = MessageActionUtil.gotoEC(getActivityEx(), locationid);

        getActivityEx().runOnUiThread(new Runnable() {
            public void run() {
                MessageActionUtil.openECPage(getActivityEx(), url);
            }
        });
    }

    @Override
    public float getScaledDensity() {
        // Not posted to the UI thread; the value is read and returned directly on the calling
        // thread.
        return MessageActionUtil.getScaledDensity(getActivityEx());
    }

    @Override
    public void openUserRegist() {
        Log.d(TAG, "Start openUserRegist");

        getActivityEx().runOnUiThread(new Runnable() {
            public void run() {
                MessageActionUtil.openUserRegist(getActivityEx());
            }
        });
    }

    /**
     * Supplies the activity used both to post work to the UI thread and as the argument to
     * MessageActionUtil; every action here depends on it.
     */
    protected abstract Activity getActivityEx();

    /**
     * Called on the UI thread with the arguments passed unchanged to openDialog.
     */
    protected abstract void doOpenDialog(boolean indicate, String message, String[] button,
            String function, String messageId);

    /**
     * Called on the UI thread after closeDialog is invoked.
     */
    protected abstract void doCloseDialog();

    /**
     * Called on the UI thread with the icon and text passed unchanged to notify.
     */
    protected abstract void doNotify(Bitmap largeIcon, String title, String message,
            String function, String messageId);

}
