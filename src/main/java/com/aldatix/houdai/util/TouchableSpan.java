/*
 * A ClickableSpan whose link colour switches between a normal and a pressed colour, depending on a
 * flag set from outside through setPressed.
 */
package com.aldatix.houdai.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class TouchableSpan extends ClickableSpan {

    private boolean mIsPressed;

    private int mPressedColor;

    private int mNormalColor;

    public TouchableSpan(int normalColor, int pressedColor) {
        this.mNormalColor = normalColor;
        this.mPressedColor = pressedColor;
    }

    public void setPressed(boolean isSelected) {
        this.mIsPressed = isSelected;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // linkColor has to be set before super, because ClickableSpan.updateDrawState paints the
        // text and underline in ds.linkColor.
        ds.linkColor = mIsPressed ? mPressedColor : mNormalColor;
        super.updateDrawState(ds);
    }
}
