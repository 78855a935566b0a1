/*
 * Shows a dialog with a transparent window background and the progress_dialog layout as its
 * content, meant to be shown while background work runs. The dialog cannot be dismissed by back or
 * by outside touches. onCreateDialog builds the full-screen window, and onCreateView supplies the
 * view that the DialogFragment places inside it.
 */
package com.aldatix.houdai.async;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.aldatix.houdai.R;

/**
 * Asyncプログレス用ダイアログ.
 * 
 */
public class AsyncProgressDlg extends DialogFragment {
    private static final String TAG = AsyncProgressDlg.class.getName();

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");
        // Stops the back key from dismissing the fragment. Together with
        // setCanceledOnTouchOutside(false) below, the dialog goes away only when code dismisses
        // it.
        setCancelable(false);
        Dialog dialog = new Dialog(getActivity(), R.style.TransparentDialogTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCanceledOnTouchOutside(false);
        Log.d(TAG, "End onCreateDialog");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout parameters on the XML root are not applied;
        // the dialog window sizes the view instead.
        View view = inflater.inflate(R.layout.progress_dialog, null);
        return view;
    }
}
