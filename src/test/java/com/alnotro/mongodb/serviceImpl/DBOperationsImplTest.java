/*
 * Exercises each DBOperations method of DBOperationsImpl against the server StandIn starts, one
 * test per job. Most tests first drop or seed their own collection, so they don't depend on each
 * other or on run order. Results are checked as JSON strings read back through readFromDB, or
 * through counts and the aggregate methods.
 */
package com.alnotro.mongodb.serviceImpl;

import static org.junit.jupiter.api.Assertions.*;

import com.alnotro.mongodb.DBDocument;
import com.alnotro.mongodb.service.DBOperations;
import com.mongodb.client.MongoCursor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every DBOperations job through DBOperationsImpl, against the stand-in server.
 */
class DBOperationsImplTest {

	private final DBOperations db = new DBOperationsImpl();

	@BeforeAll
	static void startServer() throws Exception {
		StandIn.start();
	}

	private static DBDocument doc(String json) {
		return DBDocument.parse(json);
	}

	/** Stores name/pages documents in a fresh collection. */
	private void seed(String collection, int... pages) {
		// Dropping first means the collection holds only the seeded documents, named dev0, dev1
		// and so on in the order of the page counts given.
		db.dropCollection(collection);
		List<DBDocument> documents = new ArrayList<>();
		for (int i = 0; i < pages.length; i++) {
			documents.add(doc("{\"name\": \"dev" + i + "\", \"pages\": " + pages[i] + "}"));
		}
		assertEquals(0, db.insertMany(collection, documents));
	}

	/**
	 * Projects only name and sorts on it; for example, pages 1, 2, 3 with two of them renamed busy
	 * read back as busy, busy, dev0.
	 */
	private List<String> names(String collection, DBDocument filter) {
		return db.readFromDB(collection, 0, 0, filter, doc("{\"_id\": 0, \"name\": 1}"), doc("{\"name\": 1}"));
	}

	@Test
	void insertIntoDBStoresOneDocument() {
		db.dropCollection("insertOne");
		assertEquals(0, db.insertIntoDB(Map.of("insertOne", doc("{\"name\": \"printer-1\", \"pages\": 12}"))));
		// The expected JSON keeps the inserted key order, and _id is projected away because the
		// server generates it.
		assertEquals(List.of("{\"name\": \"printer-1\", \"pages\": 12}"),
				db.readFromDB("insertOne", 0, 0, new DBDocument(), doc("{\"_id\": 0}"), new DBDocument()));
	}

	@Test
	void insertIntoDBAcrossCollectionsLeavesNoDirtyField() {
		db.dropCollection("insertA");
		db.dropCollection("insertB");
		Map<String, DBDocument> data = new LinkedHashMap<>();
		data.put("insertA", doc("{\"name\": \"a\"}"));
		data.put("insertB", doc("{\"name\": \"b\"}"));
		assertEquals(0, db.insertIntoDB(data));
		for (String collection : List.of("insertA", "insertB")) {
			assertEquals(1, db.getTotalCount(collection, new DBDocument()));
			// Each collection holds just its one document, and none keeps the dirty field that
			// RecoveryTest uses to mark a half-done write.
			assertEquals(0, db.getTotalCount(collection, doc("{\"dirty\": {\"$exists\": true}}")));
		}
	}

	@Test
	void updateDBSetsFieldsOnMatchingDocuments() {
		seed("update", 1, 2, 3);
		// With pages 1, 2, 3 the filter matches dev1 and dev2, and with the flags false and true
		// both of them change.
		assertEquals(0, db.updateDB(doc("{\"pages\": {\"$gte\": 2}}"),
				Map.of("update", doc("{\"$set\": {\"name\": \"busy\"}}")), false, true));
		assertEquals(List.of("{\"name\": \"busy\"}", "{\"name\": \"busy\"}", "{\"name\": \"dev0\"}"),
				names("update", new DBDocument()));
	}

	@Test
	void readFromDBFiltersProjectsSortsAndPages() {
		seed("read", 5, 1, 4, 2, 3);
		// Trace: pages 5, 1, 4, 2, 3 filtered to more than 1 leave 5, 4, 2, 3; sorted descending
		// they give 5, 4, 3, 2; skipping 1 and taking 2 gives 4, then 3.
		List<String> read = db.readFromDB("read", 1, 2, doc("{\"pages\": {\"$gt\": 1}}"), doc("{\"_id\": 0, \"pages\": 1}"),
				doc("{\"pages\": -1}"));
		assertEquals(List.of("{\"pages\": 4}", "{\"pages\": 3}"), read);
	}

	@Test
	void aggregateReadsAndCounts() {
		seed("aggregate", 1, 2, 3);
		List<DBDocument> match = List.of(doc("{\"$match\": {\"pages\": {\"$gte\": 2}}}"),
				doc("{\"$sort\": {\"pages\": 1}}"), doc("{\"$project\": {\"_id\": 0, \"pages\": 1}}"));
		assertEquals("[{\"pages\": 2}, {\"pages\": 3}]", db.readDatawithAggregate("aggregate", match).toString());
		List<DBDocument> count = List.of(doc("{\"$match\": {\"pages\": {\"$gte\": 2}}}"),
				doc("{\"$count\": \"totalCount\"}"));
		// The $count stage writes its number into totalCount; with pages 1, 2, 3, two documents
		// pass the $match, so the result is 2L.
		assertEquals(2L, db.getTotalCountwithAggregate("aggregate", count));
	}

