/*
 * Stand-in of the pattern deployer's base class of link transformers, which can't be had here:
 * the called members only. Its own transformLink changes nothing.
 */
package com.ibm.maestro.model.transform;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

public class TopologyProvider implements Transformer {
	/** The template of a fragment that holds a role looked up by name. */
	public static class MatchedRole {
		public JSONObject template;
	}

	private String pluginScope;

	public void transformLink(JSONObject sourceFragment, JSONObject targetFragment, String targetName,
			JSONObject link, Transformer transformer) throws Exception {
	}

	/**
	 * The first template in the fragment's vm-templates that holds a role of that name, or null.
	 */
	protected MatchedRole getMatchedRole(JSONObject fragment, String roleName) {
		JSONArray templates = (JSONArray) fragment.get("vm-templates");
		if (templates == null) {
			return null;
		}
		for (Object template : templates) {
			JSONArray roles = (JSONArray) ((JSONObject) template).get("roles");
			if (roles == null) {
				continue;
			}
			for (Object role : roles) {
				if (roleName.equals(((JSONObject) role).get("name"))) {
					MatchedRole matched = new MatchedRole();
					matched.template = (JSONObject) template;
					return matched;
				}
			}
		}
		return null;
	}

	/** The scope of the plug-in that the deployer loaded, as the deployment document names it. */
	public String getPluginScope() {
		return pluginScope;
	}

	void setPluginScope(String pluginScope) {
		this.pluginScope = pluginScope;
	}
}
