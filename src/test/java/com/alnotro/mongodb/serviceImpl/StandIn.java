package com.alnotro.mongodb.serviceImpl;

import com.alnotro.mongodb.constants.GlobalStrings;
import com.alnotro.mongodb.properties.PropertyConfig;

import java.nio.file.Path;

import de.bwaldvogel.mongo.MongoServer;
import standin.mongo.StandInServer;

/**
 * Starts the stand-in MongoDB server once for all tests, on the config's port with the config's
 * user, logging to the installation's log folder.
 */
public final class StandIn {

	public static final Path LOG = Path.of(GlobalStrings.MONGODB_LOG, "mongod.log");
	private static MongoServer server;

	public static synchronized void start() throws Exception {
		if (server == null) {
			PropertyConfig pc = PropertyConfig.getInstance();
			server = StandInServer.start(Integer.parseInt(pc.getMongoDBConfig(GlobalStrings.MONGO_PORT_NUMBER)),
					Synchronizer.decrypt(pc.getMongoDBConfig(GlobalStrings.MONGO_DB_USER)),
					Synchronizer.decrypt(pc.getMongoDBConfig(GlobalStrings.MONGO_DB_PASSWORD)), LOG);
		}
	}
}
