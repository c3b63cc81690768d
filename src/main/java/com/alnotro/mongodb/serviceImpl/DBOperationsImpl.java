/*
 * Wraps the MongoDB database "srdm" with insert, update, read, count, delete, log-append and
 * maintenance calls. Multi-collection inserts and updates write every collection but the last with
 * a "dirty": true flag, then write the last plainly, then strip the flags. On failure the dirty
 * documents are deleted, and cleanup that fails is handed to Synchronizer.INSTANCE.push. When
 * Synchronizer.INSTANCE.sync() is false, readFromDB, getCursor and getTotalCount exclude ids held
 * in the Synchronizer cache. ABORT_OPERATION set to "true" makes those three, and insertIntoDB,
 * insertMany, updateDB and deleteFromDB, return early with an empty or failure result. LogInfo
 * tracks, per collection, which document receives log entries and its running size.
 */
package com.alnotro.mongodb.serviceImpl;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;
import com.alnotro.mongodb.Client;
import com.alnotro.mongodb.Collection;
import com.alnotro.mongodb.Cursor;
import com.alnotro.mongodb.DBDocument;
import com.alnotro.mongodb.Database;
import com.alnotro.mongodb.MongoIterable;
import com.alnotro.mongodb.constants.GlobalStrings;
import com.alnotro.mongodb.properties.PropertyConfig;
import com.alnotro.mongodb.service.DBOperations;
import com.alnotro.mongodb.util.DBUtil;
import com.alnotro.mongodb.util.Imminent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.bson.types.ObjectId;

public class DBOperationsImpl  implements DBOperations {

	private static Logger log = Logger.getLogger(DBOperationsImpl.class);
	/**
	 * Per-collection bookkeeping for log documents: the _id of the document currently receiving
	 * entries and the summed size of the entries written to it. insertLogData reads it and
	 * doInsertLogIntoNewDoc resets it.
	 */
	LogInfo logInfo = null;
	/**
	 * Wrapper through which most methods reach the database; getCursor and getCursorwithAggregate
	 * instead use the raw driver client from Synchronizer.INSTANCE.getMongoClient().
	 */
	Client client = null;
	/**
	 * 8 * 1024 * 1024 = 8,388,608 bytes. insertLogData appends to the current log document only
	 * while the summed entry sizes stay at or below this.
	 */
	final int MAX_LOG_DOC_SIZE = 8 * 1024 * 1024;


	/**
	 * 
	 * Constructor – DBOperationsImpl( )
	 *
	*/
	public DBOperationsImpl(){
		// Both collaborators are fetched once here and kept for the life of this object.
		client = Synchronizer.INSTANCE.getClient();
		logInfo = LogInfo.getInstance();
	}

	/**
	 * 
	 * Function to insert the given DBDocuments into their MongoDB Collections. 
	 * When more than one collection is given, the documents are inserted as dirty first
	 * and the dirty field is removed once all inserts are done.
	 * @param collections
	 * @return int
	 *
	*/
	public int insertIntoDB(Map<String, DBDocument> collections) {
		// Stays -1 unless the last collection's plain insert succeeds or, with several
		// collections, every dirty flag is removed.
		int ret = -1;

		// Being out of sync alone does not block the write; only out of sync together with
		// ABORT_OPERATION equal to "true" returns -1 before anything is written.
		if(!Synchronizer.INSTANCE.sync() && 
				"true".equals(Synchronizer.INSTANCE.getPropertyValue(GlobalStrings.ABORT_OPERATION)))
		{
			return ret;
		}

		boolean insertStatus = false;
		// Counts down once per key. While it is above 1 the current collection is not the last, so
		// its document goes in flagged dirty. Example: keys A, B, C give counts 3, 2, 1, so A and
		// B are written dirty and C plainly.
		int noofPendingCollectionsCount = collections.size();
		Database srdm = client.getDatabase("srdm");
		Collection targetCollection = null;
		// Maps collection name to the string form of each dirty document's _id, in insertion
		// order, so cleanup and flag removal walk collections in the order they were written.
		Map<String, Object> dirtyCollections = new LinkedHashMap<String, Object>();  
		String collectionName = "";
		DBDocument objSeed = null;
		String dirtyobjID = "";


		// The caller's map iteration order decides which collection counts as last.
		for (Object keyCollection : collections.keySet()) { 
			collectionName = keyCollection.toString() ;  
			targetCollection = srdm.getCollection(collectionName);
			objSeed = collections.get(keyCollection);

			if(noofPendingCollectionsCount>1)	// To Mark the record as dirty when there are more that one collection
			{
				// doInsertAsDirty puts "dirty": true into objSeed itself, so the caller's
				// DBDocument carries the flag afterwards.
				insertStatus = doInsertAsDirty(targetCollection, objSeed);

				// A failed insert deletes the documents already written dirty. Whether or not that
				// cleanup succeeds, the map is set to null, so isdirtyCollectionEmpty below sees
				// it as empty and -1 is returned. If the very first insert fails, the map is still
				// empty and -1 is returned the same way.
				if(!insertStatus)	// Do clean up or revert the insert to this collection even when one fails to insert.
				{
					if(dirtyCollections.size()!=0)
					{
						if(!removedirtyDocuments(dirtyCollections))
						{
							dirtyCollections = null;
						}
						dirtyCollections = null;
					}
					ret = -1;
					break;
				} 
				else
				{	// Store the successful insert documents as dirty, which will be used by cleanup and store collection name also
					// The _id is read after the insert and kept as a string. removedirtyDocuments
					// and removedirtyFields turn it back into an ObjectId, so it must be a valid
					// 24-hex-digit ObjectId string.
					dirtyobjID = objSeed.get("_id").toString();
					dirtyCollections.put(collectionName, dirtyobjID);
				}
			}
			else
			{	// Last (or only) collection
				// With a single collection this is the only write and no dirty bookkeeping
				// happens; a success returns 0 through the empty-map check below.
				insertStatus = doInsert(targetCollection, objSeed);

				if(!insertStatus)	// Do clean up or revert the insert to this collection even when one fails to insert.
				{
					if(dirtyCollections.size()!=0)
					{
						if(!removedirtyDocuments(dirtyCollections))
						{
							dirtyCollections = null;
						}
						dirtyCollections = null;
					}

					return -1;
				}
				
				ret=0;
			}
			
			noofPendingCollectionsCount--;

		} 

		// Reached with an empty map when there was one collection, and with null after a failure;
		// both return ret as it stands.
		if(isdirtyCollectionEmpty(dirtyCollections))
		{
			return ret;
		}

		// With several collections the result depends on flag removal. If any earlier document
		// keeps its flag, -1 is returned even though every insert went through, and the map has
		// already been pushed to the Synchronizer.
		if(removedirtyFields(dirtyCollections))
		{
			dirtyCollections = null;	// Clear the Map since its operation performed successfully
			ret = 0;
		}
		else
		{
			ret = -1;
		}


		return ret;
	}


