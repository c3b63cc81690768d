package com.alnotro.mongodb.serviceImpl;

import com.mongodb.BasicDBList;
import com.mongodb.DBObject;
import com.alnotro.mongodb.DBDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for building criteria definitions, using either
 * <code>DBObject</code> or <code>DBDocument</code>. It stores the criteria
 * definitions which are used by {@linkplain DBQuery} to execute search
 * operations.
 * 
 *
 */

public class MongoDBCriteria extends DBCriteria {

	public MongoDBCriteria() {

	}

	public MongoDBCriteria(DBObject definition) {
		setDefinition(definition);

	}

	public MongoDBCriteria(DBDocument definition) {
		setDefinition(definition);

	}

	/**
	 * This method groups list of criteria conditions under
	 * <code>query</code> using $and as a condition.
	 */
	@Override
	public DBCriteria and(DBCriteria other) {

		// The first and() creates the $and list and also puts this criteria's own definition in
		// it. So a.and(b).and(c) yields $and: [a, b, c], and later calls append only the other
		// definition.
		List<Object> list = query.get("$and");

		if (list != null) {
			addDefinition(other, list);
		} else {
			list = new ArrayList<Object>();
			addDefinition(other, list);
			query.put("$and", list);

		}

		return this;
	}

	/**
	 * This criteria's definition is added only when it is not already in the list. The other
	 * definition is appended without that check, so it can appear twice.
	 */
	private void addDefinition(DBCriteria other, List<Object> list) {

		if (getDefinition() != null) {
			if (!list.contains(getDefinition())) {
				list.add(getDefinition());

			}
		}

		list.add(other.getDefinition());
	}

	DBCriteria getDBCriteria(String key, BasicDBList basicDBList) {

		return new MongoDBCriteria(new DBDocument(key, basicDBList));
	}
}
