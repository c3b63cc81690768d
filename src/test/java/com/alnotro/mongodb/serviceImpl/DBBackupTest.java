/*
 * Tests DBBackup's dump and restore against the server StandIn starts, with the archive folder
 * emptied before each test. One test checks that a second dump leaves a single, later-named
 * archive. Another dumps three documents, changes the collection, restores it and expects the
 * dumped state back. A third checks that failures return false and create no archive.
 */
package com.alnotro.mongodb.serviceImpl;

import static org.junit.jupiter.api.Assertions.*;

import com.alnotro.mongodb.DBDocument;
import com.alnotro.mongodb.constants.GlobalStrings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Dump and restore through DBBackup, with the stand-in tools of stubs/DBService/bin64.
 */
class DBBackupTest {

	private static final Path BACKUP = Path.of(GlobalStrings.MONGODB_BACKUP_DIR);
	private final DBOperationsImpl db = new DBOperationsImpl();

	@BeforeAll
	static void startServer() throws Exception {
		StandIn.start();
	}

	@BeforeEach
	void emptyBackupFolder() throws Exception {
		Files.createDirectories(BACKUP);
		for (Path file : archives()) {
			Files.delete(BACKUP.resolve(file));
		}
	}

	/**
	 * Returns archive file names in sorted order so tests can compare them; try-with-resources
	 * closes the directory stream that Files.list opens.
	 */
	private static List<Path> archives() throws Exception {
		try (Stream<Path> files = Files.list(BACKUP)) {
			return files.map(Path::getFileName).sorted().collect(Collectors.toList());
		}
	}

	/**
	 * Reads backedUp without _id, sorted on n, so the states before and after a restore compare as
	 * equal lists of JSON strings.
	 */
	private List<String> backedUp() {
		return db.readFromDB("backedUp", 0, 0, new DBDocument(), DBDocument.parse("{_id: 0}"), DBDocument.parse("{n: 1}"));
	}

	@Test
	void mongodumpKeepsOnlyTheNewestArchive() throws Exception {
		assertEquals(0, db.insertIntoDB(Map.of("backedUp", new DBDocument("n", 1))));
		assertTrue(DBBackup.mongodump());
		List<Path> first = archives();
		assertEquals(1, first.size());
		// The name carries the date and a time to the second, which is why the second dump waits
		// more than a second.
		assertTrue(first.get(0).toString().matches("srdm\\.\\d{4}-\\d\\d-\\d\\d_\\d{6}\\.gz"), first.toString());

		Thread.sleep(1100);
		assertTrue(DBBackup.mongodump());
		List<Path> second = archives();
		assertEquals(1, second.size());
		// The names compare as strings, so the newer time sorts later; a single file left means
		// the older archive was removed.
		assertTrue(second.get(0).compareTo(first.get(0)) > 0);
	}

	@Test
	void mongorestoreBringsBackWhatWasDumped() throws Exception {
		db.dropCollection("backedUp");
		for (int n = 1; n <= 3; n++) {
			assertEquals(0, db.insertIntoDB(Map.of("backedUp", DBDocument.parse("{n: " + n + ", name: 'doc" + n + "'}"))));
		}
		List<String> dumped = backedUp();
		assertTrue(DBBackup.mongodump());

		assertEquals(0, db.deleteFromDB(Map.of("backedUp", new DBDocument("n", 1))));
		assertEquals(0, db.updateDB(new DBDocument("n", 2), Map.of("backedUp", DBDocument.parse("{$set: {name: 'changed'}}")), false, false));
		assertEquals(0, db.insertIntoDB(Map.of("backedUp", new DBDocument("n", 4))));

		assertTrue(DBBackup.mongorestore());
		assertEquals(dumped, backedUp());
	}

	@Test
	void failuresAreReportedAsFalse() throws Exception {
		// The folder has just been emptied, so there is no archive when mongorestore runs.
		assertFalse(DBBackup.mongorestore());

		List<String> wrongPassword = new ArrayList<>(List.of("-h", "localhost", "--port", "27017", "-u", "srdmuser",
				"-p", "wrong", "-d", "srdm", "--archive=" + BACKUP.resolve("srdm.refused.gz"), "--gzip",
				"--authenticationDatabase", "admin"));
		assertFalse(DBBackup.mongodump(wrongPassword));
		assertEquals(List.of(), archives());
	}
}
