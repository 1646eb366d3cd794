/*
 * Stand-in of the pattern deployer's part, which can't be had here: it reads a deployment document
 * (see README.md), transforms each link with the named transformer, merges the fragments'
 * vm-templates into one topology, runs the processors on it and prints it as JSON.
 */
package com.ibm.maestro.model.transform;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.FileReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

public class Deployer {
	public static void main(String[] args) throws Exception {
		Logger.getLogger("").setLevel(Level.WARNING);
		try (Reader document = new FileReader(args[0])) {
			System.out.println(deploy(document));
		}
	}

	/** Reads JSON text into the JSONObject and JSONArray types. */
	public static Object parse(Reader text) throws Exception {
		return new JSONParser().parse(text, new ContainerFactory() {
			public Map createObjectContainer() {
				return new JSONObject();
			}

			public List creatArrayContainer() {
				return new JSONArray();
			}
		});
	}

	public static JSONObject deploy(Reader document) throws Exception {
		JSONObject deployment = (JSONObject) parse(document);
		JSONObject fragments = (JSONObject) deployment.get("fragments");

		for (Object each : (JSONArray) deployment.get("links")) {
			JSONObject link = (JSONObject) each;
			String target = (String) link.get("target");
			TopologyProvider transformer = (TopologyProvider) create((String) link.get("transformer"));
			transformer.setPluginScope((String) deployment.get("plugin"));
			transformer.transformLink((JSONObject) fragments.get(link.get("source")),
					(JSONObject) fragments.get(target), target, link, transformer);
		}

		JSONArray templates = new JSONArray();
		for (Object fragment : fragments.values()) {
			JSONArray fragmentTemplates = (JSONArray) ((JSONObject) fragment).get("vm-templates");
			if (fragmentTemplates != null) {
				templates.addAll(fragmentTemplates);
			}
		}
		JSONObject topology = new JSONObject();
		topology.put("vm-templates", templates);

		for (Object processor : (JSONArray) deployment.get("processors")) {
			topology = ((TopologyProcessor) create((String) processor)).processTopology(topology);
		}
		return topology;
	}

	private static Object create(String className) throws Exception {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
