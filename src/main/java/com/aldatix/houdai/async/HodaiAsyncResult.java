package com.aldatix.houdai.async;

/**
 * Hodai用の非同期結果タスククラス
 * @param <T> このタスクの結果型
 */
public class HodaiAsyncResult<T> {

    /** TAG */
    private static final String TAG = HodaiAsyncResult.class.getName();

    /** 処理結果 */
    private T result;

    /** 発生したランタイム例外 */
    private RuntimeException error = null;

    /**
     * 処理結果を返却する<br/>
     * @return 処理結果
     */
    public T getResult() {
		return result;
	}
    /**
     * 処理結果を設定する<br/>
     * @param result 処理結果
     */
    public void setResult(T result) {
		this.result = result;
	}
    /**
     * 発生したランタイム例外を返却する<br/>
     * @return 発生したランタイム例外
     */
    public RuntimeException getError() {
		return error;
	}
    /**
     * 発生したランタイム例外を設定する<br/>
     * @param error 発生したランタイム例外
     */
    public void setError(RuntimeException error) {
		this.error = error;
	}

	/**
	 * エラー発生を通知する<br/>
	 * @return true エラー発生<br/>
	 *         false エラー発生なし<br/>
	 */
	public boolean hasError() {
		// Only the error decides: a result set together with an error is ignored, and a null
		// result with no error counts as success.
		return this.error != null;
	}

}
