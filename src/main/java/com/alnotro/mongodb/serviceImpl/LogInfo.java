/*
 * A single shared LogInfo object holds, for each of fourteen log collection names, a document size
 * (int) and a document ObjectId. The four accessors take the collection name string and use a
 * switch to pick the matching pair of fields. A getter reads a value that was stored earlier by
 * the setter given the same name. An unknown name is logged as an error: getters then return 0 or
 * null, and setters store nothing.
 */
package com.alnotro.mongodb.serviceImpl;

import org.apache.log4j.Logger;
import org.bson.types.ObjectId;

public class LogInfo {
	/**
	 * The only instance, created lazily by getInstance() and kept for the life of the class.
	 */
	private static LogInfo logInfo;
	/**
	 * Each size starts at 0 until setLogDocSize stores a value, so an unset size reads the same as
	 * the 0 returned for an unknown name.
	 */
	private int groupLogDocSize;
	private int deviceLogDocSize;
	private int tcoLogDocSize;
	private int tcoCloningLogDocSize;
	private int commonSysLogDocSize;
	private int fdLogDocSize;
	private int commonOperationLogDocSize;
	private int tcosecCheckLogDocSize;
	private int fssLogDocSize;
	private int ddLogDocSize;
	private int idpDeviceDocSize;
	private int idpDeviceOpeLogDocSize;
	private int idpGroupOpeLogDocSize;
	private int idpDomainOpeLogDocSize;

	/**
	 * Each id starts as null until setLogDocId stores one, so an unset id reads the same as the
	 * null returned for an unknown name.
	 */
	private ObjectId groupLogDocId;
	private ObjectId deviceLogDocId;
	private ObjectId tcoLogDocId;
	private ObjectId tcoCloningLogDocId;
	private ObjectId commonSysLogDocId;
	private ObjectId fdLogDocId;
	private ObjectId commonOperationLogDocId;
	private ObjectId tcosecCheckLogDocId;
	private ObjectId fssLogDocId;
	private ObjectId ddLogDocId;
	private ObjectId idpDeviceDocId;
	private ObjectId idpDeviceOpeLogDocId;
	private ObjectId idpGroupOpeLogDocId;
	private ObjectId idpDomainOpeLogDocId;

	public Logger log = Logger.getLogger(LogInfo.class);

	/**
	 * Because the constructor is private, every caller must go through getInstance() and so shares
	 * one set of fields.
	 */
	private LogInfo() {

	}

	/**
	 * Synchronized so that two threads making the first call together cannot each create an
	 * instance; every later call returns the same object.
	 */
	public static synchronized LogInfo getInstance() {
		if (logInfo == null) {
			logInfo = new LogInfo();
		}
		return logInfo;
	}

	/**
	 * A string switch compares with equals, so matching is case-sensitive and a null name throws
	 * NullPointerException. For example, "cmnOpeLog" returns commonOperationLogDocSize, while
	 * "CmnOpeLog" reaches the default branch and returns 0.
	 */
	protected int getLogDocSize(String collectionName) {

		switch (collectionName) {
		case "iPAUGroupOpeLogCollection":

			return groupLogDocSize;
		case "iPAUDeviceOpeLogCollection":

			return deviceLogDocSize;
		case "tcoOperationLogCollection":

			return tcoLogDocSize;
		case "tcoCloningExecutionLog":
			return tcoCloningLogDocSize;
		case "cmnSysMgtLog":

			return commonSysLogDocSize;
		case "fdOpeLogCollection":

			return fdLogDocSize;
		case "cmnOpeLog":

			return commonOperationLogDocSize;
		case "tcoSecurityCheckHistoryCollection":
			return tcosecCheckLogDocSize;
		case "fssOpeLog":
			return fssLogDocSize;
		case "ddOpeLog":
			return ddLogDocSize;
		case "idpDeviceLog":
			return idpDeviceDocSize;
		case "idpDeviceOpeLog":
			return idpDeviceOpeLogDocSize;
		case "idpGroupOpeLog":
			return idpGroupOpeLogDocSize;
		case "idpDomainOpeLog":
			return idpDomainOpeLogDocSize;

		// A zero result here cannot be told apart from a stored size of 0; only the error log
		// shows that the name was not recognised.
		default:
			log.error("getLogDocSize() not present for : " + collectionName);
			return 0;
		}

	}

