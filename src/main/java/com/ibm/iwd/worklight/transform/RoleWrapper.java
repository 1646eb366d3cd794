package com.ibm.iwd.worklight.transform;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Mutable holder for one role, turned into topology JSON by toRoleJSON.
 */
public class RoleWrapper {
	private String targetRole;
	private String name;
	private String type;
	private String plugin;
	private JSONArray depends;
	private JSONArray externalUri;
	private JSONObject params;
	private static final Logger LOG = Logger.getLogger(RoleWrapper.class.getName());
	
	/**
	 * Holds depends added through addDepend. toRoleJSON reads these, not the depends field.
	 */
	private List<JSONObject> dependObjs = new ArrayList<JSONObject>();
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	public void addDepend(JSONObject dependObj){
		this.dependObjs.add(dependObj);
	}
	
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the depends
	 */
	public JSONArray getDepends() {
		return depends;
	}
	/**
	 * @param depends the depends to set
	 */
	public void setDepends(JSONArray depends) {
		this.depends = depends;
	}
	/**
	 * @return the externalUri
	 */
	public JSONArray getExternalUri() {
		return externalUri;
	}
	/**
	 * @param externalUri the externalUri to set
	 */
	public void setExternalUri(JSONArray externalUri) {
		this.externalUri = externalUri;
	}
	/**
	 * @return the params
	 */
	public JSONObject getParams() {
		return params;
	}
	/**
	 * @param params the params to set
	 */
	public void setParams(JSONObject params) {
		this.params = params;
	}
	
	public String getPlugin() {
		return plugin;
	}
	
	/**
	 * @param plugin the plugin name
	 */
	public void setPlugin(String plugin) {
		this.plugin = plugin;
	}
	/**
	 * @return the targetRole
	 */
	public String getTargetRole() {
		return targetRole;
	}
	/**
	 * @param targetRole the targetRole to set
	 */
	public void setTargetRole(String targetRole) {
		this.targetRole = targetRole;
	}
	
	/**
	 * Null or empty-text values are left out through setJSONAttr. The depends array is built from
	 * the addDepend entries in the order they were added.
	 */
	public JSONObject toRoleJSON () {
		LOG.info("#= Start toRoleJSON...");
		
		JSONObject role = new JSONObject();
		
		TopologyHelper.setJSONAttr(role, TopologyHelper.NAME_ATTR, this.getName());
		TopologyHelper.setJSONAttr(role, TopologyHelper.TYPE_ATTR, this.getType());
		TopologyHelper.setJSONAttr(role, TopologyHelper.PARAMS, this.getParams());
		TopologyHelper.setJSONAttr(role, TopologyHelper.PLUGIN, this.getPlugin());
		TopologyHelper.setJSONAttr(role, TopologyHelper.EXTERNAL_URI, this.getExternalUri());
		
		JSONArray depends = new JSONArray();
		
		TopologyHelper.setJSONAttr(role, TopologyHelper.DEPENDS, depends);
		
		for(JSONObject dependObj :this.dependObjs){
			depends.add(dependObj);
		}
		
		LOG.info("#= End toRoleJSON...");
		
		return role;
	}
	
	
}
