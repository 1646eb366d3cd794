/*
 * Links two roles of a deployment topology by editing the JSON templates handed to transformLink.
 * When the link's target role is found in the target template, a source role built through a
 * RoleWrapper is added to that template, or merged into a role of the same name already there,
 * together with a depend on the target and an external URI. Otherwise the target role and a depend
 * on it are added to the source template instead. Subclasses steer this through the overridable
 * role names and through getDependParams, getEndPoint and setParmOfSourceRole.
 */
package com.ibm.iwd.worklight.transform;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.maestro.model.transform.TopologyProvider;
import com.ibm.maestro.model.transform.Transformer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

/**
 * By default the source role is WORKLIGHT and depends on the WAS target, with no depend params and
 * no endpoint.
 */
public abstract class AbstractTransformer extends TopologyProvider {
	private  final static Logger _logger = Logger.getLogger(AbstractTransformer.class.getName());
	
	/**
	 * Builds the depend object from the target template and queues it on the wrapper; it only
	 * reaches role JSON when toRoleJSON is called later.
	 */
	private void addDepend2Depends( JSONObject template, RoleWrapper roleWrapper){
		_logger.info("#== Start addDepend2Depends ...");
		JSONObject dependObj = createDependObj(template);
		_logger.info("#== Start addDepend2Depends, roleWrapper=" + roleWrapper.getName());
		
		roleWrapper.addDepend(dependObj);
		
		_logger.info("#== End addDepend2Depends ...");
	}
	
	protected String getContext( JSONObject jsonOfRole ){
		String worklightContext = "";
		
		Object externalUriObj = jsonOfRole.get(TopologyHelper.EXTERNAL_URI);
        
        if ( externalUriObj != null ) {
        	JSONArray external_uri = (JSONArray)externalUriObj;
        	
        	if ( external_uri.size() > 0 ) {
        		// Only the first entry is read; any later entries are ignored.
        		String endPointUrl = (String)((JSONObject)external_uri.get(0)).get(TopologyHelper.ENDPOINT);
        		_logger.info("#=== endpoint URL is: " + endPointUrl );
        		try {
        			URL url = new URL( endPointUrl );
        			worklightContext = url.getPath();
        			if ( worklightContext.startsWith("/") ) {
        				worklightContext = worklightContext.substring(1);
        			}
        			_logger.info("#=== worklightContext is: " + worklightContext );                        			
        		} catch ( MalformedURLException e ) {
        			e.printStackTrace();
        		}

        	}
        }
		
		return worklightContext;
	} 
	
	/**
	 * The depend's role reference joins the template name to the target role name, e.g. a template
	 * named Web with the default target gives Web.WAS. Params are attached only when
	 * getDependParams returns non-null.
	 */
	private JSONObject createDependObj(JSONObject template){
		JSONObject dependObj = new JSONObject();
		
		String name = (String)template.get(TopologyHelper.NAME_ATTR);
		TopologyHelper.setJSONAttr(dependObj, TopologyHelper.ROLE, name + "." + getTargetRoleName());
		TopologyHelper.setJSONAttr(dependObj, TopologyHelper.TYPE_ATTR, getTargetRoleName());
		
		JSONObject dependParms = getDependParams(template);
		
		if ( dependParms != null ) {
			TopologyHelper.setJSONAttr(dependObj, TopologyHelper.PARAMS, dependParms);
		}
			
		return dependObj;
	}
	
	/**
	 * Sets external-uri to a one-element array holding the endpoint. When getEndPoint yields null
	 * or an empty string the wrapper's URI stays unset, and the base getEndPoint always yields
	 * null.
	 */
	protected void addExternalUri( RoleWrapper roleWrapper) {
		_logger.info("#== Start addExternalUri ...");
		JSONArray externalUris = new JSONArray();
		JSONObject endPoint = new JSONObject();
		
		String url = getEndPoint(roleWrapper);
		
		if( url != null && url.length() > 0 ) {
			_logger.info("#== Start addExternalUri endPoint is:" + url );
			endPoint.put(TopologyHelper.ENDPOINT, url );
			externalUris.add(endPoint);
			roleWrapper.setExternalUri(externalUris);
		}
	}
	
	/**
	 * Appends the role name and WORKLIGHT_ANT to the template's packages unless each is already
	 * present. A template without a packages array is left unchanged.
	 */
	protected void addRoleName2Packages(JSONObject template, String sourceRole){
		_logger.info("#== Start addRoleName2Packages ...");
		//update packages attr.
		JSONArray packages = (JSONArray)template.get(TopologyHelper.PACKAGES);
		if( packages != null && !packages.contains(sourceRole) ){
			packages.add(sourceRole);
		}
		if ( packages != null && !packages.contains(TopologyHelper.WORKLIGHT_ANT_ROLE) ) {
        	packages.add(TopologyHelper.WORKLIGHT_ANT_ROLE);
        }
	}
	
