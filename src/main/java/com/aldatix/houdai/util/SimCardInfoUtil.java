/*
 * Reads four SIM and line values from TelephonyManager, namely the SIM serial, the line-1 number,
 * the SIM operator name and the operator code. It returns them in a new map under the fixed keys
 * "iccid", "tel", "carrier_name" and "carrier_number". A value the service returns as null is
 * stored as an empty string, so the map always has exactly those four keys.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SimCardInfoUtil {

    private static final String TAG = SimCardInfoUtil.class.getName();

    /**
     * 電話番号情報を取得する
     *
     * @param context Context
     * @return SimCardInfo 取得した情報が入ったMap　取得できなかった場合空文字
     */
    public static Map<String, String> getSimCardInfo(Context context){
        Log.d(TAG, "Start getSimCardInfo");
        Map<String, String> simCardInfo = new HashMap<String, String>();
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String iccid = null;
        // ICCID取得
        iccid = tm.getSimSerialNumber();
        String tel = null;
        // 電話番号取得
        tel = tm.getLine1Number();
        String carrier_name = null;
        // 通信事業者
        carrier_name = tm.getSimOperatorName();
        String carrier_number = null;
        // 通信事業者ID
        carrier_number = tm.getSimOperator();
        // Each null check below turns an unavailable value into "" so callers can read every key
        // without a null test.
        if ( iccid == null ) {
            iccid = "";
        }
        simCardInfo.put("iccid", iccid);

        if ( tel == null ) {
            tel = "";
        }
        simCardInfo.put("tel", tel);

        if ( carrier_name == null ) {
            carrier_name = "";
        }
        simCardInfo.put("carrier_name", carrier_name);

        if ( carrier_number == null ) {
            carrier_number = "";
        }
        simCardInfo.put("carrier_number", carrier_number);
        Log.d(TAG, "End getSimCardInfo");
        return simCardInfo;
    }
}
