/*
 * Holds the string and number constants shared by the MongoDB access code: configuration property
 * keys, result and operation codes, MongoDB operator and keyword names, collection and
 * embedded-list field names, CRUD type labels, server-command and statistics field names, and
 * three server directory paths. Every value is a literal except the directory paths, which are
 * built once, when the class is first initialised, from the "catalina.home" system property.
 */
package com.alnotro.mongodb.constants;

public class GlobalStrings {

	/**
	 * These configuration keys are declared without final, so any class can reassign them at
	 * runtime and every later reader sees the new value; the final constants further down cannot
	 * change.
	 */
	public static String MONGO_PORT_NUMBER = "mongoPort";
	public static String MONGO_MAXCONNECTIONS = "maxhostPerconnections";
	public static String MONGO_URL = "mongoserverURL";
	public static String MONGO_SERVER = "mongoServer";
	public static String MONGO_SERVER_IP = "mongoserverIP";
	public static String MONGO_DB_USER = "mongoUser";
	public static String MONGO_DB_PASSWORD = "mongoPassword";
	public static String MONGO_AUTH_SRC = "authSource";
	/**
	 * Like the keys above it, this condition marker is not final and can be reassigned by any
	 * caller.
	 */
	public static String CONDITION_ONE_ONLY = "ONE_CONDITION_ONLY";

	public static String ABORT_OPERATION = "abortFlag";

	/**
	 * Numeric result codes: SUCCESS is 0 and the error codes are 1 to 3, so a zero check separates
	 * success from every error code here.
	 */
	public static final int ERR_03 = 3;

	public static final int ERR_02 = 2;

	public static final int ERR_01 = 1;

	public static final int SUCCESS = 0;

	public static final String KEY_ID = "_id";

	/**
	 * Operation codes are the strings "0", "1" and "2", not ints, so callers must compare them
	 * with equals rather than ==.
	 */
	public static final String OP_DEL_DOC = "0";

	public static final String OP_DEL_FIELD = "1";

	public static final String OP_MAKE_DIRTY = "2";

	public static final String SRDM_DB="srdm";
	
	/**
	 * Boolean constants equal to the literals true and false.
	 */
	public static final boolean TRUE = true;

	public static final boolean FALSE = false;

	public static final String DIRTY = "dirty";

	public static final String QUERYBUILDER = "query.builder";

	/**
	 * Charset name in the form the standard Java charset lookups accept.
	 */
	public static final String CHARSET = "UTF-8";

	/**
	 * A single comma, used as a separator string.
	 */
	public static final String DELIMITER = ",";

	/**
	 * Key names used with the fluent template, data, where, multi and upsert settings.
	 */
	public static final String FLUENT_TEMPLATE = "template";

	public static final String FLUENT_DATA = "data";

	public static final String FLUENT_CLAUSE_WHERE = "where";

	public static final String FLUENT_ISMULTI = "isMulti";

	public static final String FLUENT_ISUPSERT = "isUpsert";

	/**
	 * Operator names keep their leading dollar sign because MongoDB reads a key that starts with $
	 * as an operator rather than a field name.
	 */
	public static final String OPERATOR_NOTIN = "$nin";

	public static final String OPERATOR_PULL = "$pull";

	public static final String OPERATOR_PUSH = "$push";

	public static final String OPERATOR_IN = "$in";

	public static final String OPERATOR_SET = "$set";

	public static final String OPERATOR_AND = "$and";
	
	public static final String OPERATOR_OR = "$or";

	public static final String OPERATOR_ELEMMATCH = "$elemMatch";
	
	public static final String OPERATOR_MATCH = "$match";

	public static final String OPERATOR_UNWIND = "$unwind";

	public static final String OPERATOR_PROJECT = "$project";
	
	public static final String OPERATOR_GROUP = "$group";

	public static final String OPERATOR_EACH = "$each";

	public static final String OPERATOR_POSITION = "$position";

	public static final String OPERATOR_SKIP = "$skip";

	public static final String OPERATOR_LIMIT = "$limit";

	public static final String OPERATOR_SORT = "$sort";

	public static final String OPERATOR_SIZE = "$size";

	public static final String OPERATOR_REGEX = "$regex";

	public static final String OPERATOR_EQUAL = "$eq";

	public static final String OPERATOR_NOT_EQUAL = "$ne";

	public static final String OPERATOR_LESS_THAN_EQUAL_TO = "$lte";

	public static final String OPERATOR_GREATER_THAN_EQUAL_TO = "$gte";

	public static final String OPERATOR_LESS_THAN = "$lt";

	public static final String OPERATOR_INC = "$inc";

	public static final String OPERATOR_GREATER_THAN = "$gt";

	public static final String OPERATOR_OPTIONS = "$options";

	public static final String OPERATOR_EXISTS = "$exists";

