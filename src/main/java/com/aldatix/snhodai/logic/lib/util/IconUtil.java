/*
 * Downloads an image over HTTP and decodes it into a Bitmap scaled down for use as a large
 * notification icon. createLargeIcon asks createConnection for a connection that has already been
 * checked to answer 200. It then reads and decodes the stream, and afterwards closes the stream
 * and disconnects in its finally block. Exceptions along the way end in a null result instead of
 * reaching the caller, and a null or empty url returns null without any network access.
 */
package com.aldatix.snhodai.logic.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpResponseException;

/**
 * アイコンユーティリティクラスです。
 */
public class IconUtil {
    private final static String TAG = IconUtil.class.getName();

    /**
     * This is the screen density at which the icon is decoded at full size; lower densities get a
     * proportionally larger sample size.
     */
    private final static float NOTIFY_ICON_SCALE_DENSITY = 4;
    private final static int ICON_CONNECTION_TIMEOUT = 60 * 1000;

    /**
     * 大きなアイコンを取得します。
     *
     * @param url     アイコン取得先URI
     * @param density 画面のスケール密度
     * @return 大きなアイコンが取得できればそのビットマップ、失敗はnull
     */
    public static Bitmap createLargeIcon(String url, float density) {
        Log.d(TAG, "START createLargeIcon");

        Bitmap largeIcon = null;

        if ((null != url) && !url.isEmpty()) {
            HttpURLConnection conn = null;
            InputStream stream = null;

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // For density 2.0 the sample size is round(4 / 2) = 2, decoding at half width and
                // height. Density 4.0 gives 1, which is full size, and density 1.0 gives 4.
                options.inSampleSize = Math.round(NOTIFY_ICON_SCALE_DENSITY / density);

                conn = createConnection(url);
                if (conn != null) {
                    stream = conn.getInputStream();
                    largeIcon = BitmapFactory.decodeStream(stream, null, options);
                }
            } catch (Exception e) {
                // エラー時はnullのまま続行
                Log.e(TAG, "Error createLargeIcon use default icon", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error createLargeIcon input stream close", e);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        if (null == largeIcon) {
            Log.d(TAG, "createLargeIcon icon bitmap is null");
        }

        Log.d(TAG, "END createLargeIcon");

        return largeIcon;
    }

    private static HttpURLConnection createConnection(String url) {
        Log.d(TAG, "START createInputStream");

        HttpURLConnection conn;
        URL hostUrl;
        try {
            hostUrl = new URL(url);
            conn = (HttpURLConnection) hostUrl.openConnection();
            conn.setConnectTimeout(ICON_CONNECTION_TIMEOUT);
            conn.setReadTimeout(ICON_CONNECTION_TIMEOUT);
            conn.setRequestProperty("Connection", "close");
            // getResponseCode sends the request. A status other than 200 disconnects and throws,
            // and the catch below turns that, like any other error, into a null return.
            int response = conn.getResponseCode();
            if (response != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new HttpResponseException(response, conn.getResponseMessage());
            }
            Log.d(TAG, "END createInputStream");
        } catch (Exception e) {
            Log.e(TAG, "Error createInputStream", e);
            conn = null;
        }

        return conn;
    }
}
