package com.aldatix.houdai.logic;

/**
 * ログイン認証(SN ID確認サービス)アップデートロジッククラス
 *
 */
public interface LoginCheckUpdateLogic {

    /**
     * ユーザログイン認証とユーザ情報更新を行う
     *
     */
    public boolean doLoginCheckAndUpdate(String userId, String password);

}