	@Test
	void deleteFromDBRemovesMatchingDocuments() {
		seed("delete", 1, 2, 3);
		// Pages below 3 are dev0 and dev1, which leaves only dev2.
		assertEquals(0, db.deleteFromDB(Map.of("delete", doc("{\"pages\": {\"$lt\": 3}}"))));
		assertEquals(List.of("{\"name\": \"dev2\"}"), names("delete", new DBDocument()));
		// a first delete that fails is reported
		assertEquals(-1, db.deleteFromDB(Map.of("delete", doc("{\"pages\": {\"$bogus\": 1}}"))));
	}

	@Test
	void getTotalCountCountsMatchingDocuments() {
		seed("count", 1, 2, 3);
		assertEquals(2, db.getTotalCount("count", doc("{\"pages\": {\"$lte\": 2}}")));
	}

	@Test
	void logJobsKeepEntriesInOneBucket() {
		db.dropCollection("cmnOpeLog");
		assertTrue(db.insertLogData("cmnOpeLog", doc("{\"user\": \"alice\", \"action\": \"login\"}")));
		assertTrue(db.insertLogData("cmnOpeLog", doc("{\"user\": \"bob\", \"action\": \"logout\"}")));
		// Both entries land in one document, so the collection counts 1 while the unwound log
		// count is 2.
		assertEquals(1, db.getTotalCount("cmnOpeLog", new DBDocument()));

		List<DBDocument> all = List.of(doc("{\"$project\": {\"_id\": 0, \"opeLogList\": 1}}"));
		assertEquals(List.of("{\"opeLog\": {\"user\": \"alice\", \"action\": \"login\"}}, "
				+ "{\"opeLog\": {\"user\": \"bob\", \"action\": \"logout\"}}"), db.readLogData("cmnOpeLog", all));
		List<DBDocument> count = List.of(doc("{\"$unwind\": \"$opeLogList\"}"), doc("{\"$count\": \"totalCount\"}"));
		// $unwind yields one document per opeLogList element, so $count gives 2 here and 1 after
		// one entry is deleted.
		assertEquals(2, db.getOperationLogCount("cmnOpeLog", count));

		// The filter picks an opeLogList element by its opeLog.user field, and deleting it removes
		// that one entry.
		assertTrue(db.deleteLogData("cmnOpeLog", doc("{\"opeLogList\": {\"opeLog.user\": \"alice\"}}")));
		assertEquals(1, db.getOperationLogCount("cmnOpeLog", count));
	}

	@Test
	void initiateDBOptmizationCompactsEveryCollection() {
		seed("optimize", 1, 2);
		assertTrue(db.initiateDBOptmization());
	}

	@Test
	void dropCollectionRemovesIt() {
		seed("drop", 1);
		db.dropCollection("drop");
		assertEquals(0, db.getTotalCount("drop", new DBDocument()));
	}

	@Test
	void getBackupFileSizeGivesTheDataSize() {
		seed("size", 1, 2);
		assertTrue(db.getBackupFileSize() > 0);
	}

	@Test
	void logRotateRenamesTheServerLog() throws Exception {
		Path folder = StandIn.LOG.getParent();
		long before;
		try (Stream<Path> files = Files.list(folder)) {
			// Counting the files before and after shows that rotation adds exactly one file, named
			// with the mongod.log. prefix.
			before = files.count();
		}
		assertTrue(db.logRotate());
		try (Stream<Path> files = Files.list(folder)) {
			List<String> names = files.map(p -> p.getFileName().toString()).collect(Collectors.toList());
			assertEquals(before + 1, names.size());
			assertTrue(names.stream().anyMatch(n -> n.startsWith("mongod.log.")));
		}
	}

	@Test
	void getCursorReadsWithPagingIntoTheResultClass() {
		seed("cursor", 3, 1, 2);
		// Sorting 3, 1, 2 ascending gives 1, 2, 3; skip 1 and limit 1 leave only pages 2, so
		// hasNext is false afterwards, and try-with-resources closes the cursor.
		try (MongoCursor<DBDocument> cursor = db.getCursor("cursor", 1, 1, doc("{\"pages\": {\"$gte\": 1}}"),
				doc("{\"_id\": 0, \"pages\": 1}"), doc("{\"pages\": 1}"), DBDocument.class)) {
			assertEquals("{\"pages\": 2}", cursor.next().toString());
			assertFalse(cursor.hasNext());
		}
	}

	@Test
	void getCursorwithAggregateRunsThePipeline() {
		seed("cursorAggregate", 3, 1);
		try (MongoCursor<DBDocument> cursor = db.getCursorwithAggregate("cursorAggregate",
				List.of(doc("{\"$group\": {\"_id\": null, \"total\": {\"$sum\": \"$pages\"}}}")), DBDocument.class)) {
			// $group with _id null sums pages over all documents: 3 + 1 = 4.
			assertEquals(4, cursor.next().getInteger("total"));
		}
	}
}
