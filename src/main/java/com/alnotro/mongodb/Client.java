/*
 * Opens a MongoDB connection from a connection string using DBDocument's codec registry, so
 * collections reached through getDatabase encode and decode DBDocument. create is the only way to
 * build one, since the constructor is private; getMongoClient hands out the driver client
 * underneath.
 */
package com.alnotro.mongodb;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

/**
 * Connection to the MongoDB server; documents go to and come from it as DBDocument.
 */
public class Client {

	private final MongoClient mongoClient;

	private Client(MongoClient mongoClient) {
		this.mongoClient = mongoClient;
	}

	public static Client create(String connectionString) {
		return new Client(MongoClients.create(MongoClientSettings.builder()
				.applyConnectionString(new ConnectionString(connectionString))
				.codecRegistry(DBDocument.CODEC_REGISTRY).build()));
	}

	public Database getDatabase(String databaseName) {
		return new Database(mongoClient.getDatabase(databaseName));
	}

	public MongoClient getMongoClient() {
		return mongoClient;
	}
}
