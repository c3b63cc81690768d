package com.alnotro.mongodb.serviceImpl;

import com.alnotro.mongodb.DBDocument;
import com.alnotro.mongodb.constants.GlobalStrings;

/**
 * This class is responsible for building criteria definitions using
 * <code>property</code> specified
 * by the user. The condition details are inferred from the methods called by
 * this class
 * 
 */
public class MongoCriteriaBuilder extends DBPropertyEntity.CriteriaBuilder {

	String property;

	/**
	 * Field name that every later comparison uses as its document key, so it must be set before
	 * those calls.
	 */
	@Override
	void setProperty(String property) {
		this.property = property;
	}

	@Override
	public DBCriteria isEqualTo(Object other) {
		return new MongoDBCriteria(new DBDocument(property, other));
	}

	@Override
	public DBCriteria lessThan(Object other) {

		return new MongoDBCriteria(new DBDocument(property, new DBDocument(GlobalStrings.OPERATOR_LESS_THAN, other)));
	}

	/**
	 * Builds {property: {"$ne": other}}. For example, property "age" and other 5 give {age: {$ne:
	 * 5}}.
	 */
	@Override
	public DBCriteria isNotEqualTo(Object other) {
		return new MongoDBCriteria(new DBDocument(property, new DBDocument("$ne", other)));

	}

	@Override
	public DBCriteria greaterThanEqualTo(Object other) {
		return new MongoDBCriteria(new DBDocument(property, new DBDocument("$gte", other)));

	}

	@Override
	public DBCriteria lessThanEqualTo(Object other) {
		return new MongoDBCriteria(new DBDocument(property, new DBDocument("$lte", other)));

	}

	@Override
	public DBCriteria exists(boolean other) {

		return new MongoDBCriteria(new DBDocument(property, new DBDocument("$exists", other)));
	}

}
