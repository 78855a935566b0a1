/*
 * Declares the user-registration API call. doRegistUser takes an SNID, user ID, password, zip code
 * and a flag choosing whether the SNID is used, and returns a RegistUserResultModel. That model
 * holds the raw result_code and snid. getEnumResultCode maps result_code to a
 * RegistUserResultCode, falling back to ERR_UNKNOWN.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

/**
 * ユーザ登録APIロジッククラス
 *
 */
public interface RegistUserLogic {

    /**
     * ユーザ登録
     *
     * @param snId snId
     * @param userId userId
     * @param password password
     * @param zipcode zipcode
     * @param isUseSnid snidを使うか
     * @return ユーザ登録実行結果
     *
     */
    public RegistUserResultModel doRegistUser(String snId, String userId, String password, String zipcode, boolean isUseSnid);

    public class RegistUserResultModel extends ApiResultModel {
        /**
         * 結果コード
         */
        private String result_code;
        /**
         * ソースネクストID
         */
        private String snid;

        public String getResult_code() {
            return result_code;
        }

        /**
         * The parameter is named resultCode but writes the result_code field.
         */
        public void setResult_code(String resultCode) {
            this.result_code = resultCode;
        }

        /**
         * Null until setSnid is called, because the field has no initializer.
         */
        public String getSnid() {
            return snid;
        }

        public void setSnid(String snid) {
            this.snid = snid;
        }

        /**
         * 結果コードを返却します
         *
         * @return 結果コード
         */
        @Override
        public RegistUserResultCode getEnumResultCode() {
            // result_code is null until set, and ERR_UNKNOWN is the fallback handed to the
            // inherited getResultCode.
            return getResultCode(RegistUserResultCode.class, this.result_code,
                    RegistUserResultCode.ERR_UNKNOWN);
        }

    }

    /**
     * 結果コード定義
     *
     */
    public enum RegistUserResultCode {
        /**
         * OK
         */
        OK,

        /**
         * ユーザがすでに登録済みの場合
         */
        INFO_ALREADY_REGIST,

        /**
         * ユーザのパスワードが異なる場合
         */
        INFO_WRONG_PASSWORD,

        /**
         * ユーザが正しくない場合
         */
        INFO_INVALID_USER,

        /**
         * アカウント活性化APIのエラー
         */
        API_FAILED_RMS_ACTIVATION,

        /**
         * ライセンス取得APIのエラー
         */
        API_FAILED_RMS_LICMANAGE,

        /**
         * ユーザ登録APIのエラー
         */
        API_FAILED_RMS_REGIST,

        /**
         * ユーザ認証APIのエラー
         */
        API_FAILED_LOGIN_CHECK,

        /**
         * 必須パラメータエラー
         */
        WARN_REQUIRED_PARAM,

        /**
         * ネットワークエラー
         */
        ERR_NO_NETWORK,

        /**
         * その他のエラー
         */
        ERR_UNKNOWN,
    }

}
