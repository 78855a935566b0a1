/*
 * Uploads log text to a server as a multipart/form-data POST and parses the XML reply into a DOM
 * Document. doLogServerUpload first marks the result ERROR_UNKNOWN and builds the body with
 * createMultiPartData. It then sends the body with MultipartPostApiWrapper, using the same
 * BOUNDARY that delimits the parts. The parsed Document is stored only when the reply is non-null
 * and parses without error. Any parser, encoding or I/O exception is logged and leaves the
 * ERROR_UNKNOWN code in place.
 */
package com.aldatix.houdai.logic.impl;

import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.LogServerUploadLogic;
import com.aldatix.snhodai.logic.lib.wrapper.MultipartPostApiWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 履歴送信api実行ロジック実装
 *
 *
 */
public class LogServerUploadLogicImpl implements LogServerUploadLogic
{
    /** デバックタグ */
    private static final String TAG = LogServerUploadLogicImpl.class.getName();
    private static final String TWO_HYPHENS = "--";
    /**
     * Each part starts with "--" plus this value, and the body ends with "--" plus this value plus
     * "--". The same value is passed to the POST wrapper, so the delimiters and the wrapper's
     * boundary must stay identical.
     */
    private static final String BOUNDARY = "-----------------------------7de36213d028c";
    private static final String LINE_END = "\r\n";
    /** 接続先URL */
    private String mUrl;

    @Inject
    public LogServerUploadLogicImpl(@Named("logServerUploadUrl") String url)
    {
        mUrl = url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LogServerUploadResult doLogServerUpload(String guid, String sid, String file)
    {
        Log.d(TAG, "Start doLogServerUpload");
        Log.d(TAG, String.format("guid: %s sid: %s file: %s", guid, sid, file));
        // 結果 戻り値生成
        LogServerUploadResult result = new LogServerUploadResult();
        // 初期値はエラー
        result.setErrorCode(LogServerUploadResultCode.ERROR_UNKNOWN.toString());

        // multipart/form-dataでリクエスト送信する為、データを生成する
        String postData = createMultiPartData(guid, sid, file);
        Log.d(TAG, String.format("Post response: %s", postData));
        if (!TextUtils.isEmpty(postData))
        {
            // プロキシ対応のPOSTリクエスト ※MultipartフォームからPOST
            MultipartPostApiWrapper multipartPostApiWrapper = new MultipartPostApiWrapper();
            // A null postResult leaves nothing to parse, and the result keeps ERROR_UNKNOWN.
            String postResult = multipartPostApiWrapper.requestPost(mUrl, BOUNDARY, postData);
            // POSTで結果が返ってきた場合
            if (postResult != null)
            {
                try
                {
                    // XML形式のAPI実行結果から取得する
                    DocumentBuilderFactory dbBuilderFactory = DocumentBuilderFactory.newInstance();
                    // エンティティ参照を展開しない
                    dbBuilderFactory.setExpandEntityReferences(false);
                    DocumentBuilder dbBuilder = dbBuilderFactory.newDocumentBuilder();
                    // The reply is encoded to UTF-8 bytes for the parser. This can raise
                    // UnsupportedEncodingException, SAXException on malformed XML, or IOException,
                    // each handled below.
                    Document resultDoc = dbBuilder.parse(new ByteArrayInputStream(
                            postResult.getBytes("UTF-8")));
                    // 結果をセット
                    Log.d(TAG, String.format("Api result: %s", resultDoc.toString()));
                    // This is reached only after parsing succeeds, so a partly parsed Document is
                    // never stored.
                    result.setLogSeverUploadResult(resultDoc);
                }
                catch (ParserConfigurationException e)
                {
                    Log.d(TAG, "ParserConfigurationException", e);
                } catch (UnsupportedEncodingException e)
                {
                    Log.d(TAG, "UnsupportedEncodingException", e);
                } catch (SAXException e)
                {
                    Log.d(TAG, "SAXException", e);
                } catch (IOException e)
                {
                    Log.d(TAG, "IOException", e);
                }
            }
        }
        Log.d(TAG, "End doLogServerUpload");
        return result;
    }

    /**
     * データ生成
     *
     * @param guid
     *            GUID
     * @param sid
     *            SID
     * @param file
     *            ファイル内容
     * @return multipart/form-dataのデータ
     */
    private String createMultiPartData(String guid, String sid, String file)
    {
        Log.d(TAG, "Start createMultiPartData");
        // ファイルの中身の最後に改行が入ってる場合のみ削除
        if (file != null && file.endsWith(LINE_END))
        {
            // Only one trailing CRLF is removed, e.g. "a\r\n\r\n" becomes "a\r\n"; a file that
            // ends in a bare \n is left as it is.
            file = file.substring(0, file.length() - LINE_END.length());
        }
        // マルチパートデータを生成
        StringBuilder stringBuilder = new StringBuilder();
        // The first part carries guid. A null guid, sid or file becomes an empty value, not the
        // text null.
        stringBuilder.append(TWO_HYPHENS + BOUNDARY + LINE_END);
        stringBuilder.append("Content-Disposition: form-data; name=\"guid\"" + LINE_END);
        stringBuilder.append(LINE_END);
        stringBuilder.append(null == guid ? "" : guid);
        stringBuilder.append(LINE_END);
        stringBuilder.append(TWO_HYPHENS + BOUNDARY + LINE_END);
        stringBuilder.append("Content-Disposition: form-data; name=\"sid\"" + LINE_END);
        stringBuilder.append(LINE_END);
        stringBuilder.append(null == sid ? "" : sid);
        stringBuilder.append(LINE_END);
        stringBuilder.append(TWO_HYPHENS + BOUNDARY + LINE_END);
        // The log content is sent as a text/plain file field named filefd with a fixed file name.
        stringBuilder.append("Content-Disposition: form-data; name=\"filefd\"; filename=\"HDL0000\"" + LINE_END);
        stringBuilder.append("Content-Type: text/plain" + LINE_END);
        stringBuilder.append(LINE_END);
        stringBuilder.append(null == file ? "" : file);
        stringBuilder.append(LINE_END);
        // The CRLF from the previous line plus the one here puts a blank line between the file
        // content and the closing delimiter, e.g. content "a" is followed by CRLF, CRLF,
        // --BOUNDARY--, CRLF.
        stringBuilder.append(LINE_END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
        String createData = stringBuilder.toString();
        Log.d(TAG, String.format("Create data: %s", createData));
        Log.d(TAG, "End createMultiPartData");
        return createData;
    }
}
