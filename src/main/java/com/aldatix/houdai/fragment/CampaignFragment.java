/*
 * Shows the campaign page in a WebView. onCreateView only inflates the layout. On each start,
 * onStart enables JavaScript, registers a bridge object under the name "Android", attaches the
 * shared progress indicator and loads the injected campaignViewUrl. The bridge overrides
 * sendGAEvent so that page events are reported under the campaign screen title.
 */
package com.aldatix.houdai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.R;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiJavaScriptInterface;

public class CampaignFragment extends HodaiWebViewFragment{
	//ログ用
    private final static String TAG = CampaignFragment.class.getName();

    /**
     * Injected by name, so the URL comes from the binding configuration rather than from this
     * class.
     */
    @Inject
    @Named("campaignViewUrl")
    private String webViewUrl;

    public CampaignFragment() {
        super();
    }
    
	/**
     * このFragmentに関連づいたViewを作成します。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, 
             				 ViewGroup container,
             				 Bundle savedInstanceState) {
        //レイアウトからViewを生成
        View rootView = inflater.inflate(R.layout.fragment_campaign, container, false);

        return rootView;
    }

    /**
     * キャンペーンページのWeb表示を行う
     */
    @Override
    public void onStart(){
    	// The WebView is looked up through the activity, so it must already be in the view
    	// hierarchy by onStart. Repeating this on every start registers the bridge again and
    	// reloads the page.
    	Log.d(TAG, "Start onStart");
    	
        super.onStart();
        
        //WebView表示
        WebView webView = (WebView)getActivity().findViewById(R.id.webView);
        //JavaScriptを有効化
        webView.getSettings().setJavaScriptEnabled(true);
        //JavaScriptInterfaceを追加
        webView.addJavascriptInterface(new CampaignJSInterface(getActivity(), webView),
				                       "Android");
        //ぐるぐると画像表示を行う
        setWebViewProgress(webView);
        //指定のページを開く
        webView.loadUrl(webViewUrl);
    }

    /**
     * Keeps the context it was built with, the activity here, so that each event can create an
     * analytics helper and read the campaign title.
     */
    private class CampaignJSInterface extends HodaiJavaScriptInterface{
        private Context mContext;
        public CampaignJSInterface(Context c, WebView webView){
            super(c, webView);
            mContext = c;
        }

        @Override
        protected void sendGAEvent(String name){
            // A new helper is created for every event rather than kept in a field.
            GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(mContext);
            ga.sendButtonEvent(mContext.getString(R.string.title_activity_campaign), name);
        }
    }
}