	/**
	 * 
	 * Function to update the given DBDocuments in their MongoDB Collections. 
	 * When more than one collection is given, the documents are inserted as dirty first
	 * and the dirty field is removed once all operations are done.
	 * @param conditionField, collections, upsertFlag, multiFlag
	 * @return int
	 *
	*/
	public int updateDB(DBDocument conditionField, Map<String, DBDocument> collections, boolean upsertFlag,
			boolean multiFlag) {

		int ret = -1;

		// Same abort gate as insertIntoDB: returns -1 only when out of sync and ABORT_OPERATION is
		// "true".
		if(!Synchronizer.INSTANCE.sync() && 
				"true".equals(Synchronizer.INSTANCE.getPropertyValue(GlobalStrings.ABORT_OPERATION)))
		{
			return ret;
		}

		// Counts down per key as in insertIntoDB; the collection reached when it is 1 is the only
		// one that is actually updated.
		int noofPendingCollections = collections.size();
		boolean cleanFlag = false;
		boolean tempMapStatus = false;
		Database srdm = client.getDatabase("srdm");
		Collection targetCollection = null;
		DBDocument updateSeed = null;
		String collectionName = "";
		String dirtyobjID = "";
		boolean updateStatus = false;
		Map<String, Object>  dirtyCollections = new LinkedHashMap<String, Object>();  

		for (Object keyCollection : collections.keySet()) { 
			collectionName = keyCollection.toString() ;  
			targetCollection = srdm.getCollection(collectionName); 
			updateSeed = collections.get(keyCollection);

			try
			{
				if(noofPendingCollections>1)	// To Mark the record as dirty when there are more that one collection
				{ 
					// Every collection but the last receives its DBDocument as a new dirty insert,
					// not as an update. conditionField, upsertFlag and multiFlag apply only to the
					// last collection.
					updateStatus = doInsertAsDirty(targetCollection, updateSeed);	//Here I am using insert only	

					if(!updateStatus)	// Do clean up or revert the insert to this collection even when one fails to insert.
					{
						if(dirtyCollections.size()!=0)
						{
							if(!removedirtyDocuments(dirtyCollections))
							{
								dirtyCollections = null;
							}
							dirtyCollections = null;
						}
						ret = -1;
						break;

					}
					else
					{	// Store the successful insert documents as dirty, which will be used by cleanup and store collection name also
						// Same id bookkeeping as insertIntoDB, so updateSeed must carry an
						// ObjectId _id by this point.
						dirtyobjID = updateSeed.get("_id").toString();
						dirtyCollections.put(collectionName, dirtyobjID);
					}
				}
				else
				{	// Last (or only) collection
					// conditionField selects the documents, and updateSeed is sent as the update
					// itself.
					updateStatus = doUpdate(targetCollection, conditionField, updateSeed, upsertFlag, multiFlag);

					if(!updateStatus)	// Do clean up or revert the insert to this collection even when one fails to insert.
					{
						if(dirtyCollections.size()!=0)
						{
							if(!removedirtyDocuments(dirtyCollections))
							{
								dirtyCollections = null;
							}
							dirtyCollections = null;
						}

						return -1;
					}
					
					ret = 0;
				}	
			} 
			catch (Exception e) {
				// Reached only by exceptions thrown outside doInsertAsDirty and doUpdate, which
				// catch their own. The log line takes the collection name from targetCollection's
				// namespace.
				log.error("Exception occured::updateDB"+targetCollection.getNamespace().getCollectionName()+","+e.getMessage().toString());
				if(noofPendingCollections == 1)
				{
					ret = -1;
				}
				else
				{
					break;
				}
			}

			noofPendingCollections--;

		} 

		// Runs only when dirty inserts remain in the map. A successful flag removal sets 0 and a
		// failure sets -1, whatever ret was before.
		tempMapStatus = isdirtyCollectionEmpty(dirtyCollections);

		if(!tempMapStatus)
		{
			cleanFlag = removedirtyFields(dirtyCollections);
			if(cleanFlag )
			{
				dirtyCollections = null;	// Clear the Map since its operation performed successfully
				ret = 0;
			}
			else
			{
				ret = -1;
			}
		}

		return ret;	
	}

	/**
	 * 
	 * Function to get specified field(s) in DBDocument from a specified MongoDB Collection. 
	 * This may return one or multiple documents as per the query result obtained.
	 * @param collectionName, skip, limit, searchField, projectFields, sortField
	 * @return List<String>
	 *
	*/
	public List<String> readFromDB(String collectionName, int skip, int limit, DBDocument searchField, DBDocument projectFields, DBDocument sortField) {

		List<String> retList = new ArrayList<String>();

		if(!Synchronizer.INSTANCE.sync())
		{
			DBDocument exclusionValue = new DBDocument();
			// When not in sync, documents whose ids the Synchronizer cache holds for this
			// collection are excluded with $nin on _id, joined with $and so that an _id condition
			// already in searchField still applies.
			exclusionValue.put("$nin", getDirtyDocumentIds(collectionName));
			searchField = new DBDocument("$and", Arrays.asList(searchField, new DBDocument("_id", exclusionValue)));

			// The abort check sits inside the out-of-sync branch, so ABORT_OPERATION only matters
			// when sync() is false; the result is then an empty list.
			if("true".equals(Synchronizer.INSTANCE.getPropertyValue(GlobalStrings.ABORT_OPERATION)))
			{
				return retList;
			}
		}


		Collection targetCollection = null;
		Database srdm = client.getDatabase("srdm");
		targetCollection = srdm.getCollection(collectionName);
		// Filter, projection, sort, skip and limit go to the Collection wrapper's find in that
		// order. Each document is added as its toString form, so callers receive strings, not
		// documents.
		Cursor cursor = targetCollection.find(searchField,projectFields, sortField, skip, limit).iterator();

		if(cursor != null) {  
			while(cursor.hasNext()) {  
				retList.add(cursor.nextDocument().toString());
			} 
		}                          

		return retList;
	}

	/**
	 * Runs an aggregation pipeline and returns every result document. Unlike readFromDB, it makes
	 * no Synchronizer check and excludes no cached ids.
	 */
	@Override
	public List<DBDocument> readDatawithAggregate(String collectionName, List<DBDocument> pipelineObj) {

		Collection collection = null;
		Database srdm = client.getDatabase("srdm");
		List<DBDocument> dbobjResults = new ArrayList<DBDocument>();
		Cursor cursor = null;
		collection = srdm.getCollection(collectionName);

		// The stages are copied into a list of the exact size, so the pipeline handed to aggregate
		// is a separate list object from the caller's.
		List<DBDocument> pipeline = new ArrayList<DBDocument>(pipelineObj.size());

		for(DBDocument obj: pipelineObj) {
			pipeline.add(obj);
		}

		// allowDiskUse(true) lets stages that exceed the server's in-memory limit write temporary
		// files instead of failing.
		cursor  = collection.aggregate(pipeline).allowDiskUse(true).iterator();

		if(cursor != null) {  
			while(cursor.hasNext()) {  
				dbobjResults.add(cursor.nextDocument());
			} 
		}

		return dbobjResults;
	}


