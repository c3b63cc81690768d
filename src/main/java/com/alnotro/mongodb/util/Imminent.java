/*
 * Serializable record of one pending operation: its type code, target collection and document id.
 * Synchronizer queues these records and writes them to disk. The fixed serialVersionUID keeps
 * saved queues readable while the fields stay compatible.
 */
package com.alnotro.mongodb.util;

import com.mongodb.DBObject;

import java.io.Serializable;

public class Imminent implements Serializable {

	private static final long serialVersionUID = -310334390804404460L;
	String OperationType;
	Object objId;
	String collectionName;
	DBObject dbobj;
	
	
	public String getOperationType() {
		return OperationType;
	}
	public void setOperationType(String operationType) {
		OperationType = operationType;
	}
	public Object getObjId() {
		return objId;
	}
	public void setObjId(Object objId) {
		this.objId = objId;
	}
	public String getCollectionName() {
		return collectionName;
	}
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}
	public DBObject getDbobj() {
		return dbobj;
	}
	public void setDbobj(DBObject dbobj) {
		this.dbobj = dbobj;
	}
	
	
}
