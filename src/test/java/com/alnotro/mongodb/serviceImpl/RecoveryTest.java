/*
 * Tests how DBOperationsImpl and DBQuery handle entries queued in Synchronizer, each naming a
 * collection and a document id or filter. The next operation replays a queued entry. While an
 * entry's document is missing and the entry can't be replayed, writes return -1 and reads return
 * nothing or null, unless abortFlag is false. Each test restores the missing document and syncs in
 * finally, so the queue is empty for the next test.
 */
package com.alnotro.mongodb.serviceImpl;

import static org.junit.jupiter.api.Assertions.*;

import com.alnotro.mongodb.Collection;
import com.alnotro.mongodb.DBDocument;
import com.alnotro.mongodb.properties.PropertyConfig;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Replaying the queued clean-up of a half-done write, and abortFlag=true while it cannot be
 * replayed.
 */
class RecoveryTest {

	private final DBOperationsImpl db = new DBOperationsImpl();

	@BeforeAll
	static void startServer() throws Exception {
		StandIn.start();
	}

	/**
	 * Reaches the srdm database through Synchronizer's client, so these calls run without any
	 * queue replay.
	 */
	private static Collection collection(String name) {
		return Synchronizer.INSTANCE.getClient().getDatabase("srdm").getCollection(name);
	}

	/**
	 * An empty queue means there is no cached entry, and dirty.ser holds no object, so reading one
	 * hits end of file.
	 */
	private static void assertQueueEmpty() throws Exception {
		assertNull(Synchronizer.INSTANCE.getCache());
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("dirty.ser"))) {
			assertThrows(EOFException.class, in::readObject);
		}
	}

	@Test
	void nextOperationReplaysAQueuedDirtyFlagClearing() throws Exception {
		db.dropCollection("recover");
		DBDocument half = DBDocument.parse("{name: 'half-done', dirty: true}");
		assertEquals(0, db.insertIntoDB(Map.of("recover", half)));
		// The entry holds, as hex, the _id that insertIntoDB left in the document; the read below
		// replays the entry and clears dirty.
		Synchronizer.INSTANCE.push(Map.of("recover", half.getObjectId("_id").toHexString()), "1");

		assertEquals(List.of("{\"name\": \"half-done\"}"),
				db.readFromDB("recover", 0, 0, new DBDocument(), DBDocument.parse("{_id: 0}"), new DBDocument()));
		assertQueueEmpty();
	}

	@Test
	void operationsAbortWhileTheQueueCannotBeReplayed() throws Exception {
		db.dropCollection("recoverKept");
		db.dropCollection("recoverRefused");
		assertEquals(0, db.insertIntoDB(Map.of("recoverKept", new DBDocument("name", "kept"))));
		assertEquals(0, DBQuery.put("device").data("{deviceId: 'R1'}").go());
		// A fresh ObjectId matches no stored document, so this entry can't be replayed.
		ObjectId gone = new ObjectId();
		Synchronizer.INSTANCE.push(Map.of("recoverKept", gone.toHexString()), "1");
		try {
			assertEquals(-1, db.insertIntoDB(Map.of("recoverRefused", new DBDocument("name", "refused"))));
			assertEquals(0, collection("recoverRefused").countDocuments(new DBDocument()));
			assertEquals(List.of(), db.readFromDB("recoverKept", 0, 0, new DBDocument(), new DBDocument(), new DBDocument()));
			assertEquals(List.of(), DBQuery.fetch("device").getAsList());
			assertNull(db.getCursor("recoverKept", 0, 0, null, null, null, DBDocument.class));
		} finally {
			// the document comes back, so the entry can be replayed
			collection("recoverKept").insertOne(new DBDocument("_id", gone));
			assertTrue(Synchronizer.INSTANCE.sync());
		}
		assertQueueEmpty();
		assertEquals(1, db.readFromDB("recoverKept", 0, 0, new DBDocument("name", "kept"), new DBDocument(), new DBDocument()).size());
	}

	@Test
	void readsWithoutAbortKeepTheCallersIdCondition() throws Exception {
		db.dropCollection("recoverRead");
		DBDocument wanted = new DBDocument("name", "wanted");
		DBDocument half = new DBDocument("name", "half-done");
		assertEquals(0, db.insertMany("recoverRead", List.of(wanted, new DBDocument("name", "other"), half)));
		ObjectId gone = new ObjectId();
		// the replay stops at the missing document, so the half-done one stays queued
		Synchronizer.INSTANCE.push(Map.of("recoverRead", gone.toHexString()), "1");
		Synchronizer.INSTANCE.push(Map.of("recoverRead", half.getObjectId("_id").toHexString()), "1");
		Field mongoprop = PropertyConfig.class.getDeclaredField("mongoprop");
		mongoprop.setAccessible(true);
		Properties config = (Properties) mongoprop.get(PropertyConfig.getInstance());
		// abortFlag is set through reflection on PropertyConfig's private properties and must be
		// reset to true in finally, or later tests would run without the abort.
		config.setProperty("abortFlag", "false");
		try {
			assertEquals(List.of("{\"name\": \"wanted\"}"), db.readFromDB("recoverRead", 0, 0,
					new DBDocument("_id", wanted.get("_id")), DBDocument.parse("{_id: 0}"), new DBDocument()));
			// The half-done document stays queued behind the missing one, so a read by its _id
			// finds nothing, while the wanted document is returned.
			assertEquals(0, db.getTotalCount("recoverRead", new DBDocument("_id", half.get("_id"))));
		} finally {
			config.setProperty("abortFlag", "true");
			collection("recoverRead").insertOne(new DBDocument("_id", gone));
			assertTrue(Synchronizer.INSTANCE.sync());
		}
		assertQueueEmpty();
	}

	@Test
	void anEntryWhoseIdIsNoObjectIdIsDropped() throws Exception {
		ObjectId gone = new ObjectId();
		// the replay stops at the missing document, so what a failed retry of deleteFromDB
		// queues, its filter, stays behind it
		Synchronizer.INSTANCE.push(Map.of("iPAUBaseCollection", gone.toHexString()), "1");
		Synchronizer.INSTANCE.push(Map.of("iPAUBaseCollection", DBDocument.parse("{name: 'x'}")), "0");
		try {
			assertEquals(List.of(), db.readFromDB("iPAUBaseCollection", 0, 0, new DBDocument(), new DBDocument(), new DBDocument()));
			assertEquals(List.of(), DBQuery.fetch("device").getAsList());
		} finally {
			collection("iPAUBaseCollection").insertOne(new DBDocument("_id", gone));
		}
		// Once the missing document exists, the next operation replays the id entry and drops the
		// filter entry, which leaves the queue empty.
		assertEquals(0, db.insertIntoDB(Map.of("recoverFilter", new DBDocument("name", "after"))));
		assertQueueEmpty();
	}
}
