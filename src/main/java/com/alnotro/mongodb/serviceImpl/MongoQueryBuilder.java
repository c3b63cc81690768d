package com.alnotro.mongodb.serviceImpl;

import com.alnotro.mongodb.Client;
import com.alnotro.mongodb.Collection;
import com.alnotro.mongodb.Cursor;
import com.alnotro.mongodb.DBDocument;
import com.alnotro.mongodb.Database;
import com.alnotro.mongodb.constants.GlobalStrings;
import com.alnotro.mongodb.service.DBOperations;
import com.alnotro.mongodb.util.Imminent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.bson.types.ObjectId;

/**
 * This class is responsible for building query to execute insert, update,
 * delete and select operations
 * 
 */
public class MongoQueryBuilder extends DBQuery.QueryBuilder {

	private static Logger log = Logger.getLogger(MongoQueryBuilder.class);

	/**
	 * skip and limit are passed directly to find(). limit stays 0 unless limit() is called.
	 */
	protected int limit;
	protected int skip = 0;
	protected String sortColumn = "";
	protected boolean asc = true;
	protected DBCriteria criteria = new MongoDBCriteria();
	protected DBDocument sortColumnFields = null;
	protected HashMap<String, DBDocument> collectionsMap = new HashMap<String, DBDocument>();
	protected DBDocument update_Condition = new DBDocument();
	protected boolean isMulti = false;
	protected boolean isUpsert = false;
	protected DBDocument insertData = null;

	public MongoQueryBuilder() {
		log.info("QueryBuilder() : MongoDB");
	}

