/*
 * Runs the mongodump and mongorestore executables as child processes against the srdm database,
 * building their command lines from PropertyConfig settings unless the caller passes options. All
 * four entry points are static synchronized, so two calls into this class never overlap. Each call
 * starts the process with stderr merged into stdout and logs that output from a helper thread. It
 * then waits for exit and returns true only when the exit code is 0 and no I/O, interrupt or
 * security exception was thrown. Dumps write timestamped gzip archives into the backup directory
 * and prune the oldest, and restores default to the newest.
 */
package com.alnotro.mongodb.serviceImpl;

import com.alnotro.mongodb.constants.GlobalStrings;
import com.alnotro.mongodb.properties.PropertyConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class DBBackup {
	
	private static Logger log; 
	
	static {
		log = Logger.getLogger(DBBackup.class);		
	}
	
	/**
	 * Fixed-width fields make lexical order of archive names match time order, which both the
	 * pruning after a dump and the newest-file pick for a restore rely on when they sort by file
	 * name.
	 */
	public static final String BACKUP_FILE_FORMAT = "yyyy-MM-dd_HHmmss";
	
	/**
	 * mongodumpを実行する.<br>
	 * <br>
	 * 
	 * @return boolean
	 *            失敗:false／成功:true<br>
	 */
	public static synchronized boolean mongodump() {
		// Null makes the overload build the default option list.
		return mongodump(null);
	}
	
	/**
	 * mongodumpを実行する.<br>
	 * <br>
	 * @param optionList mongodumpに渡すオプションリスト
	 * @return boolean
	 *            失敗:false／成功:true<br>
	 */
	public static synchronized boolean mongodump(List<String> optionList) {
		
		log.info("mongodump start");
		if (optionList != null && optionList.size() != 0) {
			log.info("mongodump option="+optionList.toString());
		}
		try {	
			
			PropertyConfig props = PropertyConfig.getInstance();
						
			// ディレクトリがない場合作成する
			Path mongodbBackupPath = Paths.get(GlobalStrings.MONGODB_BACKUP_DIR);
			// Creates the backup directory and any parents on first use, so both the archive path
			// and the later directory listing resolve.
			if (!Files.exists(mongodbBackupPath)) {
				Files.createDirectories(mongodbBackupPath);
			}
			
			// Credentials pass through Synchronizer.decrypt, and a GeneralSecurityException from
			// it makes the method log and return false.
			String mongoUser = Synchronizer.decrypt(props.getMongoDBConfig(GlobalStrings.MONGO_DB_USER));
			String mongoPassword = Synchronizer.decrypt(props.getMongoDBConfig(GlobalStrings.MONGO_DB_PASSWORD));
			// Default options are built only when the caller gives none; a caller list is used as
			// given, apart from the executable prefixed below.
			if (optionList == null || optionList.size() == 0) {
				optionList = new ArrayList<String>();
				 ZonedDateTime d = ZonedDateTime.now();
				 // The timestamp is taken in UTC, so archive names do not depend on the server's
				 // zone.
				 ZonedDateTime zdt = ZonedDateTime.ofInstant(d.toInstant(), ZoneId.of("Etc/GMT+0"));
				 DateTimeFormatter f = DateTimeFormatter.ofPattern(BACKUP_FILE_FORMAT);
				 String[] options = {"-h",props.getMongoDBConfig(GlobalStrings.MONGO_SERVER_IP),
						 "--port",props.getMongoDBConfig(GlobalStrings.MONGO_PORT_NUMBER),
						 "-u",mongoUser, 
						 "-p",mongoPassword,
						 "-d","srdm", 
						 "--archive="+mongodbBackupPath + File.separator + "srdm." + zdt.format(f) + ".gz","--gzip",
						 "--authenticationDatabase",props.getMongoDBConfig(GlobalStrings.MONGO_AUTH_SRC)};
				optionList = Stream.of(options).collect(Collectors.toList());
			}
			// ProcessBuilder treats the first element as the program, so the executable path goes
			// in at index 0; this also changes a caller-supplied list in place.
			optionList.add(0, GlobalStrings.MONGODB_BIN + File.separator + "mongodump.exe");
			// User and password are replaced by XXXXX in the logged command line.
			log.info("mongodump Command:" + optionList.toString().replace(mongoUser, "XXXXX").replace(mongoPassword, "XXXXX"));
			ProcessBuilder pb = new ProcessBuilder(optionList);
			// With stderr merged into stdout, a single reader thread captures all tool output.
			pb.redirectErrorStream(true);
			Process ps = pb.start();	
			// Output is drained concurrently because a child whose output pipe fills up can block,
			// and then waitFor would not return.
			Thread t = new Thread(() -> {
				try {
					printInputStream(ps.getInputStream());
				} catch (IOException ex) {
					log.debug("mongodump: There is no influence for a result : " + ex.getMessage());
				}
			});
			t.start();
			ps.waitFor();
			// Joining ensures every output line is logged before the result is decided.
			t.join();
			if (ps.exitValue() == 0) {			
				// 最新ファイルを残して一番古いのを削除する。
				List<Path> files;
				// The directory stream is closed by try-with-resources once the listing is
				// collected.
				try (Stream<Path> dir = Files.list(Paths.get(GlobalStrings.MONGODB_BACKUP_DIR))) {
					files = dir.sorted(Comparator.comparing(Path::getFileName)).collect(Collectors.toList());
				}
				// Counts every entry in the directory, not only archives. With three entries, only
				// the first by name is deleted and two remain; with one entry, nothing is deleted.
				if (files.size() >= 2) {
					Path oldBackupFile = files.get(0);
											
					log.info("old BackupFile Delete : " + oldBackupFile.toAbsolutePath());
					Files.delete(oldBackupFile);
				}
			} else {
				log.error("mongodump Failure");
				// A nonzero exit returns false and skips the pruning.
				return false;
			}
		} catch (IOException | InterruptedException | GeneralSecurityException ex) {
			log.error("mongodump Failure : " + ex.getMessage(), ex);
			return false;
		}
		log.info("mongodump Success");
		return true;
	}
	

	/**
	 * mongorestoreを実行する.<br>
	 * <br>
	 * @return boolean
	 *            失敗:false／成功:true<br>
	 */
	public static synchronized boolean mongorestore() {
		return mongorestore(null);
	}

	/**
	 * mongorestoreを実行する.<br>
	 * <br>
	 * @param optionList mongorestoreに渡すオプションリスト
	 * @return boolean
	 *            失敗:false／成功:true<br>
	 */
	public static synchronized boolean mongorestore(List<String> optionList) {
		log.info("mongorestore start");
		if (optionList != null && optionList.size() != 0) {
			log.info("mongorestore option="+optionList.toString());
		}
		try {
			
			PropertyConfig props = PropertyConfig.getInstance();
			
			String mongoUser = Synchronizer.decrypt(props.getMongoDBConfig(GlobalStrings.MONGO_DB_USER));
			String mongoPassword = Synchronizer.decrypt(props.getMongoDBConfig(GlobalStrings.MONGO_DB_PASSWORD));
			
			// With no options, the entry whose name sorts last is picked by reversing the name
			// order and taking the first, which is the newest archive under the timestamp format.
			if (optionList == null || optionList.size() == 0) {
				optionList = new ArrayList<String>();
				 Optional<Path> p;
				 try (Stream<Path> files = Files.list(Paths.get(GlobalStrings.MONGODB_BACKUP_DIR))) {
					 p = files.sorted(Comparator.comparing(Path::getFileName).reversed()).findFirst();
				 }
				 // An empty backup directory returns false without starting any process.
				 if (!p.isPresent()) {
					 log.info("mongorestore() restore File Unavailable");
					 return false;
				 }
				 String backupFileName =p.get().getFileName().toString();
				 String[] options = {
						 "-h",props.getMongoDBConfig(GlobalStrings.MONGO_SERVER_IP),
						 "--port",props.getMongoDBConfig(GlobalStrings.MONGO_PORT_NUMBER),
						 "-u",mongoUser,
						 "-p",mongoPassword,
						 "-d","srdm",
						 "--archive="+GlobalStrings.MONGODB_BACKUP_DIR + File.separator + backupFileName,"--gzip",
						 "--authenticationDatabase",props.getMongoDBConfig(GlobalStrings.MONGO_AUTH_SRC),
						 "--drop","--numInsertionWorkersPerCollection",GlobalStrings.NUM_INSERT_WORKER};
				optionList= Stream.of(options).collect(Collectors.toList());
			}
			optionList.add(0, GlobalStrings.MONGODB_BIN + File.separator + "mongorestore.exe");
			// --maintainInsertionOrder is appended to every restore command, a caller's included,
			// unless the list already contains it.
			if (!optionList.contains("--maintainInsertionOrder")) {
				optionList.add("--maintainInsertionOrder");
			}

			log.info("mongorestore() Command:"+ optionList.toString().replace(mongoUser, "XXXXX").replace(mongoPassword, "XXXXX"));			

			ProcessBuilder pb = new ProcessBuilder(optionList);
			pb.redirectErrorStream(true);
			Process ps = pb.start();
			Thread t = new Thread(() -> {
				try {
					printInputStream(ps.getInputStream());
				} catch (IOException ex) {
					log.debug("mongorestore: There is no influence for a result : " + ex.getMessage());
				}
			});

			t.start();
			ps.waitFor();
			t.join();
			// Any nonzero exit code counts as failure.
			if (ps.exitValue() != 0) {
				log.error("mongorestore Failure");
				return false;
			}
		} catch (IOException | InterruptedException | GeneralSecurityException ex) {
			log.error("mongorestore Failure : " + ex.getMessage(), ex);
			return false;
		}
		log.info("mongorestore Success");
		return true;
	}
	
	
    /**
     * Logs each line at info until readLine returns null at end of stream, that is, when the child
     * closes its output; the stream is then closed.
     */
    private static void printInputStream(InputStream is) throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
             for(;;) {
                 String line = br.readLine();
                 if (line == null) {
                     break;
                 }
                 log.info(line);
             }
        }
    }
}
