/*
 * Keeps one shared MongoDB client, built from configured settings, and a queue of pending
 * operations that is saved to the file dirty.ser with Java serialization. The constructor decrypts
 * the stored user and password, builds the connection string and opens the client. push turns a
 * one-entry map into an Imminent, reloads the queue from the file, appends the entry and rewrites
 * the file. sync replays the queued entries against the "srdm" database, drops the handled ones
 * and rewrites the file through flush. The in-memory queue is shared by all of these, and getCache
 * reports it as null while it is empty.
 */
package com.alnotro.mongodb.serviceImpl;

import com.mongodb.client.MongoClient;
import com.mongodb.client.model.Filters;
import com.alnotro.mongodb.Client;
import com.alnotro.mongodb.Collection;
import com.alnotro.mongodb.DBDocument;
import com.alnotro.mongodb.Database;
import com.alnotro.mongodb.constants.GlobalStrings;
import com.alnotro.mongodb.properties.PropertyConfig;
import com.alnotro.mongodb.util.Imminent;

import jakarta.xml.bind.DatatypeConverter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.bson.types.ObjectId;

public enum Synchronizer {
	INSTANCE;

	private MongoClient mongoClient;
	private Client client;
	PropertyConfig props;
	private List<Imminent> queue;
	private StringBuilder ConnectionURL = new StringBuilder();
	private String dbUser = "";
	private String dbPassword = "";
	private String dbcredentials = "";
	private int MAX_CONNECTIONS = 0;

	static final String CHARSET_NAME_UTF8 = "UTF-8";
	static final String CIPHER_ALG_NAME = "AES";
	static final String SECRETKEY_ALG_NAME = "AES";
	static final String MESSAGE_DIGEST_ALG_NAME = "SHA1";

	private Logger log = Logger.getLogger(Synchronizer.class);

	Synchronizer() {

		// Loaded first because every later step reads its settings from here.
		props = PropertyConfig.getInstance();
		try {
			// The user and password are stored as hex ciphertext. If either decrypt throws, the
			// error is only logged, ConnectionURL stays empty, and the empty string is what
			// reaches Client.create.
			dbUser = Synchronizer.decrypt(props.getMongoDBConfig(GlobalStrings.MONGO_DB_USER));
			dbPassword = Synchronizer.decrypt(props.getMongoDBConfig(GlobalStrings.MONGO_DB_PASSWORD));
			dbcredentials = dbUser + ":" + dbPassword;
			ConnectionURL.append("mongodb://").append(dbcredentials).append("@")
					.append(props.getMongoDBConfig(GlobalStrings.MONGO_SERVER)).append(":")
					.append(props.getMongoDBConfig(GlobalStrings.MONGO_PORT_NUMBER)).append("/?").append("authSource=")
					.append(props.getMongoDBConfig(GlobalStrings.MONGO_AUTH_SRC));
		} catch (GeneralSecurityException e) {
			log.error("Synchronizer() Failed to decrypt dbUser/dbPassword" + e.getMessage());
		}
		// parseInt throws NumberFormatException for a missing or non-numeric value, and that fails
		// the enum's initialization.
		MAX_CONNECTIONS = Integer.parseInt(props.getMongoDBConfig(GlobalStrings.MONGO_MAXCONNECTIONS));
		java.util.logging.Logger mongoLogger = java.util.logging.Logger.getLogger("com.mongodb");
		// Driver messages below SEVERE on the com.mongodb java.util.logging logger are hidden.
		mongoLogger.setLevel(Level.SEVERE);
		client = Client.create(ConnectionURL.toString());
		mongoClient = client.getMongoClient();

		// Starts empty. read_n_push later replaces it with whatever list it reads from the file.
		queue = new ArrayList<>();
		log.info("Synchronizer initialized...");
	}

	MongoClient getMongoClient() {
		return mongoClient;
	}

	public Client getClient() {
		return client;
	}

	String getPropertyValue(String key) {

		return props.getMongoDBConfig(key);
	}

	/**
	 * Returns null rather than an empty list, so callers must check for null. It locks on the enum
	 * instance.
	 */
	synchronized List<Imminent> getCache() {
		if (queue.size() == 0)
			return null;
		return queue;
	}

