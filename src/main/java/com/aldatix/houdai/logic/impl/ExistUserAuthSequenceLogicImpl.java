/*
 * Runs the sign-in sequence for an existing user: it checks the inputs, calls the login-check
 * logic to get an SNID, then calls singleton activation to get a master serial. Only when both
 * steps succeed does it store the credentials and start date in the "SHODAI" preferences. Each
 * step records its failure in the shared ExistUserAuthSequenceResult and returns null, and a null
 * skips every later step. The result therefore carries the code of the first failing step. Plan
 * name and expiry are copied into the result only for hodai licences.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.R;
import com.aldatix.houdai.logic.ExistUserAuthSequenceLogic;
import com.aldatix.houdai.logic.LoginCheckLogic;
import com.aldatix.houdai.logic.SingletonActivationLogic;
import com.aldatix.houdai.util.SecureManager;
import com.aldatix.snhodai.logic.lib.util.HodaiDateUtil;

public class ExistUserAuthSequenceLogicImpl implements ExistUserAuthSequenceLogic {
    private static final String TAG = ExistUserAuthSequenceLogicImpl.class.getName();
    private Context mContext;

    @Inject
    public ExistUserAuthSequenceLogicImpl(Context context) {
        this.mContext = context;
    }

    /**
     * Guice injects these fields after the constructor runs, so they are usable from method calls
     * but are still null inside the constructor.
     */
    @Inject
    private LoginCheckLogic loginCheckLogic;

    @Inject
    private SingletonActivationLogic singletonActivationLogic;

    @Override
    public ExistUserAuthSequenceResult doExistUserAuth(String email, String password) {
        Log.d(TAG, "Start doExistUserAuth");

        ExistUserAuthSequenceResult resultModel = new ExistUserAuthSequenceResult();
        // bSuccess gates each later step: once a step fails, no further API is called and nothing
        // is saved.
        boolean bSuccess = true;
        String snid = null;
        String mSerial = null;
        // input data check
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Log.d(TAG, "Mail or password is empty");
            resultModel.setResultCode(ExistUserAuthSequenceResultCode.ERROR_PARAMETER);
            bSuccess = false;
        }
        if (bSuccess) {
            // login check
            Log.d(TAG, "Call login check API");
            snid = loginCheckProcess(email, password, resultModel);
            if (snid == null) {
                Log.d(TAG, "SNID is null");
                bSuccess = false;
            }
        }
        if (bSuccess) {
            // singleton check
            mSerial = hodaiSingletonProcess(email, password, resultModel);
            if (mSerial == null) {
                Log.d(TAG, "MasterSerial is null");
                bSuccess = false;
            }
        }
        // Saving happens only once both the SNID and the master serial are non-null. The success
        // path sets no result code in this class.
        if (bSuccess) {
            // save application data
            saveApplicationData(mSerial, snid, email, password);
        }

        Log.d(TAG, "End doExistUserAuth");
        return resultModel;
    }

    private void saveApplicationData(String mSerial, String snid, String email, String password) {
        Log.d(TAG, "Start saveApplicationData");

        // Writes to the same "SHODAI" file and "masterserial" key that
        // CreateUserIdentifierLogicImpl reads.
        final SharedPreferences prefs = mContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
        SecureManager secureManager = new SecureManager(mContext);

        // Each put is committed synchronously on its own before the next one.
        prefs.edit().putString("masterserial", mSerial).commit();
        prefs.edit().putString("snid", snid).commit();
        prefs.edit().putString("mail", email).commit();
        // The password is stored only in the form returned by SecureManager.encryptString; the
        // other values are stored as given.
        prefs.edit().putString("password", secureManager.encryptString(password)).commit();
        prefs.edit().putString("usestartdate", HodaiDateUtil.getCurrentTimeString()).commit();

        Log.d(TAG, "End saveApplicationData");
    }

    private String loginCheckProcess(String loginId, String password, ExistUserAuthSequenceResult resultModel) {
        Log.d(TAG, "Start loginCheckProcess");
        Log.d(TAG, String.format("loginId: %s", loginId));

        String snid = null;
        LoginCheckLogic.LoginChkResultModel result = null;
        LoginCheckLogic.LoginChkResultCode errorCode = null;

        result = loginCheckLogic.doLoginCheck(loginId, password, false);
        // Result 1 means failure. E003 and E004 map to their own sequence codes, and any other
        // code becomes LOGIN_CHECK_UNKNOWN with its text kept as the error code.
        if (result.getResult() == 1) {
            mContext.getString(R.string.exist_user_login_title);
            errorCode = result.getEnumResultCode();
            if (errorCode.equals(LoginCheckLogic.LoginChkResultCode.E003)) {
                Log.d(TAG, "Parameter error");
                resultModel.setResultCode(ExistUserAuthSequenceResultCode.LOGIN_CHECK_E003);
            } else if (errorCode.equals(LoginCheckLogic.LoginChkResultCode.E004)) {
                Log.d(TAG, "Account lock error");
                resultModel.setResultCode(ExistUserAuthSequenceResultCode.LOGIN_CHECK_E004);
            } else {
                Log.d(TAG, "Unknown error");
                resultModel.setResultCode(ExistUserAuthSequenceResultCode.LOGIN_CHECK_UNKNOWN);
                resultModel.setErrorCode(errorCode.toString());
            }
        } else {
            // On success the login check's user id becomes the SNID; a null id here also stops the
            // sequence.
            snid = result.getUserId();
        }
        Log.d(TAG, String.format("SNID: %s", snid));

        Log.d(TAG, "End loginCheckProcess");
        return snid;
    }

    private String hodaiSingletonProcess(String loginId, String password, ExistUserAuthSequenceResult resultModel) {
        Log.d(TAG, "Start hodaiSingletonProcess");
        Log.d(TAG, String.format("mail: %s", loginId));

        String mSerial = null;
        // Activation uses the same email and password plus the device's Android ID from MHApp.
        SingletonActivationLogic.SingletonActivationResultModel result = singletonActivationLogic.doSingletonActivation(
                loginId, password, MHApp.getAndroidId());

        // Any non-OK code becomes ERROR_SINGLETON_UNKNOWN with the server's result_code kept as
        // the error text, and null is returned.
        if (!result.getEnumResultCode().equals(SingletonActivationLogic.SingletonActivationResultCode.OK)) {
            Log.d(TAG, "Singleton activation error");
            resultModel.setResultCode(ExistUserAuthSequenceResultCode.ERROR_SINGLETON_UNKNOWN);
            resultModel.setErrorCode(result.getResult_code().toString());
        } else {
            mSerial = result.getLicense().getM_serial();
            // For a non-hodai licence, an empty serial is a failure (ERROR_NO_HODAI_USER, with
            // null returned). A non-empty serial is accepted, and its licence string is saved as
            // "defaultlicensestr".
            if (!result.getLicense().isHodai()) {
                // Hodai user check
                if (mSerial.isEmpty()) {
                    Log.d(TAG, "Not hodai user error");
                    resultModel.setResultCode(ExistUserAuthSequenceResultCode.ERROR_NO_HODAI_USER);
                    mSerial = null;
                } else {
                    final SharedPreferences prefs = mContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
                    prefs.edit().putString("defaultlicensestr", result.getLicense().getLicstring()).commit();
                }
            } else {
                // plan name and expiry date
                resultModel.setPlanName(result.getLicense().getPlanname());
                resultModel.setExpiredt(result.getLicense().getExpiredt());
            }
        }
        Log.d(TAG, String.format("MasterSerial: %s", mSerial));

        Log.d(TAG, "End hodaiSingletonProcess");
        return mSerial;
    }
}
