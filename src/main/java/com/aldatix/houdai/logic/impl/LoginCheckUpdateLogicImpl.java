/*
 * Runs a login check for the given credentials and, on success, saves the returned e-mail address
 * to the private SHODAI preferences under the key mail. It calls the three-argument doLoginCheck
 * with needCertKey false, so the request hits the loginCheckNewUrl endpoint with the no-network
 * callback attached. It returns true only when the check reports result 0.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.logic.LoginCheckLogic;
import com.aldatix.houdai.logic.LoginCheckUpdateLogic;

/**
 * ログインチェック処理ロジック実装
 *
 *
 */
public class LoginCheckUpdateLogicImpl implements LoginCheckUpdateLogic
{
    /** デバッグタグ */
    private static final String TAG = LoginCheckUpdateLogicImpl.class.getName();
    /** ログインチェック実行ロジック */
    @Inject
    LoginCheckLogic loginCheckLogic;
    /** Context */
    private Context mContext;

    /**
     * コンストラクター
     *
     * @param context
     *            Context
     */
    @Inject
    public LoginCheckUpdateLogicImpl(Context context)
    {
        mContext = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean doLoginCheckAndUpdate(String loginId, String password)
    {
        Log.d(TAG, "Start doLoginCheckAndUpdate");
        // 戻り値生成
        boolean bResult = false;
        // ログインチェック実行
        LoginCheckLogic.LoginChkResultModel resultModel = loginCheckLogic.doLoginCheck(loginId, password, false);

        // 処理失敗時
        if (resultModel.getResult() != 0)
        {
            Log.d(TAG, String.format("Failed login check %s", resultModel.getEnumResultCode().toString()));
        }
        // 処理成功時
        else
        {
            // メールアドレス更新
            String mail = resultModel.getEMail();
            Log.d(TAG, String.format("Update mail address %s", mail));
            SharedPreferences preferences = mContext.getSharedPreferences("SHODAI",
                    Context.MODE_PRIVATE);
            // commit writes synchronously, so the address is saved before true is returned.
            preferences.edit().putString("mail", mail).commit();
            // 処理成功
            bResult = true;
        }
        Log.d(TAG, "End doLoginCheckAndUpdate");
        return bResult;
    }
}
