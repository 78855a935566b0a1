/*
 * Declares the user-registration sequence. Both doRegistUserSequence overloads take a user ID and
 * password. The longer overload adds a detached flag, which per its doc skips database
 * registration and user info updates. The result is a RegistUserSequenceResult, the type that
 * RegistNewUserSequenceResult nests. Its codes ERROR_ALREADY_REGIST, ERROR_WRONG_PASSWORD and
 * ERROR_INVALID_USER parallel the INFO_ codes of RegistUserResultCode.
 */
package com.aldatix.houdai.logic;

/**
 * ユーザ登録シーケンスのロジッククラス
 *
 */
public interface RegistUserSequenceLogic {

    /**
     * 各種シーケンスを実行する<br/>
     * ログイン、ユーザー登録、ユーザ情報更新、各種解除<br/>
     *
     * @param userId ユーザーID
     * @param password パスワード
     * @return 各種シーケンス実行結果
     *
     */
    public RegistUserSequenceResult doRegistUserSequence(String userId, String password);

    /**
     * 各種シーケンスを実行する<br/>
     * ログイン、ユーザー登録、ユーザ情報更新、各種解除<br/>
     *
     * @param userId ユーザーID
     * @param password パスワード
     * @param detached DBへの登録とかユーザ情報の更新を行わない
     * @return 各種シーケンス実行結果
     *
     */
    public RegistUserSequenceResult doRegistUserSequence(String userId, String password, boolean detached);


    /**
     * resultCode starts at OK and errorCode at null, so a result no step has touched reports
     * success with no code.
     */
    public class RegistUserSequenceResult {
        /**
         * エラーコード
         */
        private RegistUserSequenceResultCode resultCode = RegistUserSequenceResultCode.OK;

        /**
         * エラーの場合に返ってきたコードを保持
         */
        private String errorCode;

        public RegistUserSequenceResultCode getResultCode() {
            return resultCode;
        }

        public void setResultCode(RegistUserSequenceResultCode resultCode) {
            this.resultCode = resultCode;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }
    }


    /**
     * 結果コード定義
     *
     */
    public enum RegistUserSequenceResultCode {
        /**
         * 登録成功
         */
        OK,

        /**
         * 各種パラメータに不正な文字が混じっている
         */
        ERROR_PARAMETER,

        /**
         * 既に登録されている
         */
        ERROR_ALREADY_REGIST,

        /**
         * ID/Passの組み合わせ不一致
         */
        ERROR_WRONG_PASSWORD,

        /**
         * ソースネクストIDの認証に失敗
         */
        ERROR_INVALID_USER,

        /**
         * ネットワークエラー
         */
        ERROR_NO_NETWORK,

        /**
         * その他のエラー
         */
        ERROR_UNKNOWN,
    }

}