	protected String getEndPoint(RoleWrapper roleWrapper) {
		return null;
	}
	
	/**
	 * Inserting at index 0 puts the new role ahead of every role already in the template.
	 */
	private void add2Roles(JSONArray roles, JSONObject jsonRole ){
		//insert at the beginning of the roles
		roles.add(0, jsonRole);
		
	}
	
	/**
	 * Linear search that returns the first role whose name equals roleName, or null when nothing
	 * matches or the array is null or empty.
	 */
	private JSONObject getRoleObjectByName( String roleName, JSONArray jsonRoles ) {
		JSONObject roleObject = null;
		
		if ( jsonRoles != null && jsonRoles.size() > 0 ) {
			for ( int i=0; i < jsonRoles.size(); i++ ) {
				JSONObject jsonRole = (JSONObject)jsonRoles.get(i);
				String roleName_it = (String)jsonRole.get(TopologyHelper.NAME_ATTR);
				
				if ( roleName.equals(roleName_it) ) {
					roleObject = jsonRole;
					break;
				}
			}
		}
		
		return roleObject;
	}
	
	/**
	 * The new role is added to the model template only when the source role
	 * doesn't exist in the template; otherwise the existing role is updated.
	 *  
	 * @param fragment
	 * @param targetRole
	 */
	private void addSourceRole2TargetRole( JSONObject fragment, MatchedRole targetRole ) {
		_logger.info("#== Start addSourceRole2TargetRole ...");
		JSONObject template = targetRole.template;
		JSONArray jsonRoles = (JSONArray)template.get(TopologyHelper.ROLES);
		String sourceRoleName = getSourceRoleName();
		
		JSONObject sourceRoleObj = getRoleObjectByName( sourceRoleName, jsonRoles );
		RoleWrapper roleWrapper = buildSourceRoleWrapper(fragment);
		
		//add depends to roleWrapper
		if ( this.isSourceDependOnTarget() ) {
			addDepend2Depends(targetRole.template, roleWrapper);
		}
		// After the depend, so that getDependParams has found what getEndPoint reads.
		addExternalUri(roleWrapper);
		
		// An existing role keeps its own values; only its missing keys and its params are filled
		// from the freshly built wrapper.
		if ( sourceRoleObj != null ) {
			//just set params for the existing role
			JSONObject newSourceRoleObj = roleWrapper.toRoleJSON();
			
			updateSourceRole(fragment, sourceRoleObj, newSourceRoleObj);
		} else {
			// The new role goes first in roles and its name is registered in packages.
			add2Roles(jsonRoles, roleWrapper.toRoleJSON() );
			addRoleName2Packages(template, sourceRoleName);
		}	
	}
	
	/**
	 * The wrapper is named and typed after the source role and points at the target role; its
	 * params come from setParmOfSourceRole applied to the fragment.
	 */
	private RoleWrapper buildSourceRoleWrapper( JSONObject fragment) {
		_logger.info("#== Start buildRole ...");
		RoleWrapper roleWrapper = new RoleWrapper();
		roleWrapper.setName(this.getSourceRoleName());
		roleWrapper.setType(this.getSourceRoleName());
		roleWrapper.setTargetRole(this.getTargetRoleName());
		roleWrapper.setPlugin(this.getPluginScope());
		setRoleParam(fragment,roleWrapper);
		
		return roleWrapper;
	}
	
	/**
	 * Mirror of buildSourceRoleWrapper with the source and target names swapped.
	 */
	private RoleWrapper buildTargetRoleWrapper( JSONObject fragment, JSONObject template) {
		_logger.info("#== Start buildRole ...");
		RoleWrapper roleWrapper = new RoleWrapper();
		roleWrapper.setName(this.getTargetRoleName());
		roleWrapper.setType(this.getTargetRoleName());
		roleWrapper.setTargetRole(this.getSourceRoleName());
		roleWrapper.setPlugin(this.getPluginScope());
		setRoleParam(fragment, roleWrapper);
		
		return roleWrapper;
	}
	
	// ------------------------------------------------------------------
	//	Following methods are to be implemented
	// ------------------------------------------------------------------
	
	protected JSONObject getDependParams(JSONObject template){
		_logger.info("#== Start getDependParams ...");
		// A null result means created depends carry no params entry.
		return null;
	}
	
