/*
 * Links a WAS source role to a WORKLIGHT target role. getDependParams takes the given template's
 * WORKLIGHT params, or a copy of its WAS params, and adds the WAS context and archive. It also
 * records the context and HTTP port in fields, which getEndPoint then uses to build the console
 * URL. Console protection settings are copied from the fragment into the source role's params.
 */
package com.ibm.iwd.worklight.transform;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.logging.Logger;

public class WAS2WORKLIGHTLinkTransformer extends AbstractTransformer {
	private static final String CLASS_NAME = WAS2WORKLIGHTLinkTransformer.class.getName();
	 private final static Logger _logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Set by getDependParams and read by getEndPoint, so they hold values only after a depend has
	 * been built.
	 */
	private String worklightContext;
	private String httpPort;
	
	@Override
	protected JSONObject getDependParams(JSONObject template) {
		if ( template == null ) {
			_logger.info("#===template param is null");
			return null;
		}
		
    	_logger.info("template===="+template);

		JSONObject depParam = null;
		JSONArray jsonRoles = (JSONArray)template.get(TopologyHelper.ROLES);
		if ( jsonRoles != null && jsonRoles.size() > 0 ) {
			for ( int i=0; i < jsonRoles.size(); i++ ) {
				JSONObject jsonRole = (JSONObject)jsonRoles.get(i);
				// When found, the WORKLIGHT params object itself becomes the depend params, so the
				// additions below change that role's params inside the template.
				if ( TopologyHelper.WORKLIGHT_ROLE.equals(jsonRole.get(TopologyHelper.NAME_ATTR)) ) {
					depParam = (JSONObject)jsonRole.get(TopologyHelper.PARAMS);
					break;
				}
			}
			
			//get WAS param
			for ( int i=0; i < jsonRoles.size(); i++ ) {
				JSONObject jsonRole = (JSONObject)jsonRoles.get(i);
				if ( TopologyHelper.WAS_ROLE.equals(jsonRole.get(TopologyHelper.NAME_ATTR)) ) {
					worklightContext = getContext(jsonRole);
					
					JSONObject wasParams = (JSONObject)jsonRole.get(TopologyHelper.PARAMS);
					_logger.info("was params="+wasParams);
					httpPort = wasParams.get("HTTP_PORT")+"";
				
					// Falls back to a copy so that the template's WAS params are not modified.
					if ( depParam == null ) {
						depParam = (JSONObject)wasParams.clone();
					}
				
					//add context and archive
					TopologyHelper.setJSONAttr(depParam, TopologyHelper.WORKLIGHT_CONTEXT, worklightContext);
					TopologyHelper.setJSONAttr(depParam, TopologyHelper.PARAM_ARCHIVE, wasParams.get(TopologyHelper.PARAM_ARCHIVE));
			
					break;
				}
			}
		
		} 	
		
		return depParam;
	}
	

	/**
	 * Copies console_protection, console_username and console_password from the fragment's
	 * wl_configuration_component, skipping keys that are absent.
	 */
	public void setParmOfSourceRole( JSONObject wlParms, JSONObject fragment ) {
		if( wlParms == null || fragment == null) {
			_logger.info("Parms or sourceFragment is null.");
			return;
		}
		JSONObject wlConfiguration = (JSONObject)fragment.get("wl_configuration_component");
		Object cfgObj = wlConfiguration.get("console_protection");
		if( cfgObj != null ){
			wlParms.put("console_protection",cfgObj);
		}
		
		cfgObj = wlConfiguration.get("console_username");
		if(cfgObj != null){
			wlParms.put("console_username",cfgObj);
		}		
		cfgObj = wlConfiguration.get("console_password");
		if(cfgObj != null){
			wlParms.put("console_password",cfgObj);
		}
	}

	@Override
	protected String getEndPoint(RoleWrapper roleWrapper) {
		return "http://{SERVER}:"+this.httpPort+"/"+this.worklightContext+"/console";
	}
	
	protected String getTargetRoleName() {
		return TopologyHelper.WORKLIGHT_ROLE;
	}
	
	protected String getSourceRoleName() {
		return TopologyHelper.WAS_ROLE;
	}	
}
