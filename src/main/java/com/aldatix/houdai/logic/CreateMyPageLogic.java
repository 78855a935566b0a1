/*
 * Declares the call that creates a my-page account from an email address, a password and their
 * confirmations, along with the model that carries the service API's answer. The model starts as a
 * failure, result 1 with code E999, and setCreateMyPageResult replaces both values from the
 * response DOM, passing those same values as its defaults.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.util.DomUtil;

import org.w3c.dom.Node;

/**
 * マイページ作成APIロジッククラス
 *
 */
public interface CreateMyPageLogic {

    /**
     * マイページ作成
     *
     * @param email メールアドレス
     * @param emailConfirm メールアドレス(確認)
     * @param password パスワード
     * @param passwordConfirm パスワード(確認)
     * @param isUserActivity ネットワークエラー時にエラー画面を表示するかどうか
     * @return マイページ作成実行結果
     */
    public CreateMyPageResultModel doCreateMyPage(String email, String emailConfirm,
            String password, String passwordConfirm, boolean isUserActivity);

    /**
     * サービスAPIレスポンスモデル
     */
    public class CreateMyPageResultModel {
        /**
         * 処理区分。0（正常）または1（異常）が入ります
         */
        private int result = 1;
        /**
         * エラーコード
         */
        private String errorCode = CreateMyPageResultCode.E999.toString();

        public int getResult() {
            return result;
        }
        public void setResult(int result) {
            this.result = result;
        }
        public String getErrorCode() {
            return errorCode;
        }
        /**
         * Stored as plain text rather than as the enum, so a code the enum does not list can still
         * be held; compare it against a CreateMyPageResultCode through toString.
         */
        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * マイページ作成APIレスポンス情報をセットします
         *
         * @param rootNode DOMルートノード
         */
        public void setCreateMyPageResult(Node rootNode) {
            // Each call overwrites both fields from the result and error_code elements, discarding
            // anything set earlier through the setters.
            result = DomUtil.getIntValueFromNodeList(rootNode, "result", 1);
            errorCode = DomUtil.getStringValueFromNodeList(rootNode, "error_code",
                    CreateMyPageResultCode.E999.toString());
        }
    }

    /**
     * 結果コード定義
     *
     */
    public enum CreateMyPageResultCode {
        /**
         * メールアドレス形式エラー
         */
        E012,

        /**
         * メールアドレス形式エラー 2
         */
        E013,

        /**
         * パスワードフォーマットエラー
         */
        E014,

        /**
         * パスワードフォーマットエラー 2
         */
        E015,

        /**
         * 既に登録済みエラー
         */
        E019,

        /**
         * 既に登録済みエラー 2
         */
        E020,

        /**
         * その他エラー
         */
        E999,

        /**
         * ネットワークエラー
         */
        ERR_NO_NETWORK,
    }

}
