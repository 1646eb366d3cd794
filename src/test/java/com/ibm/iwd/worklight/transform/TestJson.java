/*
 * Helpers shared by the tests: parse single-quoted JSON text, find a role by name, and walk a key
 * path.
 */
package com.ibm.iwd.worklight.transform;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.maestro.model.transform.Deployer;

import java.io.StringReader;

/** Builds JSON for the tests from text written with single quotes, and finds roles in it. */
final class TestJson {
	static JSONObject json(String text) throws Exception {
		// Each single quote becomes a double quote, so values cannot contain an apostrophe.
		return (JSONObject) Deployer.parse(new StringReader(text.replace('\'', '"')));
	}

	static JSONObject role(JSONObject template, String name) {
		for (Object role : (JSONArray) template.get("roles")) {
			if (name.equals(((JSONObject) role).get("name"))) {
				return (JSONObject) role;
			}
		}
		return null;
	}

	static Object get(JSONObject object, String... path) {
		Object value = object;
		for (String key : path) {
			// A key indexes an array as a number, so "0" picks the first element.
			value = value instanceof JSONArray ? ((JSONArray) value).get(Integer.parseInt(key)) : ((JSONObject) value).get(key);
		}
		return value;
	}
}
