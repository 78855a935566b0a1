/*
 * Tracks which TouchableSpan in a TextView is being touched: a down on a span marks it pressed and
 * selects its text, moving off it releases it, and lifting on it fires its click. Touches away
 * from any span only scroll. The pressed span is held in an instance field, and getInstance
 * returns one shared instance, so that state is shared by every TextView given this method.
 */
package com.aldatix.houdai.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * リンクのタップ中にTouchableSpanを押下状態にするMovementMethod
 *
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    private static LinkTouchMovementMethod sInstance;

    /** 押下中のリンク */
    private TouchableSpan mPressedSpan;

    /**
     * インスタンスを取得する
     *
     * @return MovementMethod
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkTouchMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = getPressedSpan(widget, buffer, event);
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(mPressedSpan),
                        buffer.getSpanEnd(mPressedSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // リンク外へ移動した場合は押下状態を解除する
            if (mPressedSpan != null && getPressedSpan(widget, buffer, event) != mPressedSpan) {
                mPressedSpan.setPressed(false);
                mPressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else if (mPressedSpan != null) {
            mPressedSpan.setPressed(false);
            if (action == MotionEvent.ACTION_UP) {
                mPressedSpan.onClick(widget);
            }
            mPressedSpan = null;
            Selection.removeSelection(buffer);
            widget.invalidate();
            return true;
        }
        // Reached after a down on a span or a move that stays on it; the event is consumed so the
        // text does not scroll under the finger.
        if (mPressedSpan != null) {
            widget.invalidate();
            return true;
        }
        // リンク以外のタッチはスクロールのみ行う
        return Touch.onTouchEvent(widget, buffer, event);
    }

    /**
     * タッチ位置のリンクを取得する
     *
     * @return タッチ位置のTouchableSpan。無い場合はnull
     */
    private TouchableSpan getPressedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        // Maps view coordinates to layout coordinates: a touch at x=50 with left padding 10 and
        // scrollX 20 gives a layout x of 60.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        TouchableSpan[] spans = buffer.getSpans(off, off, TouchableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
