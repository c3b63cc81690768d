/*
 * Abstract filter node: holds a definition object and a map from string to value lists, and leaves
 * combining two criteria through and to subclasses.
 */
package com.alnotro.mongodb.serviceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DBCriteria {
	private Object definition;
	public Map<String, List<Object>> query = new HashMap<String, List<Object>>();

	public Map<String, List<Object>> getQuery() {
		return query;
	}

	public abstract DBCriteria and(DBCriteria criteria);

	public Object getDefinition() {
		return definition;
	}

	public void setDefinition(Object definition) {
		this.definition = definition;
	}

}
