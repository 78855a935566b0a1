/*
 * Marks an authentication result as a network error; its factory Stub takes no arguments and
 * returns a new instance each call.
 */
package com.aldatix.houdai.errdialog;

import com.aldatix.snmobilehodai.internal.IAuthError;

/**
 * 認証結果: ネットワークエラー
 * 
 */
public class AuthErrNetwork implements IAuthError {

    /**
     * 認証結果を生成します。
     * 
     * @return 認証結果
     */
    public static IAuthError Stub() {
        return new AuthErrNetwork();
    }
}
