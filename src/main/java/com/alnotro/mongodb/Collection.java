/*
 * Wraps a driver MongoCollection of DBDocument and passes each call straight through to it.
 * Results of find and aggregate come back as this package's MongoIterable, which is read through a
 * Cursor. Updates, deletes and counts return the driver's own result types unchanged.
 */
package com.alnotro.mongodb;

import java.util.List;

import org.bson.codecs.configuration.CodecRegistry;
import org.bson.conversions.Bson;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

/**
 * Collection of DBDocument. insertOne and insertMany leave the generated _id in the documents
 * they were given.
 */
public class Collection {

	private final MongoCollection<DBDocument> collection;

	/**
	 * Package-private: instances come from Database.getCollection, which asks the driver for a
	 * collection typed to DBDocument so that the registry's codec decodes every result.
	 */
	Collection(MongoCollection<DBDocument> collection) {
		this.collection = collection;
	}

	/**
	 * Filter, projection, sort, skip and limit are chained onto one query, and the driver sends it
	 * only when the returned iterable is iterated or first is called.
	 */
	public MongoIterable<DBDocument> find(Bson filter, Bson projection, Bson sort, int skip, int limit) {
		return new MongoIterable<DBDocument>(
				collection.find(filter).projection(projection).sort(sort).skip(skip).limit(limit));
	}

	public MongoIterable<DBDocument> find(Bson filter) {
		return new MongoIterable<DBDocument>(collection.find(filter));
	}

	public MongoIterable<DBDocument> aggregate(List<? extends Bson> pipeline) {
		return new MongoIterable<DBDocument>(collection.aggregate(pipeline));
	}

	public void insertOne(DBDocument document) {
		collection.insertOne(document);
	}

	public void insertMany(List<DBDocument> documents) {
		collection.insertMany(documents);
	}

	public UpdateResult updateOne(Bson filter, Bson update, UpdateOptions options) {
		return collection.updateOne(filter, update, options);
	}

	public UpdateResult updateMany(Bson filter, Bson update) {
		return collection.updateMany(filter, update);
	}

	public UpdateResult updateMany(Bson filter, Bson update, UpdateOptions options) {
		return collection.updateMany(filter, update, options);
	}

	public UpdateResult replaceOne(Bson filter, DBDocument replacement) {
		return collection.replaceOne(filter, replacement);
	}

	public DeleteResult deleteOne(Bson filter) {
		return collection.deleteOne(filter);
	}

	public DeleteResult deleteMany(Bson filter) {
		return collection.deleteMany(filter);
	}

	public DBDocument findOneAndDelete(Bson filter) {
		return collection.findOneAndDelete(filter);
	}

	public long countDocuments(Bson filter) {
		return collection.countDocuments(filter);
	}

	public void drop() {
		collection.drop();
	}

	public MongoNamespace getNamespace() {
		return collection.getNamespace();
	}

	/**
	 * DBUtil.getDocSize takes this registry's DBDocument codec to encode a document and measure
	 * its BSON byte size.
	 */
	public CodecRegistry getCodecRegistry() {
		return collection.getCodecRegistry();
	}
}
