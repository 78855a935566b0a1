/*
 * Turns part of a TextView's text into tappable links that call back into the caller. A link's
 * range is the first occurrence of a substring, found by getLinkArea; setSpan then attaches a
 * TouchableSpan coloured from the link_normal and link_pressed resources. The text is applied to
 * the TextView together with LinkTouchMovementMethod, without which the spans would not get taps.
 * One overload takes a single substring, another takes a map of substrings to listeners, and a
 * third opens a URL in a browser after firing a GA event.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.aldatix.houdai.R;

import java.util.Map;

public class TextLinkUtil {

    // =========================================================================
    // 定数
    // =========================================================================
    /** ログ用タグ */
    private static final String TAG = TextLinkUtil.class.getName();

    // =========================================================================
    // コンポーネント(インナークラス)
    // =========================================================================
    /**
     * リンククリック時の処理を行うリスナー
     */
    public interface LinkClickListener {
        /**
         * Called from the span's onClick, on each tap of the linked range.
         */
        void onLinkClick();
    }

    /**
     * GA イベント処理を行うリスナー
     */
    public interface GaEventListener {
        /**
         * Runs before the browser intent is started, so the event is sent even if startActivity
         * then fails.
         */
        void doLinkGaEvent();
    }

    // =========================================================================
    // データメンバ
    // =========================================================================
    private Context mContext;

    // =========================================================================
    // 公開メソッド
    // =========================================================================
    /**
     * コンストラクタ
     */
    public TextLinkUtil(Context context) {
        // Used for colour resources in setSpan and for startActivity in the browser link.
        mContext = context;
    }

    /**
     * リンクテキストを設定する
     *
     * @param rootView リンクテキストが設定されたTextViewを含む画面・ダイアログの rootView
     *          例：View v = getDialog().findViewById(android.R.id.content);
     * @param textViewId リンクテキストが設定されたTextViewのID
     * @param linkStr リンクテキスト
     * @param clickableStr 入力テキスト内のリンク部分文字列
     *          （例： リンクテキストを「こちらから」、リンクURLのテキストを「サイト」と指定した例）
     *              「詳細な情報は[こちらをクリックしてください]」 => "こちらを"
     *              「詳細な情報は[こちらをクリックしてください]」 => "こちらをクリックしてください"
     *              「詳細な情報は[こちらサイトをクリックしてください]」 => "サイト"
     *              「詳細な情報は[こちらクリックしてください]」 => null
     * @param clickListener リンククリック時のリスナー
     */
    public void setTextViewLink(View rootView,
            int textViewId,
            String linkStr,
            String clickableStr,
            LinkClickListener clickListener) {
        Log.d(TAG, "Start setTextViewLink");

        // リンク領域取得
        int[] area = getLinkArea(linkStr, clickableStr);

        // リンク設定
        SpannableString ss = new SpannableString(linkStr);
        // If clickableStr is null or not found, area covers the whole text, so the entire string
        // becomes one link.
        setSpan(ss, area[0], area[1], clickListener);

        // リンク設定したTextViewを取得し、設定する
        TextView textViewLink = (TextView) rootView.findViewById(textViewId);
        // If the id is not found under rootView, the built text is dropped and nothing is shown or
        // linked.
        if (textViewLink != null) {
            textViewLink.setText(ss);
            // マルチラインのテキストの場合、リンクが機能するように設定
            textViewLink.setMovementMethod(LinkTouchMovementMethod.getInstance());
            // リンクタップ時の色を透明に設定
            textViewLink.setHighlightColor(android.graphics.Color.TRANSPARENT);
        }

        Log.d(TAG, "End setTextViewLink");
    }

    /**
     * リンクテキストを設定する
     *
     * @param rootView リンクテキストが設定されたTextViewを含む画面・ダイアログの rootView
     *          例：View v = getDialog().findViewById(android.R.id.content);
     * @param textViewId リンクテキストが設定されたTextViewのID
     * @param linkStr リンクテキスト
     * @param clickables 入力テキスト内のリンク部分文字列とクリック時のリスナー
     *                  「XXX お客様コード：[IccId] YYY お客様電話番号：[Tel] ZZZ」
     *                  clickable.add("[IccId]", listener);
     *                  clickable.add("[Tel]", listener);
     */
    public void setTextViewLink(View rootView, int textViewId, String linkStr,
            Map<String, LinkClickListener> clickables) {
        Log.d(TAG, "Start setTextViewLink");

        // リンク設定
        SpannableString ss = new SpannableString(linkStr);
        // Each key is placed at its first occurrence only, so text repeated in linkStr is linked
        // once. A key that is not found makes a span over the whole string, on top of the others.
        for (Map.Entry<String, LinkClickListener> clickable : clickables.entrySet()) {
            // リンク領域取得
            int[] area = getLinkArea(linkStr, clickable.getKey());
            // Several spans are added to the same SpannableString, one per entry, so each range
            // keeps its own listener.
            setSpan(ss, area[0], area[1], clickable.getValue());
        }

        // リンク設定したTextViewを取得し、設定する
        TextView textViewLink = (TextView) rootView.findViewById(textViewId);
        if (textViewLink != null) {
            textViewLink.setText(ss);
            // マルチラインのテキストの場合、リンクが機能するように設定
            textViewLink.setMovementMethod(LinkTouchMovementMethod.getInstance());
            // リンクタップ時の色を透明に設定
            textViewLink.setHighlightColor(android.graphics.Color.TRANSPARENT);
        }

        Log.d(TAG, "End setTextViewLink");
    }

    /**
     * リンクを押下時ブラウザを開くテキストリンクを設定する
     *
     * @param rootView リンクテキストが設定されたTextViewを含む画面・ダイアログの rootView
     *          例：View v = getDialog().findViewById(android.R.id.content);
     * @param textViewId リンクテキストが設定されたTextViewのID
     * @param linkStr リンクテキスト
     * @param clickableStr 入力テキスト内のリンク部分文字列
     *          （例： リンクテキストを「こちらから」、リンクURLのテキストを「サイト」と指定した例）
     *              「詳細な情報は[こちらをクリックしてください]」 => "こちらを"
     *              「詳細な情報は[こちらをクリックしてください]」 => "こちらをクリックしてください"
     *              「詳細な情報は[こちらサイトをクリックしてください]」 => "サイト"
     *              「詳細な情報は[こちらクリックしてください]」 => null
     * @param openUrl リンクタップ時に開くURL
     * @param gaEventListener GAイベント処理
     */
    public void setTextViewLinkWithOpenBrowser(View rootView,
            int textViewId,
            String linkStr,
            String clickableStr,
            String openUrl,
            GaEventListener gaEventListener) {
        Log.d(TAG, "Start setTextViewLinkWithOpenBrowser");

        // The anonymous listener keeps openUrl and gaEventListener and uses them only when the
        // link is tapped, not at setup.
        setTextViewLink(rootView, textViewId, linkStr, clickableStr, new LinkClickListener() {
            @Override
            public void onLinkClick() {
                // GAイベントを送信
                gaEventListener.doLinkGaEvent();
                // ブラウザを開く
                Uri url = Uri.parse(openUrl);
                // ACTION_VIEW with an http(s) URI is handled by whatever browser the system
                // chooses.
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                mContext.startActivity(intent);
            }
        });

        Log.d(TAG, "End setTextViewLinkWithOpenBrowser");
    }

    // =========================================================================
    // プライベートメソッド
    // =========================================================================
    /**
     * リンク領域を取得する
     *
     * @param linkStr リンクテキスト
     * @param clickableStr 入力テキスト内のリンク部分文字列
     *          （例： リンクテキストを「こちらから」、リンクURLのテキストを「サイト」と指定した例）
     *              「詳細な情報は[こちらをクリックしてください]」 => "こちらを"
     *              「詳細な情報は[こちらをクリックしてください]」 => "こちらをクリックしてください"
     *              「詳細な情報は[こちらサイトをクリックしてください]」 => "サイト"
     *              「詳細な情報は[こちらクリックしてください]」 => null
     * @return リンク領域 int[]各要素 [0] => start:開始位置、[1] => end:終了位置
     */
    private int[] getLinkArea(String linkStr, String clickableStr) {
        // Returns {start, end} with end exclusive, the shape SpannableString.setSpan expects.
        Log.d(TAG, "Start getLinkArea");
        Log.d(TAG, String.format("linkStr: %s, clickableStr: %s", linkStr, clickableStr));
        int start = 0;
        int end = 0;
        int[] area = new int[2];

        // The whole-text end is the default, so both the null case and the not-found case fall
        // back to the full string.
        end = linkStr.length();
        // A null substring means the whole text is the link, as in the "=> null" example above.
        if (clickableStr == null) {
            area[0] = start;
            area[1] = end;
            return area;
        }

        int index = -1;

        // indexOf gives the first match only. For example, "See here now" with "here" gives index
        // 4, so the area is {4, 8}.
        index = linkStr.indexOf(clickableStr);
        // When there is no match, start stays 0 and end stays linkStr.length().
        if (index != -1) {
            start = index;
            end = start + clickableStr.length();
        }
        area[0] = start;
        area[1] = end;

        Log.d(TAG, String.format("End getLinkArea. start: %d, end: %d", start, end));

        return area;
    }

    /**
     * リンクを設定する
     *
     * @param ss リンク設定する文字列
     * @param start 入力テキスト内のリンク部分開始位置
     * @param end 入力テキスト内のリンク部分終了位置
     * @param clickListener リンククリック時のリスナー
     */
    private void setSpan(SpannableString ss, int start, int end, LinkClickListener clickListener) {
        Log.d(TAG, "Start setSpan");
        Log.d(TAG, String.format("start: %d, end: %d", start, end));

        // The colours are read again on every call, so a theme or configuration change is picked
        // up the next time a link is set.
        int normalLinkTextColor = mContext.getResources().getColor(R.color.link_normal);
        int pressedLinkTextColor = mContext.getResources().getColor(R.color.link_pressed);

        // リンクを設定する
        ss.setSpan(new TouchableSpan(normalLinkTextColor, pressedLinkTextColor) {
            // SPAN_EXCLUSIVE_EXCLUSIVE below keeps text inserted at either edge out of the link;
            // this onClick forwards the tap to the caller's listener.
            @Override
            public void onClick(View v) {
                clickListener.onLinkClick();
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Log.d(TAG, "End setSpan");
    }
}