	/**
	 * Returns the "totalCount" field of the pipeline's result as a Long, or 0 when there is no
	 * result or the aggregation throws.
	 */
	@Override
	public Long getTotalCountwithAggregate(String collectionName, List<DBDocument> pipelineObj) {

		Collection collection = null;
		Database srdm = client.getDatabase("srdm");
		Cursor cursor = null;
		collection = srdm.getCollection(collectionName);
		Long totalCount = 0L;

		List<DBDocument> pipeline = new ArrayList<DBDocument>(pipelineObj.size());

		for(DBDocument obj: pipelineObj) {
			pipeline.add(obj);
		}
		try
		{
			cursor  = collection.aggregate(pipeline).allowDiskUse(true).iterator();

			while(cursor.hasNext()) {  
				// Only the last result document's value survives the loop. A missing field reads
				// as 0 through getInteger's default, and the int is widened to long.
				totalCount = (long) cursor.nextDocument().getInteger("totalCount",0);
			}                        
		}
		catch(Exception e) {
			log.error("getTotalCountwithAggregate() failed with result" + e.toString());
		}


		return totalCount;
	}

	/**
	 * 
	 * Function to delete DBDocuments from their MongoDB Collections. 
	 * @param collections
	 * @return int
	 *
	*/
	public int deleteFromDB(Map<String, DBDocument> collections) {
		int ret = -1;

		// Same abort gate as insertIntoDB.
		if(!Synchronizer.INSTANCE.sync() && 
				"true".equals(Synchronizer.INSTANCE.getPropertyValue(GlobalStrings.ABORT_OPERATION)))
		{
			return ret;
		}

		Collection targetCollection = null;
		boolean deleteStatus = false;
		String collectionName = "";
		boolean tempMapStatus = false;
		boolean cleanFlag = false;
		// Equals collections.size() only on the first pass, which is how the first delete is told
		// apart below.
		int noofPendingCollectionsCount = collections.size();
		boolean abortDeletion = false;
		Database srdm = client.getDatabase("srdm");
		Map<String, Object> dirtyCollections = new LinkedHashMap<String, Object>(); 

		for (Object keyCollection : collections.keySet()) { 
			collectionName = keyCollection.toString() ;  
			targetCollection = srdm.getCollection(collectionName);

			// True only on the first key of the map. A failure there returns -1 at once with nothing
			// deleted. After that abortDeletion is false, so failed deletes are retried and
			// collected instead of stopping the loop.
			if(noofPendingCollectionsCount==collections.size())	// Any error in the very first delete operation will stop the whole process immediately
			{
				abortDeletion = true;
			}

			// doDelete removes every document matching the given DBDocument. For any collection
			// after the first, it also retries a failed delete once before reporting false.
			deleteStatus = doDelete(targetCollection, collections.get(keyCollection), abortDeletion);
			if(!deleteStatus && abortDeletion)
			{
				ret = -1;
				return ret;		// To exit if there is error in a very first operation. 
			}
			else 
			{
				// After the first success, abortDeletion stays false for the rest of the loop. A
				// collection whose delete and retry both failed is stored with its filter
				// DBDocument, unlike the id strings that insertIntoDB stores.
				if(deleteStatus)
				{
					abortDeletion = false;	// Once Deletion starts, operation must continue with out abortion
				} 
				else
				{
					dirtyCollections.put(collectionName, collections.get(keyCollection));
				}
			}

			noofPendingCollectionsCount--;
		} 

		// Example: with keys A, B, C, where A succeeds, B fails twice and C succeeds, only B is
		// left in the map, so B gets a third attempt below. If every delete succeeded, the map is
		// empty and 0 is returned.
		tempMapStatus = isdirtyCollectionEmpty(dirtyCollections);
		if(tempMapStatus)
		{
			ret = 0;
			return ret;
		}

		// The second attempt uses deleteMany with the same filter, as the first one did.
		cleanFlag = removeDocuments(dirtyCollections);
		// If the third attempt also fails, the whole map is pushed to the Synchronizer with
		// OP_DEL_DOC and -1 is returned.
		if(cleanFlag )
		{
			dirtyCollections = null;	// Clear the Map since it operation performed successfully
			ret = 0;
		}
		else
		{
			ret = -1;
		}

		return ret;
	}


	/**
	 * 
	 * Function to insert a list of documents into a specific MongoDB Collection.
	 * @param collectionName, documents
	 * @return int
	 *
	*/
	@Override
	public int insertMany(String collectionName, List<DBDocument> documents) {

		int ret = -1;

		if(!Synchronizer.INSTANCE.sync() && 
				"true".equals(Synchronizer.INSTANCE.getPropertyValue(GlobalStrings.ABORT_OPERATION)))
		{
			return ret;
		}

		Collection targetCollection = null;

		Database srdm = client.getDatabase("srdm");
		targetCollection = srdm.getCollection(collectionName);

		try
		{
			// Inserts the whole list in one call. Any exception yields -1 without logging, and
			// documents written before it are not removed here.
			targetCollection.insertMany(documents);
			ret = 0;
		}

		catch (Exception e) {
			ret = -1;

		}

		return ret;

	}

	/**
	 * Appends one log entry to a log collection, either by $push into the current log document or
	 * by creating a new one, and reports success as true.
	 */
	@Override
	public boolean insertLogData(String collectionName, DBDocument document) {
		Collection collection = null;
		Database srdm = client.getDatabase("srdm");
		collection = srdm.getCollection(collectionName);
		boolean ret = false;
		int docSize = getDocSize(document, collection);
		int logDocSize = logInfo.getLogDocSize(collectionName);
		ObjectId logDocId = logInfo.getLogDocId(collectionName);

		// A tracked size of 0 means no current log document is known for this collection, so a new
		// one is started.
		if(0 == logDocSize){
			ret = doInsertLogIntoNewDoc(document, collection, docSize);
		}
		else if(logDocSize + docSize <= MAX_LOG_DOC_SIZE && logDocId != null){
			boolean result = doUpdateLogArray(document, logDocId, collection);
			if(result){
				// The tracked total grows only after the push reports success.
				logDocSize = logDocSize + docSize;
				logInfo.setLogDocSize(logDocSize, collectionName);
				ret = true;
			}
			else {
				// A failed push falls back to a new document, which resets the tracked id and
				// size.
				ret = doInsertLogIntoNewDoc(document, collection, docSize);
			}
		}
		else{
			ret = doInsertLogIntoNewDoc(document, collection, docSize);
		}
		return ret;
	}

