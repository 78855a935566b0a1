/*
 * Declares the new-user sequence. Both doRegistNewUserSequence overloads take a password, zip code
 * and license code. The longer overload adds a detached flag, which per its doc registers with the
 * API server only. The result is a plain holder, not an ApiResultModel. It holds an enum outcome,
 * the raw code returned on error, a flag for a user-registration error and the nested
 * RegistUserSequenceResult from RegistUserSequenceLogic.
 */
package com.aldatix.houdai.logic;

/**
 * 新規ユーザー登録シーケンスのロジッククラス
 *
 */
public interface RegistNewUserSequenceLogic {

    /**
     * 各種シーケンスを実行する<br/>
     * ログイン、ユーザー登録、ユーザ情報更新、各種解除<br/>
     *
     * @param password パスワード
     * @param zipcode 郵便番号
     * @param productCode ライセンスコード
     * @return 各種シーケンス実行結果
     *
     */
    public RegistNewUserSequenceResult doRegistNewUserSequence(String password, String zipcode, String productCode);

    /**
     * 各種シーケンスを実行する<br/>
     * ログイン、ユーザー登録、ユーザ情報更新、各種解除<br/>
     *
     * @param password パスワード
     * @param zipcode 郵便番号
     * @param productCode ライセンスコード
     * @param detached APIサーバに登録だけする。DBへの書き込み、ユーザ情報の更新は行わない
     * @return 各種シーケンス実行結果
     *
     */
    public RegistNewUserSequenceResult doRegistNewUserSequence(String password, String zipcode, String productCode, boolean detached);


    /**
     * resultCode starts at OK and bRegistUserError at false, so a result no step has touched
     * reports success. errorCode and registUserSequenceResult start null.
     */
    public class RegistNewUserSequenceResult {
        /**
         * エラーコード
         */
        private RegistNewUserSequenceResultCode resultCode = RegistNewUserSequenceResultCode.OK;

        /**
         * エラーの場合に返ってきたコードを保持
         */
        private String errorCode;

        /**
         * Changed only through setRegistUserError and read through isRegistUserError.
         */
        private boolean bRegistUserError = false;

        /**
         * ユーザー登録APIの結果
         */
        private RegistUserSequenceLogic.RegistUserSequenceResult registUserSequenceResult;

        public RegistNewUserSequenceResultCode getResultCode() {
            return resultCode;
        }

        public void setResultCode(RegistNewUserSequenceResultCode resultCode) {
            this.resultCode = resultCode;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public boolean isRegistUserError() {
            return bRegistUserError;
        }

        public void setRegistUserError(boolean bRegistUserError) {
            this.bRegistUserError = bRegistUserError;
        }

        /**
         * Null unless a step stores the user-registration sequence result, so check before reading
         * its resultCode or errorCode.
         */
        public RegistUserSequenceLogic.RegistUserSequenceResult getRegistUserSequenceResult() {
            return registUserSequenceResult;
        }

        public void setRegistUserSequenceResult(RegistUserSequenceLogic.RegistUserSequenceResult registUserSequenceResult) {
            this.registUserSequenceResult = registUserSequenceResult;
        }

    }


    /**
     * 結果コード定義
     *
     */
    public enum RegistNewUserSequenceResultCode {
        /**
         * 登録成功
         */
        OK,

        /**
         * 各種パラメータに不正な文字が混じっている
         */
        ERROR_PARAMETER,

        /**
         * 外部サービスに既に登録されている
         */
        ERROR_MAIL,

        /**
         * ID/Passの組み合わせ不一致
         */
        ERROR_E012,

        /**
         * ソースネクストIDの認証に失敗
         */
        ERROR_E013,

        /**
         * ソースネクストID未登録
         */
        ERROR_E014,

        /**
         * パスワード不正（IDがすでに登録済み）
         */
        ERROR_E015,

        /**
         * ライセンスコードが既に登録済み
         */
        ERROR_E019,

        /**
         * 必須パラメータ不正
         */
        ERROR_E020,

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
