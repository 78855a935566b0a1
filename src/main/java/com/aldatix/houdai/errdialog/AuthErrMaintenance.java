package com.aldatix.houdai.errdialog;

import com.aldatix.snmobilehodai.internal.IAuthError;

/**
 * 認証結果: メンテナンス
 * 
 */
public class AuthErrMaintenance implements IAuthError {
}
