package com.aldatix.snhodai.logic.lib.wrapper;

/**
 * APIラッパーの実行結果.
 * 
 * @param <T>
 *            結果データの型（JsonNode、Document、String）
 */
public class ApiWrapperResult<T> {

	/**
	 * 実行結果コード.
	 */
	public enum ApiWrapperResultCode {
		OK,
		ERR_NO_NETWORK,
		ERR_UNKNOWN,
	}

	/** 結果コード */
	private ApiWrapperResultCode errCode;
	/** 結果データ（OK以外はnull） */
	private T resultData;

	/**
	 * Constructor.
	 * 
	 * @param errCode
	 *            結果コード
	 * @param resultData
	 *            結果データ
	 */
	public ApiWrapperResult(ApiWrapperResultCode errCode, T resultData) {
		this.errCode = errCode;
		this.resultData = resultData;
	}

	/**
	 * @return 結果コード
	 */
	public ApiWrapperResultCode getErrCode() {
		return errCode;
	}

	/**
	 * @return 結果データ
	 */
	public T getResultData() {
		return resultData;
	}
}