	/**
	 * Runs the pipeline over a log collection. For each result it turns the collection's entry
	 * array into a string and strips the outer brackets, returning one string per result document.
	 */
	@Override
	public List<String> readLogData(String collectionName, List<DBDocument> aggregationPipeline) {
		List<String> retList = new ArrayList<String>();
		Collection collection = null;
		Database srdm = client.getDatabase("srdm");
		collection = srdm.getCollection(collectionName);
		Cursor cursor = null;

		// The caller's pipeline is passed as is, with no copy and no Synchronizer check.
		cursor  = collection.aggregate(aggregationPipeline).allowDiskUse(true).iterator();
		if(cursor != null) {  
			while(cursor.hasNext()) {  
				DBDocument rDoc = cursor.nextDocument();
				String input = "";
				// Each collection name selects the array field that holds its entries. These match
				// the names that doInsertLogIntoNewDoc and doUpdateLogArray write; five
				// collections share "opeLogList".
				switch(collectionName)
				{
				case "iPAUGroupOpeLogCollection":
					input = rDoc.get("groupOpeLogList").toString();
					break;
				case "iPAUDeviceOpeLogCollection":
					input = rDoc.get("deviceOpeLogList").toString();
					break;
				case "tcoOperationLogCollection":
					input = rDoc.get("tcoOpeLogList").toString();
					break;
				case "fdOpeLogCollection":
					input = rDoc.get("fdOpeLogList").toString();
					break;
				case "cmnOpeLog":
					input = rDoc.get("opeLogList").toString();
					break;
				case "cmnSysMgtLog":
					input = rDoc.get("sysMgtLogList").toString();
					break;
				case "tcoCloningExecutionLog":
					input = rDoc.get("cloningExecutionLogList").toString();
					break;
				case "tcoSecurityCheckHistoryCollection":
					input = rDoc.get("securityCheckHistoryList").toString();
					break;
				case "fssOpeLog":
					input = rDoc.get("fssOpeLogList").toString();
					break;	
				case "idpDeviceLog":
					input = rDoc.get("deviceLogList").toString();
					break;
				case "idpDeviceOpeLog":
					input = rDoc.get("opeLogList").toString();
					break;	
				case "idpGroupOpeLog":
					input = rDoc.get("opeLogList").toString();
					break;	
				case "idpDomainOpeLog":
					input = rDoc.get("opeLogList").toString();
					break;
				case "ddOpeLog":
					input = rDoc.get("opeLogList").toString();
					break;
				default:
					log.error("Target collection for operation log read is not available, Collection Name: "+collectionName);
					break;
				}
				//input is in format [{...},...]. So removing the first '[' and the last ']'.
				retList.add(input.substring(input.indexOf("[")+1,input.lastIndexOf("]")));
			} 
		} 
		return retList;
	}

	/**
	 * Returns a driver cursor that decodes results into documentClass. It applies the same
	 * out-of-sync exclusion and abort rule as readFromDB, but returns null on abort, so callers
	 * must check for null. The cursor is not closed here; the caller owns it.
	 */
	public <TDocument> MongoCursor<TDocument> getCursor(String collectionName,int skip, int limit,
			DBDocument searchField, DBDocument projectionFields, DBDocument sortFields, Class<TDocument> documentClass) {

		if (!Synchronizer.INSTANCE.sync()) {
			DBDocument exclusionValue = new DBDocument();
			exclusionValue.put("$nin", getDirtyDocumentIds(collectionName));
			// Unlike readFromDB, a null searchField is replaced by an empty document before being
			// wrapped in $and.
			searchField = new DBDocument("$and", Arrays.asList(searchField == null ? new DBDocument() : searchField,
					new DBDocument("_id", exclusionValue)));
			if ("true".equals(Synchronizer.INSTANCE.getPropertyValue(GlobalStrings.ABORT_OPERATION))) {
				return null;
			}
		}

		MongoClient mongoClient = Synchronizer.INSTANCE.getMongoClient();
		MongoDatabase srdm = mongoClient.getDatabase("srdm");
		MongoCollection<TDocument> targetCollection = srdm.getCollection(collectionName, documentClass);
		// One empty document stands in for any null filter, projection or sort. An empty filter
		// matches everything, an empty projection returns all fields, and an empty sort leaves the
		// server's order.
		DBDocument object = new DBDocument();
		

		// In the driver, a limit of 0 means no limit, and a skip of 0 skips nothing.
		return targetCollection.find(searchField == null ? object : searchField)
				.projection(projectionFields == null ? object : projectionFields)
				.sort(sortFields == null ? object:sortFields)
				.skip(skip)
				.limit(limit)
				.iterator();
	}

	/**
	 * Aggregation counterpart of getCursor, with no sync check or id exclusion. The caller owns
	 * the returned cursor and must close it.
	 */
	public <TDocument> MongoCursor<TDocument> getCursorwithAggregate(String collectionName, List<DBDocument> pipelineObj, Class<TDocument> documentClass) {
		
		MongoClient mongoClient = Synchronizer.INSTANCE.getMongoClient();
		MongoDatabase srdm = mongoClient.getDatabase("srdm");
		MongoCollection<TDocument> collection = srdm.getCollection(collectionName, documentClass);
		return collection.aggregate(pipelineObj).allowDiskUse(true).iterator();
	
	}

	
	/**
	 * Removes matching log entries from the arrays of every document in the collection while
	 * keeping the documents themselves; returns true unless the update throws.
	 */
	@Override
	public boolean deleteLogData(String collectionName, DBDocument deleteQuery) {
		
		boolean ret = false;
		Collection collection = null;
		Database srdm = client.getDatabase("srdm");
		collection = srdm.getCollection(collectionName);
		try {
			// The empty filter matches every document, and $pull removes from each named array the
			// elements matching the condition given in deleteQuery.
			collection.updateMany(new DBDocument(), new DBDocument("$pull", deleteQuery));            
			ret = true;
		}
		catch(Exception e) {
			log.error("deleteLogData() Failed");
		}

		return ret;

	}

	/**
	 * Same pattern as getTotalCountwithAggregate but returns an int: the last result's
	 * "totalCount", or 0 when there is no result or the call throws.
	 */
	@Override
	public int getOperationLogCount(String collectionName, List<DBDocument> pipeline) {
		Collection collection = null;
		Database srdm = client.getDatabase("srdm");	    
		collection = srdm.getCollection(collectionName);
		Cursor cursor = null;
		int totalCount = 0;


		try {			
			cursor  = collection.aggregate(pipeline).allowDiskUse(true).iterator();
			if(cursor != null) {  
				while(cursor.hasNext()) {
					DBDocument rDoc = cursor.nextDocument();         			        			
					totalCount = rDoc.getInteger("totalCount",0);
				}
			}
		}
		catch(Exception e) {
			log.error("getOperationLogCount() is Failed" + e.toString());
		}
		return totalCount;
	}

	/**
	 * Counts documents matching searchField, with the same out-of-sync exclusion as readFromDB.
	 * Returns 0 when out of sync and ABORT_OPERATION is "true".
	 */
	public long getTotalCount(String collectionName, DBDocument searchField) {


		if(!Synchronizer.INSTANCE.sync())
		{
			DBDocument exclusionValue = new DBDocument();
			exclusionValue.put("$nin", getDirtyDocumentIds(collectionName));
			searchField = new DBDocument("$and", Arrays.asList(searchField, new DBDocument("_id", exclusionValue)));

			if("true".equals(Synchronizer.INSTANCE.getPropertyValue(GlobalStrings.ABORT_OPERATION)))
			{
				return 0;
			}
		}


		Collection targetCollection = null;
		Database srdm = client.getDatabase("srdm");
		targetCollection = srdm.getCollection(collectionName);
		return targetCollection.countDocuments(searchField);
	}


