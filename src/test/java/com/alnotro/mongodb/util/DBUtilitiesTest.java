/*
 * Checks DBUtilities against the database that Synchronizer reaches after StandIn.start():
 * collection existence by one name and by a set of names, plus the escape and unescape
 * conversions.
 */
package com.alnotro.mongodb.util;

import static org.junit.jupiter.api.Assertions.*;

import com.alnotro.mongodb.DBDocument;
import com.alnotro.mongodb.serviceImpl.DBOperationsImpl;
import com.alnotro.mongodb.serviceImpl.StandIn;
import com.alnotro.mongodb.serviceImpl.Synchronizer;
import com.mongodb.client.MongoDatabase;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DBUtilitiesTest {

	@Test
	void checkCollectionExistsNeedsEveryName() throws Exception {
		StandIn.start();
		DBOperationsImpl db = new DBOperationsImpl();
		// Dropped first so existsMissing is absent even if an earlier run created it; the insert
		// below creates existsA.
		db.dropCollection("existsMissing");
		assertEquals(0, db.insertIntoDB(Map.of("existsA", new DBDocument("a", 1))));
		MongoDatabase srdm = Synchronizer.INSTANCE.getClient().getMongoClient().getDatabase("srdm");

		assertTrue(DBUtilities.checkCollectionExists(srdm, "existsA"));
		assertFalse(DBUtilities.checkCollectionExists(srdm, "existsMissing"));
		assertTrue(DBUtilities.checkCollectionExists(srdm, Set.of("existsA")));
		// One absent name in the set makes the whole check false.
		assertFalse(DBUtilities.checkCollectionExists(srdm, Set.of("existsA", "existsMissing")));
	}

	@Test
	void escapeWritesHexReferences() {
		// The angle brackets, space, quotes and brace each become a lowercase hex reference, while
		// letters and '=' pass through unchanged.
		assertEquals("&#x3c;a&#x20;href=&#x27;x&#x27;&#x3e;&#x7d;", DBUtilities.escape("<a href='x'>}"));
		assertEquals("", DBUtilities.escape(null));
	}

	@Test
	void unescapeReversesNamedEntitiesOnly() {
		// Decoding runs once: &amp;lt; yields &lt; rather than <, and the numeric &#x3c; is left
		// as it is.
		assertEquals("<b> &lt; &#x3c;", DBUtilities.unescape("&lt;b&gt; &amp;lt; &#x3c;"));
		assertEquals("", DBUtilities.unescape(""));
	}
}