	/**
	 * creates search query using conditions defined by user. The criteria
	 * definition containing the user defined search conditions is neatly
	 * formatted as an mongo query as specified {@link MongoDBCriteria}
	 */
	@Override
	public List<String> getAsList() throws Exception {

		DBDocument searchField = new DBDocument();
		List<String> list = new ArrayList<String>();
		// The collection comes from "template.<template>.collection" and the projection fields
		// from "template.<template>". If the projection property is absent, split() throws
		// NullPointerException.
		String collectionName = DBQuery.SRDM_PROPNODE_CONF.getProperty("template." + template
				+ ".collection");
		String projectionSetting = DBQuery.SRDM_PROPNODE_CONF.getProperty("template." + template);
		DBDocument projection = new DBDocument();
		Client client = Synchronizer.INSTANCE.getClient();
		DBDocument sortField = new DBDocument();

		Map<String, List<Object>> defMap = criteria.getQuery();
		// Hides _id and includes each listed field. For example, "name,model" gives {_id: 0, name:
		// 1, model: 1}. Names are split on "," only, so surrounding spaces are kept.
		projection.put("_id", 0);
		String[] fields = projectionSetting.split(",");
		for (String field : fields) {
			projection.put(field, 1);
		}
		// Sorts only when sortOn() mapped a column: 1 for ascending, -1 after inReverse(). The
		// fields of sortMulti() take its place.
		if (!sortColumn.isEmpty()) {

			if (asc) {
				sortField.append(sortColumn, 1);
			} else {
				sortField.append(sortColumn, -1);
			}

		}
		if (sortColumnFields != null) {
			sortField = sortColumnFields;
		}

		// Tests if defMap is empty, if so, builds a query using only a single
		// definition
		if (defMap.isEmpty()) {
			log.info("getAsList() -defMap is empty");
			// A lone definition is wrapped under CONDITION_ONE_ONLY so the loop below handles it
			// like a group. With no definition at all, the empty searchField matches every
			// document.
			if (criteria.getDefinition() != null) {
				List<Object> defList = new ArrayList<Object>();
				defList.add(criteria.getDefinition());

				defMap.put(GlobalStrings.CONDITION_ONE_ONLY, defList);
			} else {
				searchField = new DBDocument();

			}
		}

		Set<String> defKeySet = defMap.keySet();

		for (String defKey : defKeySet) {

			// Each grouping key gives its own part of searchField, so the conditions of one
			// group are not carried into the next.
			// Tests for <code>elemMatch</code> condition
			Map<String, List<Object>> eleMatchMap = new HashMap<String, List<Object>>();

			List<DBDocument> finalQueryList = new ArrayList<DBDocument>();

			List<Object> defList = defMap.get(defKey);

			for (Object definition : defList) {

				DBDocument defObj = (DBDocument) definition;

				String defObjKey = getDefinitionkey(defObj);

				// A key with exactly one comma, "parent,child", is gathered per parent into
				// $elemMatch. For example, "items,type"=1 and "items,qty"=2 give {items:
				// {$elemMatch: {type: 1, qty: 2}}}. Any other key is used as is.
				String[] split = defObjKey.split(",");

				if (split.length == 2) {
					List<Object> obj = eleMatchMap.get(split[0]);

					if (obj == null) {
						obj = new ArrayList<Object>();
						obj.add(new DBDocument(split[1], defObj.get(defObjKey)));
						eleMatchMap.put(split[0], obj);

					} else {

						obj.add(new DBDocument(split[1], defObj.get(defObjKey)));

					}
				} else {
					finalQueryList.add(defObj);

				}

			}

			// This block handles prepares on elemMatch condition
			Set<String> eleMatchkeySet = eleMatchMap.keySet();
			for (String parentField : eleMatchkeySet) {
				List<Object> eleList = eleMatchMap.get(parentField);
				DBDocument elements = new DBDocument();
				for (Object element : eleList) {

					DBDocument elementObj = (DBDocument) element;
					String eleKey = getDefinitionkey(elementObj);
					elements.put(eleKey, elementObj.get(eleKey));

				}

				DBDocument eleMatchList = new DBDocument("$elemMatch", elements);
				DBDocument eleMatchObj = new DBDocument(parentField, eleMatchList);
				finalQueryList.add(eleMatchObj);

			}

			// the below block creates the search criteria by neatly
			// formatting the query as specified using <code>DBDocument</code>
			if (GlobalStrings.CONDITION_ONE_ONLY.equalsIgnoreCase(defKey) || finalQueryList.size() == 1) {
				searchField.putAll(finalQueryList.get(0));

			} else {
				searchField.put(defKey, finalQueryList);

			}
		}

		log.info("getAsList()-search Field : " + template + " = " + searchField.toString());
		// While not synced, ids cached by Synchronizer for this collection are excluded with $nin,
		// joined with $and so that an _id condition already in searchField still applies.
		if (!Synchronizer.INSTANCE.sync()) {

			DBDocument exclusionValue = new DBDocument();
			exclusionValue.put("$nin", getDirtyDocumentIds(collectionName));
			searchField = new DBDocument("$and", Arrays.asList(searchField, new DBDocument("_id", exclusionValue)));
			// Test if dirty data can be accessed and returns empty list
			if ("true".equals(Synchronizer.INSTANCE.getPropertyValue(GlobalStrings.ABORT_OPERATION)))
				return list;
		}

		// The database name is fixed as "srdm". Each matched document is returned as its string
		// form.
		Database srdm = client.getDatabase("srdm");
		Collection collection = srdm.getCollection(collectionName);
		Cursor result = collection.find(searchField, projection, sortField, skip, limit).iterator();
		while (result.hasNext()) {
			list.add(result.nextDocument().toString());

		}
		return list;
	}

	/**
	 * Parses the <code>DBDocument</code> passed to return the key to be used
	 * for search operation
	 */
	private String getDefinitionkey(Object definition) {

		// Uses only the first key, because each definition is expected to hold one key. An empty
		// document throws NoSuchElementException.
		DBDocument def = (DBDocument) definition;

		return (def.keySet().iterator().next()).toString();
	}

