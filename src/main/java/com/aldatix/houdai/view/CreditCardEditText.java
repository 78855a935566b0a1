/*
 * Keeps a card number field grouped in fours. castVisibleText, the base-class hook, strips
 * separator spaces, keeps at most 16 characters and puts a space after the 4th, 8th and 12th. When
 * the view attaches to a window, it installs a digits-and-whitespace filter ahead of a
 * 19-character length cap and asks for a numeric keyboard.
 */
package com.aldatix.houdai.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The customized EditText for Credit Card Number.
 * This class adds separator whitespace to input data, and defines InputFilter.
 *
 */
public class CreditCardEditText extends AutoCastEditText {

  private static final String SEPARATOR = " ";
  /**
   * 16 digits plus the three separators that castVisibleText inserts.
   */
  private static final int FILTER_LENGTH = 19;
  private static final String TAG = CreditCardEditText.class.getName();

  public CreditCardEditText(Context context) {
    super(context, SEPARATOR);
  }

  public CreditCardEditText(Context context, AttributeSet attrs) {
    super(context, attrs, SEPARATOR);
  }

  public CreditCardEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle, SEPARATOR);
  }

  @Override
  protected void onAttachedToWindow() {
    Log.d(TAG, "Start onAttachedToWindow");
    super.onAttachedToWindow();
    // setInputType also sets a text key listener, so typed spaces are accepted; the later
    // setRawInputType changes only the type reported to the keyboard.
    this.setInputType(InputType.TYPE_CLASS_TEXT);
    // Filters run in array order, so a rejected chunk is dropped before the length cap applies.
    InputFilter[] inputFilters = { new CardNumFilter(), new InputFilter.LengthFilter(FILTER_LENGTH)};
    this.setFilters(inputFilters);
    this.setRawInputType(InputType.TYPE_CLASS_NUMBER);

  }

  @Override
  protected String castVisibleText(String beforeStr) {
    StringBuilder builder = new StringBuilder();
    // Counts after which a space follows, with no 16. For example, "12345" becomes "1234 5", and
    // exactly four digits give "1234 " with a trailing space.
    List<Integer> separatorIndex = Arrays.asList(4, 8, 12);
    int separateIndex = 0;
    // Only the space separator is removed, so other whitespace that the filter lets through stays
    // and counts toward the 16.
    String digits = beforeStr.replace(SEPARATOR, "");
    if (digits.length() > 16) {
      digits = digits.substring(0, 16);
    }

    for (int index = 0; index < digits.length(); index++) {
      char beforeChar = digits.charAt(index);
      separateIndex++;
      builder.append(beforeChar);
      if (separatorIndex.contains(separateIndex)) {
        builder.append(SEPARATOR);
      }
    }
    return builder.toString();
  }

  /**
   * Only digits and white space can be input.
   *
   */
  private class CardNumFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest,
                               int dstart, int dend) {
      // White space is okay.
      Pattern pattern = Pattern.compile("^[0-9\\s]*$");

      // One character that is neither a digit nor whitespace discards the whole inserted chunk by
      // returning "". An empty chunk from a deletion matches and passes.
      Matcher matcher = pattern.matcher(charSequence.toString());
      if (!matcher.find()) {
        return "";
      }
      return charSequence;
    }
  }
}
