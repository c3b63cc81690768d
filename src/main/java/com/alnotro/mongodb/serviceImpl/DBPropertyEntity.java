/*
 * Entry point for criteria building: withName maps a caller's property name through DBQuery's
 * field configuration and hands the result to a builder created by reflection.
 */
package com.alnotro.mongodb.serviceImpl;

import java.util.Properties;

public class DBPropertyEntity {	
	


	private DBPropertyEntity() {
	}

	/**
	 * The builder class is named by the criteria.builder key and needs a public no-argument
	 * constructor. A property name missing from the field configuration makes get return null and
	 * toString throw NullPointerException.
	 */
	public static CriteriaBuilder withName(String property) throws Exception {
		Properties prop_configuration = DBQuery.SRDM_PROPNODE_CONF;
		Properties field_configuration = DBQuery.SRDM_DBFIELD_CONF;
		String actualproperty="";
		CriteriaBuilder criteria = (CriteriaBuilder) 
				Class.forName(prop_configuration.getProperty("criteria.builder")).getConstructor().newInstance();
		actualproperty=field_configuration.get(property).toString();
		criteria.setProperty(actualproperty);
		return criteria;
	}	


	public static abstract class CriteriaBuilder {
		abstract void setProperty(String property);

		public abstract DBCriteria isEqualTo(Object obj);
		public abstract DBCriteria isNotEqualTo(Object obj);
		public abstract DBCriteria lessThan(Object obj);
		public abstract DBCriteria greaterThanEqualTo(Object obj);
		public abstract DBCriteria lessThanEqualTo(Object obj);
		public abstract DBCriteria exists(boolean ordinal);

	}


}