	public static final String OPERATOR_ADDTOSET = "$addToSet";

	public static final String OPERATOR_SLICE = "$slice";
	
	public static final String OPERATOR_IFNULL = "$ifNull";
	
	public static final String OPERATOR_FIRST = "$first";
	
	public static final String OPERATOR_LAST = "$last";
	
	public static final String OPERATOR_SUM = "$sum";
	
	public static final String OPERATOR_LOOKUP = "$lookup";
	
	public static final String OPERATOR_COUNT = "$count";
	
	public static final String OPERATOR_MINUS = "$subtract";
	
	public static final String OPERATOR_CONDITION = "$cond";
	
	/**
	 * if, then and else have no dollar sign because they are argument names inside a $cond
	 * expression, not operators.
	 */
	public static final String OPERATOR_IF = "if";
	
	public static final String OPERATOR_THEN = "then";
	
	public static final String OPERATOR_ELSE = "else";
	
	public static final String OPERATOR_SWITCH = "$switch";
	
	/**
	 * case, default and branches are argument names inside a $switch expression; KEYWORD_DEFALUT
	 * keeps its spelling, and renaming it breaks every class that refers to it.
	 */
	public static final String KEYWORD_CASE = "case";
	
	public static final String KEYWORD_DEFALUT = "default";
	
	public static final String KEYWORD_BRANCHES = "branches";
	
	/**
	 * Argument names of a $lookup stage: from names the other collection, localField and
	 * foreignField are the fields matched, and as names the output array field.
	 */
	public static final String tagLocalField = "localField";
	
	public static final String tagForeignField = "foreignField";
	
	public static final String tagAs = "as";
	
	public static final String tagFrom = "from";
	
	public static final String OPERATOR_ADDFields = "$addFields";

	/**
	 * Caret and dollar are the regex start and end anchors, and "i" is the case-insensitive
	 * $options flag; for example "^" + "abc" + "$" with $options "i" matches "abc" or "ABC" but
	 * not "abcd".
	 */
	public static final String SIGN_CARET = "^";

	public static final String SIGN_DOLLAR = "$";

	public static final String SIGN_CASE_INSENSITIVE = "i";

	/**
	 * Collection names; the strings must match the names stored in the database exactly, since
	 * MongoDB collection names are case-sensitive.
	 */
	public static final String IPAU_SNAPSHOT_COLLECTION = "iPAUSnapShotCollection";

	public static final String IPAU_BASE_COLLECTION = "iPAUBaseCollection";

	public static final String IPAU_GROUP_COLLECTION = "iPAUGroupCollection";

	public static final String IPAU_GROUP_OPELOG_COLLECTION = "iPAUGroupOpeLogCollection";

	public static final String IPAU_DEVICE_OPELOG_COLLECTION = "iPAUDeviceOpeLogCollection";

	public static final String IPAU_AGENT_COLLECTION = "iPAUAgentCollection";

	public static final String IPAU_SYSTEM_SETTINGS_COLLECTION = "iPAUSysSettingsCollection";

	public static final String IPAU_SCHEDULE_COLLECTION = "iPAUScheduleCollection";

	public static final String IPAU_SERVER_LOCAL_COLLECTION = "iPAUServerLocalCollection";

	public static final String IPAU_VERSION_COLLECTION = "iPAUVersionCollection";
	
	public static final String IPAU_TCO_OPELOG_COLLECTION = "tcoOperationLogCollection";
	
	public static final String IPAU_DOMAIN_EXTENSION_COLLECTION = "iPAUDomainExtensionCollection";
	
	public static final String TCO_DOMAIN_EXTENSION_COLLECTION = "tcoDomainExtensionCollection";
	
	public static final String TCO_SECURITY_CHECK_HISTORY_COLLECTION = "tcoSecurityCheckHistoryCollection";
	
	public static final String TCO_SERVERLOCAL_COLLECTION = "tcoServerLocalCollection";
	
	public static final String TCO_SCHEDULE_SET_COLLECTION = "tcoScheduleSet";
	
	public static final String FD_DOMAIN_EXTENSION_COLLECTION = "fdDomainExtensionCollection";
	
	public static final String FD_SYSTEM_SETTINGS_COLLECTION = "fdSystemSettingsCollection";
	
	public static final String TCO_CLONING_FILE_INFO_COLLECTION = "tcoCloningFileInfoCollection";
	
	public static final String TCO_CLONING_EXECUTION_LOG_COLLECTION = "tcoCloningExecutionLog";
	
	public static final String FD_FILE_LIST_COLLECTION = "fdFileListCollection";
	
	public static final String FD_OPERATION_LOG_COLLECTION = "fdOpeLogCollection";

	public static final String IPAU_COMMON_SYSMGTLOG = "cmnSysMgtLog";

	public static final String FSS_DOMAINEXTENSION_COLLECTION = "fssDomainExtension";

