/*
 * Stores one downloaded body per URL in the DownloadCache table together with that URL's
 * Last-Modified value as a long; Url is unique, so each URL has at most one row.
 */
package com.aldatix.snhodai.logic.lib.model.table;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = MessageXmlCacheRecord.TABLE_NAME)
public class MessageXmlCacheRecord extends Model {

	/** テーブル名 */
	public static final String TABLE_NAME = "DownloadCache";

	/** ダウンロード先URL：unique */
	@Column(name = "Url", notNull = true, unique = true)
	public String url;

	/** ダウンロード先URLのLast-Modified */
	@Column(name = "LastModified", notNull = true)
	public long lastModified;

	/** ダウンロード先URLのコンテンツ */
	@Column(name = "Content", notNull = true)
	public String content;

}
