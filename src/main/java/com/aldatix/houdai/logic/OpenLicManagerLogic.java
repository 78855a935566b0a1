package com.aldatix.houdai.logic;

/**
 * ライセンス管理アプリ起動ロジッククラス
 *
 */
public interface OpenLicManagerLogic {

    /**
     * SN IDライセンス管理への遷移先URL取得
     *
     * @param lp ライセンス保持者
     * @return SN IDライセンス管理への遷移先URL
     */
    public String getLicManagerEcPageUrl(String lp);

}
