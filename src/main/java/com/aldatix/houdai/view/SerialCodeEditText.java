/*
 * Keeps a serial code field grouped by hyphens. castVisibleText turns no-break and ideographic
 * spaces into plain spaces, drops all spaces and hyphens, keeps 21 characters, puts a hyphen after
 * the 5th and every 4th after that, and upper-cases the result. On attach, it requests capitalised
 * text input and installs an alphanumeric, hyphen and whitespace filter ahead of a 25-character
 * cap.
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

/**
 * The customized EditText for Serial Code.
 * This class adds separator hyphen to input data, and defines InputFilter.
 *
 */
public class SerialCodeEditText extends AutoCastEditText {

  private static final String SEPARATOR = "-";
  private static final String SPACE = " ";
  /**
   * Cap on the field's length with hyphens included, applied after PointCodeFilter.
   */
  private static final int FILTER_LENGTH = 25;
  private static final String TAG = SerialCodeEditText.class.getName();

  public SerialCodeEditText(Context context) {
    super(context, SEPARATOR);
  }

  public SerialCodeEditText(Context context, AttributeSet attrs) {
    super(context, attrs, SEPARATOR);
  }

  public SerialCodeEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle, SEPARATOR);
  }

  @Override
  protected void onAttachedToWindow() {
    Log.d(TAG, "Start onAttachedToWindow");
    super.onAttachedToWindow();
    this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    InputFilter[] inputFilters = { new PointCodeFilter(), new InputFilter.LengthFilter(FILTER_LENGTH)};
    this.setFilters(inputFilters);
  }

  @Override
  protected String castVisibleText(String beforeStr) {
    StringBuilder builder = new StringBuilder();
    // Separator after the 5th character, then every 4 characters.
    List<Integer> separatorIndex = Arrays.asList(5, 9, 13, 17, 21);
    // Counts appended characters. For example, "abcde12345" becomes "ABCDE-1234-5", and a code of
    // exactly 9 characters ends with a hyphen.
    int separateIndex = 0;
    // The two wide spaces are first turned into plain spaces so that the following removal drops
    // them too; tabs and other whitespace stay in the code.
    String code = beforeStr.replace(String.valueOf((char) 160), SPACE).replace(String.valueOf('\u3000'), SPACE)
        .replace(SPACE, "").replace(SEPARATOR, "");
    if (code.length() > 21) {
      code = code.substring(0, 21);
    }

    for (int index = 0; index < code.length(); index++) {
      char beforeChar = code.charAt(index);
      separateIndex++;
      builder.append(beforeChar);
      if (separatorIndex.contains(separateIndex)) {
        builder.append(SEPARATOR);
      }
    }
    String result = builder.toString();

    // Upper-casing runs after grouping and uses the default locale.
    return result.toUpperCase();
  }

  /**
   * Only alphanumerics, hyphens and white space can be input.
   *
   */
  private class PointCodeFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
      // White space is okay.
      String filterString = "^[a-zA-Z0-9-\\s]*$";

      // String.matches must match the whole source, so one disallowed character rejects the entire
      // chunk. An empty chunk from a deletion passes.
      if (!source.toString().matches(filterString)) {
        return "";
      }
      return source;
    }
  }
}
