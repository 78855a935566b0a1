package com.aldatix.houdai.errdialog;

import android.content.Context;

import com.aldatix.snmobilehodai.internal.IAuthError;

/**
 * 認証結果: 成功
 * 
 */
public class AuthErrOk implements IAuthError {

    /**
     * 認証結果を生成します。
     * 
     * @param context
     *            コンテキスト
     * @return 認証結果
     */
    public static IAuthError Stub(Context context) {
        return new AuthErrOk();
    }
}
