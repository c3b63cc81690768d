/*
 * Declares the storage contract that the query builders and backup code work against. Writes are
 * keyed by a string map of DBDocument values, and reads return lists of strings, DBDocument lists,
 * counts or cursors. Several methods take a list of DBDocument stages to aggregate over a named
 * collection, and the log-type methods take a type string where others take a collection name. A
 * few maintenance calls cover optimisation, dropping collections, backup size and log rotation.
 */
package com.alnotro.mongodb.service;

import com.mongodb.client.MongoCursor;
import com.alnotro.mongodb.DBDocument;

import java.util.List;
import java.util.Map;

public interface DBOperations {
	
	
	int insertIntoDB(Map<String, DBDocument> data);
	
	int updateDB(DBDocument partial_doc, Map<String, DBDocument> update_data, boolean upsert, boolean multi);
	
	List<String> readFromDB(String operation, int skip_docs, int set_size, DBDocument filter, DBDocument include_fields, DBDocument sort_field);
	
	List<DBDocument> readDatawithAggregate(String collection_name, List<DBDocument> aggregates);
	
	Long getTotalCountwithAggregate(String collection_name, List<DBDocument> aggregates);
	
	int deleteFromDB(Map<String, DBDocument> filter);
	
	boolean insertLogData(String logType, DBDocument data);
	
	List<String> readLogData(String logType, List<DBDocument> aggregates);
	
	boolean deleteLogData(String logType, DBDocument filter);
	
	int getOperationLogCount(String logType, List<DBDocument> aggregates);
	
	long getTotalCount(String collection_name, DBDocument filter);	
	
	int insertMany(String logType, List<DBDocument> data);
	
	boolean initiateDBOptmization();
	
	void dropCollection(String collection_name);
	
	Double getBackupFileSize();
	
	boolean logRotate();

	<TDocument>MongoCursor<TDocument>
	getCursor(String collectionName, int skipDocuments, int maxResults, DBDocument criteria, DBDocument projection, DBDocument sortColumn, Class<TDocument> resultClass);
	
	<TDocument> MongoCursor<TDocument> getCursorwithAggregate(String collectionName, List<DBDocument> aggregates, Class<TDocument> resultClass);
}
