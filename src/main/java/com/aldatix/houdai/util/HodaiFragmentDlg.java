/*
 * Builds a non-cancelable AlertDialog from an arguments Bundle whose keys give the title, message
 * and up to three buttons, each stored either as a String or as a string resource id. newInstance
 * stores the Bundle and, only when the passed fragment implements DlgBtnClickListener, makes it
 * the target fragment. onCreateDialog later reads the Bundle back, looks the listener up again
 * through getTargetFragment(), and routes every button click to it with this fragment's tag, the
 * built dialog and the button code.
 */
package com.aldatix.houdai.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * ダイアログ生成用フラグメント
 *
 */
public class HodaiFragmentDlg extends DialogFragment {

	private static final String TAG = HodaiFragmentDlg.class.getName();

	/**
	 * Bundle keys filled by HodaiDlgUtil; under each key the value may be a String or an int
	 * resource id, and onCreateDialog accepts either.
	 */
	public static final String DLG_TITLE = "title";
	public static final String DLG_MESSAGE = "message";
	public static final String DLG_NEUTRAL_BTN = "neutral"; 
	public static final String DLG_NEGATIVE_BTN = "negative";
	public static final String DLG_POSITIVE_BTN = "positive";
	
	/**
	 * Receives every button click; tag is the tag the dialog fragment was added with, so one
	 * listener can tell several dialogs apart, and which is the DialogInterface button constant.
	 */
	public interface DlgBtnClickListener {
		public void onDlgBtnClick(String tag,Dialog dialog, int which);
	}
	
	/**
	 * Assigned at the end of onCreateDialog and passed to the listener in place of the
	 * DialogInterface argument of onClick.
	 */
	private AlertDialog mAlertDialog = null;
	

	public static HodaiFragmentDlg newInstance(Fragment fragment, Bundle args) {
		HodaiFragmentDlg hodaiFragmentDlg = new HodaiFragmentDlg();
		hodaiFragmentDlg.setArguments(args);

		// Only a listener fragment becomes the target, which is what lets onCreateDialog cast the
		// target without a type check; request code 0 is not read in this class.
		if ( fragment!=null && fragment instanceof DlgBtnClickListener ) {
			hodaiFragmentDlg.setTargetFragment(fragment, 0);
		}
		
		return hodaiFragmentDlg;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// getString yields null when the key holds an int, so the else branch treats the value as
		// a resource id, e.g. R.string.dialog_ok put with putInt.
		if ( args.containsKey(DLG_TITLE) ) {
			if ( args.getString(DLG_TITLE) != null ) {
				builder.setTitle(args.getString(DLG_TITLE));
			} 
			else {
				builder.setTitle(args.getInt(DLG_TITLE));
			}
		}

		if ( args.containsKey(DLG_MESSAGE) ) {
			if ( args.getString(DLG_MESSAGE) != null ) {
				builder.setMessage(args.getString(DLG_MESSAGE));
			} 
			else {
				builder.setMessage(args.getInt(DLG_MESSAGE));
			}
		}

		DlgBtnClickListener clickListener  = null;

		if ( getTargetFragment()!=null ) {
			// The cast holds for any target set by newInstance, since it only sets fragments
			// implementing the listener.
			clickListener = (DlgBtnClickListener) getTargetFragment();
		}

		// Final copy so the anonymous click listeners below can capture it; it stays null when
		// there is no target, and clicks then just close the dialog.
		final DlgBtnClickListener listener = clickListener;

		if ( args.containsKey(DLG_POSITIVE_BTN) ) {
			if ( args.getString(DLG_POSITIVE_BTN)!= null ) {
				builder.setPositiveButton(args.getString(DLG_POSITIVE_BTN), new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if ( listener!=null ) {
							listener.onDlgBtnClick(getTag(),mAlertDialog,which);
						}
					}
				});
			}
			else {
				builder.setPositiveButton(args.getInt(DLG_POSITIVE_BTN), new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if ( listener!=null ) {
							listener.onDlgBtnClick(getTag(),mAlertDialog,which);
						}
					}
				});
			}
		}
		
		if ( args.containsKey(DLG_NEGATIVE_BTN) ) {
			if ( args.getString(DLG_NEGATIVE_BTN)!= null ) {
				builder.setNegativeButton(args.getString(DLG_NEGATIVE_BTN), new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if ( listener!=null ) {
							listener.onDlgBtnClick(getTag(),mAlertDialog,which);
						}
					}
				});
			}
			else {
				builder.setNegativeButton(args.getInt(DLG_NEGATIVE_BTN), new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if ( listener!=null ) {
							listener.onDlgBtnClick(getTag(),mAlertDialog,which);
						}
					}
				});
			}
		}

		if ( args.containsKey(DLG_NEUTRAL_BTN) ) {
			if ( args.getString(DLG_NEUTRAL_BTN)!= null ) {
				builder.setNeutralButton(args.getString(DLG_NEUTRAL_BTN), new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if ( listener!=null ) {
							listener.onDlgBtnClick(getTag(),mAlertDialog,which);
						}
					}
				});
			}
			else {
				builder.setNeutralButton(args.getInt(DLG_NEUTRAL_BTN), new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if ( listener!=null ) {
							listener.onDlgBtnClick(getTag(),mAlertDialog,which);
						}
					}
				});
			}
		}
		// Back key and outside touches are both disabled on the dialog itself, so it closes only
		// through one of its buttons.
		mAlertDialog = builder.create();
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);

		return mAlertDialog;
	}
}
