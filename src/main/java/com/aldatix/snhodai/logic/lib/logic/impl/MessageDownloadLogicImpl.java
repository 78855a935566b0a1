/*
 * Fetches message XML over HTTP with conditional requests and keeps a per-URL cache of the body
 * and its Last-Modified time. startDownload sends a GET with If-Modified-Since and marks the
 * Response modified only after a full HTTP 200 read. downloadAndCache sends the cached
 * Last-Modified, or epoch when nothing is cached. It stores a fresh body, and on any other outcome
 * fills the response from the cache. downloadMessage applies a fresh body to the message table. If
 * that step fails, it zeroes the cached Last-Modified so the next call fetches the XML again.
 */
package com.aldatix.snhodai.logic.lib.logic.impl;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.aldatix.snhodai.logic.lib.logic.MessageDownloadLogic;
import com.aldatix.snhodai.logic.lib.model.table.MessageXmlCacheRecord;
import com.aldatix.snhodai.logic.lib.util.MessageXmlUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * メッセージデータ取得処理ロジック<br>
 * メッセージデータ取得処理の実装クラス
 *
 */
public class MessageDownloadLogicImpl implements MessageDownloadLogic {
    private static final String TAG = MessageDownloadLogicImpl.class.getName();

    private Context mContext;

    @Inject
    public MessageDownloadLogicImpl(Context context) {
        mContext = context;
    }

    /**
     * ダウンロード実行<br>
     * メッセージ情報XMLをダウンロードして取得する。
     * @param urlStr メッセージ情報XMLのURL
     * @param ifModifiedSince 前回取得時のLast-Modified
     *
     * @return 取得したメッセージ情報XMLとLast-Modified
     */
    @Override
    public Response download(String urlStr, Date ifModifiedSince) {
        Log.d(TAG, "Start download");

        Response response = startDownload(urlStr, ifModifiedSince);

        Log.d(TAG, "End download");

        return response;
    }

    /**
     * ダウンロードとキャッシュの確認<br>
     * ダウンロード処理とキャッシュ存在確認判断を行う。<br>
     * 以下のいずれかの条件に一致する場合キャッシュの存在確認を行う。<br>
     * 1.HTTP200の時(初回はキャッシュがないので、HTTP200番が返さる前提)<br>
     * 2.HTTP304の時<br><br>
     *
     * キャッシュが存在する場合<br>
     * 取得したデータをキャッシュデータに設定しDBを更新。<br>
     * キャッシュが存在しない場合(初回起動)<br>
     * キャッシュデータにデータを登録しDBを更新。
     *
     * @param urlStr メッセージ情報XMLのURL
     * @return 取得したメッセージ情報XMLとLast-Modified
     */
    @Override
    public Response downloadAndCache(String urlStr) {
        Log.d(TAG, "Start downloadAndCache");

        Response response;

        MessageXmlCacheRecord data = MessageXmlUtil.getCacheData(urlStr);
        if (data == null) {
            // Epoch is used as If-Modified-Since when no cache exists, so any server-side content
            // counts as newer. If this first request fails, nothing is cached and the caller gets
            // an empty, unmodified Response.
            response = download(urlStr, new Date(0L));

            //HTTP200番時のみ
            if (response.isModified()) {
                MessageXmlCacheRecord insertData = new MessageXmlCacheRecord();
                insertData.content = response.getBody();
                // The time comes from HttpURLConnection.getLastModified, which is 0 when the
                // header is absent. In that case epoch is stored and is sent again on the next
                // request.
                insertData.lastModified = response.getLastModified().getTime();
                insertData.url = urlStr;

                MessageXmlUtil.insertCacheData(insertData);
            }
        } else {
            // The stored millisecond value becomes the If-Modified-Since date. It is reused below
            // as the response date when the body is served from the cache.
            Date downloadDate = new Date(Long.valueOf(data.lastModified).longValue());
            response = download(urlStr, downloadDate);
            //HTTP200番時のみ
            if (response.isModified()) {
                data.content = response.getBody();
                data.lastModified = response.getLastModified().getTime();

                // The record read above is passed back to insertCacheData with its content and
                // time replaced.
                MessageXmlUtil.insertCacheData(data);
            } else { //HTTP304番時
                //キャッシュデータから取得
                response.setBody(data.content);
                response.setLastModified(downloadDate);
            }
        }

        Log.d(TAG, "End downloadAndCache");

        return response;
    }

