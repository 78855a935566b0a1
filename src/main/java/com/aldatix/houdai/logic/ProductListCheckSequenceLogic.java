/*
 * Declares doCheckSequence, which per its doc checks login and license state in a fixed order, and
 * the ProductListCheckResultModel it returns. That model is a plain holder of flags and values and
 * does not extend ApiResultModel.
 */
package com.aldatix.houdai.logic;

public interface ProductListCheckSequenceLogic {

    /**
     * ログイン情報およびライセンス情報のチェックを行う<br/>
     * ソースネクストIDログインチェックに失敗した場合はユーザー登録要求<br/>
     * ホーダイユーザ判定で未登録の場合はユーザー登録要求<br/>
     * ホーダイユーザ判定APIにてライセンスがない場合はライセンス登録要求<br/>
     * ライセンスがある、かつタイムアウトの場合はライセンス認証要求<br/>
     *
     * @return 上記の要求結果
     *
     */
    public ProductListCheckResultModel doCheckSequence();

    /**
     * All four flags start false, and realAffiliateSerial and errorCode start null. Setters are
     * named setIsX while the getters are isX, so look for both forms when tracing a flag.
     */
    public class ProductListCheckResultModel {
    		/**
    		 * 自動登録するか
    		 */
    		private boolean isAutoRegister = false;

    		/**
    		 * チュートリアルをするか
    		 */
    		private boolean isTutorial = false;

    		/**
    		 * ストアアプリの更新が必要か
    		 */
    		private boolean isStoreUpdate = false;

    		/**
    		 * 実体アフィリエイト登録か
    		 */
    		private boolean isRealAffiliate = false;

    		/**
    		 * 実体アフィリエイトのシリアル
    		 */
    		private String realAffiliateSerial = null;

    		/**
         * ソースネクストIDチェックエラーコード
         */
        private String errorCode = null;

		public boolean isAutoRegister() {
			return isAutoRegister;
		}

		public void setIsAutoRegister(boolean isAutoRegister) {
			this.isAutoRegister = isAutoRegister;
		}

		public boolean isStoreUpdate() {
			return isStoreUpdate;
		}

		public void setIsStoreUpdate(boolean isStoreUpdate) {
			this.isStoreUpdate = isStoreUpdate;
		}

		public boolean isTutorial() {
			return isTutorial;
		}

		public void setIsTutorial(boolean isTutorial) {
			this.isTutorial = isTutorial;
		}

		public boolean isRealAffiliate() {
			return isRealAffiliate;
		}

		public void setIsRealAffiliate(boolean isRealAffiliate) {
			this.isRealAffiliate = isRealAffiliate;
		}

		public String getRealAffiliateSerial() {
			return realAffiliateSerial;
		}

		public void setRealAffiliateSerial(String realAffiliateSerial) {
			this.realAffiliateSerial = realAffiliateSerial;
		}

		/**
		 * Holds the ID check error code as a raw string and stays null when not set.
		 */
		public String getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}
    }
}