	protected String getTargetRoleName() {
		return TopologyHelper.WAS_ROLE;
	}
	
	protected String getSourceRoleName() {
		return TopologyHelper.WORKLIGHT_ROLE;
	}
	
	/**
	 * When this returns false, addSourceRole2TargetRole adds no depend and never calls
	 * getDependParams.
	 */
	protected boolean isSourceDependOnTarget() {
		return true;
	}
	
	/**
	 * The base version adds nothing, so the source role's params stay an empty object.
	 */
	protected void setParmOfSourceRole( JSONObject wlParams, JSONObject fragment ) {}
	
	/**
	 * Always gives the wrapper a new params object, filled only through setParmOfSourceRole.
	 */
	private void setRoleParam( JSONObject fragment, RoleWrapper roleWrapper ) {
		_logger.info("#== Start setRoleParam ...");
		//Override to define the param.
		JSONObject parms = new JSONObject();
		
		setParmOfSourceRole(parms, fragment);
		roleWrapper.setParams(parms);
	}
	
	/**
	 * The direction depends on whether the target role is matched in toTemplate. If it is not, and
	 * the source role is matched in fromFragment, three things happen: the target role is inserted
	 * into the source template, the source role gets a depend on it at the front of its depends,
	 * and the target name goes into that template's packages. When neither role is matched,
	 * nothing changes.
	 */
	@Override
    public void transformLink(JSONObject fromFragment, JSONObject toTemplate,  String toConsumerName,
    		JSONObject potentialLink, Transformer transformer) throws Exception {
		_logger.info("Before tranform linke, targetFragment is :" + toTemplate);
		MatchedRole targetRole = getMatchedRole(toTemplate, getTargetRoleName());	
		
		if (targetRole == null ){
			String sourceRoleName = getSourceRoleName();
			_logger.info("targetRole is null and source role name is:"+sourceRoleName );
			MatchedRole sourceRole = getMatchedRole(fromFragment, sourceRoleName);
			
			if( sourceRole != null){
				JSONObject sourceTempl = sourceRole.template;
				
				buildTargetRoleWrapper(toTemplate,sourceTempl);
				
				addTargetRole2SourceRole(toTemplate, sourceRole);
				
				JSONObject jsonRole = getRoleObjectByName( sourceRoleName, (JSONArray)sourceTempl.get(TopologyHelper.ROLES));
				// Skipped when the source template holds no role named after the source role; a
				// missing depends array is created first.
				if ( jsonRole != null ) {
					JSONArray depends = (JSONArray)jsonRole.get(TopologyHelper.DEPENDS);
					JSONObject dependObj = createDependObj(sourceTempl);
					if ( depends == null ) {
						depends = new JSONArray();
						jsonRole.put(TopologyHelper.DEPENDS, depends );
					}
					depends.add(0, dependObj);
				}
				
				//add the target role name to the packages
				addRoleName2Packages(sourceTempl, getTargetRoleName());
			} 
		} else {
			addSourceRole2TargetRole( fromFragment, targetRole);
		}
		
		_logger.info("Modified target :" + toTemplate);
	}
   
	/**
	 * Inserts the target role, with params derived from fromTempl, at the front of the source
	 * template's roles.
	 */
	private void addTargetRole2SourceRole(JSONObject fromTempl, MatchedRole sourceRole ) {
		_logger.info("#== Start addTargetRole2SourceRole ...");
	
		JSONObject template = sourceRole.template;
		JSONArray jsonRoles = (JSONArray)template.get(TopologyHelper.ROLES);
		
		if ( sourceRole != null ) {
			//add Target Role
			add2Roles(jsonRoles, buildTargetRoleWrapper(fromTempl, sourceRole.template).toRoleJSON() );
		}
		_logger.info("After adding Target role==="+ jsonRoles.toString());
	}
	
	/**
	 * Merges key by key. Keys missing from the original role are copied over, and an existing
	 * params object is filled in place by setParmOfSourceRole. Every other existing key, including
	 * depends and external-uri, keeps its original value.
	 */
	private void updateSourceRole(JSONObject fragment, JSONObject oriSourceObj, JSONObject newSourceObj ) {
        Set keys = newSourceObj.keySet();
           
        for ( Iterator it = keys.iterator(); it.hasNext() ; ) {
        	String key = (String)it.next();
        	
        	if ( !oriSourceObj.containsKey(key) ) {
        		oriSourceObj.put(key, newSourceObj.get(key));
        	} else if ( key.equals(TopologyHelper.PARAMS)) {
        		setParmOfSourceRole((JSONObject)oriSourceObj.get(key), fragment); 
        	}
        }
	}
}
