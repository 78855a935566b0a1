/*
 * Builds the URL of the point-purchase EC page by passing a fixed location path to getEcPageUrl in
 * OpenEcPageLogicImpl. getLocationId is overridden to return its argument unchanged, so that path
 * is used exactly as given.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.OpenBuyPointPageLogic;

/**
 * EC画面を開く処理ロジック実装
 *
 *
 */
public class OpenBuyPointPageLogicImpl extends OpenEcPageLogicImpl implements OpenBuyPointPageLogic
{
    /** デバックタグ */
    private static final String TAG = OpenBuyPointPageLogicImpl.class.getName();
    /** Context */
    private Context mContext;
    /** ポイント購入LOCATION_ID */
    private static final String BUY_POINT_LOCATION_ID = "/r/p/appchouhodai/iap/point/";

    /**
     * コンストラクター
     *
     * @param context
     *            コンテキスト
     */
    @Inject
    public OpenBuyPointPageLogicImpl(Context context, @Named("oneTimeKeyUrl") String oneTimeKeyUrl, @Named("myPageUrl") String myPageUrl)
    {
        // Both URLs are handed to the parent class, which builds the page URL from them.
        super(context, oneTimeKeyUrl, myPageUrl);
        mContext = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBuyPointEcPageUrl()
    {
        Log.d(TAG, "Start getBuyPointEcPageUrl");
        return getEcPageUrl(BUY_POINT_LOCATION_ID);
    }

	/* (非 Javadoc)
	 * @see com.aldatix.houdai.logic.impl.OpenEcPageLogicImpl#getLocationId(java.lang.String)
	 */
	@Override
	protected String getLocationId(String locationid) {
		Log.d(TAG, "Start getLocationId");
		// The argument is returned unchanged, so no location ID is mapped to another value here.
		return locationid;
	}
}
