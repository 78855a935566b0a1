/*
 * Declares the plan-info-by-license call. doGetPlanInfoByLicense takes no arguments and returns a
 * GetPlanInfoByLicenseResultModel, which holds a raw result_code string and the appsintroduction
 * flag set through its setters.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

/**
 * プラン情報取得APIロジッククラス
 *
 */
public interface GetPlanInfoByLicenseLogic {

    /**
     * plan.get_plan_info_by_licenseのロジック部分。結果はモデルにセットして返す
     */
    public GetPlanInfoByLicenseResultModel doGetPlanInfoByLicense();


    /**
     * サービスAPIレスポンスモデル
     */
    public class GetPlanInfoByLicenseResultModel extends ApiResultModel {
        /**
         * 結果コード
         */
        private String result_code;

        /**
         * アプリ紹介ページ表示可否
         */
        private boolean appsintroduction;

        public String getResult_code() {
            return result_code;
        }
        public void setResult_code(String result_code) {
            this.result_code = result_code;
        }
        /**
         * Returns false until setAppsIntroduction is called, because the field has no initializer.
         */
        public boolean isAppsIntroduction() {
            return appsintroduction;
        }
        public void setAppsIntroduction(boolean appsintroduction) {
            this.appsintroduction = appsintroduction;
        }

        /**
         * 結果コードを返却します
         *
         * @return 結果コード
         */
        @Override
        public GetPlanInfoByLicenseResultCode getEnumResultCode() {
            // result_code is null until set and is passed to the inherited getResultCode with
            // ERR_UNKNOWN as the fallback. Per its comment, ERR_UNKNOWN also covers web
            // communication errors, since this enum has no separate network code.
            return getResultCode(GetPlanInfoByLicenseResultCode.class, result_code,
                    GetPlanInfoByLicenseResultCode.ERR_UNKNOWN);
        }
    }

    /**
     * 結果コード定義
     *
     */
    public enum GetPlanInfoByLicenseResultCode {
        /**
         * 正常終了
         */
        OK,
        /**
         * 未登録のライセンス文字列
         */
        WARN_NOREGISTERED_LICENSE_STR,
        /**
         * 必須項目未設定
         */
        WARN_REQUIRED_PARAM,
        /**
         * その他エラー（WEB通信にかかわるエラーも含む）
         */
        ERR_UNKNOWN,
    }
}
