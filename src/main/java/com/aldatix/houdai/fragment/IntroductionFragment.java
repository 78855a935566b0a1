/*
 * Base class for swipeable intro screens. Subclasses supply the fragment layout, the list of page
 * layouts, optional index styling and the handlers for next and start buttons. onCreateView
 * inflates the layout, finds the ViewPager vp_intro and, when styling is given, fills the
 * "intro_index" row with one TextView per page. A page-change listener recolours that row.
 * IntroPagerAdapter inflates each page, makes a tap anywhere scroll right, and wires buttons found
 * by resource name to the abstract handlers. Ids are looked up by name, so a subclass layout may
 * leave out the index row or either button.
 */
package com.aldatix.houdai.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatix.houdai.R;

import java.util.List;

import roboguice.fragment.RoboFragment;

/**
 * イントロ画面共通処理クラス
 *
 * フラグメント表示処理などを汎用化したフラグメントベースクラスです。
 * 
 */
public abstract class IntroductionFragment extends RoboFragment {

	/** レイアウトサイズ設定 */
	private static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

	/** ログ用タグ */
    private static final String TAG = IntroductionFragment.class.getName();
	
	/** イントロインデックスリニア */
	protected LinearLayout mIndexLinear = null;
	
	/** イントロインデックスText */
	private IntroIndexSetting mIntroIndexSetting = null;
	
