/*
 * Declares the password reminder. doPasswordReminder takes a user ID and whether the user is
 * already authenticated, and returns a PasswordReminderResultModel. setPasswordReminderResult
 * fills result and errorCode from the XML reply's DOM root. getEnumResultCode maps errorCode to a
 * PasswordReminderResultCode with E999 as the fallback.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;
import com.aldatix.snhodai.logic.lib.util.DomUtil;

import org.w3c.dom.Node;

/**
 * パスワードリマインダーAPIロジッククラス
 *
 */
public interface PasswordReminderApiLogic {

    /**
     * パスワードリマインダー
     *
     * @param userId ユーザID
     * @param isLoginByUserResult ユーザー認証の可否。true:認証済み false:未認証
     * @return パスワードリマインダー実行結果
     *
     */
    public PasswordReminderResultModel doPasswordReminder(String userId, boolean isLoginByUserResult);

    /**
     * サービスAPIレスポンスモデル
     */
    public class PasswordReminderResultModel extends ApiResultModel {
        /**
         * 処理区分。0（正常）または1（異常）が入ります
         */
        private int result = -1;
        /**
         * パスワードリマインダー処理が成功したかどうか
         */
        private String errorCode = PasswordReminderResultCode.E999.toString();

        // 全フィールドのgetter/setterを作る。コンストラクタはデフォルトのまま

        public int getResult() {
            // Returns -1 until setResult or setPasswordReminderResult runs.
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
        public PasswordReminderResultCode getEnumResultCode() {
            // The outcome is decided by errorCode only, and result is not consulted.
            return getResultCode(PasswordReminderResultCode.class, errorCode,
                    PasswordReminderResultCode.E999);
        }

        /**
         * リマインダーAPIレスポンス情報をセットします
         *
         * @param rootNode DOMルートノード
         */
        public void setPasswordReminderResult(Node rootNode) {
            // The fallback of 1 here differs from the field's initial -1.
            result = DomUtil.getIntValueFromNodeList(rootNode, "result", 1);
            // Reads the element error_code, the same name the login model uses. In this enum E003
            // means a system error, whereas in the card enums it is an authentication error.
            errorCode = DomUtil.getStringValueFromNodeList(rootNode, "error_code",
                    PasswordReminderResultCode.E999.toString());
        }
    }

    /**
     * 結果コード定義
     *
     */
    public enum PasswordReminderResultCode {
        /**
         * パスワードリマインダー処理成功
         */
        E000,

        /**
         * 必須パラメータ不正
         */
        E001,

        /**
         * システムエラー
         */
        E003,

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
