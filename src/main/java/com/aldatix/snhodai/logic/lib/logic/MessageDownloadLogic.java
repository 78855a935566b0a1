package com.aldatix.snhodai.logic.lib.logic;

import java.util.Date;

/**
 * メッセージ情報XMLの取得処理ロジック.
 */
public interface MessageDownloadLogic {

	/**
	 * If-Modified-Since付きでダウンロードする.
	 * 
	 * @param url
	 *            メッセージ情報XMLのURL
	 * @param ifModifiedSince
	 *            前回取得時のLast-Modified
	 * @return 取得結果
	 */
	public Response download(String url, Date ifModifiedSince);

	/**
	 * ダウンロードし、キャッシュ（DownloadCacheテーブル）を更新または参照する.
	 * 
	 * @param url
	 *            メッセージ情報XMLのURL
	 * @return 取得結果（未更新時はキャッシュの内容）
	 */
	public Response downloadAndCache(String url);

	/**
	 * ダウンロードし、更新があればメッセージテーブルを書き換える.
	 * 
	 * @param url
	 *            メッセージ情報XMLのURL
	 * @param startType
	 *            起動時メッセージならtrue、通知メッセージならfalse
	 * @return 取得結果
	 */
	public Response downloadMessage(String url, boolean startType);

	/**
	 * ダウンロード結果. 初期値は body=null, lastModified=null, modified=false.
	 */
	public class Response {

		/** 本文 */
		private String body = null;

		/** Last-Modified */
		private Date lastModified = null;

		/** HTTP200で取得した場合true */
		private boolean modified = false;

		/**
		 * @return {@link #body}
		 */
		public String getBody() {
			return body;
		}

		/**
		 * @param body {@link #body}
		 */
		public void setBody(String body) {
			this.body = body;
		}

		/**
		 * @return {@link #lastModified}
		 */
		public Date getLastModified() {
			return lastModified;
		}

		/**
		 * @param lastModified {@link #lastModified}
		 */
		public void setLastModified(Date lastModified) {
			this.lastModified = lastModified;
		}

		/**
		 * @return {@link #modified}
		 */
		public boolean isModified() {
			return modified;
		}

		/**
		 * @param modified {@link #modified}
		 */
		public void setModified(boolean modified) {
			this.modified = modified;
		}
	}
}
