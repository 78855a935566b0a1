/*
 * Declares the product-list call. doGetProductList takes only an icon size string and returns a
 * GetProductListResultModel. The model holds the raw result_code, plan name, license string,
 * registration time and a list of HodaiProduct. getEnumResultCode maps result_code to a
 * GetProductListResultCode, falling back to ERR_UNKNOWN. The shape matches the product-detail
 * model, except that it carries a list under the JSON key "products" instead of a single product.
 */
package com.aldatix.houdai.logic;

import com.google.gson.annotations.SerializedName;
import com.aldatix.houdai.model.HodaiProduct;
import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

import java.util.List;

/**
 * 製品情報取得APIロジッククラス
 *
 */
public interface GetProductListLogic {

    /**
     * product.get_product_listのロジック部分。結果はモデルにセットして返す
     *
     * @param iconImgSize アイコン画像サイズ:16x16, 32x32, 64x64, 128x128
     */
    public GetProductListResultModel doGetProductList(String iconImgSize);


    /**
     * サービスAPIレスポンスモデル
     */
    public class GetProductListResultModel extends ApiResultModel {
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
         * 登録日時（ISO8601表記。タイムゾーン付き
         */
        private String ctime;

        /**
         * 提供製品情報
         */
        @SerializedName("products")
        private List<HodaiProduct> products;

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
        public String getCtime() {
            return ctime;
        }
        public void setCtime(String ctime) {
            this.ctime = ctime;
        }
        /**
         * Returns the list as stored, which is null until set or bound from "products", so check
         * for null before iterating.
         */
        public List<HodaiProduct> getProducts() {
            return products;
        }
        public void setProducts(List<HodaiProduct> products) {
            this.products = products;
        }

        /**
         * 結果コードを返却します
         *
         * @return 結果コード
         */
        @Override
        public GetProductListResultCode getEnumResultCode() {
            // ERR_UNKNOWN is the fallback and, per its comment, also covers web errors. This enum
            // has no separate network constant, unlike the product-detail one.
            return getResultCode(GetProductListResultCode.class, result_code,
                    GetProductListResultCode.ERR_UNKNOWN);
        }

    }

    /**
     * 結果コード定義
     *
     */
    public enum GetProductListResultCode {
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