	/**
	 * The case labels match those in getLogDocSize one for one, so a size stored under a name is
	 * read back under the same name. A name added to one switch has to be added to the other.
	 */
	protected void setLogDocSize(int logDocSize, String collectionName) {
		switch (collectionName) {
		case "iPAUGroupOpeLogCollection":

			groupLogDocSize = logDocSize;
			break;
		case "iPAUDeviceOpeLogCollection":
			deviceLogDocSize = logDocSize;
			break;
		case "tcoOperationLogCollection":

			tcoLogDocSize = logDocSize;
			break;
		case "tcoCloningExecutionLog":

			tcoCloningLogDocSize = logDocSize;
			break;
		case "cmnSysMgtLog":

			commonSysLogDocSize = logDocSize;
			break;
		case "fdOpeLogCollection":

			fdLogDocSize = logDocSize;
			break;
		case "cmnOpeLog":
			commonOperationLogDocSize = logDocSize;
			break;
		case "tcoSecurityCheckHistoryCollection":
			tcosecCheckLogDocSize = logDocSize;
			break;
		case "fssOpeLog":
			fssLogDocSize = logDocSize;
			break;
		case "ddOpeLog":
			ddLogDocSize = logDocSize;
			break;
		case "idpDeviceLog":
			idpDeviceDocSize = logDocSize;
			break;
		case "idpDeviceOpeLog":
			idpDeviceOpeLogDocSize = logDocSize;
			break;
		case "idpGroupOpeLog":
			idpGroupOpeLogDocSize = logDocSize;
			break;
		case "idpDomainOpeLog":
			idpDomainOpeLogDocSize = logDocSize;
			break;
		default:
			// An unrecognised name is logged and logDocSize is discarded; no field changes.
			log.error("setLogDocSize() not present for : " + collectionName);
		}
	}

	/**
	 * Returns null both for an unknown name and for a known collection whose id was never set.
	 */
	protected ObjectId getLogDocId(String collectionName) {
		switch (collectionName) {
		case "iPAUGroupOpeLogCollection":

			return groupLogDocId;
		case "iPAUDeviceOpeLogCollection":

			return deviceLogDocId;
		case "tcoOperationLogCollection":

			return tcoLogDocId;
		case "tcoCloningExecutionLog":

			return tcoCloningLogDocId;
		case "cmnSysMgtLog":

			return commonSysLogDocId;
		case "fdOpeLogCollection":

			return fdLogDocId;
		case "cmnOpeLog":

			return commonOperationLogDocId;
		case "tcoSecurityCheckHistoryCollection":
			return tcosecCheckLogDocId;
		case "fssOpeLog":
			return fssLogDocId;
		case "ddOpeLog":
			return ddLogDocId;
		case "idpDeviceLog":
			return idpDeviceDocId;
		case "idpDeviceOpeLog":
			return idpDeviceOpeLogDocId;

		case "idpGroupOpeLog":
			return idpGroupOpeLogDocId;

		case "idpDomainOpeLog":
			return idpDomainOpeLogDocId;
		default:
			log.error("getLogDocId() not present for : " + collectionName);
			return null;
		}
	}

	/**
	 * Passing a null logDocId for a known name clears the stored id, so a later getLogDocId
	 * returns null.
	 */
	protected void setLogDocId(ObjectId logDocId, String collectionName) {
		switch (collectionName) {
		case "iPAUGroupOpeLogCollection":
			groupLogDocId = logDocId;
			break;
		case "iPAUDeviceOpeLogCollection":
			deviceLogDocId = logDocId;
			break;
		case "tcoOperationLogCollection":
			tcoLogDocId = logDocId;
			break;
		case "tcoCloningExecutionLog":
			tcoCloningLogDocId = logDocId;
			break;
		case "cmnSysMgtLog":
			commonSysLogDocId = logDocId;
			break;
		case "fdOpeLogCollection":
			fdLogDocId = logDocId;
			break;
		case "cmnOpeLog":
			commonOperationLogDocId = logDocId;
			break;
		case "tcoSecurityCheckHistoryCollection":
			tcosecCheckLogDocId = logDocId;
			break;
		case "fssOpeLog":
			fssLogDocId = logDocId;
			break;
		case "ddOpeLog":
			ddLogDocId = logDocId;
			break;
		case "idpDeviceLog":
			idpDeviceDocId = logDocId;
			break;
		case "idpDeviceOpeLog":
			idpDeviceOpeLogDocId = logDocId;
			break;
		case "idpGroupOpeLog":
			idpGroupOpeLogDocId = logDocId;
			break;
		case "idpDomainOpeLog":
			idpDomainOpeLogDocId = logDocId;
			break;

		default:
			log.error("setLogDocId() not present for : " + collectionName);
		}
	}

}
