/*
 * Declares credit-card registration. doRegistCardInfo takes the user ID, partner string, card
 * number, holder name, expiry and authentication flag, and returns a RegistCardInfoResultModel.
 * setRegistCardInfoResult fills result and errorCode from the XML reply's DOM root, and
 * getEnumResultCode maps errorCode to a RegistCardInfoResultCode with E999 as the fallback. Unlike
 * the card lookup model, this one returns no card fields. The codes to remap to ERROR_NO_NETWORK
 * are E015 and E016 here, but E014 and E015 in the card lookup enum, so one shared list cannot
 * serve both.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;
import com.aldatix.snhodai.logic.lib.util.DomUtil;

import org.w3c.dom.Node;

/**
 * クレジットカード登録APIロジッククラス
 *
 */
public interface RegistCardInfoApiLogic {

    /**
     * クレジットカード情報登録
     *
     * @param userId ユーザーID
     * @param partnerReserved パートナー予約文字列
     * @param ccNumber クレジットカード番号
     * @param ccName クレジットカード名義人
     * @param ccExpire クレジットカード情報
     * @param isLoginByUserResult ユーザー認証の可否 true:認証済み false:未認証
     * @return クレジットカード登録実行結果
     */
    public RegistCardInfoResultModel doRegistCardInfo(String userId, String partnerReserved, String ccNumber, String ccName,
            String ccExpire, boolean isLoginByUserResult);


    /**
     * サービスAPIレスポンスモデル
     */
    public class RegistCardInfoResultModel extends ApiResultModel {
        /**
         * 処理区分。0（正常）または1（異常）が入ります
         */
        private int result = -1;
        /**
         * 下記のエラーコード参照
         */
        private String errorCode = RegistCardInfoResultCode.E999.toString();

        // 全フィールドのgetter/setterを作る。コンストラクタはデフォルトのまま

        public int getResult() {
            // Returns -1 until set or parsed; the parse fallback is 1.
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

        /**
         * 結果コードを返却します
         *
         * @return 結果コード
         */
        @Override
        public RegistCardInfoResultCode getEnumResultCode() {
            // The outcome depends on errorCode only, and result is not checked here.
            return getResultCode(RegistCardInfoResultCode.class, errorCode,
                    RegistCardInfoResultCode.E999);
        }

        /**
         * クレジットカード登録APIレスポンス情報をセットします
         *
         * @param rootNode DOMルートノード
         */
        public void setRegistCardInfoResult(Node rootNode) {
            // Each call replaces any value given earlier through setResult.
            result = DomUtil.getIntValueFromNodeList(rootNode, "result", 1);
            // Reads errorCode in camel case, as the card lookup model does, not error_code.
            errorCode = DomUtil.getStringValueFromNodeList(rootNode, "errorCode",
                    RegistCardInfoResultCode.E999.toString());
       }
    }

    /**
     * 結果コード定義
     *
     */
    public enum RegistCardInfoResultCode {
        /**
         * 正常/クレジットカード登録成功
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
         * 認証エラー。クレジットカード登録を行っていない場合など
         */
        E003,

        /**
         * パスワードなどの不一致
         */
        E004,

        /**
         * クレジットカード番号不正
         */
        E008,

        /**
         * クレジットカード情報不正
         */
        E009,

        /**
         * カード決済エラー。
         */
        E011,

        /**
         * 決済不可ずみの会員定義
         */
        E012,

        /**
         * このサイトではカード情報を変更することができないユーザ
         */
        E013,

        /**
         * アプリ側でERROR_NO_NETWORKにマッピングが必要
         */
        E015,

        /**
         * アプリ側でERROR_NO_NETWORKにマッピングが必要
         */
        E016,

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
