/*
 * Runs the example deployment document through Deployer.deploy, which applies each link's
 * transformer, merges the fragments' vm-templates and runs the processors, then checks the merged
 * topology end to end. All checks look at the template named Web_Application-was: the JNDI names
 * and first depend of its WORKLIGHT role, the archives and plugin of WORKLIGHT_INSTALL, and the
 * console endpoint of WAS.
 */
package com.ibm.iwd.worklight.transform;

import static com.ibm.iwd.worklight.transform.TestJson.get;
import static com.ibm.iwd.worklight.transform.TestJson.role;
import static org.junit.Assert.assertEquals;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.maestro.model.transform.Deployer;

import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;

import org.junit.Test;

/** The start: the deployer runs every link and the processor of the example document. */
public class ExampleDeploymentTest {
	@Test
	public void theExampleDeploymentGivesTheWorklightTopology() throws Exception {
		JSONObject topology;
		try (Reader document = new FileReader("stubs/example-deployment.json")) {
			topology = Deployer.deploy(document);
		}
		JSONObject was = null;
		// Keeps the last template with that name; if none matches, was stays null and role() fails
		// with a NullPointerException.
		for (Object template : (JSONArray) topology.get("vm-templates")) {
			if ("Web_Application-was".equals(((JSONObject) template).get("name"))) {
				was = (JSONObject) template;
			}
		}
		JSONObject worklight = role(was, "WORKLIGHT");
		assertEquals("jdbc/WorklightDS", get(worklight, "parms", "worklight_jndi_name"));
		assertEquals("jdbc/WorklightReportsDS", get(worklight, "parms", "worklight_reports_jndi_name"));
		assertEquals("User_Registry-tds.TDS1", get(worklight, "depends", "0", "role"));
		JSONObject install = role(was, "WORKLIGHT_INSTALL");
		assertEquals(Arrays.asList("artifacts/Bank.wlapp", "artifacts/Shop.wlapp"), get(install, "parms", "wlapp_archive"));
		assertEquals("worklight/6.0.0", install.get("plugin"));
		assertEquals("http://{SERVER}:9080/worklight/console/", get(role(was, "WAS"), "external-uri", "0", "ENDPOINT"));
	}
}