	/**
	 * Returns the list of dirty objects that belongs to particular collection.
	 * 
	 * @param collectionName
	 *            in which dirty object is expected
	 * @return list of dirty object Id using which query can be excluded
	 */
	private List<ObjectId> getDirtyDocumentIds(String collectionName) {

		// Collection names are compared ignoring case. Each cached id is rebuilt from its string
		// form; one that is not an ObjectId, such as the filter of a failed delete, is skipped.
		List<ObjectId> residueList = new ArrayList<ObjectId>();
		Object docObjectId = null;
		Imminent residue;
		List<Imminent> cache = Synchronizer.INSTANCE.getCache();
		Iterator<Imminent> iter = cache.iterator();
		while (iter.hasNext()) {
			residue = iter.next();
			docObjectId = residue.getObjId();
			if (collectionName.equalsIgnoreCase(residue.getCollectionName()) && ObjectId.isValid(docObjectId.toString())) {
				residueList.add(new ObjectId(docObjectId.toString()));

			}
		}
		return residueList;
	}

	/**
	 * Used to execute operation using predefined operationType. Based on the
	 * type of operation, one of the overriden method of {@linkplain DBOperations}
	 * is called
	 */
	@Override
	public int go() throws Exception {
		// Runs the data collected by earlier builder calls for the given operation type. An
		// unknown type returns -1. The shared data is cleared afterwards, so each collected batch
		// is used once.
		log.info("go()-Operation Type::" + operationType);
		int result = -1;

		DBOperations dbOperations = new DBOperationsImpl();
		HashMap<String, DBDocument> collections = new HashMap<String, DBDocument>();
		switch (operationType) {
		case "UPDATE":
			List<HashMap<String, Object>> dataList = update_template_data;
			Map<String, DBDocument> updateEntryMap = new HashMap<String, DBDocument>();
			DBDocument updateData = null;
			Object conditionObj = null;
			DBDocument condition = null;
			boolean multiFlag = false;
			boolean upsertFlag = false;
			// Entries are keyed by collection, so a later entry replaces an earlier one for the
			// same collection. The condition and flags passed to updateDB come from the last
			// entry. A missing "where" means an empty condition. A missing "isMulti" or "isUpsert"
			// makes the boolean unboxing throw NullPointerException.
			for (HashMap<String, Object> hashMap : dataList) {
				String collection = (String) hashMap.get("template");
				conditionObj = hashMap.get("where");
				condition = conditionObj == null ? new DBDocument() : (DBDocument) conditionObj;
				updateData = (DBDocument) hashMap.get("data");
				multiFlag = (boolean) hashMap.get("isMulti");
				upsertFlag = (boolean) hashMap.get("isUpsert");
				updateEntryMap.put(collection, updateData);
			}

			result = dbOperations.updateDB(condition, updateEntryMap, upsertFlag, multiFlag);

			update_template_data.clear();
			updateEntryMap.clear();
			break;
		case "UPSERT":
			log.info("go() data to insert/update" + upsert_template_data.toString());
			// Uses the condition from updateCondition() and the flags from isMulti() and
			// isUpSert().
			result = dbOperations.updateDB(update_Condition, upsert_template_data, isUpsert, isMulti);
			break;
		case "INSERT":
			collections = collectionsMap;
			result = dbOperations.insertIntoDB(collections);

			break;
		case "INSERT_MANY":
			collections = template_data;
			result = dbOperations.insertIntoDB(collections);
			break;
		case "DELETE":
			collections = collectionsMap;
			result = dbOperations.deleteFromDB(collections);
			break;

		case "DELETE_MANY":
			collections = template_data;
			result = dbOperations.deleteFromDB(collections);
			break;

		default:
			log.info("go() unknown Operation ");
			break;

		}
		log.info("go()" + operationType + " result" + result);
		// clears all the data that has been stored
		template_data.clear();
		collectionsMap.clear();
		upsert_template_data.clear();

		return result;
	}

	/**
	 * Sets number of documents to be skipped during search operation
	 */
	@Override
	public DBQuery.QueryBuilder skip(int count) {

		skip = count;
		return this;
	}

	/**
	 * Sets maximum number of search result set returned by search operation
	 */
	@Override
	public DBQuery.QueryBuilder limit(int count) {
		limit = count;
		return this;
	}