	/**
	 * 
	 * private Function to get the ids of the documents of a collection held in the Synchronizer cache
	 * @param collectionName
	 * @return List<ObjectId>
	 *
	*/
	private List<ObjectId> getDirtyDocumentIds(String collectionName){
		// If no cached entry matches, the callers still build {"$nin": []}, which excludes
		// nothing.
		List<ObjectId> residueList = new ArrayList<ObjectId>();
		Object docObjectId = null;
		Imminent residue;
		List<Imminent> cache = Synchronizer.INSTANCE.getCache();
		Iterator<Imminent> iter = cache.iterator();

		while(iter.hasNext()) {
			residue = iter.next();
			docObjectId = residue.getObjId();

			// Collection names are compared ignoring case. Each cached id is converted through its
			// string form; one that is not an ObjectId, such as the filter of a failed delete, is skipped.
			if(collectionName.equalsIgnoreCase(residue.getCollectionName()) && ObjectId.isValid(docObjectId.toString()))
			{
				residueList.add(new ObjectId(docObjectId.toString()));
			}
		}

		return residueList;
	}


	/**
	 * 
	 * private Function to update the Document 
	 * @param targetCollection, conditionField, objSeed, upsertFlag, multiFlag
	 * @return boolean
	 *
	*/
	private boolean doUpdate(Collection targetCollection, DBDocument conditionField, DBDocument objSeed, boolean upsertFlag, 
			boolean multiFlag ) {  
		boolean status= false;

		// With multiFlag false, only the first matching document is updated; with true, every
		// match is. upsertFlag makes the server insert a document when nothing matches.
		if(!multiFlag)	
		{
			try {
				targetCollection.updateOne(conditionField, objSeed, new UpdateOptions().upsert(upsertFlag));  
				// True whenever the call returns without an exception, including when no document
				// matched.
				status = true;
			} catch (Exception e) {
				status = false;
				log.error("doUpdate() failed when multiFlag is false:" + e +"conditionField:"+ conditionField);
				// e.getStackTrace()[0] is the frame where the exception was thrown, so the logged
				// method name may belong to a driver class rather than this one.
				errorDetails(e.getStackTrace()[0].getMethodName(),objSeed);
			}
		}		
		else
		{
			try {
				targetCollection.updateMany(conditionField, objSeed, new UpdateOptions().upsert(upsertFlag));  
				status= true;
			} catch (Exception e) {
				status= false;
				log.error("doUpdate() failed when multiFlag is true:"+e+"conditionField:"+ conditionField);
				errorDetails(e.getStackTrace()[0].getMethodName(),objSeed);
			}
		}
		return status; 	     
	}


	/**
	 * 
	 * private Function to Insert given document as dirty.
	 * @param Collection, DBDocument
	 * @return boolean
	 *
	*/
	private boolean doInsertAsDirty(Collection targetCollection, DBDocument objSeed ) {
		boolean status = false;
		try {

			// The flag is set before the insert so the stored document carries it. It stays in
			// objSeed even if the insert fails.
			objSeed.put("dirty", true);
			targetCollection.insertOne(objSeed);  
			status = true;
		} catch (Exception e) {
			status = false;
			log.error("doInsertAsDirty() failed:" + e);
			errorDetails(e.getStackTrace()[0].getMethodName(),objSeed);
		}
		return status;
	}


	/**
	 * 
	 * private Function to remove the documents inserted as dirty when a later insert failed.
	 * @param MAP
	 * @return boolean
	 *
	*/
	private boolean removedirtyDocuments(Map<String, Object> dirtyCollections) {
		// Deletes each dirty document by _id and stops at the first failure. On that failure the
		// whole map, including collections already cleaned, is pushed to the Synchronizer with
		// OP_DEL_DOC. The result reflects the last attempt, and an empty map gives false.
		boolean isdocRemoved = false;
		Database srdm = client.getDatabase("srdm");
		Collection collection = null;
		Object obj=null;
		String collectionName = "";

		for (Object keyCollection : dirtyCollections.keySet()) { 
			collectionName = keyCollection.toString();  
			obj = getObjectId(dirtyCollections.get(keyCollection).toString());
			collection = srdm.getCollection(collectionName);

			try 
			{				
				// findOneAndDelete returns null rather than throwing when nothing matches, so a
				// document that is already gone still counts as removed.
				collection.findOneAndDelete(Filters.eq("_id", obj));
				isdocRemoved = true;
			} 
			catch (Exception e) 
			{
				isdocRemoved = false;

				String operationType = GlobalStrings.OP_DEL_DOC;
				Synchronizer.INSTANCE.push(dirtyCollections, operationType);
				log.error("Synchronizer push invoked for cleanup with Operationtype:"+operationType);

				break;
			}
		}
		return isdocRemoved;
	}


	/**
	 * 
	 * private Function to Insert given DBDocument
	 * @param Collection, DBDocument
	 * @return boolean
	 *
	*/
	private boolean doInsert(Collection targetCollection, DBDocument objSeed ) {
		boolean status;
		try {

			// doInsertLogIntoNewDoc reads _id back from this same object after this returns true.
			targetCollection.insertOne(objSeed);  
			status = true;
		} catch (Exception e) {
			status = false;
			log.error("doInsert() failed:" + e);
			errorDetails(e.getStackTrace()[0].getMethodName(),objSeed);
		}
		return status;
	}	


	/**
	 * 
	 * private Function to check whether Map is empty or not.
	 * @param MAP
	 * @return boolean
	 *
	*/
	private boolean isdirtyCollectionEmpty(Map<String, Object> dirtyCollections) {

		boolean emptyStatus;

		// null counts as empty because the callers set the map to null after cleanup; both cases
		// skip flag removal.
		if(dirtyCollections == null || dirtyCollections.size()==0)
		{
			emptyStatus = true;
		}
		else
		{
			emptyStatus = false;
		}
		return emptyStatus;
	}


	/**
	 * 
	 * private Function to remove the dirty fields from the documents.
	 * @param MAP
	 * @return boolean
	 *
	*/
	private boolean removedirtyFields(Map<String, Object> dirtyCollections) {

		DBDocument record = null;
		boolean cleanFlag = false;
		String collectionName = "";
		Database srdm = client.getDatabase("srdm");
		Collection collection = null;
		Object obj = null;

		for (Object keyCollection : dirtyCollections.keySet()) { 
			collectionName = keyCollection.toString();  
			obj = getObjectId(dirtyCollections.get(keyCollection).toString());
			collection = srdm.getCollection(collectionName);

			try 
			{
				// The flag is removed by reading the whole document, dropping the key in memory,
				// and replacing the stored document by _id with that copy. A document that is no
				// longer present makes first() return null, and the resulting exception is handled
				// like any other failure.
				record = collection.find(Filters.eq("_id", obj)).first();
				record.remove("dirty");
				collection.replaceOne(Filters.eq("_id", obj), record);			// Replacing the Document without the dirty key
				cleanFlag = true;
			} 

			catch (Exception e) 
			{	cleanFlag = false;

			String operationType = GlobalStrings.OP_DEL_FIELD;
			// On the first failure, the whole map, including collections already cleaned, is
			// pushed with OP_DEL_FIELD and the loop stops. The result is that of the last attempt.
			Synchronizer.INSTANCE.push(dirtyCollections, operationType);
			log.error("Synchronizer push invoked for cleanup with Operationtype:"+operationType);

			break;			
			}
		}

		return cleanFlag;
	}


