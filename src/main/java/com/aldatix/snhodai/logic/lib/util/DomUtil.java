package com.aldatix.snhodai.logic.lib.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DomUtil {
	private static final String TAG = DomUtil.class.getName();

	// region interface

	public interface INodeCallback {
		boolean callbackNode(Node node);
	}

	/**
	 * Depth-first pre-order walk over the descendants of parentNode; parentNode itself is never
	 * passed to the callback. Returning true skips that node's children and its later siblings,
	 * but the walk then resumes at the parent's level.
	 */
	public static void traceNodes(Node parentNode, INodeCallback callback) {
		Log.d(TAG, "Start traceNodes");
		Node node = parentNode.getFirstChild();
		while (true) {
			if (node == null) {
				break;
			}
			if (callback.callbackNode(node)) {
				break;
			}
			traceNodes(node, callback);
			node = node.getNextSibling();
		}
		Log.d(TAG, "End traceNodes");
	}

	// endregion

	// region finds

	/**
	 * find string node
	 *
	 * @param nodeList:  XMLNode
	 * @param paramName: search name
	 * @return String value. if not exist, return null
	 */
	private static String findStringNodes(Node nodeList, String paramName) {
		// The search starts at the children of nodeList and returns the first match in document
		// order. Names are compared case-insensitively. A matching element with no children is
		// skipped and is not searched further.
		Log.d(TAG, "Start findStringNodes");
		Log.d(TAG, String.format("paramName: %s", paramName));

		String strResult = null;
		Node childNode = nodeList.getFirstChild();
		while (true) {
			if (null == childNode) {
				break;
			}
			String nodeName = childNode.getNodeName();
			if (nodeName.equalsIgnoreCase(paramName)) {
				if (childNode.hasChildNodes()) {
					// This takes only the first child's value. If that child is an element, its
					// node value is null, so this level returns null and the outer levels keep
					// searching siblings.
					strResult = childNode.getFirstChild().getNodeValue(); // find value
					Log.d(TAG, String.format("Parameter name value find: %s", strResult));
					return strResult;
				}
			} else {
				strResult = findStringNodes(childNode, paramName);
				if (null != strResult) {
					return strResult;
				}
			}
			childNode = childNode.getNextSibling();
		}
		Log.d(TAG, "End findStringNodes");
		return strResult;
	}

	/**
	 * find string node and get value
	 *
	 * @param nodeList:   XMLNode
	 * @param paramName:  search name
	 * @param defaultVal: result not find, return value
	 * @return result value
	 */
	public static String getStringValueFromNodeList(Node nodeList, String paramName, String defaultVal) {
		// The default is also used when the element exists but holds no text.
		Log.d(TAG, "Start getStringValueFromNodeList");
		String strResult = findStringNodes(nodeList, paramName);
		if (null == strResult) {
			// use default
			Log.d(TAG, "Parameter value not find");
			strResult = defaultVal;
		}
		Log.d(TAG, String.format("Get string value: %s", strResult));

		Log.d(TAG, "End getStringValueFromNodeList");
		return strResult;
	}

	/**
	 * find int node and get value
	 *
	 * @param nodeList:   XMLNode
	 * @param paramName:  search name
	 * @param defaultVal: result not find, return value
	 * @return result value
	 */
	public static int getIntValueFromNodeList(Node nodeList, String paramName, int defaultVal) {
		Log.d(TAG, "Start getIntValueFromNodeList");

		String strResult = findStringNodes(nodeList, paramName);
		int nVal;
		if (null == strResult) {
			Log.d(TAG, "Parameter value not find");
			// use default
			nVal = defaultVal;
		} else {
			// format int
			try {
				// There is no trimming, so " 5" or an out-of-range value throws and falls back to
				// defaultVal.
				nVal = Integer.valueOf(strResult);
			} catch (NumberFormatException e) {
				Log.e(TAG, "Format to int error", e);
				// use default
				nVal = defaultVal;
			}
		}

		Log.d(TAG, "End getIntValueFromNodeList");
		return nVal;
	}

	/**
	 * find long node and get value
	 *
	 * @param nodeList:   XMLNode
	 * @param paramName:  search name
	 * @param defaultVal: result not find, return value
	 * @return result value
	 */
	public static long getLongValueFromNodeList(Node nodeList, String paramName, long defaultVal) {
		Log.d(TAG, "Start getLongValueFromNodeList");
		String strResult = findStringNodes(nodeList, paramName);
		long lVal;
		if (null == strResult) {
			Log.d(TAG, "Parameter value not find");
			// use default
			lVal = defaultVal;
		} else {
			// format long
			try {
				lVal = Long.valueOf(strResult);
			} catch (NumberFormatException e) {
				Log.e(TAG, "Format to long error", e);
				// use default
				lVal = defaultVal;
			}
		}
		Log.d(TAG, "End getLongValueFromNodeList");
		return lVal;
	}

	/**
	 * get attribute string
	 *
	 * @param node:     XMLNode
	 * @param paramKey: key
	 * @return result value. if not find, return null
	 */
	public static String getStringValueFromNode(Node node, String paramKey) {
		// Unlike findStringNodes, this reads an attribute of node itself, and the key is
		// case-sensitive.
		Log.d(TAG, "Start getStringValueFromNode");
		NamedNodeMap namedNodeMap = node.getAttributes();
		// Only Element nodes have attributes; other DOM node types return null here.
		if (namedNodeMap == null) {
			// node not type of element
			Log.d(TAG, "End getStringValueFromNode");
			return null;
		}
		Node itemNode = namedNodeMap.getNamedItem(paramKey);
		String result = null;
		if (itemNode != null) {
			result = itemNode.getNodeValue();
		}
		Log.d(TAG, "End getStringValueFromNode");
		return result;
	}

	// endregion

	public static Document stringToDocument(String xmlStr) {
		// Returns null on any failure, including a null xmlStr or malformed XML, so callers must
		// null-check.
		Log.d(TAG, "Start stringToDocument");
		Document document = null;
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// Coalescing merges CDATA and adjacent text into one text node, which findStringNodes
			// relies on because it reads only the first child.
			builderFactory.setCoalescing(true);
			// reject DOCTYPE declarations where the parser supports it
			try {
				builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				Log.d(TAG, "disallow-doctype-decl not supported");
			}
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
			document = documentBuilder.parse(new ByteArrayInputStream(xmlStr.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.e(TAG, "xml parse error", e);
		}
		Log.d(TAG, "End stringToDocument");
		return document;
	}

	/**
	 * XMLスケジュール用のタイムスタンプ文字列から{@link Date}に変換する
	 *
	 * @param timeString タイムスタンプ文字列（西暦-月-日T時:分:秒 形式で、UTC）
	 * @return Date 変換した日時、incorrect format 場合 null
	 */
	private static Date stringToDate(String timeString) {
		// Expects UTC without a zone suffix. For example, "2020-01-01T00:00:00" gives
		// 1577836800000 ms. Returns null for null, empty or unparseable input.
		Log.d(TAG, "Start stringToDate");

		if (timeString == null || timeString.isEmpty()) {
			Log.d(TAG, "End stringToDate");
			return null;
		}

		Date date = null;
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			formatDate.setTimeZone(TimeZone.getTimeZone("UTC"));  // message is UTC.
			date = formatDate.parse(timeString);
		} catch (Exception e) {
			Log.e(TAG, "Date parse error", e);
		}
		Log.d(TAG, "End stringToDate");
		return date;
	}

	private static String dateToString(Date date) {
		Log.d(TAG, "Start dateToString");

		String strResult;
		try {
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			formatDate.setTimeZone(TimeZone.getTimeZone("UTC"));  // message is UTC.
			strResult = formatDate.format(date);
		} catch (Exception e) {
			strResult = "";
			Log.e(TAG, "Date parse error", e);
		}

		Log.d(TAG, "End dateToString");
		return strResult;
	}

	/**
	 * @param timeString XMLスケジュール用の10進数値を":"区切った文字列
	 *                   日時分秒
	 * @return 秒に変換した数値、 format error の場合は 0 が返る
	 */
	public static long stringToSpan(String timeString) {
		// Format is "d:h:m:s". For example, "1:02:03:04" gives 86400+7200+180+4 = 93784 seconds.
		// Any other field count, or any non-numeric field, gives 0.
		Log.d(TAG, "Start stringToSpan");

		long timeSec = 0;
		if (timeString != null && !timeString.isEmpty()) {
			try {
				String[] timeArray = timeString.split(":");
				if (timeArray.length == 4) {
					long day = Integer.valueOf(timeArray[0]) * 24 * 60 * 60;
					long hour = Integer.valueOf(timeArray[1]) * 60 * 60;
					long minute = Integer.valueOf(timeArray[2]) * 60;
					long sec = Integer.valueOf(timeArray[3]);
					// This is assigned only after all four fields parse, so a failure never leaves
					// a partial sum.
					timeSec = day + hour + minute + sec;
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, "Error stringToSpan", e);
			}
		}
		Log.d(TAG, String.format("Total second: %d", timeSec));

		Log.d(TAG, "End stringToSpan");
		return timeSec;
	}

	// region XMLスケジュールから取得

	// id
	public static String getID(Node node) {
		String id = getStringValueFromNode(node, "id");
		return id;
	}

	// startdatetime
	// UTC
	public static long getStartDateTimeOfLong(Node node) {
		// Gives 0 when the attribute is missing or unparseable, which cannot be told apart from
		// the epoch.
		String strStartTime = getStringValueFromNode(node, "startDateTime");
		Date startTime = stringToDate(strStartTime);
		long time = 0;
		if (startTime != null) {
			time = startTime.getTime();
		}
		return time;
	}

	public static Date getStartDateTimeOfDate(Node node) {
		String strStartTime = getStringValueFromNode(node, "startDateTime");
		Date startTime = stringToDate(strStartTime);
		return startTime;
	}

	// enddatetime
	// UTC
	public static long getEndDateTime(Node node) {
		String strEndTime = getStringValueFromNode(node, "endDateTime");
		Date endTime = stringToDate(strEndTime);
		long time = 0;
		if (endTime != null) {
			time = endTime.getTime();
		}
		return time;
	}

	// repeatcount
	public static int getRepeatCount(Node node) {
		// A missing attribute makes valueOf(null) throw NumberFormatException, so the count
		// becomes 0.
		String strCount = getStringValueFromNode(node, "repeatCount");
		int nCount = 0;
		try {
			nCount = Integer.valueOf(strCount);
		} catch (NumberFormatException e) {
			Log.e(TAG, "Error getRepeatCount", e);
		}
		return nCount;
	}

	// repeatspan
	public static long getRepeatSpan(Node node) {
		String strSpan = getStringValueFromNode(node, "repeatSpan");
		long lSpan = stringToSpan(strSpan);
		return lSpan;
	}

	// target
	public static String getTarget(Node node) {
		// This is read from a child element, not an attribute. The "" default keeps trim() from
		// failing.
		String target = getStringValueFromNodeList(node, "target", "");
		return target.trim();
	}

	// action
	public static String getAction(Node node) {
		String action = getStringValueFromNodeList(node, "action", "");
		return action.trim();
	}

	// dispersion
	public static long getDispersion(Node node) {
		String strDispersion = getStringValueFromNode(node, "dispersion");
		// The value is in seconds, parsed with the same "d:h:m:s" rule as stringToSpan.
		long lDispersion = stringToSpan(strDispersion);
		return lDispersion;
	}

	// checkSpan
	public static long getCheckSpan(Node node) {
		String strSpan = getStringValueFromNode(node, "checkSpan");
		long lSpan = stringToSpan(strSpan);
		return lSpan;
	}

	// endregion
}