	void push(Map<String, Object> map, Object operationType) {

		Imminent residue = fillResidue(map, operationType);
		read_n_push(residue);
	}

	private void read_n_push(Imminent residue) {

		// If the file is missing or unreadable, the error is logged and the current in-memory
		// queue is kept. When flush has written only a stream header, readObject hits end of file
		// and lands here.
		try (FileInputStream fin = new FileInputStream("dirty.ser")) {

			try (ObjectInputStream in = new ObjectInputStream(fin)) {
				try {
					Object obj = in.readObject();
					// This is an unchecked cast, and the list read from the file fully replaces
					// the in-memory queue.
					queue = (List<Imminent>) obj;
				} catch (ClassNotFoundException e) {
					log.error("Class of a serialized object cannot be found in read_n_push() ," + e.toString());
				}
			} catch (IOException e) {
				log.error("I/O exception occured while reading stream header in read_n_push," + e.toString());
			}
		} catch (Exception e) {
			log.error("Unable to locate/load serialized object dirty.ser," + e.toString());
		}

		// The entry is appended after the reload, so it is kept even when reading failed.
		queue.add(residue);

		// Opening the file truncates it, so the whole queue is rewritten on each push.
		try (FileOutputStream fileOut = new FileOutputStream("dirty.ser")) {
			try (ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
				out.reset();
				out.flush();
				out.writeObject(queue);
				out.close();
				fileOut.close();
			} catch (IOException e) {
				log.error("I/O error occured while trying to write stream header in read_n_push," + e.toString());
			}
		} catch (Exception e) {
			log.error("Unable to load/write to serialized object dirty.ser," + e.toString());
		}

	}

	/**
	 * Each loop pass overwrites the same three fields, so with several keys only the last one
	 * iterated remains. With an empty map all fields stay null, and a null value throws
	 * NullPointerException. Example: {"users": "65a0…"} with operation 1 gives collection "users",
	 * that id string and type "1".
	 */
	private Imminent fillResidue(Map<String, Object> map, Object operationType) {

		Imminent residue = new Imminent();

		for (Object key : map.keySet()) {
			residue.setOperationType(operationType.toString());
			residue.setCollectionName(key.toString());
			residue.setObjId(map.get(key).toString());
		}
		return residue;
	}

	/**
	 * new ObjectId throws IllegalArgumentException for a string that is not valid; sync checks
	 * ObjectId.isValid before calling this.
	 */
	private Object getObjectId(String sid) {
		return new ObjectId(sid);
	}

