/*
 * Connects a show-password checkbox to a password EditText. Each click switches the field between
 * masked and visible input and moves the cursor to the end. The EditText is looked up from
 * rootView at click time, so it only needs to exist by then. If no checkbox with chkId is found,
 * nothing is attached.
 */
package com.aldatix.houdai.util;

import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * クラス名　：　PasswordUtil<br>
 * 説明　　　：　EditTextパスワード処理クラス<br>
 * 
 */
public class PasswordUtil {

    /** ログタグ */
    private static final String TAG = PasswordUtil.class.getName();

    /**
     * メソッド名　：　setPasswordVisibleMode<br>
     * 説明　　　：　画面のEditTextパスワードの表示モードを設定するメソッド<br>
     * @param rootView 画面
     * @param chkId チェックボックスのID
     * @param edtId パスワードEditTextのID
     * @return void
     */
    public static void setPasswordVisibleMode(final View rootView, int chkId, final int edtId) {
        Log.d(TAG, "Start setPasswordVisual");

        // パスワード表示チェックボタン
        CheckBox chkShowPass = (CheckBox) rootView.findViewById(chkId);
        // A layout without the checkbox silently gets no listener.
        if (chkShowPass != null) {
            chkShowPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox chk = (CheckBox) view;
                    // The lookup happens per click, so the field can be added or replaced after
                    // setup.
                    EditText edtPassword = (EditText) rootView.findViewById(edtId);
                    // The checkbox state has already toggled when onClick runs, so isChecked gives
                    // the new state.
                    if (chk.isChecked()) {
                        // チェックOnの場合
                        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        // チェックOFFの場合
                        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }

                    // カーソル位置はテキストの末尾移動する。
                    edtPassword.setSelection(edtPassword.getText().length());
                }
            });
        }

        Log.d(TAG, "End setPasswordVisual");
    }

}
