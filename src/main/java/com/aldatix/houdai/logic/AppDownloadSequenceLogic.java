/*
 * Declares the check run before a product app is downloaded, together with its result codes and a
 * mutable result model that an implementation fills in. Callers branch on getResultCode first;
 * errorCode, url and licensing start as null and stay null unless an implementation sets them.
 */
package com.aldatix.houdai.logic;

/**
 * アプリダウンロード前のチェック(ライセンス確認、インストール要求)を行う。
 * 
 */
public interface AppDownloadSequenceLogic {

    /**
     * ダウンロード前処理を実行します。
     * 
     * @param serialHead シリアルヘッド
     * @param apkVerCode インストールしようとしているapkのバージョンコード
     * @return 実行結果
     */
    public BeforeDwonloadResultModel beforeDownload(String serialHead, int apkVerCode);

    /**
     * 結果コード定義
     */
    public enum BeforeDownloadResultCode {
        /** 成功 */
        OK,
        /** 放題ライセンス未登録 */
        NO_LICENSE_REGIST_ERROR,
        /** アクティベーション失敗 */
        ACTIVATION_ERROR,
        /** システム日付不正 */
        SYSTEM_DATE_ERROR,
        /** インストール要求失敗 */
        INSTALL_ERROR,
        /** apkのバージョンが古い */
        OLD_VERSION_ERROR,
    }

    /**
     * ダウンロード前処理の結果。成功時は結果コードを設定しないため、初期値はOKとする。
     */
    public class BeforeDwonloadResultModel {
        private BeforeDownloadResultCode resultCode = BeforeDownloadResultCode.OK;
        /**
         * The three string fields are held as given, with no format or null checks, and handed
         * back unchanged by their getters.
         */
        private String errorCode = null;
        private String url = null;
        private String licensing = null;

        public BeforeDownloadResultCode getResultCode() {
            return resultCode;
        }

        /**
         * Any code can overwrite an earlier one, so the last setResultCode call before returning
         * decides what the caller sees.
         */
        public void setResultCode(BeforeDownloadResultCode resultCode) {
            this.resultCode = resultCode;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLicensing() {
            return licensing;
        }

        public void setLicensing(String licensing) {
            this.licensing = licensing;
        }
    }
}