	/**
	 * Sets <code>sortField</code> used for sorting search results
	 */
	@Override
	public DBQuery.QueryBuilder sortOn(String column) {

		// The column is a logical name mapped through SRDM_DBFIELD_CONF. An unmapped name leaves
		// the previous sort column unchanged.
		String columnField = "";
		Properties fieldproperties = DBQuery.SRDM_DBFIELD_CONF;
		if (fieldproperties.get(column) != null) {
			columnField = fieldproperties.get(column).toString();
			sortColumn = columnField;
		}

		return this;
	}

	/**
	 * Used for sorting search results using multi fields
	 */
	@Override
	public DBQuery.QueryBuilder sortMulti(LinkedHashMap<String, Object> sortfields) {

		Properties fields = DBQuery.SRDM_DBFIELD_CONF;
		sortColumnFields = new DBDocument();

		Set<String> keys = sortfields.keySet();
		Iterator<String> iter = keys.iterator();
		// Each logical name is mapped through SRDM_DBFIELD_CONF and keeps the direction the caller
		// gave; an unmapped name is left out, as in sortOn().
		while (iter.hasNext()) {
			String column = iter.next();
			if (fields.get(column) != null) {
				sortColumnFields.put(fields.get(column).toString(), sortfields.get(column));
			}
		}

		return this;
	}

	/**
	 * collects the document to be inserted into the collection
	 */
	@Override
	public DBQuery.QueryBuilder data(Object jsondata) {

		// Replaces collectionsMap with a single entry, so only the last data() call before go()
		// takes effect. jsondata.toString() must be parseable JSON.
		String collectionName = DBQuery.SRDM_PROPNODE_CONF.getProperty("template." + template
				+ ".collection");
		collectionsMap = new HashMap<String, DBDocument>();
		insertData = DBDocument.parse(jsondata.toString());
		// Stores the data to table defined in collectionName variable
		collectionsMap.put(collectionName, insertData);
		return this;
	}

	/**
	 * Used during an update operation to specify if multiple records are
	 * expected to be updated
	 */
	@Override
	public DBQuery.QueryBuilder isMulti(boolean multiFlag) {

		isMulti = multiFlag;
		return this;
	}

	/**
	 * Used during an update operation. Specifies if the user wants to perform
	 * insert if corresponding records does not exist in the collection
	 */
	@Override
	public DBQuery.QueryBuilder isUpSert(boolean upsertFlag) {
		isUpsert = upsertFlag;
		return this;
	}

	/**
	 * Used to store update conditon which is propagated to the backend during
	 * update operations
	 */
	@Override
	public DBQuery.QueryBuilder updateCondition(JSONObject updateCondition) {

		update_Condition = DBDocument.parse(updateCondition.toString());
		return this;
	}

	/**
	 * Sorts the fetched records in a descending manner
	 */
	@Override
	public DBQuery.QueryBuilder inReverse() {
		asc = false;
		return this;
	}

	@Override
	public DBQuery.QueryBuilder where(DBCriteria criteria) {

		this.criteria = criteria;
		return this;

	}

	@Override
	void setTemplate(String template) {
		this.template = template;

	}

	/**
	 * Based on the user defined configuration mapped property,
	 * <code>template</code>, the corresponding backend collection is fetched and
	 * stores the document to be inserted
	 */
	@Override
	void setTemplates(HashMap<String, Object> template) {

		// Each top-level key is a template name mapped to its collection, and its value is
		// re-parsed from its string form. Two templates mapping to the same collection leave only
		// the later one.
		Set<Map.Entry<String, Object>> entityset = template.entrySet();
		Iterator<Map.Entry<String, Object>> iter = entityset.iterator();
		String collectionName = "";
		while (iter.hasNext()) {

			Map.Entry<String, Object> entity = iter.next();

			collectionName = DBQuery.SRDM_PROPNODE_CONF.getProperty("template." + entity.getKey()
					+ ".collection");
			DBDocument data = new DBDocument(template);
			DBDocument datValue = DBDocument.parse(data.get(entity.getKey()).toString());
			template_data.put(collectionName, datValue);
		}
	}

