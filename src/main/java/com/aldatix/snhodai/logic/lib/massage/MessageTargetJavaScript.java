package com.aldatix.snhodai.logic.lib.massage;

import com.aldatix.snhodai.logic.lib.util.ABTestUtil;

import org.mozilla.javascript.ScriptableObject;

/**
 * メッセージのターゲット判定スクリプトから "sss" として呼ばれるRhinoのホストオブジェクト.
 * スクリプトは真偽値を返す（例: return sss.getABTestValue() <= 5000;）.
 */
public class MessageTargetJavaScript extends ScriptableObject {
	private static final long serialVersionUID = 1L;

	/** Context */
	private transient android.content.Context mContext;

	/**
	 * Rhino用のコンストラクタ.
	 */
	public MessageTargetJavaScript() {
	}

	/**
	 * JavaScriptのコンストラクタ.
	 * 
	 * @param context Context
	 * @param messageId メッセージID
	 */
	public void jsConstructor(Object context, Object messageId) {
		mContext = (android.content.Context) context;
	}

	@Override
	public String getClassName() {
		return "MessageTargetJavaScript";
	}

	/**
	 * sss.getABTestValue()
	 * 
	 * @return 端末ごとに固定のA/Bテスト値（1～10000）
	 */
	public int jsFunction_getABTestValue() {
		return ABTestUtil.getABTestValue(mContext);
	}
}
