package com.alnotro.mongodb.util;

import com.alnotro.mongodb.Collection;
import com.alnotro.mongodb.DBDocument;

import org.bson.RawBsonDocument;

public class DBUtil {

	/**
	 * The size in bytes of the document as the collection encodes it to BSON.
	 */
	public static int getDocSize(DBDocument document, Collection collection) {
		return new RawBsonDocument(document, collection.getCodecRegistry().get(DBDocument.class)).getByteBuffer()
				.remaining();
	}
}
