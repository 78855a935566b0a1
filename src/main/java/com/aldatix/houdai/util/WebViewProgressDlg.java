/*
 * A progress dialog for WebView loading that tells a target fragment when the user cancels it.
 * newInstance records the fragment as the target only if it implements CancelCallback.
 * onCreateDialog reads the target back into mCancelCallback each time the dialog is built, so the
 * callback is found again after the fragment is recreated. onCancel then calls it after the base
 * class has handled the cancel.
 */
package com.aldatix.houdai.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.aldatix.houdai.fragment.AsyncProgressDlg;

/**
 * プログレスダイアログ(WebView用).
 */
public class WebViewProgressDlg extends AsyncProgressDlg {

    // =========================================================================
    // 定数、インナークラス
    // =========================================================================
    /**
     * キャンセル操作のコールバック用インターフェース.
     */
    public interface CancelCallback {
        void onProgressCanceled();
    }

    /**
     * ログ用タグ名
     */
    private static final String TAG = WebViewProgressDlg.class.getName();

    // =========================================================================
    // 公開メソッド
    // =========================================================================
    /**
     * ダイアログインスタンス作成.
     *
     * @param fragment Fragment
     * @return インスタンス
     */
    public static WebViewProgressDlg newInstance(Fragment fragment) {
        WebViewProgressDlg dlgFragment = new WebViewProgressDlg();
        // Storing the fragment as the target, not in a field, lets the FragmentManager restore the
        // link. The instanceof check is what makes the cast in onCreateDialog match.
        if (fragment != null && fragment instanceof CancelCallback) {
            dlgFragment.setTargetFragment(fragment, 0);
        }
        return dlgFragment;
    }

    // =========================================================================
    // メンバ変数
    // =========================================================================
    /** キャンセルコールバック */
    private CancelCallback mCancelCallback = null;

    // =========================================================================
    // インタフェースの実装：DialogInterface.OnCancelListener
    // =========================================================================
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "Start onCancel");
        // The base class handles the cancel first; the caller's callback runs afterwards and is
        // skipped when no target was set.
        super.onCancel(dialog);
        if (mCancelCallback != null) {
            mCancelCallback.onProgressCanceled();
        }
        Log.d(TAG, "End onCancel");
    }

    // =========================================================================
    // オーバーライド：DialogFragment
    // =========================================================================
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");
        // With no target fragment, mCancelCallback stays null and cancelling only closes the
        // dialog.
        if (getTargetFragment() != null) {
            mCancelCallback = ((CancelCallback) getTargetFragment());
        }
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Log.d(TAG, "End onCreateDialog");
        return dialog;
    }
}
