/*
 * Tests DBQuery's fluent builders against the server StandIn starts: fetch with criteria, sorting
 * and paging, put, putMany, update, Upsert, delete and deleteMany. Before each test the three
 * collections are dropped and devices D1 to D3 are stored afresh through DBQuery.put("device").
 * Results are checked by the order of deviceId values in the fetched JSON. The device template
 * writes to DEVICES, which the tests also read directly through db.
 */
package com.alnotro.mongodb.serviceImpl;

import static com.alnotro.mongodb.serviceImpl.DBPropertyEntity.withName;
import static org.junit.jupiter.api.Assertions.*;

import com.alnotro.mongodb.DBDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The fluent DBQuery API with the shipped templates, against the stand-in server.
 */
class DBQueryTest {

	private static final String DEVICES = "iPAUBaseCollection";
	private final DBOperationsImpl db = new DBOperationsImpl();

	@BeforeAll
	static void startServer() throws Exception {
		StandIn.start();
	}

	@BeforeEach
	void seedDevices() throws Exception {
		for (String collection : List.of(DEVICES, "iPAUAgentCollection", "statusHistory")) {
			db.dropCollection(collection);
		}
		// The seeds have pages 10, 30 and 20, D2 has no status, and the supplies arrays let the
		// parent/child tests match within one element.
		put("{deviceId: 'D1', modelName: 'MX-100', pages: 10, status: 'idle', supplies: [{color: 'black', level: 15}, {color: 'cyan', level: 80}]}");
		put("{deviceId: 'D2', modelName: 'MX-200', pages: 30, supplies: [{color: 'black', level: 60}]}");
		put("{deviceId: 'D3', modelName: 'MX-100', pages: 20, status: 'error', supplies: [{color: 'cyan', level: 5}]}");
	}

	private static void put(String device) throws Exception {
		assertEquals(0, DBQuery.put("device").data(device).go());
	}

	/** The deviceId of each fetched document, in order. */
	private static List<String> ids(DBQuery.QueryBuilder query) throws Exception {
		List<String> ids = new ArrayList<>();
		for (String json : query.getAsList()) {
			ids.add(DBDocument.parse(json).getString("deviceId"));
		}
		return ids;
	}

	private static DBQuery.QueryBuilder devices(DBCriteria where) throws Exception {
		// Every criteria query sorts on DEVICE_ID, so each expected id list has a fixed order.
		return DBQuery.fetch("device").where(where).sortOn("DEVICE_ID");
	}

	@Test
	void fetchWhereAppliesEachCriterion() throws Exception {
		assertEquals(List.of("D1", "D3"), ids(devices(withName("MODEL_NAME").isEqualTo("MX-100"))));
		assertEquals(List.of("D2"), ids(devices(withName("MODEL_NAME").isNotEqualTo("MX-100"))));
		// PAGES below 30 keeps D1 (10) and D3 (20); 20 or more keeps D2 and D3; 20 or less keeps
		// D1 and D3.
		assertEquals(List.of("D1", "D3"), ids(devices(withName("PAGES").lessThan(30))));
		assertEquals(List.of("D2", "D3"), ids(devices(withName("PAGES").greaterThanEqualTo(20))));
		assertEquals(List.of("D1", "D3"), ids(devices(withName("PAGES").lessThanEqualTo(20))));
		// Only D2 has no status field, so exists(false) returns it alone.
		assertEquals(List.of("D2"), ids(devices(withName("STATUS").exists(false))));
		// Both criteria must hold: MX-100 gives D1 and D3, and only D3 has at least 15 pages.
		assertEquals(List.of("D3"), ids(devices(withName("MODEL_NAME").isEqualTo("MX-100").and(withName("PAGES").greaterThanEqualTo(15)))));

		// every group applies, each with its own conditions
		DBCriteria groups = withName("PAGES").greaterThanEqualTo(15).and(withName("STATUS").exists(true));
		// The $or goes into the criteria's query document by hand, next to the and-ed conditions;
		// D1 is idle but has only 10 pages, so only D3 passes.
		groups.getQuery().put("$or", List.of(new DBDocument("status", "idle"), new DBDocument("status", "error")));
		assertEquals(List.of("D3"), ids(devices(groups)));
	}

	@Test
	void fetchMatchesParentChildFieldsInOneArrayElement() throws Exception {
		// D1 has a black supply and a supply below 20, but not in the same element
		assertEquals(List.of("D2"), ids(devices(withName("SUPPLY_COLOR").isEqualTo("black").and(withName("SUPPLY_LEVEL").greaterThanEqualTo(20)))));
		// D1's black supply has level 15, below 20, so D1 matches here; in the query above, D2's
		// black supply at level 60 is the only match.
		assertEquals(List.of("D1"), ids(devices(withName("SUPPLY_COLOR").isEqualTo("black").and(withName("SUPPLY_LEVEL").lessThan(20)))));
	}