    /**
     * メッセージ情報XMLのダウンロード処理<br>
     * ダウンロード処理とメッセージテーブルの更新をまとめて行う<br>
     * 処理の流れはダウンロードとキャッシュの確認とテーブル更新を行う
     *
     * @param urlStr  メッセージ情報XMLのURL
     * @param startType 起動時データかどうかの判断
     * @return 取得したメッセージ情報XMLとLast-Modified
     */
    @Override
    public Response downloadMessage(String urlStr, boolean startType) {
        Log.d(TAG, "Start downloadMessage");

        Response response = downloadAndCache(urlStr);

        // Only a freshly downloaded body is applied to the message table. A body served from the
        // cache is not applied again.
        if (response.isModified()) {
            String xmlStr = response.getBody();
            if (!MessageXmlUtil.updateMessageTable(xmlStr, startType)) {
                // The cache already holds the new content at this point, so its Last-Modified is
                // reset and the next request downloads it again. The caller gets an empty
                // Response in place of the downloaded one.
                MessageXmlCacheRecord cache = MessageXmlUtil.getCacheData(urlStr);
                if (cache != null) {
                    cache.lastModified = 0L;
                    MessageXmlUtil.insertCacheData(cache);
                }
                response = new Response();
            }
        }

        Log.d(TAG, "End downloadMessage");

        return response;
    }

    /**
     * ダウンロード実行処理<br>
     * If-Modified-SinceヘッダをつけてHTTPでアクセスを行う。<br><br>
     *
     * HTTP304の時<br>
     * 特になにもせずに処理を終了<br>
     * HTTP200番時<br>
     * 取得したファイルの内容をResponseに保存し処理を終了
     *
     * @param urlStr メッセージ情報XMLのURL
     * @param ifModifiedSince 前回取得時のLast-Modified
     *
     * @return 取得したメッセージ情報XMLとLast-Modified
     */
    private Response startDownload(String urlStr, Date ifModifiedSince) {

        Log.d(TAG, "startDownload");
        // ifModifiedSince must not be null: calling toString on it here would throw before the try
        // block is reached.
        Log.d(TAG, String.format("download url: %s, ifModifiedSince: %s", urlStr, ifModifiedSince.toString()));

        BufferedReader reader = null;
        HttpURLConnection connection = null;
        Response response = new Response();
        StringBuilder xml = null;

        //If-Modified-Sinceヘッダ用のフォーマット
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String ifModifiedSinceStr = format.format(ifModifiedSince);

        try {
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed. A 3xx reply therefore falls through as a status other
            // than 200 and yields an empty, unmodified Response.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("If-Modified-Since", ifModifiedSinceStr);
            connection.connect();

            //レスポンスコードの確認
            int responseCode = connection.getResponseCode();
            Log.d(TAG, String.format("response code: %d", responseCode));
            //HTTPステータスコード304の場合
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // Returns the untouched Response with isModified false. The finally block still
                // runs close.
                return response;
            }
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return response;
            }

            //ダウンロード日付の取得
            Date date = new Date(connection.getLastModified());

            InputStream in = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            //データをStringBuilderに格納
            String str;
            xml = new StringBuilder();
            // readLine strips line terminators and each line is re-appended with "\n". For
            // example, "a\r\nb" becomes "a\nb\n": CRLF is normalized and a trailing newline is
            // added.
            while ((str = reader.readLine()) != null) {
                xml.append(str);
                xml.append("\n");
            }

            response.setBody(xml.toString());
            response.setLastModified(date);
            // Reached only after the whole body has been read. An exception part way through
            // leaves isModified false and no body set.
            response.setModified(true);

        } catch (MalformedURLException e) {
            Log.e(TAG, "startDownload MalformedURLException", e);
        } catch (Exception e) {
            Log.e(TAG, "startDownload Exception", e);
        } finally {
            close(connection, reader);
        }

        return response;
    }

    /**
     * セッションとバッファーリーダーを閉じる
     *
     * @param connection HttpURLConnection
     * @param bufferedReader BufferedReader
     */
    private void close(HttpURLConnection connection, BufferedReader bufferedReader) {
        Log.d(TAG, "close");

        // Each close step is guarded on its own, so a failure closing the reader still lets the
        // connection disconnect.
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (Exception e) {
                Log.e(TAG, "mBufferedReader close Exception", e);
            }
        }

        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "HttpConnection disconnect Exception", e);
            }
        }
    }
}
