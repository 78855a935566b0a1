package com.aldatix.houdai.logic;

/**
 * 既存ユーザー催行処理のLogic。
 * 
 */
public interface ExistUserAuthSequenceLogic {

	/**
	 * 催行処理のResult Code
	 */
	enum ExistUserAuthSequenceResultCode {

		/** 催行成功 */
		OK,

		/** パラメータエラー */
		ERROR_PARAMETER,
		
		/** アカウントエラー（E-003） */
		LOGIN_CHECK_E003,
		
		/** 情報不正エラー（E-004） */
		LOGIN_CHECK_E004,

		/** 不明エラー（E-003/E-004以外） */
		LOGIN_CHECK_UNKNOWN,
		
		/** 不明エラー */
		ERROR_SINGLETON_UNKNOWN,
		
		/** ユーザー未登録エラー */
		ERROR_NO_HODAI_USER
	}

	/**
	 * 催行処理の実行結果
	 */
	class ExistUserAuthSequenceResult {
		/** 実行結果のResult Code */
		private ExistUserAuthSequenceResultCode resultCode = ExistUserAuthSequenceResultCode.OK;

		/** エラーコード(Result CodeがOK以外の場合に設定される) */
		private String errorCode = null;

		/** プラン名 */
		private String planName = null;

		/** 契約期限 */
		private String expiredt = null;

		/**
		 * @return resultCode
		 */
		public ExistUserAuthSequenceResultCode getResultCode() {
			// This defaults to OK, unlike the other result models. A result whose code was never
			// set reads as success, so failures must be set explicitly.
			return resultCode;
		}

		/**
		 * @param resultCode
		 *            セットする resultCode
		 */
		public void setResultCode(ExistUserAuthSequenceResultCode resultCode) {
			this.resultCode = resultCode;
		}

		/**
		 * @return errorCode
		 */
		public String getErrorCode() {
			// Stays null unless an implementation sets it on a non-OK result.
			return errorCode;
		}

		/**
		 * @param errorCode
		 *            セットする errorCode
		 */
		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}

		/**
		 * planName
		 */
		public String getPlanName() {
			return planName;
		}

		/**
		 * @param planName
		 *            セットする planName
		 */
		public void setPlanName(String planName) {
			this.planName = planName;
		}

		/**
		 * expiredt
		 */
		public String getExpiredt() {
			return expiredt;
		}

		/**
		 * @param expiredt
		 *            セットする expiredt
		 */
		public void setExpiredt(String expiredt) {
			this.expiredt = expiredt;
		}
	}

	/**
	 * 既存ユーザーの催行処理を行う。
	 * 
	 * @return 既存ユーザー催行処理の結果
	 */
	ExistUserAuthSequenceResult doExistUserAuth(String mail, String password);
}
