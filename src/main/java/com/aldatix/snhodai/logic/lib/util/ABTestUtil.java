/*
 * Gives each installation one persistent A/B test number, stored in the SHODAI preferences under
 * abtestrandnum.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Random;

public class ABTestUtil {

	/** tag */
	private static final String TAG = ABTestUtil.class.getName();

	/**
	 * ABTest値取得
	 * @param aContext Context
	 * @return ABTest値
	 */
	public static int getABTestValue (Context aContext) {

		Log.d(TAG, "START getABTestValue");

		SharedPreferences pref = aContext.getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
		int abValue = pref.getInt("abtestrandnum", 0);
		// 0 doubles as the not-yet-stored marker; nextInt(10000) yields 0 to 9999, so adding 1
		// gives 1 to 10000 and a stored value is never 0.
		if (abValue == 0) {
			// 未登録だったら乱数をつくって登録
			Random rand = new Random();
			abValue = rand.nextInt(10000) + 1;
			pref.edit()
				.putInt("abtestrandnum", abValue)
				.commit();
		}

		Log.d(TAG, String.format("AB test value is %d", abValue));
		Log.d(TAG, "END getABTestValue");

		return abValue;

	};

}
