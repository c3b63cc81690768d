/*
 * Builder for an update request: chained setters record the template, filter, data and the multi
 * and upsert flags. create then packs them into a map under the keys template, where, data,
 * isMulti and isUpsert. Both flags default to false and where may stay null, but create throws if
 * data was never set.
 */
package com.alnotro.mongodb.serviceImpl;

import java.util.HashMap;

public class UpdateData {
	
	private String template;
	private Object where;
	private Object data;
	private boolean isMulti = false;
	private boolean isUpsert = false;

	public UpdateData(String template) {
		this.template = template;
	}

	public UpdateData where(Object where) {
		this.where = where;
		return this;
	}
	
	public UpdateData data(Object data) {
		this.data = data;
		return this;
	}
	
	public UpdateData multi(boolean isMulti) {
		this.isMulti = isMulti;
		return this;
	}
	

	public UpdateData upsert(boolean isUpsert) {
		this.isUpsert = isUpsert;
		return this;
	}
	
	public HashMap<String, Object> create() throws Exception  {
		HashMap<String, Object> updateObject = new HashMap<String, Object> ();
		updateObject.put("template", template);
		updateObject.put("where", where);

		if (data != null) {
			updateObject.put("data", data);
		} else  {
			throw new Exception("It seems updateData is null or undeclared while UpdateData construction.");
		}
		updateObject.put("isMulti", isMulti);
		updateObject.put("isUpsert", isUpsert);
		return updateObject;
	}	
	
}
