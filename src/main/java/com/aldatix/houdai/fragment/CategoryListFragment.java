/*
 * Shows the category list page in a WebView and gives the page the categories chosen on the
 * previous screen. onCreateView reads the mainCategory and subCategory extras from the host
 * activity's intent. It stores them in a CategoryListJSInterface registered under the JavaScript
 * name "Android", then loads the injected URL. The page later calls GetSelectedCategory to read
 * the two values back as a JSON string. onDestroyView unregisters the interface under the same
 * name.
 */
package com.aldatix.houdai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiJavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * カテゴリリスト画面のFragment
 */
public class CategoryListFragment extends HodaiWebViewFragment {
    
    /** Log Tag */
    private static final String TAG = CategoryListFragment.class.getName();
    
    /**
     * Supplied by name through RoboGuice injection and read only in onCreateView, where it is
     * loaded into the WebView.
     */
    @Inject
    @Named("categoryListViewUrl")
    private String webViewUrl;
    
    
    
// ************************************************************************************************
// メソッド定義
// ************************************************************************************************
// ------------------------------------------------------------------------------------------------
// Fragmentライフサイクル
// ------------------------------------------------------------------------------------------------
    
    /*
     *  onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout.fragment_category_list, container, false);

        // インテントから画面パラメータ取得
        String mainCategory = "";
        // The empty defaults remain only when the activity has no intent; with an intent,
        // getStringExtra returns null for a missing extra, so either value can end up null.
        String subCategory = "";
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mainCategory = intent.getStringExtra("mainCategory");
            subCategory = intent.getStringExtra("subCategory");
        }
        
        // WebView設定
        WebView webView = (WebView)rootView.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // JavaScriptの有効化
        settings.setAppCacheEnabled(true); // AppCACHEを有効化
        // LOAD_CACHE_ELSE_NETWORK uses cached resources whenever they exist, even if they have
        // expired, and goes to the network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // "Android" is the global name the page script uses to reach GetSelectedCategory;
        // onDestroyView removes the interface by the same string, so the two must match.
        webView.addJavascriptInterface(
                new CategoryListJSInterface(getActivity(), webView, mainCategory, subCategory),
                "Android");
        setWebViewProgress(webView);
        
        // コンテンツの読み込み
        webView.loadUrl(webViewUrl);

        return rootView;
    }//onCreateView

    /*
     *  onStart
     */
    @Override
    public void onStart() {
        Log.d(TAG, "Start onStart");
        
        super.onStart();
    }//onStart
    
    /*
     *  onStop
     */
    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        
        super.onStop();
    }//onStop

    /*
     *  onDestroyView
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        
        // JavascriptInterfaceを解除
        WebView webView = (WebView)getActivity().findViewById(R.id.webView);
        // The view is looked up through the activity after super.onDestroyView rather than through
        // rootView; when it is not found, removal is skipped.
        if(webView != null) {
            webView.removeJavascriptInterface("Android");
        }
    }//onDestroyView

    
    
// ================================================================================================
// 内部クラス定義
// ================================================================================================
    
    /**
     * JavascriptInterface内部クラス
     */
    private class CategoryListJSInterface extends HodaiJavaScriptInterface {
        /**
         * Set once in the constructor and never changed, so the page always sees the categories
         * the intent held when the view was created.
         */
        private Context mContext;
        private String  mMainCategory;
        private String  mSubCategory;
        
        /*
         *  CategoryListJSInterface
         */
        public CategoryListJSInterface(Context c, WebView webView, String mainCategory, String subCategory) {
            super(c, webView);
            mContext = c;
            mMainCategory = mainCategory;
            mSubCategory = subCategory;
        }//CategoryListJSInterface
        
        /*
         *  sendGAEvent	※基底メソッドをオーバライド
         */
        @Override
        protected void sendGAEvent(String name) {
            GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(mContext);
            // The class is a non-static inner class, so getString comes from the enclosing
            // fragment; each event is reported under the category list screen title with the
            // caller's name.
            ga.sendButtonEvent(getString(R.string.title_activity_category_list), name);
        }//sendGAEvent

        /*
         *  選択されたカテゴリを取得	※外部(JavaScript)呼び出し
         */
        @JavascriptInterface
        public String GetSelectedCategory() {
            // Invoked from page JavaScript through the "Android" bridge on a WebView thread, not
            // the UI thread; it only reads the two fields set at construction.
            Log.d(TAG, "start GetSelectedCategory");
            
            String rtnJSON;
            
            // 戻り値設定
            try {
                JSONObject jsonObject = new JSONObject();
                // Android's org.json removes a key when it is put with a null value, so a missing
                // extra leaves that key out: main "A" and sub null gives {"main_category":"A"}.
                jsonObject.put("main_category",mMainCategory); 
                jsonObject.put("sub_category", mSubCategory); 
                rtnJSON = jsonObject.toString();
            } catch (JSONException e) {
                Log.e(TAG, "GetSelectedCategory JSONException", e);
                // On a JSON failure the page receives null instead of a string.
                return null;
            }

            return rtnJSON;
        }//GetSelectedCategory

    }//CategoryListJSInterface
    
}
