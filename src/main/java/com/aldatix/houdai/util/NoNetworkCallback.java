/*
 * Implements the library's no-network callback by bringing NoNetworkActivity to the front.
 */
package com.aldatix.houdai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aldatix.houdai.activity.NoNetworkActivity;
import com.aldatix.snhodai.logic.lib.wrapper.ApiNoNetworkCallback;

public class NoNetworkCallback implements ApiNoNetworkCallback {

    /** ログタグ */
    private static final String TAG = NoNetworkCallback.class.getName();

    /**
     * May be an Activity or a non-Activity context; the launch flags depend on which.
     */
    private Context mContext;

    public NoNetworkCallback(Context context) {
        mContext = context;
    }

    @Override
    public void doNoNetworkError() {
        Log.d(TAG, "Start doNoNetworkError");

        Log.d(TAG, "start NoNetworkActivity");
        Intent intent = new Intent(mContext, NoNetworkActivity.class);
        // SINGLE_TOP reuses the activity when it is already on top. REORDER_TO_FRONT moves an
        // existing instance in the task forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // An application or service context can start an activity only in a new task.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);

        Log.d(TAG, "End doNoNetworkError");
    }

}
