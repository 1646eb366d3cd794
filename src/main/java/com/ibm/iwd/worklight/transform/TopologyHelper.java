/*
 * Shared role names, JSON attribute keys and a setter that writes a key only for a non-blank
 * value, used when reading and building topology JSON.
 */
package com.ibm.iwd.worklight.transform;

import com.ibm.json.java.JSONObject;

import java.util.logging.Logger;

public class TopologyHelper {
	public static final String WORKLIGHT_ANT_ROLE = "WORKLIGHT_ANT";
	public static final String WORKLIGHT_ROLE = "WORKLIGHT";
	public static final String TDS_ROLE = "TDS1";
	public static final String WORKLIGHT_INSTALL_ROLE = "WORKLIGHT_INSTALL";
	public static final String WAS_ROLE = "WAS";
	
	public static final String TYPE_ATTR = "type";
	public static final String PACKAGES = "packages";
	public static final String ROLES = "roles";
	public static final String ROLE = "role";
	public static final String DEPENDS = "depends";
	/**
	 * The params key is spelled parms in the JSON.
	 */
	public static final String PARAMS = "parms";
	public static final String NAME_ATTR = "name";
	public static final String PARAM_ARCHIVE = "ARCHIVE";
	

	//param definition
	public static final String WORKLIGHT_JNDI_NAME = "worklight_jndi_name";
	public static final String WORKLIGHT_REPORTS_JNDI_NAME = "worklight_reports_jndi_name";
	public static final String WORKLIGHT_CONTEXT = "worklight_context";
	public static final String EXTERNAL_URI = "external-uri";
	public static final String PLUGIN = "plugin";
	/**
	 * Same key as TYPE_ATTR.
	 */
	public static final String ROLE_TYPE = "type";
	public static final String ENDPOINT = "ENDPOINT";
	
	private static final Logger LOG = Logger.getLogger(TopologyHelper.class.getName());
	
	/**
	 * Skips null values and values whose toString is empty. An empty string is therefore not
	 * written, while an empty JSON array or object, printed as [] or {}, still is.
	 */
	public static void setJSONAttr(JSONObject jsonObj, String attr, Object value){
		LOG.info("setJSONAttr : jsonObje"+jsonObj +" attr:"+attr + " value:"+value);
		if ( value != null && value.toString().length() > 0) {
			jsonObj.put(attr, value);	
		}
	}
	
}
