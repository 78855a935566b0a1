/*
 * Declares the login check. Both doLoginCheck overloads take a user ID, password and debug flag
 * and return a LoginChkResultModel. The longer overload adds a detached flag, which per its doc
 * skips database registration and data updates. setLoginChkResult fills the model from the XML
 * reply and overwrites all nine fields from the DOM root. getEnumResultCode maps errorCode to a
 * LoginChkResultCode with E999 as the fallback. Before parsing, the model holds null strings, cKbn
 * 1, result 1 and errorCode E999.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;
import com.aldatix.snhodai.logic.lib.util.DomUtil;

import org.w3c.dom.Node;

/**
 * ログイン認証APIロジッククラス
 *
 */
public interface LoginCheckLogic {

    /**
     * ログイン認証
     *
     * @param userId userid
     * @param passWord password
     * @param debugMode dubug mode
     * @return ログイン認証実行結果
     *
     */
    public LoginChkResultModel doLoginCheck(String userId, String passWord, boolean debugMode);

    /**
     * ログイン認証
     *
     * @param userId userid
     * @param passWord password
     * @param debugMode dubug mode
     * @param detached DBにユーザ登録、データ更新は行わない
     * @return ログイン認証実行結果
     *
     */
    public LoginChkResultModel doLoginCheck(String userId, String passWord, boolean debugMode, boolean detached);

    /**
     * errorCode has a setter but no getter, so callers read it through getEnumResultCode.
     */
    public class LoginChkResultModel extends ApiResultModel {
        /**
         * 認証キー。result=0の場合に返却されるキー16文字
         */
        private String certKey = null;
        /**
         * userid
         */
        private String userId = null;
        /**
         * ユーザ姓
         */
        private String lName = null;
        /**
         * ユーザ名
         */
        private String fName = null;
        /**
         * 会社名
         */
        private String cName = null;
        /**
         * 申請メールアドレス
         */
        private String eMail = null;
        /**
         * 法人or個人
         */
        private int cKbn = 1;
        /**
         * 結果(成功の場合は「0」)
         */
        private int result = 1;
        /**
         * エラーコード
         */
        private String errorCode = LoginChkResultCode.E999.toString();

        /**
         * Null unless the reply carried a certkey element or setCertKey was called; the field
         * comment ties it to result 0.
         */
        public String getCertKey() {
            return certKey;
        }
        public String getUserId() {
            return userId;
        }
        public String getLName() {
            return lName;
        }
        public String getFName() {
            return fName;
        }
        public String getCName() {
            return cName;
        }
        public String getEMail() {
            return eMail;
        }
        /**
         * Returns 1 until set or parsed, and 1 is also the parse fallback.
         */
        public int getCKbn() {
            return cKbn;
        }
        /**
         * Starts at 1, so an unparsed model does not read as success, since only 0 means success.
         */
        public int getResult() {
            return result;
        }
        public void setCertKey(String certKey) {
            this.certKey = certKey;
        }
        public void setUserId(String userId) {
            this.userId = userId;
        }
        public void setlName(String lName) {
            this.lName = lName;
        }
        public void setfName(String fName) {
            this.fName = fName;
        }
        public void setcName(String cName) {
            this.cName = cName;
        }
        public void seteMail(String eMail) {
            this.eMail = eMail;
        }
        public void setcKbn(int cKbn) {
            this.cKbn = cKbn;
        }
        public void setResult(int result) {
            this.result = result;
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
        public LoginChkResultCode getEnumResultCode() {
            // The enum comes from the errorCode string alone; result and certKey are not consulted
            // here.
            return getResultCode(LoginChkResultCode.class, this.errorCode,
                    LoginChkResultCode.E999);
        }

        /**
         * ログイン認証APIレスポンス情報をセットします
         *
         * @param rootNode DOMルートノード
         */
        public void setLoginChkResult(Node rootNode) {
            // Element names are lowercase with underscores (certkey, userid, c_name) rather than
            // the field names. Every string falls back to null and both ints fall back to 1,
            // matching the initial values. Each call replaces any value set earlier through the
            // setters.
            certKey = DomUtil.getStringValueFromNodeList(rootNode, "certkey", null);
            userId = DomUtil.getStringValueFromNodeList(rootNode, "userid", null);
            lName = DomUtil.getStringValueFromNodeList(rootNode, "lname", null);
            fName = DomUtil.getStringValueFromNodeList(rootNode, "fname", null);
            cName = DomUtil.getStringValueFromNodeList(rootNode, "c_name", null);
            eMail = DomUtil.getStringValueFromNodeList(rootNode, "email", null);
            cKbn = DomUtil.getIntValueFromNodeList(rootNode, "c_kbn", 1);
            result = DomUtil.getIntValueFromNodeList(rootNode, "result", 1);
            // Reads error_code, whereas the card models read errorCode. E999 is the fallback.
            errorCode = DomUtil.getStringValueFromNodeList(rootNode, "error_code",
                    LoginChkResultCode.E999.toString());
       }
    }

    /**
     * 結果コード定義
     *
     */
    public enum LoginChkResultCode {
        /**
         * ログイン認証者の許可（認証書発行）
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
         * ログイン認証者の拒否
         */
        E003,

        /**
         * パスワード不整合
         */
        E004,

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
