/*
 * Factory for query builders. At class initialisation, two properties files under
 * catalina.home/srdmConf are loaded into shared static fields. Each factory method reflectively
 * creates the class named by query.builder, sets an operation type string and passes in its
 * template data. Callers then chain the fluent QueryBuilder methods and finish with go or
 * getAsList.
 */
package com.alnotro.mongodb.serviceImpl;

import com.alnotro.mongodb.DBDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class DBQuery {

	/**
	 * Package-visible so DBPropertyEntity can read the builder class names and the field-name
	 * mapping.
	 */
	static Properties SRDM_PROPNODE_CONF=new Properties();
	static Properties SRDM_DBFIELD_CONF =new Properties();
	private static final Logger log =Logger.getLogger(DBQuery.class);
	private static final String catalinaHome=System.getProperties().getProperty("catalina.home");	
	private static final String PROP_CONFIG_FILE = catalinaHome+"/srdmConf/srdmpropertiestemplate.properties";
	private static final String PROP_FIELD_CONFIG_FILE = catalinaHome+"/srdmConf/srdmfieldpropertiestemplate.properties";
	private static final File srdmPropertyNode = new File(PROP_CONFIG_FILE);
	private static final File srdmdbFields = new File(PROP_FIELD_CONFIG_FILE);

	static {		
		SRDM_PROPNODE_CONF = init(srdmPropertyNode); 
		SRDM_DBFIELD_CONF = init(srdmdbFields);
	}

	

	/**
	 * Reads the file as UTF-8 and returns whatever was loaded. On any I/O failure it returns the
	 * still-empty Properties instead of throwing.
	 */
	private static Properties init(File fileName){ 
		Properties SRDM_PROP =new Properties();
		try (		
				InputStream inStream = new FileInputStream(fileName);
				InputStreamReader streamReader = new InputStreamReader(inStream,"UTF-8");					)
		{
			SRDM_PROP.load(streamReader);
			log.info("Properties file loaded Successfully::"+fileName.getAbsolutePath());
		} catch(FileNotFoundException e) {
			log.error("Failed To Load the file::"+fileName.getAbsolutePath());
			log.error("Exception Details:"+e.toString());
		} catch(IOException e) {
			log.error("IO Exception while reading from the file::"+fileName.getAbsolutePath());
			log.error("Exception Details:"+e.toString());
		}
		return SRDM_PROP;
	}

	/**
	 * Every call creates a new builder instance, so builders are never shared between queries.
	 */
	public static QueryBuilder fetch(String template) throws Exception {
		QueryBuilder qb = (QueryBuilder) 
				Class.forName(SRDM_PROPNODE_CONF.getProperty("query.builder")).getConstructor().newInstance();
		qb.operationType ="READ";
		qb.setTemplate(template);
		return qb;
	}

	public static QueryBuilder put(String template) throws Exception {
		QueryBuilder qb = (QueryBuilder) 
				Class.forName(SRDM_PROPNODE_CONF.getProperty("query.builder")).getConstructor().newInstance();
		qb.operationType ="INSERT";
		qb.setTemplate(template);
		return qb;
	}

	/**
	 * Takes a map of templates in place of a single template string, with operation type
	 * INSERT_MANY.
	 */
	public static QueryBuilder putMany(HashMap<String, Object> template_data) throws Exception {
		QueryBuilder qb = (QueryBuilder) 
				Class.forName(SRDM_PROPNODE_CONF.getProperty("query.builder")).getConstructor().newInstance();
		qb.operationType ="INSERT_MANY";
		qb.setTemplates(template_data);
		return qb;
	}
	
	/**
	 * Upsert data goes through its own setter, separate from the plain template map.
	 */
	public static QueryBuilder Upsert(HashMap<String, Object> upsert_data) throws Exception {
		QueryBuilder qb = (QueryBuilder) 
				Class.forName(SRDM_PROPNODE_CONF.getProperty("query.builder")).getConstructor().newInstance();
		qb.operationType ="UPSERT";
		qb.setupsertTemplate(upsert_data);
		return qb;
	}

	/**
	 * Wraps the single map in a one-element list and delegates, so both update forms reach the
	 * builder the same way.
	 */
	public static QueryBuilder update(HashMap<String, Object> updateData) throws Exception {		
		List<HashMap<String, Object>> updateDataList = new ArrayList<>();
		updateDataList.add(updateData);
		return update(updateDataList);
	}
	
	/**
	 * 更新用のQueryBuilderを作成する。
	 * 
	 * <pre>
	 * DBQuery.update(Arrays.asList(map0,map1, map2))
	 *   .where(DBPropertyEntity.withName("USER_ID").isEqualTo("B00001"))
	 *   .isMulti(true)
	 *   .isUpSert(false)
	 *   .go();
	 * 
	 * map0の中身：
	 * ｛
	 * 	“POSITIONS.RESOURCE1.YYYYMMDD.SIMULATE”, value1
	 *  “POSITIONS.RESOURCE1.YYYYMMDD.REAL”, value2
	 *  “POSITIONS.RESOURCE2.YYYYMMDD.SIMULATE”, value3
	 *  “USER_POWER.YYYYMMDD.MAX”, 3
	 *  “USER_POWER.YYYYMMDD.MIN”, 5
	 * ｝
	 * </pre>
	 *
	 * @param updateDataList:
	 *            更新のデータ
	 * 
	 * 
	 */
	public static QueryBuilder update(List<HashMap<String, Object>> updateDataList) throws Exception {
		// The class is looked up again on every call, so a change to query.builder in the loaded
		// Properties affects later builders.
		QueryBuilder qb = (QueryBuilder) 
				Class.forName(SRDM_PROPNODE_CONF.getProperty("query.builder")).getConstructor().newInstance();
		qb.operationType ="UPDATE";
		qb.setUpdateTemplates(updateDataList);
		return qb;
	}

	public static QueryBuilder delete(String template) throws Exception {
		QueryBuilder qb = (QueryBuilder) 
				Class.forName(SRDM_PROPNODE_CONF.getProperty("query.builder")).getConstructor().newInstance();
		qb.operationType ="DELETE";
		qb.setTemplate(template);
		return qb;
	}

	/**
	 * Same map-based setup as putMany, with operation type DELETE_MANY.
	 */
	public static QueryBuilder deleteMany(HashMap<String, Object> template_data) throws Exception {
		QueryBuilder qb = (QueryBuilder) 
				Class.forName(SRDM_PROPNODE_CONF.getProperty("query.builder")).getConstructor().newInstance();
		qb.operationType ="DELETE_MANY";
		qb.setTemplates(template_data);
		return qb;
	}
	
	/**
	 * Base for the reflectively loaded builders. The factory sets operationType and the template
	 * fields, and subclasses supply the chaining methods and execution. The package-private
	 * setters can only be called from this package.
	 */
	public abstract static class QueryBuilder {
		protected String operationType ="";
		protected String template;
		protected boolean insertMany = false;
		protected HashMap<String, DBDocument> template_data = new HashMap<String, DBDocument>();
		protected List<HashMap<String, Object>> update_template_data = new ArrayList<>();
		/**
		 * A LinkedHashMap, so upsert templates are iterated in insertion order.
		 */
		protected LinkedHashMap<String, DBDocument> upsert_template_data = new LinkedHashMap<String, DBDocument>();
		abstract void setTemplate(String template);
		abstract void setTemplates(HashMap<String, Object> template);
		abstract void setUpdateTemplates(List<HashMap<String, Object>> updateData);
		abstract void setupsertTemplate(HashMap<String, Object> template);

		public abstract QueryBuilder skip(int skip);

		public abstract QueryBuilder limit(int limit);

		public abstract QueryBuilder sortOn(String sortField);

		public abstract QueryBuilder sortMulti(LinkedHashMap<String ,Object> sortFields); 

		public abstract QueryBuilder data(Object data);

		public abstract QueryBuilder isMulti(boolean update_multi_docs);

		public abstract QueryBuilder isUpSert(boolean update_docs_on_upsert);

		public abstract QueryBuilder updateCondition(JSONObject field_update_conditions);

		public abstract QueryBuilder inReverse();

		/**
		 * Takes the DBCriteria produced by DBPropertyEntity.withName builders.
		 */
		public abstract QueryBuilder where(DBCriteria criteria);

		/**
		 * Returns the query results as strings and is declared to throw any Exception.
		 */
		public abstract List<String> getAsList() throws Exception;
		
		/**
		 * Runs the query and returns an int result; it is declared to throw any Exception.
		 */
		public abstract int go() throws Exception;
	}
}
