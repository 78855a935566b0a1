/*
 * Declares doRealAffiliateAuth, which takes a serial ID, a map of user info and a tutorial flag.
 * It returns a RealAffiliateAuthResult holding an enum result, a raw error code string and a plan
 * name, none of it mapped through ApiResultModel.
 */
package com.aldatix.houdai.logic;

import java.util.Map;

/**
 * 実体アフィリエイト認証ロジッククラス
 *
 */
public interface RealAffiliateAuthLogic {

    /**
     * 実体アフィリエイトの認証確認実行
     *
     * @param serialId シリアルID
     * @param userInfo ユーザー情報
     * @param isTutorial チュートリアルか
     * @return 認証実行結果
     *
     */
    public RealAffiliateAuthResult doRealAffiliateAuth(String serialId, Map<String, String> userInfo, boolean isTutorial);

    /**
     * resultCode starts at OK, so a result no step has touched reports success; errorCode and
     * planName start null.
     */
    public class RealAffiliateAuthResult {
		private String errorCode;

		/**
		 * 結果
		 */
		private RealAffiliateAuthResultCode resultCode = RealAffiliateAuthResultCode.OK;

		/**
		 * プラン名
		 */
		private String planName;

		public String getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}

		public RealAffiliateAuthResultCode getResultCode() {
			return resultCode;
		}

		public void setResultCode(RealAffiliateAuthResultCode resultCode) {
			this.resultCode = resultCode;
		}

		public String getPlanName() {
			return planName;
		}

		public void setPlanName(String planName) {
			this.planName = planName;
		}
    }

    /**
     * 結果コード定義
     *
     */
    public enum RealAffiliateAuthResultCode {
    		/**
    		 * OK is also the initial value of resultCode in RealAffiliateAuthResult.
    		 */
    		OK, // 正常終了
    		ERR_NO_NETWORK, // ネットワーク接続エラー
    		INFO_ALREADY_USED, // 移行先のシリアルコードがすでに使用済みである
    		INFO_INVALID_SERIAL, // 無効なシリアル
    		REGISTER_ERR_UNKNOWN, // 登録時の不明エラー
    		ACTIVATION_ERR_UNKNOWN, // アクティベート時の不明エラー
    		ERR_SERIAL_CHECK,
    		ERR_SIMCARD_INFO,
    		WARN_SIMCARD_PARAM,
    		ERR_STARTED,
    		ERR_PHONE_PERMISSION,
    }
}