	/**
	 * 
	 * private Function to get the ObjectID from String ID.
	 * @param String
	 * @return Object
	 *
	*/
	private Object getObjectId(String sid) {
		// new ObjectId throws IllegalArgumentException unless sid is a 24-character hex string.
		return new ObjectId(sid);
	}


	/**
	 *
	 * private Function to delete the DBDocument.
	 * @param Collection, DBDocument, boolean
	 * @return boolean
	 *
	 */
	private boolean doDelete(Collection targetCollection, DBDocument dbDocument, boolean abortDeletion ) {
		boolean  status;
		try {
			// deleteMany removes every document matching dbDocument, so an empty DBDocument would
			// match the whole collection.
			targetCollection.deleteMany(dbDocument);
			status = true;
		} 
		catch (Exception e) 
		{
			status = false;

			// A failed delete is retried once through doDeleteRetry, but only when this is not
			// the first delete of deleteFromDB.
			if(abortDeletion)
			{
				return status;									// Operation will be stopped immediately when there is delete error
			}
			else
			{

				try 
				{
					// Any exception reaching here from the retry is swallowed, and status keeps
					// the value it had.
					status = doDeleteRetry(targetCollection, dbDocument );
				} 
				catch (Exception e1) 
				{		}

				// Logged after the retry, whether or not the retry succeeded.
				log.error("doDelete() Failed" + e);
				errorDetails(e.getStackTrace()[0].getMethodName(),dbDocument);
			} 
		}
		return status;
	}


	/**
	 * A single immediate repeat of the same deleteMany, with no delay; returns true on success.
	 */
	private boolean doDeleteRetry(Collection targetCollection, DBDocument dbDocument ) {
		boolean  status;
		try {
			targetCollection.deleteMany(dbDocument);
			status = true;
		} 
		catch (Exception e) 
		{
			status = false;

			log.error("doDeleteRetry() Failed"  + e);
			errorDetails(e.getStackTrace()[0].getMethodName(),dbDocument);
		}
		return status;
	}


	/**
	 * Logs the method name followed by the whole input document in its toString form.
	 */
	private void errorDetails( String method, DBDocument objSeed ) {
		log.error("DB Exception Occured::" + method + "(), with inputdata->>" + objSeed.toString() + "<--inputdata END");
	}


	/**
	 * 
	 * private Function to delete the given documents; on failure the collections are pushed to the Synchronizer. 
	 * @param MAP
	 * @return boolean
	 *
	*/
	private boolean removeDocuments(Map<String, Object> dirtyCollections) {
		boolean isdocRemoved = false;
		String collectionName = "";
		Database srdm = client.getDatabase("srdm");
		Collection collection = null;

		for (Object keyCollection : dirtyCollections.keySet()) { 
			collectionName = keyCollection.toString();  
			collection = srdm.getCollection(collectionName);

			try 
			{
				// The values are the filter DBDocuments that deleteFromDB stored for deletes that
				// failed twice.
				DBDocument delDoc = (DBDocument) dirtyCollections.get(keyCollection);
				collection.deleteMany(delDoc);
				isdocRemoved = true;
			} 
			catch (Exception e) 
			{
				isdocRemoved = false;

				String operationType = GlobalStrings.OP_DEL_DOC;
				// On the first failure, the whole map, including collections deleted earlier in
				// this loop, is pushed with OP_DEL_DOC and the loop stops.
				Synchronizer.INSTANCE.push(dirtyCollections, operationType);
				log.error("Synchronizer push invoked for cleanup with Operationtype:"+operationType);

				break;
			}
		}
		return isdocRemoved;
	}


