/*
 * Links a WORKLIGHT_INSTALL source role to a WAS target role. getDependParams clones the
 * template's WAS params, adds the context taken from the WAS external URI and the archive, and
 * stores the port and context for getEndPoint. setParmOfSourceRole appends the app and adapter
 * archives from the fragment's wl_component to list-valued params. Packages are never updated for
 * this link.
 */
package com.ibm.iwd.worklight.transform;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.logging.Logger;

public class WorklightAppAdapterInstallLinkTransformer extends AbstractTransformer {
	 private final static Logger _logger = Logger.getLogger(WorklightAppAdapterInstallLinkTransformer.class.getName());
	 

	private static final String ADAPTER_ARCHIVE = "adapter_archive";
	private static final String WLAPP_ARCHIVE = "wlapp_archive";
	private String worklightContext;
	private String httpPort;

	public void setParmOfSourceRole(JSONObject wlParms, JSONObject fragment) {
		_logger.entering(WorklightAppAdapterInstallLinkTransformer.class.getName(), "setParmOfSourceRole" );
		
		if(wlParms == null || fragment == null){
			_logger.info("Parms or sourceFragment is null.");
			return;
		}
		JSONObject wlApp = (JSONObject) fragment.get("wl_component");
		setAppArchiveParam(wlParms, wlApp);
		setAdapterArchiveParam(wlParms, wlApp);

		_logger.exiting(WorklightAppAdapterInstallLinkTransformer.class.getName(), "setParmOfSourceRole" );

	}

	/**
	 * Appends to an existing adapter_archive list, so merging into an existing role adds one entry
	 * per link. The list is created on first use, and nothing happens when the fragment has no
	 * adapter archive.
	 */
	private void setAdapterArchiveParam(JSONObject wlParms, JSONObject wlApp){
		Object archive = wlApp.get(ADAPTER_ARCHIVE);
		if(archive != null){
			JSONArray archiveList= (JSONArray) wlParms.get(ADAPTER_ARCHIVE);
			if (archiveList == null) {
				archiveList = new JSONArray();
				wlParms.put(ADAPTER_ARCHIVE, archiveList);
			}
			archiveList.add(archive);
			_logger.info("added adapter_archive:"+archive);
		}
	}
	
	/**
	 * Same pattern as the adapter archive, keyed by wlapp_archive.
	 */
	private void setAppArchiveParam(JSONObject wlParms, JSONObject wlApp){
		Object archive = wlApp.get(WLAPP_ARCHIVE);
		if(archive != null){
			JSONArray archiveList= (JSONArray) wlParms.get(WLAPP_ARCHIVE);
			if (archiveList == null) {
				archiveList = new JSONArray();
				wlParms.put(WLAPP_ARCHIVE, archiveList);
			}
			archiveList.add(archive);
			_logger.info("added wlapp_archive:"+archive);
		}
	}

	/**
	 * Override, no package should be added for Workligth app and adapter
	 */
	@Override 
	protected void addRoleName2Packages(JSONObject templ, String roleName){
	}
	
	
	
	@Override
	protected String getTargetRoleName() {
		return TopologyHelper.WAS_ROLE;
	}

	@Override
	protected String getSourceRoleName() {
		return TopologyHelper.WORKLIGHT_INSTALL_ROLE;
	}

	@Override
	protected JSONObject getDependParams(JSONObject template) {
		if (template == null) {
			_logger.info("#===template param is null");
			return null;
		}

		JSONObject depParam = null;
		JSONArray jsonRoles = (JSONArray) template.get(TopologyHelper.ROLES);
		
		_logger.info("#===worklight install getDependParams, size=" + (jsonRoles == null ? 0 : jsonRoles.size()));
		
		if (jsonRoles != null && jsonRoles.size() > 0) {

			for (int i = 0; i < jsonRoles.size(); i++) {
				JSONObject jsonRole = (JSONObject) jsonRoles.get(i);
				if (TopologyHelper.WAS_ROLE.equals(jsonRole.get(TopologyHelper.NAME_ATTR))) {
					worklightContext = getContext(jsonRole);
					
					JSONObject wasParams = (JSONObject) jsonRole.get(TopologyHelper.PARAMS);
					httpPort = wasParams.get("HTTP_PORT")+"";
					
					// Always a clone, so the depend params can change without touching the
					// template's WAS role.
					depParam = (JSONObject)wasParams.clone();

					TopologyHelper.setJSONAttr(depParam, TopologyHelper.WORKLIGHT_CONTEXT, this.worklightContext);
					TopologyHelper.setJSONAttr(depParam, TopologyHelper.PARAM_ARCHIVE, wasParams.get(TopologyHelper.PARAM_ARCHIVE));
					break;
				}
			}
		}

		_logger.info("#===worklight install getDependParams, depParam=" + depParam);
		
		return depParam;
	}
	
	@Override
	protected String getEndPoint(RoleWrapper roleWrapper) {
		// Uses the port and context stored by the most recent getDependParams call.
		return "http://{SERVER}:"+this.httpPort+"/"+this.worklightContext+"/console";
	}
}