	/**
	 * Replays queued entries in order. "0" deletes the document by _id, and "1" removes its
	 * "dirty" field and writes it back. Other types, and ids that are not ObjectIds, are dequeued
	 * with no action. On the first failure it stops and returns false. Entries already handled are
	 * still removed and the file is rewritten.
	 */
	boolean sync() {

		List<Imminent> cache = Synchronizer.INSTANCE.getCache();
		// Null means nothing is queued, and the loop is skipped.
		cache = (cache == null ? null : Collections.synchronizedList(cache));

		List<Imminent> removecache = Collections.synchronizedList(new ArrayList<Imminent>());
		String OperationType = "";
		String collectionName = "";
		Object docObjectId = "";
		Imminent residue;

		boolean isSyncSuccess = true;
		if (cache != null) {
			Iterator<Imminent> iter = cache.iterator();
			while (iter.hasNext()) {

				residue = iter.next();
				OperationType = residue.getOperationType();
				collectionName = residue.getCollectionName();
				docObjectId = residue.getObjId();

				Object obj = null;

				// An id that is not an ObjectId, such as the filter of a failed delete, can never
				// be replayed by _id, so the entry is dequeued with no action.
				if (!ObjectId.isValid(String.valueOf(docObjectId))) {
					log.error("sync()-entry dequeued, its id is not an ObjectId: " + docObjectId);
					removecache.add(residue);
					continue;
				}

				if (GlobalStrings.OP_DEL_DOC.equals(OperationType)) {

					log.info("sync()-delete the entry snapshot.put(\"id\", key) Required");
					// Every replay goes to the "srdm" database, whatever the entry.
					Database srdm = Synchronizer.INSTANCE.getClient().getDatabase("srdm");
					Collection collection = null;
					obj = getObjectId(docObjectId.toString());
					collection = srdm.getCollection(collectionName);
					try {

						collection.findOneAndDelete(Filters.eq("_id", obj));

					} catch (Exception e) {
						log.error("srdm-db-common2 Module failed to clear cache...0");
						isSyncSuccess = false;
						break;
					}

				} else if (GlobalStrings.OP_DEL_FIELD.equals(OperationType)) {

					log.info("sync()-delete the dirty flag snapshot.put(\"id\", key); Required");
					Database srdm = Synchronizer.INSTANCE.getClient().getDatabase("srdm");
					Collection collection = null;
					obj = getObjectId(docObjectId.toString());
					collection = srdm.getCollection(collectionName);

					DBDocument record = null;

					try {
						// If first() returns null, record.remove throws, and the catch treats it
						// as a failure that stops the run.
						record = collection.find(Filters.eq("_id", obj)).first();
						record.remove("dirty");
						// The whole document is written back, now without its "dirty" field.
						collection.replaceOne(Filters.eq("_id", obj), record);

					} catch (Exception e) {
						log.error("srdm-db-common2 Module failed to clear cache...1");
						isSyncSuccess = false;
						break;
					}
				}

				removecache.add(residue);
				// The flag is reset after each handled entry, so only a break leaves it false.
				isSyncSuccess = true;
			}
		}
		// Flush the queue

		if (removecache.size() != 0) {
			// Imminent does not override equals, so remove matches by identity. The entries in
			// removecache are the same objects taken from the queue, so each one is found.
			for (Imminent temp : removecache) {
				Synchronizer.INSTANCE.getCache().remove(temp);
			}
			flush(); // dirty.ser
		}

		return isSyncSuccess;
	}

	/**
	 * The file is truncated first. If the queue is empty, only the stream header is written, and
	 * the next read_n_push then fails to read and keeps its in-memory queue.
	 */
	private void flush() {
		try (FileOutputStream fileOut = new FileOutputStream("dirty.ser");
				ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
			out.reset();
			out.flush();
			if (queue.size() != 0)
				out.writeObject(queue);
			out.close();
			fileOut.close();
		} catch (IOException e) {
			log.error("Exception in flush() " + e.toString());
		}
	}

	// The AES key is the stored key rotated left by four characters.
	static String encrypt(String value) throws GeneralSecurityException {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(
					(getKey().substring(4, 16) + getKey().substring(0, 4)).getBytes(CHARSET_NAME_UTF8),
					SECRETKEY_ALG_NAME);
			// The transformation names only the algorithm, so the mode and padding are the
			// provider's defaults.
			Cipher cipher = Cipher.getInstance(CIPHER_ALG_NAME);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte[] arrByte = value.getBytes(CHARSET_NAME_UTF8);
			byte[] arrByteEncoded = cipher.doFinal(arrByte);
			// The result is upper-case hex, two characters per encrypted byte.
			return DatatypeConverter.printHexBinary(arrByteEncoded);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Uses the same rotated key as encrypt. parseHexBinary rejects odd-length or non-hex input
	 * with IllegalArgumentException, which is not a GeneralSecurityException.
	 */
	static String decrypt(String value) throws GeneralSecurityException {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(
					(getKey().substring(4, 16) + getKey().substring(0, 4)).getBytes(CHARSET_NAME_UTF8),
					SECRETKEY_ALG_NAME);
			Cipher cipher = Cipher.getInstance(CIPHER_ALG_NAME);
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return new String(cipher.doFinal(DatatypeConverter.parseHexBinary(value)), CHARSET_NAME_UTF8);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Callers need at least 16 characters because they take substring(4, 16). The rotated
	 * characters, encoded as UTF-8, become the raw key bytes.
	 */
	private static String getKey() {
		String key = "KEY_PLACEHOLDER_";
		return key;
	}

}
