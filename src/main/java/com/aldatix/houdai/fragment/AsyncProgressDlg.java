/*
 * Shows a blocking progress indicator as a dialog fragment. onCreateDialog builds a transparent,
 * full-screen window that cannot be canceled, and onCreateView fills it with the progress_dialog
 * layout. Because the fragment turns off cancelation, the code that shows it must also dismiss it.
 */
package com.aldatix.houdai.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.aldatix.houdai.R;

public class AsyncProgressDlg extends DialogFragment {
    //ログ用
    private final static String TAG = AsyncProgressDlg.class.getName();

    public AsyncProgressDlg() {
        super();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    	super.onCancel(dialog);
    }
    
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");

        // Set on the fragment so that DialogFragment applies it to the dialog it shows; with
        // setCanceledOnTouchOutside(false) below, neither the back key nor an outside tap closes
        // the indicator.
        this.setCancelable(false);

        //進捗ダイアログを作成
        Dialog dialog = new Dialog(getActivity(), R.style.TransparentDialogTheme);
        // Clearing the window background leaves only the inflated layout visible over the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        							WindowManager.LayoutParams.FLAG_FULLSCREEN);    
        dialog.setCanceledOnTouchOutside(false);
        
        Log.d(TAG, "End onCreateDialog");
		return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
				             ViewGroup container,
				             Bundle savedInstanceState) {
    	// Inflated with a null parent, so no layout params from a container are applied to the
    	// root.
    	View contentView = inflater.inflate(R.layout.progress_dialog, null);
		return contentView;
    }
}
