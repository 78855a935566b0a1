package com.aldatix.snmobilehodai.internal;

/**
 * 認証結果(エラー内容)を表すインターフェース。
 * 
 */
public interface IAuthError {
}
