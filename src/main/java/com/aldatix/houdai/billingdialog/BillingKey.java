/*
 * Holds the fragment tags under which the billing dialogs are shown, plus enums whose constant
 * names are used as Bundle keys when passing values to those dialogs. Each enum's getKey returns
 * name(), so the key string is exactly the constant's spelling, and renaming a constant changes
 * the key that senders and receivers must share.
 */
package com.aldatix.houdai.billingdialog;

/**
 * ダイアログ間値受け渡しKey.
 */
public class BillingKey {

    // ■ダイアログタグ
    /**
     * 決済情報入力ダイアログ のタグ定義
     */
    public static final String BILLING_BUY_DLG_TAG = "appBillingBuyDlg";

    /**
     * 決済エラーダイアログ のタグ定義
     */
    public static final String BILLING_CARD_ERROR_DLG_TAG = "appBillingCardErrorDlg";

    /**
     * クレジットカード登録ダイアログ のタグ定義
     */
    public static final String BILLING_CARD_REGIST_DLG_TAG = "appBillingCardRegistDlg";

    /**
     * 決済完了ダイアログ のタグ定義
     */
    public static final String BILLING_COMP_DLG_TAG = "appBillingCompDlg";

    /**
     * エラーメッセージ表示ダイアログ のタグ定義
     */
    public static final String BILLING_ERROR_DLG_TAG = "appBillingErrorDlg";

    /**
     * ログインダイアログ のタグ定義
     */
    public static final String BILLING_LOGIN_DLG_TAG = "appBillingLoginDlg";

    /**
     * パスワードリマインダ のタグ定義
     */
    public static final String BILLING_REMIND_DLG_TAG = "appBillingRemindDlg";

    /**
     * 原因不明エラーダイアログ のタグ定義
     */
    public static final String BILLING_UNKNOWN_ERROR_DLG_TAG = "appBillingUnknownErrorDlg";

    /**
     * 既存ユーザ認証ダイアログ のタグ定義
     */
    public static final String BILLING_USER_REGIST_DLG_TAG = "appBillingUserRegistDlg";

    /**
     * 新規ユーザ登録ダイアログ のタグ定義
     */
    public static final String BILLING_USER_NEW_REGIST_DLG_TAG = "appBillingUserNewRegistDlg";

    //■Bundle受け渡しに使用するkey情報

    /**
     * 決済情報入力ダイアログ受け渡しKey.
     */
    public enum BillingBuyDlgKey {
        /**
         * パッケージ名.
         */
        BUNDLE_PACKAGE_NAME,

        /**
         * プロダクトID.
         */
        BUNDLE_PRODUCT_ID,

        /**
         * デベロッパペイロード.
         */
        BUNDLE_DEVELOPER_PAYLOAD,

        /**
         * 値段.
         */
        BUNDLE_PRICE_AMOUNT_MICROS;

        /**
         * key名を取得する。
         * @return key名
         */
        public String getKey() {
            // Returns the constant name, e.g. BUNDLE_PRICE_AMOUNT_MICROS yields
            // "BUNDLE_PRICE_AMOUNT_MICROS".
            return name();
        }
    }

    /**
     * エラーダイアログ受け渡しKey.
     */
    public enum BillingErrorDlgKey {
        /**
         * ダイアログ消滅時に処理を終了させるかどう.
         */
        BUNDLE_IS_FINISH,

        /**
         * エラーメッセージ.
         */
        BUNDLE_ERROR_MESSAGE,

        /**
         * おわりボタン週末の処理を行うかどうかをActivityに行わせる.
         */
        BUNDLE_IS_LISTENER;

        /**
         * key名を取得する。
         * @return key名
         */
        public String getKey() {
            // BUNDLE_IS_FINISH and BUNDLE_IS_LISTENER here produce the same strings as the
            // identically named constants in BillingUnKnownErrorDlgKey and
            // BillingCardRegistDlgKey. The keys stay apart only because each Bundle goes to a
            // different dialog.
            return name();
        }
    }

    /**
     * 決済完了ダイアログ受け渡しKey.
     */
    public enum BillingCompDlgKey {
        /**
         * 購入アイテム名.
         */
        BUNDLE_ITEM_NAME;

        /**
         * バンドルキーを取得する。
         */
        public String getKey() {
            // Returns "BUNDLE_ITEM_NAME", the enum's only constant.
            return name();
        }
    }

    /**
     * クレジットカード登録ダイアログKey.
     */
    public enum BillingCardRegistDlgKey {
        /**
         * ダイアログ消滅時に処理を終了させるかどう.
         */
        BUNDLE_IS_FINISH;

        /**
         * バンドルキーを取得する。
         */
        public String getKey() {
            // Returns "BUNDLE_IS_FINISH", the same string as the constants of that name in the
            // other enums.
            return name();
        }
    }

    /**
     * 原因不明エラーダイアログKey.
     */
    public enum BillingUnKnownErrorDlgKey {
        /**
         * ダイアログ消滅時に処理を終了させるかどう.
         */
        BUNDLE_IS_FINISH,

        /**
         * エラーコード.
         */
        BUNDLE_ERROR_CODE,

        /**
         * おわりボタン週末の処理を行うかどうかをActivityに行わせる.
         */
        BUNDLE_IS_LISTENER;

        /**
         * バンドルキーを取得する。
         */
        public String getKey() {
            // Same scheme as BillingErrorDlgKey; only BUNDLE_ERROR_CODE differs, yielding
            // "BUNDLE_ERROR_CODE".
            return name();
        }
    }

    /**
     * 決済エラーダイアログKey.
     */
    public enum BillingCardErrorDlgKey {
        /**
         * エラーメッセージタイプ判定.
         */
        BUNDLE_ERROR_TYPE;

        /**
         * バンドルキーを取得する。
         */
        public String getKey() {
            // Returns "BUNDLE_ERROR_TYPE", the only key this enum defines.
            return name();
        }
    }

    /**
     * パスワードリマインダー受け渡しKey.
     */
    public enum BillingRemindDlgKey {
        /**
         * パスワードリマインダに送るメールアドレス.
         */
        BUNDLE_REMIND_MAIL;

        /**
         * バンドルキーを取得する。
         */
        public String getKey() {
            // Returns "BUNDLE_REMIND_MAIL", the key for the mail address handed to the reminder
            // dialog.
            return name();
        }
    }
}
