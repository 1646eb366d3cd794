/*
 * Rewrites a deployment topology in place for a Worklight pattern: processTopology finds the VM
 * template whose packages include WORKLIGHT. If that template has a WORKLIGHT role, it fills the
 * role's JNDI data source names from the database the WAS role depends on, and appends "console/"
 * to each WAS external endpoint. When a template packaging TDS also exists, it adds a dependency
 * on that template's TDS1 role to the Worklight role, carrying the TDS endpoint. Lookups are
 * linear scans that return the first match or null. All changes mutate objects reachable from the
 * input, and the same instance is returned.
 */
package com.ibm.iwd.worklight.transform;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.maestro.model.transform.TopologyProcessor;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

public class WorklightTopologyProcessor extends TopologyProcessor {
	private static final String CLASS_NAME = WorklightTopologyProcessor.class.getName();

	private static Logger _logger = Logger.getLogger(CLASS_NAME);
	
	@Override
	public JSONObject processTopology(JSONObject topology) throws Exception {
		// Without vm-templates, or without a WORKLIGHT-packaged template, the topology comes back
		// unchanged.
		JSONArray vmTemplates = (JSONArray)topology.get("vm-templates");
		
		if (vmTemplates == null)
			return topology;
		
		JSONObject worklightTemplate = findVmTemplateByPackages(vmTemplates, "WORKLIGHT");
		if (worklightTemplate == null)
			return topology;
		
		JSONArray roles = (JSONArray)worklightTemplate.get("roles");
		JSONObject worklightRole = getRoleObjectByName("WORKLIGHT", roles);
		
		if (worklightRole != null) {
			//Updates the JNDI related attribute
			JSONObject wasRole = getRoleObjectByName("WAS", roles);
			updateJNDI(vmTemplates, worklightRole, wasRole);
			
			//Append "console/" to the WAS context root endpoints
			updateWasContextRoot(wasRole);
		}
		
		//add TDS dependency and TDS endpoint
		addTds2Topology(vmTemplates, worklightRole);
		
		return topology;
	}

	/**
	 * Update the jndi names in the Worklight role object 
	 * @param vmTemplates
	 * @param worklightRole
	 * @param wasRole
	 */
	private void updateJNDI(JSONArray vmTemplates, JSONObject worklightRole, JSONObject wasRole) {
		// Index 0 holds the main data source name and index 1 the reports one; each stays an empty
		// string when no matching database dependency is found, so both parms keys are written,
		// possibly with empty values.
		String[] jndiNames = findJNDIName(wasRole, vmTemplates);
		
		TopologyHelper.setJSONAttr((JSONObject)worklightRole.get("parms"), "worklight_jndi_name", jndiNames[0]);
		TopologyHelper.setJSONAttr((JSONObject)worklightRole.get("parms"), "worklight_reports_jndi_name", jndiNames[1]);
		
		JSONArray wasDepends = (JSONArray)wasRole.get("depends");
		if (wasDepends == null || wasDepends.size() <= 0)
			return;
		// Writes the same two values again when a depends entry has type WORKLIGHT, then stops at
		// the first such entry.
		for (Iterator iterator = wasDepends.iterator(); iterator.hasNext();) {
			JSONObject object = (JSONObject) iterator.next();
			if (object.get("type").equals("WORKLIGHT")) {
				TopologyHelper.setJSONAttr((JSONObject)worklightRole.get("parms"), "worklight_jndi_name", jndiNames[0]);
				TopologyHelper.setJSONAttr((JSONObject)worklightRole.get("parms"), "worklight_reports_jndi_name", jndiNames[1]);
				break;
			}
		}

	}
	
	private void updateWasContextRoot(JSONObject wasRole){
		// Expects the WAS role to carry an external-uri array; each entry's ENDPOINT is replaced
		// in place.
		JSONArray externalUris = (JSONArray)wasRole.get("external-uri");
		for (int i = 0; i < externalUris.size(); i++) {
			JSONObject uri = (JSONObject)externalUris.get(i);
			String endpoint = (String)uri.get("ENDPOINT") + "console/";
			uri.remove("ENDPOINT");
			uri.put("ENDPOINT", endpoint);
		}
	}

	private void addTds2Topology(JSONArray vmTemplates, JSONObject worklightRole) {
		
		JSONObject tdsVmTemplate = findVmTemplateByPackages(vmTemplates, "TDS");
        
		if(tdsVmTemplate != null && worklightRole != null){
			JSONArray tdsRoles = (JSONArray)tdsVmTemplate.get("roles");
			_logger.info("tdsVmTemplate=" + tdsVmTemplate);
			// The TDS role is looked up by the exact name TDS1, and only the ENDPOINT of its first
			// external-uri entry is used.
			JSONObject tdsRole = getRoleObjectByName("TDS1", tdsRoles);
			_logger.info("tdsRole=" + tdsRole);
			JSONObject worklightDependsObj = createWorklightDependObj(worklightRole, tdsVmTemplate, tdsRole);
			
			//resets TDS endpoint
			JSONArray tdsURI = (JSONArray)tdsRole.get("external-uri");
			_logger.info("tdsURI=" + tdsURI);
			String tdsEndpoint = (String)((JSONObject)tdsURI.get(0)).get("ENDPOINT");
			_logger.info("ENDPOINT=" + tdsEndpoint);
			JSONObject worklightDependsParms = (JSONObject)worklightDependsObj.get("parms");
			_logger.info("worklightDependsParms=" + worklightDependsParms);
			// Stores the TDS endpoint in the parms of the dependency just appended to the
			// Worklight role.
			TopologyHelper.setJSONAttr(worklightDependsParms, "ENDPOINT", tdsEndpoint);
		}
		
	}

	

