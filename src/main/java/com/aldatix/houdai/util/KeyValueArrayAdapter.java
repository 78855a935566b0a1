/*
 * An ArrayAdapter, typically for spinners, whose row text comes from a Converter instead of the
 * item's toString. A Finder locates an item's position. Both view methods let ArrayAdapter inflate
 * or reuse the row and then overwrite its TextView text with the converted value.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * T can be any item type; display relies entirely on the supplied converter.
 */
public class KeyValueArrayAdapter<T> extends ArrayAdapter<T> {

    private static final String TAG = KeyValueArrayAdapter.class.getName();

    /**
     * Supplies the text shown for an item in both the closed and the dropdown views.
     */
    public interface Converter<T> {

        /**
         * メソッド名 : toDisplayString
         * 説明 : スピナーに表示する文字列を返す。
         * @return String 表示文字列
         */
        String toDisplayString(T inputValue);

    }

    /**
     * Predicate used by getItemPosition, where the first item that matches wins.
     */
    public interface Finder<T> {
        boolean isMatchItem(T item);

    }

    private Converter<T> converter = null;

    /**
     * Zero means the whole row view is itself the TextView.
     */
    private int mFieldId = 0;

    public KeyValueArrayAdapter(Context context, int resource, int textViewResourceId,
            Converter<T> converter) {
        super(context, resource, textViewResourceId);
        this.converter = converter;
        this.mFieldId = textViewResourceId;
    }

    /**
     * Here the single ID is passed to ArrayAdapter as the layout resource, so no inner field ID
     * exists and mFieldId is 0.
     */
    public KeyValueArrayAdapter(Context context, int textViewResourceId, Converter<T> converter) {
        super(context, textViewResourceId);
        this.converter = converter;
        this.mFieldId = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "Start getView");
        // super.getView has already set toString text, which is overwritten below.
        View view = super.getView(position, convertView, parent);
        TextView text;
        try {
            if (mFieldId == 0) {
                //  If no field assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                //  Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(mFieldId);
            }
        } catch (ClassCastException e) {
            Log.d(TAG, "Cast error", e);
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        T item = getItem(position);
        // The converter must be non-null; it runs on every bind, including reused views.
        text.setText(converter.toDisplayString(item));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);
        // Same lookup as getView but without the cast check, so a layout that is not a TextView
        // fails with ClassCastException here.
        TextView text = (TextView) (mFieldId == 0 ? v : v.findViewById(mFieldId));
        T item = getItem(position);
        text.setText(converter.toDisplayString(item));
        return v;
    }

    /**
     * Linear scan. With items [A, B, C] and a finder matching B, the result is 1. With no match
     * the loop ends at 3 and -1 is returned. An empty adapter also gives -1.
     */
    public int getItemPosition(Finder<T> finder) {
        Log.d(TAG, "Start getItemPosition");
        int nCount = getCount();
        int nIndex = 0;
        for (nIndex = 0; nIndex < nCount; nIndex++) {
            T item = getItem(nIndex);

            if (finder.isMatchItem(item)) {
                // チェック正常
                break;
            }
        }

        if (nIndex == nCount) {
            // 失敗
            nIndex = -1;
        }
        return nIndex;
    }

}
