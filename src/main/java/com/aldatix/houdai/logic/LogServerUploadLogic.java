/*
 * Declares the log-server upload. doLogServerUpload takes the app's prod_id, an SNID and the
 * previous upload time as a string, and returns a LogServerUploadResult. That result holds only an
 * errorCode string, which setLogSeverUploadResult reads from the XML reply. getEnumResultCode then
 * maps it to OK, WARN_INPUT or ERROR_UNKNOWN.
 */
package com.aldatix.houdai.logic;

import com.aldatix.snhodai.logic.lib.model.ApiResultModel;
import com.aldatix.snhodai.logic.lib.util.DomUtil;

import org.w3c.dom.Node;

/**
 * ログサーバー送信ロジッククラス
 *
 */
public interface LogServerUploadLogic {

    /**
     * ログサーバーへの送信
     *
     * @param prodId アプリのprod_id
     * @param snid SNID
     * @param lastUploadTimeString 前回送信時刻
     * @return ログサーバー送信実行結果
     *
     */
    public LogServerUploadResult doLogServerUpload(String prodId, String snid, String lastUploadTimeString);

    /**
     * Unlike the other API models here, this one carries no int result field. errorCode starts as
     * the text of ERROR_UNKNOWN, the same value used as the mapping fallback.
     */
    public class LogServerUploadResult extends ApiResultModel {
        /**
         * エラーコード。OK、WARN_xxxの他、<br/>
         * 送信毎に発生する可能性のあるErrorは追加してください<br/>
         * ただし、以下を除く(別ユースログ、明細送信発行済み、ログサーバー接続失敗)
         */
        private String errorCode = LogServerUploadResultCode.ERROR_UNKNOWN.toString();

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
        public LogServerUploadResultCode getEnumResultCode() {
            // The outcome comes from errorCode alone, with ERROR_UNKNOWN as the fallback handed to
            // the inherited lookup.
            return getResultCode(LogServerUploadResultCode.class, this.errorCode,
                    LogServerUploadResultCode.ERROR_UNKNOWN);

        }

        /**
         * ログサーバー送信APIレスポンス情報をセットします
         *
         * @param rootNode DOMルートノード
         */
        public void setLogSeverUploadResult(Node rootNode) {

            // Reads the element named code, not errorCode or error_code as the other response
            // models do. The text of ERROR_UNKNOWN is the fallback.
            errorCode = DomUtil.getStringValueFromNodeList(rootNode, "code",
                    LogServerUploadResultCode.ERROR_UNKNOWN.toString());
       }
    }

    /**
     * 結果コード定義
     *
     */
    public enum LogServerUploadResultCode {
        /**
         * ログサーバーへの送信成功
         */
        OK,

        /**
         * ログサーバーへの送信不要
         */
        WARN_INPUT,

        /**
         * その他エラー
         */
        ERROR_UNKNOWN,
    }

}