	/**
	 * Add TDS role to worklight dependency list
	 * @param worklightRole
	 * @param tdsVmTemplate
	 * @param tdsRole
	 * @return the new dependency object
	 */
	private JSONObject createWorklightDependObj(JSONObject worklightRole, JSONObject tdsVmTemplate, JSONObject tdsRole) {
		// An absent depends array is created and attached first, so the new entry is stored on the
		// role itself.
		JSONArray depends = (JSONArray)worklightRole.get("depends");
		if (depends == null) {
			depends = new JSONArray();
			worklightRole.put("depends", depends);
		}
		JSONObject dependObj = new JSONObject();
		// The role reference has the form template name plus ".TDS1"; a template named "tds" gives
		// "tds.TDS1".
		TopologyHelper.setJSONAttr(dependObj, "role", tdsVmTemplate.get("name") + ".TDS1");
		TopologyHelper.setJSONAttr(dependObj, "type", tdsRole.get("type"));
		TopologyHelper.setJSONAttr(dependObj, "parms", tdsRole.get("parms"));
		depends.add(dependObj);
		return dependObj;
	}
	
	/**
	 * Returns the first template whose packages list contains exactly packageName; templates
	 * without packages are skipped, and null means no match.
	 */
	private JSONObject findVmTemplateByPackages(JSONArray vmTemplates, String packageName) {
		for (int i = 0; i < vmTemplates.size(); i++) {
			JSONObject vmTemplate = (JSONObject) vmTemplates.get(i);
			JSONArray packages = (JSONArray)vmTemplate.get("packages");
			if (packages == null)
				continue;
			for (int j = 0; j < packages.size(); j++) {
				if (packages.get(j).equals(packageName))
					return vmTemplate;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first template whose name equals templateName, skipping unnamed ones; null if
	 * none match.
	 */
	private JSONObject findVmTemplateByName(JSONArray vmTemplates, String templateName) {
		for (int i = 0; i < vmTemplates.size(); i++) {
			JSONObject vmTemplate = (JSONObject) vmTemplates.get(i);
			String name = (String)vmTemplate.get("name");
			if (name == null)
				continue;
			else {
				if (name.equals(templateName))
					return vmTemplate;
			}
		}
		return null;
	}
	
	private JSONObject getRoleObjectByName(String name, JSONArray roles) {
		if (roles == null || roles.size() <= 0)
			return null;
		
		for (int i = 0; i < roles.size(); i++) {
			JSONObject obj = (JSONObject) roles.get(i);
			// Calling equals on the argument lets roles without a name be passed over instead of
			// failing.
			if (name.equals(obj.get("name"))) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * Scans the WAS role's depends for entries keyed WASDB.jndiDataSource; the DB2 role in each
	 * referenced template decides, by its SQL_URL script, which slot the data source name fills.
	 */
	private String[] findJNDIName(JSONObject role, JSONArray vmTemplates) {
		String[] jndiNames = new String[] {"", ""};
		String templateName = "";

		JSONArray depends = (JSONArray)role.get("depends");
		
		if (depends == null || depends.size() <= 0)
			return jndiNames;

		for (Iterator iterator = depends.iterator(); iterator.hasNext();) {
			JSONObject object = (JSONObject) iterator.next();
			if ("WASDB.jndiDataSource".equals(object.get("deps_key_id"))) {
				String vmRole = (String) object.get("role");
				// Drops the last four characters of the role reference, so "dbvm.DB2" yields
				// template name "dbvm".
				templateName = vmRole.substring(0, vmRole.length() - 4);
				_logger.info("Found template name=" + templateName);
				JSONObject rolesDatabaseVmTemplate = findVmTemplateByName(vmTemplates, templateName);
				JSONArray rolesOfTemplate = (JSONArray)rolesDatabaseVmTemplate.get("roles");
				JSONObject db2Node = getRoleObjectByName("DB2", rolesOfTemplate);

				String sqlUrl = (String) ((JSONObject)db2Node.get("parms")).get("SQL_URL");
				_logger.info("SQL_URL=" + sqlUrl);

				// Each match takes the first key of the dependency's parms as the JNDI name, and
				// the combined script fills both slots with that same key. A later matching
				// dependency overwrites an earlier value in the same slot.
				if (sqlUrl.contains("create-worklightreports-db2.sql")) {
					jndiNames[1] = (String) ((JSONObject) object.get("parms")).keySet().toArray()[0];
				} else if (sqlUrl.contains("create-worklight-db2.sql")) {
					jndiNames[0] = (String) ((JSONObject) object.get("parms")).keySet().toArray()[0];
				} else if (sqlUrl.contains("create-worklight-db2-all.sql")) {
					Set<?> jndis = ((JSONObject) object.get("parms")).keySet();
					jndiNames[0] = (String) jndis.toArray()[0];
					jndiNames[1] = (String) jndis.toArray()[0];
				}
			}
		}
		
		return jndiNames;
	}
	
}
