/*
 * Shows the category selection page in a WebView and turns a choice made in the page into a move
 * to CategoryListActivity. The page calls GotoCategoryList through the interface registered as
 * "Android". That call stores the chosen main and sub category, sends a Google Analytics button
 * event tagged with them, then starts the list activity on the UI thread with both values as
 * extras. The extra keys match the ones CategoryListFragment reads from its intent, and
 * onDestroyView unregisters the interface.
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
import com.aldatix.houdai.activity.CategoryListActivity;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiJavaScriptInterface;

/**
 * カテゴリ選択画面のFragment
 */
public class CategorySelectFragment extends HodaiWebViewFragment {
    
    /** Log Tag */
    private static final String TAG = CategorySelectFragment.class.getName();
    
    /**
     * Supplied by name through RoboGuice injection; onCreateView loads it into the WebView.
     */
    @Inject
    @Named("categorySelectViewUrl")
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
        Log.d(TAG, "Start onCreateView");
        
        View rootView = inflater.inflate(R.layout.fragment_category_select, container, false);

        // WebView設定
        WebView webView = (WebView)rootView.findViewById(R.id.webView);
        // Only JavaScript is switched on here; no app cache or cache mode is set, so the WebView
        // keeps its default caching.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // JavaScriptの有効化
        // The name "Android" must match both the page script's calls and the
        // removeJavascriptInterface call in onDestroyView.
        webView.addJavascriptInterface(new CategorySelectJSInterface(getActivity(), webView), "Android");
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
     *  onDestroyView
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        
        // JavascriptInterfaceを解除
        WebView webView = (WebView)getActivity().findViewById(R.id.webView);
        // The view is found through the activity after super.onDestroyView; if it is not found,
        // removal is skipped.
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
    private class CategorySelectJSInterface extends HodaiJavaScriptInterface {
        private Context mContext;
        /**
         * Both are null until the page first calls GotoCategoryList, and sendGAEvent passes them
         * as they are.
         */
        private String  mMainCategory;
        private String  mSubCategory;
        
        /*
         *  CategorySelectJSInterface
         */
        public CategorySelectJSInterface(Context c, WebView webView) {
            super(c, webView);

            // The context is kept for creating the analytics helper and for starting the list
            // activity.
            mContext = c;
        }//CategorySelectJSInterface
        
        /*
         *  sendGAEvent	※基底メソッドをオーバライド
         */
        @Override
        protected void sendGAEvent(String name) {
            GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(mContext);
            // The event carries the screen title, the given name and whatever categories
            // GotoCategoryList stored last.
            ga.sendButtonEventWithCategory(mContext.getString(R.string.title_activity_category_select),
                                           name, mMainCategory, mSubCategory);
        }//sendGAEvent

// --------------------------------------------------------------------------------
// 画面描画（ボタン系）
// --------------------------------------------------------------------------------

        /*
         * カテゴリリスト画面に遷移	※外部(JavaScript)呼び出し
         */
        @JavascriptInterface
        public void GotoCategoryList(final String mainCategory, final String subCategory) {
            // Because JavaScript calls this method on a WebView thread, starting the activity is
            // posted below with runOnUiThread.
            Log.d(TAG, String.format("start CategoryListActivity main: %s, sub: %s",
                    mainCategory, subCategory));

            // These must be stored before sendGAEvent runs just below, since that method reads the
            // fields to tag the event.
            mMainCategory = mainCategory;
            mSubCategory = subCategory;
            
            // クリックイベントの送信
            sendGAEvent("GotoCategoryList");
            
            // カテゴリリスト画面へ遷移
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // The Runnable uses this call's parameters, so a later call made before then
                    // does not change what is sent.
                    Intent intent = new Intent(mContext, CategoryListActivity.class);
                    intent.putExtra("mainCategory", mainCategory);
                    intent.putExtra("subCategory", subCategory);
                    // With FLAG_ACTIVITY_SINGLE_TOP, if CategoryListActivity is already at the top
                    // of the task, Android reuses it and passes this intent to its onNewIntent
                    // instead of creating another instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 同一画面起動時は既存画面の転送
                    mContext.startActivity(intent); // 遷移
                }
            });
        }//GotoCategoryList
        
    }//CategorySelectJSInterface
    
}
