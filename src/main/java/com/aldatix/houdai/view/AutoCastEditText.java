package com.aldatix.houdai.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The base EditText that recasts its input for display.
 * Each time the text changes, the text is replaced with castVisibleText(text), and the cursor
 * stays after the same count of characters other than separators and white space.
 *
 */
public abstract class AutoCastEditText extends EditText {

  private final String mSeparator;
  /** True while this class replaces the text, so the change is not recast again. */
  private boolean mCasting = false;

  public AutoCastEditText(Context context, String separator) {
    super(context);
    mSeparator = separator;
    addTextChangedListener(new CastWatcher());
  }

  public AutoCastEditText(Context context, AttributeSet attrs, String separator) {
    super(context, attrs);
    mSeparator = separator;
    addTextChangedListener(new CastWatcher());
  }

  public AutoCastEditText(Context context, AttributeSet attrs, int defStyle, String separator) {
    super(context, attrs, defStyle);
    mSeparator = separator;
    addTextChangedListener(new CastWatcher());
  }

  /**
   * Makes the text to show from the input text.
   *
   * @param beforeStr the input text
   * @return the text to show
   */
  protected abstract String castVisibleText(String beforeStr);

  /**
   * Whether the character is input data (not a separator or white space).
   */
  private boolean isDataChar(char c) {
    return mSeparator.indexOf(c) < 0 && !Character.isWhitespace(c) && !Character.isSpaceChar(c);
  }

  private class CastWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      if (mCasting) {
        return;
      }
      String beforeStr = s.toString();
      String castStr = castVisibleText(beforeStr);
      if (castStr.equals(beforeStr)) {
        return;
      }

      // Count the input characters before the cursor.
      int cursor = Selection.getSelectionEnd(s);
      if (cursor < 0 || cursor > beforeStr.length()) {
        cursor = beforeStr.length();
      }
      int dataCount = 0;
      for (int i = 0; i < cursor; i++) {
        if (isDataChar(beforeStr.charAt(i))) {
          dataCount++;
        }
      }

      mCasting = true;
      try {
        s.replace(0, s.length(), castStr);
      } finally {
        mCasting = false;
      }

      // The filters may have shortened the replaced text.
      String afterStr = s.toString();
      int position = 0;
      while (dataCount > 0 && position < afterStr.length()) {
        if (isDataChar(afterStr.charAt(position))) {
          dataCount--;
        }
        position++;
      }
      if (dataCount > 0) {
        position = afterStr.length();
      }
      Selection.setSelection(s, position);
    }
  }
}