	/**
	 * prepares query using update conditions, the query is generated based on
	 * the number of conditions specified. The resultant query is stored in
	 * <code>update_template_data</code> for execution
	 */
	@Override
	void setUpdateTemplates(List<HashMap<String, Object>> updateDataList) {

		// listSize reaches 1 only on the last entry, so only that entry's data is wrapped as
		// {"$set": data}. For example, with three entries only the third is wrapped. The caller's
		// maps are modified in place: "template" is replaced by the name from
		// "template.<key>.collection.insert".
		int listSize = updateDataList.size();
		DBDocument setValue = new DBDocument();

		for (HashMap<String, Object> hashMap : updateDataList) {

			if (listSize == 1) {
				DBDocument updateObj = new DBDocument();
				setValue = DBDocument.parse(hashMap.get("data").toString());
				updateObj.put("$set", setValue);
				hashMap.put("data", updateObj);

			}
			String key = (String) hashMap.get("template");
			hashMap.put("template",
					DBQuery.SRDM_PROPNODE_CONF.getProperty("template." + key + ".collection.insert"));
			update_template_data.add(hashMap);
			listSize--;
		}

	}

	/**
	 * Generates different kind of update queries and stores the same in
	 * <code>upsert_template_data</code>. Based on the type of collection the
	 * corresponding seed information is fetched and stored appropriately in the
	 * generated update Queries
	 */
	@Override
	void setupsertTemplate(HashMap<String, Object> upsert_data) {

		// For each template, the full document is stored under the insert collection. A $set of a
		// nested value at the update.node path is stored under the update collection. For example,
		// updateNode "a.b" gives {$set: {"a.b": value}}.
		Set<Map.Entry<String, Object>> entityset = upsert_data.entrySet();
		Iterator<Map.Entry<String, Object>> iter = entityset.iterator();
		String insertcollectionName = "";
		String updatecollectionName = "";
		String updateNode = "";
		while (iter.hasNext()) {

			Map.Entry<String, Object> entity = iter.next();

			insertcollectionName = DBQuery.SRDM_PROPNODE_CONF.getProperty("template." + entity.getKey()
					+ ".collection.insert");
			updatecollectionName = DBQuery.SRDM_PROPNODE_CONF.getProperty("template." + entity.getKey()
					+ ".collection.update");
			updateNode = DBQuery.SRDM_PROPNODE_CONF.getProperty("template." + entity.getKey()
					+ ".collection.update.node");

			DBDocument data = new DBDocument(upsert_data);

			DBDocument datValue = DBDocument.parse(data.get(entity.getKey()).toString());
			DBDocument updateValue = DBDocument.parse(data.get(entity.getKey()).toString());
			DBDocument value = new DBDocument();
			DBDocument seed = new DBDocument();
			DBDocument updateSeed = new DBDocument();

			// Collection names are compared ignoring case. statusHistory takes
			// device.y.devicesmsPropertyList. suppliesHistory and counterHistory take
			// device.smsProperty.device. Other collections get an empty $set.
			if (insertcollectionName.equalsIgnoreCase("statusHistory")) {

				value = DBDocument.parse(updateValue.get("device").toString());
				value = DBDocument.parse(value.get("y").toString());

				value = DBDocument.parse(value.get("devicesmsPropertyList").toString());
				seed.put(updateNode, value);

			}
			if (insertcollectionName.equalsIgnoreCase("suppliesHistory")) {

				value = DBDocument.parse(updateValue.get("device").toString());
				value = DBDocument.parse(value.get("smsProperty").toString());
				value = DBDocument.parse(value.get("device").toString());
				seed.put(updateNode, value);

			}

			if (insertcollectionName.equalsIgnoreCase("counterHistory")) {

				value = DBDocument.parse(updateValue.get("device").toString());
				value = DBDocument.parse(value.get("smsProperty").toString());
				value = DBDocument.parse(value.get("device").toString());
				seed.put(updateNode, value);

			}

			updateSeed.put("$set", seed);

			upsert_template_data.put(insertcollectionName, datValue);
			upsert_template_data.put(updatecollectionName, updateSeed);

		}

	}

}
