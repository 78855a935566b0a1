package com.aldatix.houdai.logic;

/**
 * ログ送信機能
 *
 */
public interface LogServerUploadSequenceLogic {


    /**
     * ログサーバーへアップロードする
     *
     */
    public void uploadLogServer();

}