	/**
	 * 
	 * Function to compact every collection of the database, logging the storage stats before and after.
	 * @return boolean
	 *
	*/
	@Override
	public boolean initiateDBOptmization() {
		boolean optimizationResult = false;
		log.info("Mongo Optmizer started...");
		Database srdmDB = client.getDatabase("srdm");
		// Visits every collection name in srdm. For each one, a stats command runs before and
		// after a compact command, and the reported sizes are logged.
		MongoIterable collectionNames = srdmDB.listCollectionNames();
		Cursor collectionIterator = collectionNames.iterator();
		DBDocument compactObj = new DBDocument();
		DBDocument storageStatsObj = new DBDocument();
		String collectionName = "";
		String result = "";
		String resultAfter = "";
		int avgObjSizeValue = 0;
		int storageSizeValue = 0;
		int totalIndexSizeValue = 0;
		int countValue = 0;
		int sizeValue = 0;
		long fileSizeinBytes = 0L;
		long fileSizeInReuseBytes = 0L;
		JSONObject j_blockData = new JSONObject();

		while(collectionIterator.hasNext()) {
			collectionName = collectionIterator.next().toString();
			// storageStatsObj and compactObj are reused across iterations. Putting the same keys
			// again overwrites them, so each command names the current collection.
			storageStatsObj.put(GlobalStrings.MONGO_OPERATOR_COLLSTAT, collectionName);
			storageStatsObj.put(GlobalStrings.MONGO_UNIT, GlobalStrings.ONEKB);
			log.info("Operation stats before " + storageStatsObj.toJson());
			DBDocument storageStatsResult = srdmDB.runCommand(storageStatsObj);
			result = storageStatsResult.toJson();
			JSONObject projectDataBefore = JSONObject.fromObject(result);
			avgObjSizeValue = projectDataBefore.getInt(GlobalStrings.MONGO_NODE_AVG_OBJECT_SIZE);
			storageSizeValue = projectDataBefore.getInt(GlobalStrings.MONGO_NODE_STORAGE_SIZE);
			totalIndexSizeValue = projectDataBefore.getInt(GlobalStrings.MONGO_NODE_TOTAL_INDEX_SIZE);
			// Index block details are read only when present. Otherwise the values from the
			// previous collection, or 0 on the first, are logged.
			if(projectDataBefore.containsKey(GlobalStrings.MONGO_NODE_INDEXDETAIL))
			{
				j_blockData = projectDataBefore.getJSONObject(GlobalStrings.MONGO_NODE_INDEXDETAIL)
						.getJSONObject(GlobalStrings.MONGO_NODE_ID).getJSONObject(GlobalStrings.MONGO_NODE_BLOCKDATA);
				fileSizeinBytes = j_blockData.getLong(GlobalStrings.MONGO_NODE_FILESIZE_BYTES);
				fileSizeInReuseBytes = j_blockData.getLong(GlobalStrings.MONGO_NODE_FILESIZE_REUSEABLE);
			}
			countValue = projectDataBefore.getInt(GlobalStrings.MONGO_NODE_OBJECT_COUNT);
			sizeValue = projectDataBefore.getInt(GlobalStrings.MONGO_NODE_OBJECT_SIZE);
			log.info("\n" + collectionName + "[BEFORE]=" + GlobalStrings.MONGO_NODE_AVG_OBJECT_SIZE + avgObjSizeValue
					+ GlobalStrings.MONGO_NODE_STORAGE_SIZE + storageSizeValue + ",:"
					+ GlobalStrings.MONGO_NODE_TOTAL_INDEX_SIZE + totalIndexSizeValue + ",:"
					+ GlobalStrings.MONGO_NODE_OBJECT_COUNT + countValue + ",:" + GlobalStrings.MONGO_NODE_OBJECT_SIZE
					+ sizeValue);
			log.info("\n" + collectionName + "[BEFORE]=" + GlobalStrings.MONGO_NODE_FILESIZE_BYTES + ":"
					+ fileSizeinBytes + GlobalStrings.MONGO_NODE_FILESIZE_REUSEABLE + ",:" + fileSizeInReuseBytes);

			compactObj.put(GlobalStrings.MONGO_OPERATOR_COMPACT, collectionName);
			log.info("Exec Optimz on " + compactObj.toJson());
			DBDocument compactResult = srdmDB.runCommand(compactObj);
			result = compactResult.toJson();
			log.info(collectionName + "=" + result);

			log.info("Operation stats after" + storageStatsObj.toJson());
			DBDocument storageStatsResultAfter = srdmDB.runCommand(storageStatsObj);
			resultAfter = storageStatsResultAfter.toJson();
			JSONObject projectDataAfter = JSONObject.fromObject(resultAfter);
			// Average object size is read only when present; otherwise the value from before the
			// compact is logged.
			if(projectDataAfter.containsKey(GlobalStrings.MONGO_NODE_AVG_OBJECT_SIZE))
			{
				avgObjSizeValue = projectDataAfter.getInt(GlobalStrings.MONGO_NODE_AVG_OBJECT_SIZE);
			}
			storageSizeValue = projectDataAfter.getInt(GlobalStrings.MONGO_NODE_STORAGE_SIZE);
			totalIndexSizeValue = projectDataAfter.getInt(GlobalStrings.MONGO_NODE_TOTAL_INDEX_SIZE);
			if(projectDataAfter.containsKey(GlobalStrings.MONGO_NODE_INDEXDETAIL))
			{
				j_blockData = projectDataAfter.getJSONObject(GlobalStrings.MONGO_NODE_INDEXDETAIL)
						.getJSONObject(GlobalStrings.MONGO_NODE_ID).getJSONObject(GlobalStrings.MONGO_NODE_BLOCKDATA);
				fileSizeinBytes = j_blockData.getLong(GlobalStrings.MONGO_NODE_FILESIZE_BYTES);
				fileSizeInReuseBytes = j_blockData.getLong(GlobalStrings.MONGO_NODE_FILESIZE_REUSEABLE);
			}
			countValue = projectDataAfter.getInt(GlobalStrings.MONGO_NODE_OBJECT_COUNT);
			sizeValue = projectDataAfter.getInt(GlobalStrings.MONGO_NODE_OBJECT_SIZE);
			log.info(collectionName + "[AFTER]=" + resultAfter);
			log.info("\n" + collectionName + "[AFTER]=" + GlobalStrings.MONGO_NODE_AVG_OBJECT_SIZE + avgObjSizeValue
					+ GlobalStrings.MONGO_NODE_STORAGE_SIZE + storageSizeValue + ",:"
					+ GlobalStrings.MONGO_NODE_TOTAL_INDEX_SIZE + totalIndexSizeValue + ",:"
					+ GlobalStrings.MONGO_NODE_OBJECT_COUNT + countValue + ",:" + GlobalStrings.MONGO_NODE_OBJECT_SIZE
					+ sizeValue);
			log.info("\n" + collectionName + "[AFTER]=" + GlobalStrings.MONGO_NODE_FILESIZE_BYTES + ":"
					+ fileSizeinBytes + GlobalStrings.MONGO_NODE_FILESIZE_REUSEABLE + ",:" + fileSizeInReuseBytes);
			// Any exception from a command or a JSON read propagates out of the method. true means
			// at least one collection was processed, so a database with no collections gives
			// false.
			optimizationResult = true;
		}
		return optimizationResult;
	}


	/**
	 * Drops the named collection together with its documents and indexes.
	 */
	@Override
	public void dropCollection(String collectionName) {
		log.info("Dropping the collection: " + collectionName);
		Database srdm = client.getDatabase("srdm");
		srdm.getCollection(collectionName).drop();
		log.info("successfully dropped the collection: " + collectionName);
	}


	/**
	 * Runs the dbStats command on srdm, with the unit key set to 1, and returns its dataSize
	 * field.
	 */
	public Double getBackupFileSize() {
		Database srdm = client.getDatabase("srdm");
		DBDocument dbStatsObj = new DBDocument();
		dbStatsObj.put("dbStats", 1);
		dbStatsObj.put(GlobalStrings.MONGO_UNIT,1);
		log.debug("DB stats : "+dbStatsObj.toJson());
		DBDocument dbStatsResult = srdm.runCommand(dbStatsObj);
		JSONObject dbData = JSONObject.fromObject(dbStatsResult.toJson());
		log.info("dbStatsResult.toJson():"+dbStatsResult.toJson());
		// dataSize is the uncompressed size of the stored documents, not the size of the files on
		// disk.
		Double dataSize = dbData.getDouble("dataSize");
		
		log.info("dataSize:"+dataSize);
		return dataSize;
	}

	/**
	 * 
	 * Function to perform log Rotate on mongodb
	 *
	*/
	public boolean logRotate() {
		PropertyConfig pc = PropertyConfig.getInstance();
		// The command runs on the database named by the MONGO_AUTH_SRC setting from
		// PropertyConfig, not on srdm.
		Database admin = client.getDatabase(pc.getMongoDBConfig(GlobalStrings.MONGO_AUTH_SRC));
		DBDocument dbCommandObj = new DBDocument();
		dbCommandObj.put(GlobalStrings.MONGO_OPERATOR_LOG_ROTATE, 1);

		log.debug("dbObj : "+dbCommandObj.toJson());
		JSONObject dbData = new JSONObject();
		try{
			DBDocument dbStatsResult = admin.runCommand(dbCommandObj);
			dbData = JSONObject.fromObject(dbStatsResult.toJson());
			log.debug("dbStatsResult : "+dbStatsResult.toJson());
		}catch (Exception e){
			log.error("logRotate Exception " , e);
			return false;
		}
		// True only when the reply's ok field reads exactly "1.0" as a string; a command that
		// throws has already returned false.
		return "1.0".equals(dbData.getString("ok")); 
	}

