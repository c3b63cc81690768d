/*
 * Wraps a driver MongoDatabase: getCollection gives a Collection typed to DBDocument,
 * listCollectionNames gives names, and runCommand decodes the reply as DBDocument.
 */
package com.alnotro.mongodb;

import com.mongodb.client.MongoDatabase;

public class Database {

	private final MongoDatabase database;

	Database(MongoDatabase database) {
		this.database = database;
	}

	public Collection getCollection(String collectionName) {
		return new Collection(database.getCollection(collectionName, DBDocument.class));
	}

	public MongoIterable<String> listCollectionNames() {
		return new MongoIterable<String>(database.listCollectionNames());
	}

	public DBDocument runCommand(DBDocument command) {
		return database.runCommand(command, DBDocument.class);
	}
}
