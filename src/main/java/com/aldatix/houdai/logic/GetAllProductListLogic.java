/*
 * Declares fetching the product list for a given ID; doGetAllProductListAndSave also persists the
 * list, and both calls return the same model. The model keeps the raw result_code string, a plan
 * name, a license string, a creation time and a product list. It converts the code into
 * GetAllProductListResultCode, with ERR_UNKNOWN passed as the fallback.
 */
package com.aldatix.houdai.logic;

import com.google.gson.annotations.SerializedName;
import com.aldatix.houdai.model.HodaiProduct;
import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

import java.util.List;

/**
 * 全ての製品のリストを取得し、取得した結果をDBに保存する。
 * 
 */
public interface GetAllProductListLogic {

	enum GetAllProductListResultCode {
		OK,							// 成功
		WARN_NOREGISTERED_LICENSE_STR,	// ライセンス未登録の場合
		WARN_REQUIRED_PARAM, 		// パラメータ不足（（mail））
		ERR_UNKNOWN,				// 未定義のエラー ( ライセンス未登録を含む）
		ERR_SAVE,					// 保存に失敗
		ERR_NETWORK;				// ネットワークに接続できない等
	}
	
	class GetAllProductListResultModel extends ApiResultModel {

		/**
		 * The result code is to success for the Http request.
		 */
		private String result_code;
		/**
		 * 対象製品の契約種別名
		 */
		private String plan_name;
		/**
		 * ライセンス文字列
		 */
		private String license_str;
		/**
		 * ライセンス作成日時（UTC+0時のUNIXTIMESTAMPで、秒部分は切捨て)
		 */
		private String ctime;

		/**
		 * Bound to the "products" key; the list stays null unless it is set or present in the
		 * response, so callers should not assume an empty list.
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

		public List<HodaiProduct> getProducts() {
			return products;
		}

		public void setProducts(List<HodaiProduct> products) {
			this.products = products;
		}

		@Override
		public GetAllProductListResultCode getEnumResultCode() {
			// Passes ERR_UNKNOWN to getResultCode as the fallback constant.
			return getResultCode(GetAllProductListResultCode.class, result_code, GetAllProductListResultCode.ERR_UNKNOWN);
		}
	}

	GetAllProductListResultModel doGetAllProductList(String employeeId);
	GetAllProductListResultModel doGetAllProductListAndSave(String employeeId);
}
