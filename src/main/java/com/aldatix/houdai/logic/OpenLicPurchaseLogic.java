package com.aldatix.houdai.logic;

/**
 * ライセンス購入アプリ起動ロジッククラス
 *
 */
public interface OpenLicPurchaseLogic {

    /**
     *
     * @param lic ライセンスコード
     * @return SN IDライセンス購入への遷移先URL
     */
    public String getLicPurchaseEcPageUrl(String lic);

}