	public static final String FSS_DEVICELIST_COLLECTION = "fssDeviceList";

	public static final String FSS_DATA_HISTORY_COLLECTION = "fssDataHistory";

	public static final String FSS_DATA_SCHEDULE_ITEM_COLLECTION = "fssDataScheduleItem";

	public static final String FSS_DATA_SCHEDULE_COLLECTION = "fssDataSchedule";

	public static final String FSS_OPERATION_LOG_COLLECTION = "fssOpeLog";

	public static final String FSS_FWUPDATEITEM_COLLECTION = "fssFWUpdateItem";

	public static final String FSS_ALERT_HISTORY_COLLECTION = "fssAlertHistory";
	
	public static final String FSS_REMOTEDIAG_HISTORY_COLLECTION = "fssRemoteDiagHistory";
	
	public static final String FSS_FWUPDATE_HISTORY_COLLECTION = "fssFWUpdateHistory";
	
	/**
	 * STATUS_HISTORY_COLLECTION and STATUS_HISTORY further down both equal "statusHistory", so
	 * either name reaches the same collection.
	 */
	public static final String STATUS_HISTORY_COLLECTION = "statusHistory";
	
	public static final String SUPPLIES_HISTORY_COLLECTION = "suppliesHistory";
	
	public static final String COUNTER_HISTORY_COLLECTION = "counterHistory";
	
	public static final String BASIC_HISTORY_COLLECTION ="basicHistory";
	
	public static final String IPAU_REPORT_COLLECTION = "iPAUReportCollection";

	public static final String IPAU_DEVICE_REPORT_COLLECTION = "iPAUDeviceReportCollection";

	public static final String IPAU_USAGE_REPORT_COLLECTION = "iPAUUsageReportCollection";

	public static final String IPAU_DATE_RANGE_USAGE_REPORT_COLLECTION = "iPAUDateRangeUsageReportCollection";

	public static final String IDP_DOMAIN_EXTENSION_COLLECTION = "idpDomainExtension";

	/**
	 * Names of the embedded log arrays and of the entry keys inside them.
	 */
	public static final String GROUP_OPELOG_LIST = "groupOpeLogList";

	public static final String DEVICE_OPELOG_LIST = "deviceOpeLogList";

	/**
	 * KEY_LOG, FD_KEY_LOG and FSS_KEY_LOG all equal "log", and COMMON_OPELOG_LIST, DD_OPELOG_LIST
	 * and IDP_OPELOG_LIST all equal "opeLogList", so changing one of these does not change the
	 * others.
	 */
	public static final String KEY_LOG = "log";

	public static final String TCO_OPELOG_LIST = "tcoOpeLogList";

	public static final String TCO_KEY_LOG = "tcoOperationLog";
	
	public static final String TCO_CLOOPELOG_LIST="cloningExecutionLogList";
	
	public static final String TCO_CLOKEY_LOG="cloningExecutionLog";
	
	public static final String TCO_SECCHECK_HISTORY_LIST="securityCheckHistoryList";
	
	public static final String TCO_KEY_SECCHECK_HISTORY_lOG="securityCheckHistoryLog";

	public static final String COMMON_ACCOUNT = "cmnAccount";

	public static final String COMMON_DOMAIN = "cmnDomain";

	public static final String COMMON_OPERATION_LOG = "cmnOpeLog";

	public static final String COMMON_OPELOG_LIST = "opeLogList";

	public static final String COMMON_OPLOG_KEY = "opeLog";

	/**
	 * The trailing dot lets callers append a field or array index directly, for example
	 * ITEM_LIST_PATH + "0" gives "opeLogList.opeLog.itemList.0".
	 */
	public static final String ITEM_LIST_PATH = "opeLogList.opeLog.itemList.";

	/**
	 * The leading dot lets this follow a list name, for example COMMON_OPELOG_LIST +
	 * COMMON_ITEM_LIST_PATH gives "opeLogList.opeLog.itemList".
	 */
	public static final String COMMON_ITEM_LIST_PATH = ".opeLog.itemList";

	/**
	 * Same pattern as the operation-log paths: the trailing-dot form takes an appended suffix, the
	 * leading-dot form follows a list name.
	 */
	public static final String COMMON_SYSMGTLOG_ITEMLIST = "sysMgtLogList.sysMgtLog.itemList.";

	public static final String SYSMGTLOG_ITEMLIST = ".sysMgtLog.itemList";

	public static final String COMMON_SYSMGTLOG_LIST = "sysMgtLogList";

	public static final String COMMON_SYSMGTLOG_KEY = "sysMgtLog";

	public static final String COMMON_SYSTEM_SETTINGS = "cmnSysSettings";

	public static final String FD_OPELOG_LIST = "fdOpeLogList";

	public static final String FD_KEY_LOG = "log";

