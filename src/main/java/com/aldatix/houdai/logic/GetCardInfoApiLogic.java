/*
 * Declares the credit-card lookup. doGetCardInfo returns a GetCardInfoResultModel, and
 * setGetCardInfoResult fills that model from the DOM root of an XML reply. Until that call the
 * model holds result -1, errorCode E999 and null card fields. Callers read the outcome through
 * getEnumResultCode, which passes the errorCode string to the inherited getResultCode with E999 as
 * the fallback.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;
import com.aldatix.snhodai.logic.lib.util.DomUtil;

import org.w3c.dom.Node;

/**
 * カード情報取得APIロジッククラス
 *
 */
public interface GetCardInfoApiLogic {

    /**
     * カード情報取得
     *
     * @param userId ユーザーID
     * @param partnerReserved パートナー予約文字列
     * @param isLoginByUserResult ユーザー認証の可否 true:認証済み false:未認証
     * @return カード情報取得実行結果
     */
    public GetCardInfoResultModel doGetCardInfo(String userId, String partnerReserved, boolean isLoginByUserResult);


    /**
     * サービスAPIレスポンスモデル
     */
    public class GetCardInfoResultModel extends ApiResultModel {
        /**
         * 処理区分。0（正常）または1（異常）が入ります
         */
        private int result = -1;
        /**
         * 下記のエラーコード参照
         */
        private String errorCode = GetCardInfoResultCode.E999.toString();

        /**
         * クレジットカード番号下4桁（****-****-****-1134の形式で表示される）。resultが0以外の値の場合は空になります
         */
        private String ccNumber = null;
        /**
         * クレジットカード名義人。resultが0以外の値の場合は空になります
         */
        private String ccName = null;
        /**
         * クレジットカード有効期限（201409の形式）。resultが0以外の値の場合は空になります
         */
        private String ccExpire = null;

        // 全フィールドのgetter/setterを作る。コンストラクタはデフォルトのまま

        public int getResult() {
            // Returns -1 if neither setResult nor setGetCardInfoResult has run. The server reply
            // itself carries 0 or 1.
            return result;
        }
        public void setResult(int result) {
            this.result = result;
        }
        public String getErrorCode() {
            return errorCode;
        }
        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }
        public String getCcNumber() {
            return ccNumber;
        }
        public void setCcNumber(String ccNumber) {
            this.ccNumber = ccNumber;
        }
        public String getCcName() {
            return ccName;
        }
        public void setCcName(String ccName) {
            this.ccName = ccName;
        }
        public String getCcExpire() {
            return ccExpire;
        }
        public void setCcExpire(String ccExpire) {
            this.ccExpire = ccExpire;
        }

        /**
         * 結果コードを返却します
         *
         * @return 結果コード
         */
        @Override
        public GetCardInfoResultCode getEnumResultCode() {
            // The enum is chosen from the errorCode string alone, so a successful int result
            // cannot change it. E999 is the fallback passed to the inherited lookup.
            return getResultCode(GetCardInfoResultCode.class, errorCode,
                    GetCardInfoResultCode.E999);
        }

        /**
         * カード情報取得APIレスポンス情報をセットします
         *
         * @param rootNode DOMルートノード
         */
        public void setGetCardInfoResult(Node rootNode) {
            // The fallback passed here is 1, the failure value, not the field's initial -1.
            result = DomUtil.getIntValueFromNodeList(rootNode, "result", 1);

            // The element read is named errorCode in camel case, unlike the error_code element
            // that the login and reminder models read. The fallback matches the field's initial
            // E999.
            errorCode = DomUtil.getStringValueFromNodeList(rootNode, "errorCode",
                    GetCardInfoResultCode.E999.toString());

            // The card number falls back to an empty string, while holder name and expiry fall
            // back to null. Code testing for an absent value across these three fields must handle
            // both "" and null.
            ccNumber = DomUtil.getStringValueFromNodeList(rootNode, "ccNumber", "");
            ccName = DomUtil.getStringValueFromNodeList(rootNode, "ccName", null);
            // The expiry stays a raw string in the 201409 form, and nothing here parses or checks
            // it.
            ccExpire = DomUtil.getStringValueFromNodeList(rootNode, "ccExpire", null);
        }
    }

    /**
     * 結果コード定義
     *
     */
    public enum GetCardInfoResultCode {
        /**
         * クレジットカード情報の取得に成功
         */
        E000,

        /**
         * 必須パラメータ不正
         */
        E001,

        /**
         * IPアドレス無効
         */
        E002,

        /**
         * 認証エラー。クレジットカード登録を行っていない場合などにも発生
         */
        E003,

        /**
         * パスワードなどの不一致
         */
        E004,

        /**
         * アプリ側でERROR_NO_NETWORKにマッピングする必要あり
         */
        E014,

        /**
         * アプリ側でERROR_NO_NETWORKにマッピングする必要あり
         */
        E015,

        /**
         * システムエラー
         */
        E016,

        // 以上はAPIのレスポンスで得られるもの
        // 下記はアプリ独自で追加したもの

        /**
         * その他エラー
         */
        E999,

        /**
         * ネットワークエラー
         */
        ERROR_NO_NETWORK,
    }

}