	/**
	 * 「フラグメントの表示」処理
	 * 
	 *  フラグメントを表示する際に呼び出される
	 *  フラグメントを表示する際ViewPagerに表示するレイアウトを設定する
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * 
	 * @return View view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The package name lets getIdentifier find "intro_index" and the button ids by name at
		// runtime.
		final String packageName = getActivity().getPackageName();
		final View view = inflater.inflate(getFragmentId(), container, false);
		
		// サブクラスで設定されたレイアウトのViewPagerに設定処理
		final List<Integer> viewResources = setIntoroResources();
		final ViewPager viewPager = (ViewPager)view.findViewById(R.id.vp_intro);
		
		// A null setting skips the index row entirely; mIndexLinear then stays null and page
		// changes update nothing.
		mIntroIndexSetting = getIntroIndexSetting();
		if ( null != mIntroIndexSetting ) {
			// イントロ画面インデックス初期化
			initIntroIndex(view, viewResources.size(), packageName);
		}
		
		// OnPageChangeListenerの設定
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			final List<Integer> viewResourcesTemp = viewResources;
			/**
			 * スクロール状態の変化
			 */
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			/**
			 * スクロール中
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			/**
			 * 画面遷移された場合
			 */
			@Override
			public void onPageSelected(int position) {
				if (mIndexLinear != null) {
					updateIntroIndex(position);
				}
			}
		});
		
		// viewPagerに対してPagerAdapterの設定を行う
		PagerAdapter pagerAdapter = new IntroPagerAdapter(packageName, viewResources);
		viewPager.setAdapter(pagerAdapter);
		return view;
	}
	
	/**
	 * 「イントロインデックス更新」処理
	 * 
	 * イントロインデックスを更新するメソッド
	 * 
	 * @param position viewPagerの表示位置
	 */
	private void updateIntroIndex(int position) {
		Log.d(TAG,"Start updateIntroIndex");
		
		Log.d(TAG, String.format("position: %d",position));
		
		if ( null != mIndexLinear ) {
			// Child i stands for page i. With 3 pages and position 1, child 1 gets the select
			// colour and children 0 and 2 the unselect colour.
			final int childCount = mIndexLinear.getChildCount();
			
			for(int nIdex = 0; nIdex < childCount; nIdex++) {
				// Every child of the row is cast to TextView, which holds because initIntroIndex
				// adds only TextViews.
				final TextView textView = (TextView)mIndexLinear.getChildAt(nIdex);
				if( nIdex == position ) {
					// 選択中にマッチした場合
					textView.setTextColor(Color.parseColor(mIntroIndexSetting.index_text_select_color));
				}else {
					// 未選択
					textView.setTextColor(Color.parseColor(mIntroIndexSetting.index_text_unselect_color));
				}
			}
		}
		
		Log.d(TAG,"End updateIntroIndex");
	}
	
	/**
	 * 「イントロインデックス初期化」処理
	 * 
	 * @param view View
	 * @param indexSize 表示対象サイズ
	 * @param packageName パッケージ名称
	 */
	private void initIntroIndex(View view, int indexSize , String packageName) {
		Log.d(TAG,"Start initIntroIndex");
		
		Log.d(TAG, String.format("indexSize: %d packageName: %s",indexSize, packageName));
		
		// getIdentifier returns 0 when the layout set has no such id, and then no index row is
		// built.
		int nIndexId = getResources().getIdentifier("intro_index", "id", packageName);
		if ( 0 != nIndexId ) {
			mIndexLinear = (LinearLayout)view.findViewById(nIndexId); 
			if (null != mIndexLinear) {
				// 画面に用意された親ビューclearしていく
				mIndexLinear.removeAllViews();
				
				for(int nIndex = 0; nIndex < indexSize; nIndex++ ) {
					final TextView indexTextView = new TextView(getActivity());
					indexTextView.setText(mIntroIndexSetting.index_text);
					// The size is taken in raw pixels, not scaled pixels, so it does not follow
					// the user's font scale.
					indexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIntroIndexSetting.index_text_size);
					indexTextView.setGravity(Gravity.CENTER_HORIZONTAL);
					final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
					// Equal weights spread the indicators evenly across the row.
					params.weight = 1;
					// The first indicator starts selected because the pager opens on page 0.
					if ( 0 == nIndex ) {
						// 選択中
						indexTextView.setTextColor(Color.parseColor(mIntroIndexSetting.index_text_select_color));
					}else {
						// 未選択
						indexTextView.setTextColor(Color.parseColor(mIntroIndexSetting.index_text_unselect_color));
					}
					mIndexLinear.addView(indexTextView, params);
				}
			}
		}
		Log.d(TAG,"End initIntroIndex");
	}
	
	/**
	 * 「レイアウトリソースID設定」処理
	 * 
	 * フラグメントのレイアウトリソースIDを取得するメソッド
	 * 
	 * @return int layoutId
	 */
	protected abstract int getFragmentId();
	
	/**
	 * 「イントロインデックス設定値」処理
	 * 
	 * イントロインデックス系のViewの設定値取得を設定するメソッド
	 * 
	 * @return IntroIndexSetting introIndxSetting
	 */
	protected abstract IntroIndexSetting getIntroIndexSetting();
	
	/**
	 * 「次へボタン押下時」処理
	 * 
	 * 次へボタン押下時処理
	 * viewPagerをsubClassより渡して利用するために設定
	 * 
	 * @param viewPager ViewPager viewPager
	 */
	protected abstract void onClickIntroNext(ViewPager viewPager);
	
	/**
	 * 「スタートボタン押下時」処理
	 * 
	 * 設定画面へボタン
	 * viewPagerをsubClassより渡して利用するために設定
	 * 
	 * @param viewPager ViewPager
	 */
	protected abstract void onClickIntoroStart(ViewPager viewPager);
	
	/**
	 * 「イントロ画面リソース設定」処理
	 * 
	 * ViewPagerに設定するレイアウトを設定するメソッド
	 * 
	 * @return List<Integer>
	 */
	protected abstract List<Integer> setIntoroResources();
	
	/**
	 * ボタンイベント設定用コールバック
	 */
	private static interface IViewBtnEventCallback {
		/**
		 * 「クリックイベント」処理
		 */
		void doOnClickEvent();
	}
	
	/**
	 * イントロ画面ページ制御用アダプタークラス
	 */
	private class IntroPagerAdapter extends PagerAdapter {

		/** パッケージ名称 */
		private String mPackageName = "";

		/** レイアウトIDリスト */
		private List<Integer> mViewResources = null;
		
		/**
		 * コンストラクタ
		 * 
		 * ページアダプタークラス生成処理
		 * 
		 * @param viewResources イントロ画面のViewリソース
		 */
		public IntroPagerAdapter(String packageName , List<Integer> viewResources ){
			mPackageName = packageName;
			mViewResources = viewResources;
		}
		
		/**
		 * ボタンリスナー登録処理
		 * 自画面及びサブクラスのボタンイベント実行したい場合は別途viewPagerを渡しコールバック内で処理実施
		 * 
		 * @param layout
		 * @param resourceName
		 * @param callback
		 */
		private void setViewButtonEvent(View layout, String resourceName , final IViewBtnEventCallback callback ){
			Resources resources = getResources();
			// A missing id gives 0, and then the page simply has no such button.
			int nNextRId = resources.getIdentifier(resourceName, "id", mPackageName);
			
			// 各ボタンの設定
			try{
				if ( 0 != nNextRId ) {
					View button = null;
					// ButtonとImageButtonのどちらにも対応する
					final View obj = layout.findViewById(nNextRId);
					// ImageButton is not a subclass of Button, so both are checked. Any other view
					// type under that id gets no listener.
					if(obj instanceof Button ) {
						button = (Button)obj;
					}else if(obj instanceof ImageButton ) {
						button = (ImageButton)obj;
					}
					if ( null != button ) {
						// ボタンクリックリスナーの設定
						button.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View v) {
						    	callback.doOnClickEvent();
						    }
						});
					}
				}
			}catch(ClassCastException e){
				Log.e(TAG, "Failed setViewButtonEvent", e);
				throw new RuntimeException("Error setViewButtonEvent", e);
			}
		}

		/**
		 * ページオブジェクトの生成
		 */
		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			final View layout;
			if( null != mViewResources ) {
				final LayoutInflater inflater = (LayoutInflater) container
							.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with a null root means the page's root layout params are not resolved
				// against the pager.
				layout = inflater.inflate(mViewResources.get(position), null);
				
				// ページ共通処理
				layout.setOnClickListener(new View.OnClickListener() {
					// 何処がタップされてもNextページに遷移するよう設定
					public void onClick(View v) {
						// 次のページに遷移
						((ViewPager)container).arrowScroll(View.FOCUS_RIGHT);
				    }
				});
				
				// Buttons get their own listeners, so taps on them run the subclass handlers
				// rather than the page's scroll-right listener.
				setViewButtonEvent(layout, "button_intro_next" , new IViewBtnEventCallback(){
					/**
					 * 「クリックイベント」処理
					 */
					@Override
					public void doOnClickEvent() {
						IntroductionFragment.this.onClickIntroNext((ViewPager)container);
					}
				});		
				
				setViewButtonEvent(layout, "button_intro_start"  , new IViewBtnEventCallback(){
					/**
					 * 「クリックイベント」処理
					 */
					@Override
					public void doOnClickEvent() {
						IntroductionFragment.this.onClickIntoroStart((ViewPager)container);
					}
				});
				
				((ViewPager)container).addView(layout);
				// The page view itself is the key object, which isViewFromObject compares with
				// equals.
				return layout;
			}
			
			// Only reached with a null list, in which case getCount reports 0 pages.
			return null;
		}

		/**
		 * ページの開放
		 */
		@Override
		public void destroyItem(final ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		/**
		 * ページ数の取得
		 */
		@Override
		public int getCount() {
			// ViewPagerへの表示レイアウトセット数分
			if ( null != mViewResources ) {
				return mViewResources.size();
			}
			
			return 0;
		}

		/**
		 * Objectとviewの一致判定
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

	}
	
	/**
	 * イントロ画面リソースID設定クラスベースクラス
	 *
	 */
	protected class IntroIndexSetting {
		/**
		 * Colours are strings passed to Color.parseColor, such as "#FF0000". An unparsable value
		 * throws IllegalArgumentException when the index row is drawn or updated.
		 */
		public IntroIndexSetting(String index_text, float index_text_size,
				String index_text_select_color,
				String index_text_unselect_color) {
			super();
			this.index_text = index_text;
			this.index_text_size = index_text_size;
			this.index_text_select_color = index_text_select_color;
			this.index_text_unselect_color = index_text_unselect_color;
		}
		public String index_text;
		public float index_text_size;
		public String index_text_select_color;
		public String index_text_unselect_color;
	}

}