	public static final String FSS_OPELOG_LIST = "fssOpeLogList";

	public static final String FSS_KEY_LOG = "log";

	public static final String DD_DRIVER_INFO = "ddDriverInfo";

	public static final String DD_DRIVER_GROUP = "ddDriverGroup";

	public static final String DD_OPELOG = "ddOpeLog";

	public static final String DD_OPELOG_LIST = "opeLogList";

	public static final String DD_KEY_LOG = "opeLog";

	public static final String IDP_DEVICE_LOG = "idpDeviceLog";

	public static final String IDP_DEVICE_OPERATION_LOG = "idpDeviceOpeLog";

	public static final String IDP_GROUP_OPERATION_LOG = "idpGroupOpeLog";

	public static final String IDP_DOMAIN_OPERATION_LOG = "idpDomainOpeLog";

	public static final String IDP_DEVICELOG_LIST = "deviceLogList";

	public static final String IDP_OPELOG_LIST = "opeLogList";

	/**
	 * Labels for the kind of database operation; they are plain uppercase strings, so matching
	 * against them is case-sensitive.
	 */
	public static final String CRUD_TYPE_READ = "READ";

	public static final String CRUD_TYPE_INSERT = "INSERT";

	public static final String CRUD_TYPE_INSERT_MANY = "INSERT_MANY";

	public static final String CRUD_TYPE_UPDATE = "UPDATE";

	public static final String CRUD_TYPE_DELETE = "DELETE";

	public static final String CRUD_TYPE_DELETE_MANY = "DELETE_MANY";

	public static final String CRUD_TYPE_UPSERT = "UPSERT";

	public final static String FSS_REMOTE_DIAG_ITEM_COLLECTION = "fssRemoteDiagItem";

	public static final String STATUS_HISTORY = "statusHistory";

	/**
	 * Names of MongoDB server commands (compact, collStats and logRotate); like the configuration
	 * keys, several of these fields are not final.
	 */
	public static String MONGO_OPERATOR_COMPACT = "compact";

	public static String MONGO_OPERATOR_COLLSTAT = "collStats";

	public static String MONGO_OPERATOR_LOG_ROTATE = "logRotate";

	/**
	 * Field names read from database and collection statistics output, such as average object
	 * size, data size, storage size and total index size.
	 */
	public static final String MONGO_NODE_DB_STATS = "dbStats";

	public static String MONGO_NODE_AVG_OBJECT_SIZE = "avgObjSize";

	public static final String MONGO_NODE_DATA_SIZE = "dataSize";

	public static String MONGO_NODE_STORAGE_SIZE = "storageSize";

	public static String MONGO_NODE_TOTAL_INDEX_SIZE = "totalIndexSize";

	public static String MONGO_NODE_INDEXDETAIL = "indexDetails";

	/**
	 * "_id_" is the name MongoDB gives the default index on the _id field, as it appears in index
	 * size details.
	 */
	public static String MONGO_NODE_ID = "_id_";

	/**
	 * Field names inside the storage-engine block statistics: the data file size and the bytes
	 * available for reuse.
	 */
	public static String MONGO_NODE_BLOCKDATA = "block-manager";

	public static String MONGO_NODE_FILESIZE_BYTES = "file size in bytes";

	public static String MONGO_NODE_FILESIZE_REUSEABLE = "file bytes available for reuse";

	public static String MONGO_NODE_OBJECT_COUNT = "count";

	public static String MONGO_NODE_OBJECT_SIZE = "size";

	/**
	 * "scale" is the statistics option that divides reported sizes; passing ONEKB (1024) makes a
	 * size of 2048 bytes come back as 2.
	 */
	public static String MONGO_UNIT = "scale";

	public static int ONEKB = 1024;

	/**
	 * Worker count kept as the string "4", so callers must parse it before using it as a number.
	 */
	public static final String NUM_INSERT_WORKER = "4";
	
	/**
	 * Read once when the class is initialised; if the property is not set, getProperty returns
	 * null and the concatenations below produce paths that start with "null/..".
	 */
	private static String catalinaHome = System.getProperties().getProperty("catalina.home");
	/**
	 * Paths are relative to catalinaHome, so with catalina.home at /srv/app the backup directory
	 * is /srv/app/../DBService/backup; they must stay below catalinaHome because static fields are
	 * initialised in textual order.
	 */
	public static final String MONGODB_BACKUP_DIR = catalinaHome + "/../DBService/backup";
	public static final String MONGODB_BIN = catalinaHome + "/../DBService/bin64";
	public static final String MONGODB_LOG = catalinaHome + "/../DBService/data/log";
	
	/**
	 * Standalone numeric code, separate from the ERR_01 to ERR_03 result codes above.
	 */
	public static final int RAM_SIZE_ERROR_CODE=96;
	
}
