package com.aldatix.houdai.logic;

/**
 * ポイント購入アプリ起動ロジッククラス
 *
 */
public interface OpenBuyPointPageLogic {

    /**
     * SN ID購入ページへのURL
     *
     * @return SN ID購入ページへのURL
     */
    public String getBuyPointEcPageUrl();

}
