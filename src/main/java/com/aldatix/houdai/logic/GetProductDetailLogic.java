/*
 * Declares the product-detail call. doGetProductDetail takes a product ID and an icon size string
 * and returns a GetProductDetailResultModel. The model carries the raw result_code, plan name,
 * license string, registration time and one HodaiProductDetail. getEnumResultCode converts
 * result_code into a GetProductDetailResultCode with ERR_UNKNOWN as the fallback. Only the product
 * field carries a Gson SerializedName annotation; the other fields keep snake_case names, which
 * serve as the JSON keys under Gson's default field naming.
 */
package com.aldatix.houdai.logic;

import com.google.gson.annotations.SerializedName;
import com.aldatix.houdai.model.HodaiProductDetail;
import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

/**
 * 製品詳細情報取得APIロジッククラス
 *
 */
public interface GetProductDetailLogic {

    /**
     * product.get_product_detailのロジック部分。結果はモデルにセットして返す
     *
     * @param productId 製品ID
     * @param iconImgSize アイコン画像サイズ:16x16, 32x32, 64x64, 128x128
     */
    public GetProductDetailResultModel doGetProductDetail(String productId, String iconImgSize);


    /**
     * サービスAPIレスポンスモデル
     */
    public class GetProductDetailResultModel extends ApiResultModel {
        /**
         * 結果コード
         */
        private String result_code;

        /**
         * プラン名
         */
        private String plan_name;

        /**
         * ライセンス文字列
         */
        private String license_str;

        /**
         * 登録日時（ISO8601表記。タイムゾーン付き）
         */
        private String ctime;

        /**
         * 提供製品情報
         */
        @SerializedName("product")
        private HodaiProductDetail product;

        /**
         * Returns the raw code string, which is null until set because the field has no
         * initializer.
         */
        public String getResult_code() {
            return result_code;
        }
        public void setResult_code(String result_code) {
            this.result_code = result_code;
        }
        public String getPlan_name() {
            return plan_name;
        }
        public void setPlan_name(String plan_name) {
            this.plan_name = plan_name;
        }
        public String getLicense_str() {
            return license_str;
        }
        public void setLicense_str(String license_str) {
            this.license_str = license_str;
        }
        /**
         * ctime is kept as the ISO 8601 string with its time zone, and converting it to a date is
         * left to the caller.
         */
        public String getCtime() {
            return ctime;
        }
        public void setCtime(String ctime) {
            this.ctime = ctime;
        }
        public HodaiProductDetail getProduct() {
            return product;
        }
        public void setProduct(HodaiProductDetail product) {
            this.product = product;
        }

        /**
         * 結果コードを返却します
         *
         * @return 結果コード
         */
        @Override
        public GetProductDetailResultCode getEnumResultCode() {
            // Compared with the list model's enum, this one adds WARN_NOPRODUCT and ERR_NETWORK,
            // so a switch over the result must cover six constants.
            return getResultCode(GetProductDetailResultCode.class, this.result_code,
                    GetProductDetailResultCode.ERR_UNKNOWN);
        }
    }

    /**
     * 結果コード定義
     *
     */
    public enum GetProductDetailResultCode {
        /**
         * 正常終了
         */
        OK,
        /**
         * 探している製品がない
         */
        WARN_NOPRODUCT,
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
        /**
         * ネットワークにつながっていない
         */
        ERR_NETWORK,
    }
}