	/**
	 * Delegates to DBUtil.getDocSize and returns 0 on any exception, which insertLogData then
	 * counts as a zero-byte entry.
	 */
	private int getDocSize(DBDocument dbDocument, Collection collection) {
		int sizeInBytes = 0;
		try{
			sizeInBytes = DBUtil.getDocSize(dbDocument, collection);
		}catch (Exception e){
			log.error("getDocSize() Failed");
		}
		return sizeInBytes;
	}
	
	/**
	 * Appends one entry to the array field of the existing log document with the given _id. It
	 * uses $push through doUpdate with single-document, non-upsert settings.
	 */
	private boolean doUpdateLogArray(DBDocument document, ObjectId objectId, Collection collection)
	{
		DBDocument conditionField = new DBDocument("_id",objectId);
		DBDocument newObject = new DBDocument();
		String tgtCollectionName = collection.getNamespace().getCollectionName();
		// Most collections wrap the entry under a key, such as "log" or "opeLog", before pushing,
		// while the four idp collections push the entry itself. These shapes must match
		// doInsertLogIntoNewDoc and readLogData. An unlisted collection leaves newObject empty.
		switch(tgtCollectionName){
	
		case "iPAUGroupOpeLogCollection":
			
			newObject.put("groupOpeLogList", new DBDocument("log", document));
			break;
		case "iPAUDeviceOpeLogCollection":
			newObject.put("deviceOpeLogList", new DBDocument("log", document));
			break;
		case "tcoOperationLogCollection":
			newObject.put("tcoOpeLogList", new DBDocument("tcoOperationLog", document));
			break;
		case "fdOpeLogCollection":
			newObject.put("fdOpeLogList", new DBDocument("log", document));
			break;
		case "cmnOpeLog":
			newObject.put("opeLogList", new DBDocument("opeLog", document));
			break;
		case "cmnSysMgtLog":
			newObject.put("sysMgtLogList", new DBDocument("sysMgtLog", document));
			break;
		case "tcoCloningExecutionLog":
			newObject.put("cloningExecutionLogList", new DBDocument("cloningExecutionLog", document));
			break;
		case "tcoSecurityCheckHistoryCollection":
			newObject.put("securityCheckHistoryList", new DBDocument("securityCheckHistoryLog", document));
			break;
		case "fssOpeLog":
			newObject.put("fssOpeLogList", new DBDocument("log", document));
			break;	
		case "ddOpeLog":
			newObject.put("opeLogList", new DBDocument("opeLog", document));
			break;	
		case "idpDeviceLog":
			newObject.put("deviceLogList", document);
			break;	
		case "idpDeviceOpeLog":
			newObject.put("opeLogList",document);
			break;
		case "idpGroupOpeLog":
			newObject.put("opeLogList",document);
			break;
		case "idpDomainOpeLog":
			newObject.put("opeLogList",document);
			break;
		default:
			log.error("Target collection for operation log is not handled while updating existing document, Collection Name: "+tgtCollectionName);
			break;

		}
		// Because doUpdate reports success whenever no exception is thrown, a push that matches no
		// document still returns true.
		DBDocument objSeed = new DBDocument("$push",newObject);
		boolean multiFlag = false;
		boolean upsertFlag = false;
		return doUpdate(collection, conditionField, objSeed, upsertFlag, multiFlag);
	}
	
	/**
	 * Starts a fresh log document whose array field holds just this entry. It then makes that
	 * document the collection's current log document in LogInfo, with docSize as its running
	 * total.
	 */
	private boolean doInsertLogIntoNewDoc(DBDocument dbDocument, Collection collection, int docSize)
	{
		DBDocument document = new DBDocument();
		List<DBDocument> logDataArray = new ArrayList<DBDocument>();
		String tgtCollectionName = collection.getNamespace().getCollectionName();
		
		// The entry shape for each collection mirrors doUpdateLogArray; an unlisted collection
		// inserts an empty document.
		switch(tgtCollectionName){
			case "iPAUGroupOpeLogCollection":
		
				logDataArray.add(new DBDocument("log",dbDocument));
				document.put("groupOpeLogList",logDataArray);
				break;
			case "iPAUDeviceOpeLogCollection":
				logDataArray.add(new DBDocument("log",dbDocument));
				document.put("deviceOpeLogList",logDataArray);
				break;
			case "tcoOperationLogCollection":
				logDataArray.add(new DBDocument("tcoOperationLog",dbDocument));
				document.put("tcoOpeLogList",logDataArray);
				break;
			case "tcoCloningExecutionLog":
				logDataArray.add(new DBDocument("cloningExecutionLog",dbDocument));
				document.put("cloningExecutionLogList",logDataArray);
				break;
			case "cmnSysMgtLog":
				logDataArray.add(new DBDocument("sysMgtLog",dbDocument));
				document.put("sysMgtLogList",logDataArray);
				break;	
			case "fdOpeLogCollection":
				logDataArray.add(new DBDocument("log",dbDocument));
				document.put("fdOpeLogList",logDataArray);
				break;	
			case "cmnOpeLog":
				logDataArray.add(new DBDocument("opeLog",dbDocument));
				document.put("opeLogList",logDataArray);
				break;	
			case "tcoSecurityCheckHistoryCollection":
				logDataArray.add(new DBDocument("securityCheckHistoryLog",dbDocument));
				document.put("securityCheckHistoryList",logDataArray);
				break;
			case "fssOpeLog":
				logDataArray.add(new DBDocument("log",dbDocument));
				document.put("fssOpeLogList",logDataArray);
				break;
			case "ddOpeLog":
				logDataArray.add(new DBDocument("opeLog",dbDocument));
				document.put("opeLogList",logDataArray);
				break;
			case "idpDeviceLog":
				logDataArray.add(dbDocument);
				document.put("deviceLogList",logDataArray);
				break;	
			case "idpDeviceOpeLog":
				logDataArray.add(dbDocument);
				document.put("opeLogList",logDataArray);
				break;	
			case "idpGroupOpeLog":
				logDataArray.add(dbDocument);
				document.put("opeLogList",logDataArray);
				break;
			case "idpDomainOpeLog":
				logDataArray.add(dbDocument);
				document.put("opeLogList",logDataArray);
				break;
			default:
				log.error("Target collection for operation log is not handled while creating new document, Collection Name: "+tgtCollectionName);
				break;
		}
		
		ObjectId logObjectID = null;
		boolean ret = false;
		boolean result = doInsert(collection, document);
		if(result){
			// _id is read back from the same document object that was just inserted.
			logObjectID = (ObjectId) document.get("_id");
		}
		else{
			log.error("doInsertLogIntoNewDoc() Failed");
		}
		// LogInfo changes only when an id came back. Example: a 500-byte entry sets the tracked
		// size to 500, and a later 300-byte push in insertLogData raises it to 800.
		if(logObjectID != null){
			logInfo.setLogDocId(logObjectID, tgtCollectionName);
			logInfo.setLogDocSize(docSize, tgtCollectionName);
			ret = true;
		}
		return ret;
	}
}
