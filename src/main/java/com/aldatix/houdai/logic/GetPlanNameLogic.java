/*
 * Declares the plan-name lookup. doGetPlanName returns a GetPlanNameResult which, unlike the API
 * models beside it, does not extend ApiResultModel. It holds its GetPlanNameResultCode directly as
 * an enum rather than as a string to be mapped.
 */
package com.aldatix.houdai.logic;

/**
 * プラン情報取得ロジッククラス
 *
 */
public interface GetPlanNameLogic {

    /**
     * プラン情報取得
     *
     * @return プラン情報取得結果
     *
     */
    public GetPlanNameResult doGetPlanName();

    /**
     * resultCode has no initializer, so it is null until set, while planName and licenseStr start
     * as explicit nulls. Check resultCode for null before switching on it, because a switch on a
     * null enum throws NullPointerException.
     */
    public class GetPlanNameResult {
        /**
         * 結果コード
         */
        private GetPlanNameResultCode resultCode;

        /**
         * プラン名
         */
        private String planName = null;

        /**
         * ライセンス文字列
         */
        private String licenseStr = null;

        public GetPlanNameResultCode getResultCode() {
            return resultCode;
        }
        public void setResultCode(GetPlanNameResultCode resultCode) {
            this.resultCode = resultCode;
        }
        public String getPlanName() {
            return planName;
        }
        public void setPlanName(String planName) {
            this.planName = planName;
        }
        public String getLicenseStr() {
            return licenseStr;
        }
        public void setLicenseStr(String licenseStr) {
            this.licenseStr = licenseStr;
        }
    }

    /**
     * 結果コード定義
     *
     */
    public enum GetPlanNameResultCode {
        /**
         * ホーダイユーザ
         */
        HODAI_USER,
        /**
         * ホーダイユーザ以外
         */
        NO_HODAI_USER,
        /**
         * エラー
         */
        API_ERROR,
    }

}
