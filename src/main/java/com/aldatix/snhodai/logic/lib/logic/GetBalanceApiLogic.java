/*
 * Declares a balance lookup keyed by a master serial, and a result model that holds a status
 * string plus a numeric balance.
 */
package com.aldatix.snhodai.logic.lib.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;

public interface GetBalanceApiLogic {

	/**
	 * 	   Mygoodzから、ユーザの残高情報を取得します
	 * @param   masterSerial     マスターシリアル
	 * @return                   GetBalanceResultModelクラス
	 */
	public GetBalanceResultModel doGetBalanceApi(String masterSerial);

	/**
	 * 	 残高情報 result_code, balance を持つリザルトモデル
	 */
	public class GetBalanceResultModel extends ApiResultModel {

		private String result_code = GetBalanceResultCode.ERR_UNKNOWN.toString();
		/**
		 * Stays 0 until set, and 0 is also a real balance, so only the result code shows whether
		 * the value was filled in.
		 */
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
		public GetBalanceResultCode getEnumResultCode() {
			// Passes the inherited helper this enum's class, the stored string and ERR_UNKNOWN.
			return getResultCode(GetBalanceResultCode.class, result_code, GetBalanceResultCode.ERR_UNKNOWN);
		}
	}

	enum GetBalanceResultCode {
		OK,
		WARN_REQUIRED_PARAM,
		WARN_NO_MASTER_SERIAL,
		ERR_NO_NETWORK,
		ERR_UNKNOWN,
	}
}
