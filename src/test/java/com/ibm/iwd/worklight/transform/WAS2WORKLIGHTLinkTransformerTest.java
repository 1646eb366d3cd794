/*
 * Checks WAS2WORKLIGHTLinkTransformer.transformLink on single-template fragments in both
 * directions: a WAS template as the source, or a template holding the WORKLIGHT role as the
 * target. Each test calls it once and compares the roles, depends and packages it leaves, showing
 * when a role or package is added and when an existing one is only amended.
 */
package com.ibm.iwd.worklight.transform;

import static com.ibm.iwd.worklight.transform.TestJson.get;
import static com.ibm.iwd.worklight.transform.TestJson.json;
import static com.ibm.iwd.worklight.transform.TestJson.role;
import static org.junit.Assert.assertEquals;

import com.ibm.json.java.JSONObject;

import org.junit.Test;

public class WAS2WORKLIGHTLinkTransformerTest {
	/**
	 * The 'other' key shows that only console_protection and console_username are copied into role
	 * parms.
	 */
	private static final String CONFIGURATION =
			"'wl_configuration_component':{'console_protection':true,'console_username':'admin','other':'x'}";

	@Test
	public void aTargetWithoutWorklightGetsItsRoleIntoTheWasTemplate() throws Exception {
		JSONObject was = json("{'vm-templates':[{'name':'was1','packages':['WAS','WORKLIGHT_ANT'],'roles':[{'name':'WAS',"
				+ "'parms':{'HTTP_PORT':9080,'ARCHIVE':'wl.war'},'external-uri':[{'ENDPOINT':'http://{SERVER}:9080/worklight'}],"
				+ "'depends':[{'role':'db.DB2'}]}]}]}");
		// Source is the WAS fragment and target the configuration fragment; the target name is
		// passed, the link is empty and no transformer is given.
		new WAS2WORKLIGHTLinkTransformer().transformLink(was, json("{" + CONFIGURATION + "}"), "worklight", json("{}"), null);

		JSONObject template = (JSONObject) get(was, "vm-templates", "0");
		JSONObject worklightParms = json("{'console_protection':true,'console_username':'admin',"
				+ "'worklight_context':'worklight','ARCHIVE':'wl.war'}");
		// Expected at index 0, before WAS: worklight_context comes from the endpoint path
		// /worklight and ARCHIVE from the WAS parms, while HTTP_PORT is dropped.
		assertEquals(json("{'name':'WORKLIGHT','type':'WORKLIGHT','parms':" + worklightParms + ",'depends':[]}"),
				get(template, "roles", "0"));
		// The new depend names the role as template name plus role name, was1.WORKLIGHT, and goes
		// before the existing db.DB2 entry.
		assertEquals(json("{'depends':[{'role':'was1.WORKLIGHT','type':'WORKLIGHT','parms':" + worklightParms + "},{'role':'db.DB2'}]}")
				.get("depends"), role(template, "WAS").get("depends"));
		assertEquals(json("{'p':['WAS','WORKLIGHT_ANT','WORKLIGHT']}").get("p"), template.get("packages"));
	}

	@Test
	public void aNewWasRoleGoesFirstIntoTheWorklightTemplate() throws Exception {
		JSONObject worklight = json("{'vm-templates':[{'name':'wl','packages':['WORKLIGHT'],'roles':[{'name':'WORKLIGHT','parms':{}}]}]}");
		new WAS2WORKLIGHTLinkTransformer().transformLink(json("{" + CONFIGURATION + "}"), worklight, "worklight", json("{}"), null);

		JSONObject template = (JSONObject) get(worklight, "vm-templates", "0");
		JSONObject was = (JSONObject) get(template, "roles", "0");
		assertEquals("WAS", was.get("name"));
		assertEquals(json("{'console_protection':true,'console_username':'admin'}"), was.get("parms"));
		assertEquals(json("{'d':[{'role':'wl.WORKLIGHT','type':'WORKLIGHT','parms':{}}]}").get("d"), was.get("depends"));
		// WAS and WORKLIGHT_ANT are appended after the WORKLIGHT package.
		assertEquals(json("{'p':['WORKLIGHT','WAS','WORKLIGHT_ANT']}").get("p"), template.get("packages"));
	}

	@Test
	public void anExistingWasRoleKeepsItsValuesAndOnlyItsParmsGetTheConsoleKeys() throws Exception {
		JSONObject worklight = json("{'vm-templates':[{'name':'wl','packages':['WORKLIGHT'],'roles':[{'name':'WORKLIGHT','parms':{}},"
				+ "{'name':'WAS','type':'WAS8','parms':{'HTTP_PORT':9443,'ARCHIVE':'a.war'},"
				+ "'external-uri':[{'ENDPOINT':'http://{SERVER}:9443/wl'}],'depends':[{'role':'db.DB2'}]}]}]}");
		new WAS2WORKLIGHTLinkTransformer().transformLink(json("{" + CONFIGURATION + "}"), worklight, "worklight", json("{}"), null);

		JSONObject template = (JSONObject) get(worklight, "vm-templates", "0");
		// The existing WAS role keeps its type, port, endpoint and depends, getting no
		// wl.WORKLIGHT entry; only its parms gain the console keys.
		assertEquals(json("{'name':'WAS','type':'WAS8','parms':{'HTTP_PORT':9443,'ARCHIVE':'a.war','console_protection':true,"
				+ "'console_username':'admin'},'external-uri':[{'ENDPOINT':'http://{SERVER}:9443/wl'}],'depends':[{'role':'db.DB2'}]}"),
				role(template, "WAS"));
		assertEquals(json("{'worklight_context':'wl','ARCHIVE':'a.war'}"), role(template, "WORKLIGHT").get("parms"));
		assertEquals(2, ((java.util.List<?>) template.get("roles")).size());
		assertEquals(json("{'p':['WORKLIGHT']}").get("p"), template.get("packages"));
	}

	@Test
	public void aWasEndpointWithoutPathStillLinksWithAnEmptyContext() throws Exception {
		JSONObject worklight = json("{'vm-templates':[{'name':'wl','roles':[{'name':'WORKLIGHT','parms':{}},"
				+ "{'name':'WAS','parms':{'HTTP_PORT':9080},'external-uri':[{'ENDPOINT':'http://{SERVER}:9080'}]}]}]}");
		new WAS2WORKLIGHTLinkTransformer().transformLink(json("{" + CONFIGURATION + "}"), worklight, "worklight", json("{}"), null);

		JSONObject template = (JSONObject) get(worklight, "vm-templates", "0");
		// A WAS role with no path in its endpoint and no depends still gets the wl.WORKLIGHT
		// depend; only depends are checked.
		assertEquals(json("{'d':[{'role':'wl.WORKLIGHT','type':'WORKLIGHT','parms':{}}]}").get("d"), role(template, "WAS").get("depends"));
	}
}