	@Test
	void fetchSortsInReverseAndPages() throws Exception {
		// Ascending by pages gives D1, D3, D2; reversed it gives D2, D3, D1, and skip 1 with limit
		// 2 leaves D3, D1.
		assertEquals(List.of("D3", "D1"), ids(DBQuery.fetch("device").sortOn("PAGES").inReverse().skip(1).limit(2)));
		assertEquals(List.of("D1", "D3", "D2"), ids(DBQuery.fetch("device").sortOn("PAGES")));
	}

	@Test
	void fetchSortsOnSeveralFields() throws Exception {
		LinkedHashMap<String, Object> sort = new LinkedHashMap<>();
		sort.put("MODEL_NAME", 1);
		sort.put("PAGES", -1);
		// The LinkedHashMap keeps MODEL_NAME first, ascending, and then PAGES, descending: within
		// MX-100, D3 (20) comes before D1 (10), then MX-200's D2.
		assertEquals(List.of("D3", "D1", "D2"), ids(DBQuery.fetch("device").sortMulti(sort)));
	}

	@Test
	void putManyStoresIntoEachTemplatesCollection() throws Exception {
		HashMap<String, Object> data = new HashMap<>();
		data.put("device", "{deviceId: 'D4', modelName: 'MX-300'}");
		data.put("agent", "{agentId: 'A1', host: 'agent-1'}");
		// Each template's data lands in its own collection; the last check reads the device
		// collection directly for any leftover dirty field.
		assertEquals(0, DBQuery.putMany(data).go());
		assertEquals(List.of("D4"), ids(devices(withName("MODEL_NAME").isEqualTo("MX-300"))));
		assertEquals(List.of("{\"agentId\": \"A1\", \"host\": \"agent-1\"}"), DBQuery.fetch("agent").getAsList());
		assertEquals(0, db.getTotalCount(DEVICES, DBDocument.parse("{dirty: {$exists: true}}")));
	}

	@Test
	void updateSetsDataWhereItMatches() throws Exception {
		assertEquals(0, DBQuery.update(new UpdateData("device").where(DBDocument.parse("{modelName: 'MX-100'}"))
				.data("{status: 'sleep'}").multi(true).create()).go());
		assertEquals(List.of("D1", "D3"), ids(devices(withName("STATUS").isEqualTo("sleep"))));
	}

	@Test
	void updateWithUpsertInsertsWhenNothingMatches() throws Exception {
		assertEquals(0, DBQuery.update(new UpdateData("device").where(DBDocument.parse("{deviceId: 'D9'}"))
				.data("{modelName: 'MX-900'}").upsert(true).create()).go());
		assertEquals(List.of("D9"), ids(devices(withName("MODEL_NAME").isEqualTo("MX-900"))));

		// Without upsert, an update that matches nothing inserts nothing, so MX-800 is never
		// found.
		assertEquals(0, DBQuery.update(new UpdateData("device").where(DBDocument.parse("{deviceId: 'D8'}"))
				.data("{modelName: 'MX-800'}").multi(true).create()).go());
		assertEquals(List.of(), ids(devices(withName("MODEL_NAME").isEqualTo("MX-800"))));
	}

	@Test
	void upsertStoresHistoryAndSetsTheDevicesNode() throws Exception {
		HashMap<String, Object> data = new HashMap<>();
		data.put("statusHistory", "{device: {deviceId: 'D1', y: {devicesmsPropertyList: {state: 'printing', code: 7}}}}");
		// The history document is stored unchanged in statusHistory, and the device matching the
		// updateCondition gets the devicesmsPropertyList object as its status.
		assertEquals(0, DBQuery.Upsert(data).updateCondition(JSONObject.fromObject("{deviceId: 'D1'}")).go());

		assertEquals(List.of("{\"state\": \"printing\", \"code\": 7}"),
				db.readFromDB(DEVICES, 0, 0, DBDocument.parse("{deviceId: 'D1'}"), DBDocument.parse("{_id: 0, status: 1}"), new DBDocument())
						.stream().map(json -> DBDocument.parse(json).get("status").toString()).toList());
		assertEquals(List.of("{\"device\": {\"deviceId\": \"D1\", \"y\": {\"devicesmsPropertyList\": {\"state\": \"printing\", \"code\": 7}}}}"),
				db.readFromDB("statusHistory", 0, 0, new DBDocument(), DBDocument.parse("{_id: 0}"), new DBDocument()));
	}

	@Test
	void deleteRemovesWhatTheDataMatches() throws Exception {
		assertEquals(0, DBQuery.delete("device").data("{modelName: 'MX-100'}").go());
		assertEquals(List.of("D2"), ids(DBQuery.fetch("device")));
	}

	@Test
	void deleteManyRemovesFromEachTemplatesCollection() throws Exception {
		assertEquals(0, DBQuery.put("agent").data("{agentId: 'A1'}").go());
		HashMap<String, Object> filters = new HashMap<>();
		filters.put("device", "{pages: {$lt: 25}}");
		filters.put("agent", "{agentId: 'A1'}");
		// Pages below 25 remove D1 and D3, and the agent filter removes the one agent stored
		// above.
		assertEquals(0, DBQuery.deleteMany(filters).go());
		assertEquals(List.of("D2"), ids(DBQuery.fetch("device")));
		assertEquals(List.of(), DBQuery.fetch("agent").getAsList());
	}
}
