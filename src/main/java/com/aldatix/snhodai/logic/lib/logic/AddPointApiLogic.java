package com.aldatix.snhodai.logic.lib.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

/**
 * Sends a master serial and an affiliate serial to the point system. The result carries the points
 * added and the new balance.
 */
public interface AddPointApiLogic {

	/**
	 * 			アフィリエイトシリアルとマスタシリアルをポイントシステムへ送信して、ポイントを登録します
	 * @param   masterSerial		      マスターシリアル
	 * @param   affiliateSerial		      アフィリエイトシリアル
	 * @return      			              AddPointResultModelクラス
	 */
	public AddPointResultModel doAddPointApi(String masterSerial, String affiliateSerial);

	/**
	 * 			result_code, added, balance を持つリザルトモデル
	 */
	public class AddPointResultModel extends ApiResultModel {

		/**
		 * Starts as ERR_UNKNOWN's name, so a model whose code was never set holds that text.
		 */
		private String result_code = AddPointResultCode.ERR_UNKNOWN.toString();
		/**
		 * Both amounts stay 0 unless set, so 0 alone does not tell a failure from a real zero.
		 */
		private long added = 0;
		private long balance = 0;

		/**
		 * @return resultCode
		 */
		public String getResult_code() {
			return result_code;
		}

		/**
		 * @param result_code セットする result_code
		 */
		public void setResult_code(String result_code) {
			this.result_code = result_code;
		}

		/**
		 * @return added
		 */
		public long getAdded() {
			return added;
		}

		/**
		 * @param added セットする added
		 */
		public void setAdded(long added) {
			this.added = added;
		}

		/**
		 * @return balance
		 */
		public long getBalance() {
			return balance;
		}

		/**
		 * @param balance セットする balance
		 */
		public void setBalance(long balance) {
			this.balance = balance;
		}

		@Override
		public AddPointResultCode getEnumResultCode() {
			// ERR_UNKNOWN is passed as the fallback value.
			return getResultCode(AddPointResultCode.class, result_code, AddPointResultCode.ERR_UNKNOWN);
		}
	}

	enum AddPointResultCode {
		OK,
		WARN_REQUIRED_PARAM,
		WARN_NO_MASTER_SERIAL,
		INFO_ALREADY_USED,
		INFO_INVALID_SERIAL,
		API_FAILED_ADD_POINT,
		ERR_NO_NETWORK,
		ERR_UNKNOWN,
	}
}
