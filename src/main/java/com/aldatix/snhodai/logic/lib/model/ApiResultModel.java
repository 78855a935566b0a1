package com.aldatix.snhodai.logic.lib.model;

import android.util.Log;

/**
 * Base for API results that expose their result code as an enum; subclasses choose the enum type.
 */
public abstract class ApiResultModel {

	/** tag */
	private static final String TAG = ApiResultModel.class.getName();

	/**
	 * Get EnumResultCode
	 * @return E
	 */
	public abstract <E extends Enum<E>> E getEnumResultCode ();

	/**
	 * Get EnumResultCode
	 * @param cType Class
	 * @param valueOfStr valueOf String
	 * @param defaultEnum default value
	 * @return E
	 */
	protected static <E extends Enum<E>> E getResultCode (Class<E> cType, String valueOfStr, E defaultEnum) {
		Log.d(TAG, "Start getResultCode");
		E code = null;
		// An unknown name throws IllegalArgumentException and a null name throws
		// NullPointerException; either way the caller's default is returned.
		try {
			code = Enum.valueOf(cType, valueOfStr);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "Failed valueOf", e);
			code = defaultEnum;
		} catch (NullPointerException e) {
			Log.d(TAG, "Failed valueOf", e);
			code = defaultEnum;
		}
		Log.d(TAG, String.format("Result code: %s", code.toString()));
		Log.d(TAG, "End getResultCode");
		return code;
	}

}
