package com.alnotro.mongodb.util;

import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class DBUtilities {

	private static Logger log = Logger.getLogger(DBUtilities.class);
	public static boolean bTotalCount = true;

	/**
	 * True only when every name in operationSet exists, so an empty set gives true. Each call
	 * lists all collections from the server.
	 */
	public static boolean checkCollectionExists(MongoDatabase srdm, Set<String> operationSet) {
		boolean exist = false;

		MongoCursor<String> iterator = srdm.listCollectionNames().iterator();
		Set<String> dbCollectionSet = new HashSet<String>();
		while (iterator.hasNext()) {
			dbCollectionSet.add(iterator.next());
		}

		if (dbCollectionSet.containsAll(operationSet)) 
			exist = true;

		return exist;
	}
	
	public static boolean checkCollectionExists(MongoDatabase srdm, String collectionName) {
		boolean exist = false;

		MongoCursor<String> iterator = srdm.listCollectionNames().iterator();
		Set<String> dbCollectionSet = new HashSet<String>();
		while (iterator.hasNext()) {
			dbCollectionSet.add(iterator.next());
		}

		if (dbCollectionSet.contains(collectionName)) 
			exist = true;

		return exist;
	}

	/**
	 * Each listed character becomes a lower-case hex reference, e.g. '<' becomes "&#x3c;" and a
	 * space becomes "&#x20;". Null and empty input both give "".
	 */
	public static String escape(String src) {
		if (src == null) {
			return "";
		}
		if (src.length() == 0) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < src.length(); i++) {
			char ch = src.charAt(i);
			switch (ch) {
			case '{':
			case '}':
			case '\\':
			case '\'':
			case '"':
			case '<':
			case '>':
			case '&':
			case ' ':
				// encoded as a hexadecimal character reference
				sb.append("&#x").append(Integer.toHexString(ch)).append(";");
				break;
			default:
				sb.append(ch);
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses only the named entities &lt;, &gt; and &amp;, not the hex references escape writes.
	 * &amp; is replaced last, so "&amp;lt;" ends as "&lt;", not "<".
	 */
	public static String unescape(String src) {
		if (src == null) {
			return "";
		}
		if (src.length() == 0) {
			return "";
		}

		String dest = src;
		dest = dest.replace("&lt;", "<");
		dest = dest.replace("&gt;", ">");
		dest = dest.replace("&amp;", "&");
		return dest;
	}
}
