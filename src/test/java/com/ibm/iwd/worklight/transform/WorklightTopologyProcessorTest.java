/*
 * Checks WorklightTopologyProcessor.processTopology on a topology whose first template, was1, is
 * shaped as the WAS to WORKLIGHT link leaves it; other templates follow it. The tests cover JNDI
 * names chosen by database scripts, console endpoints, a directory depend, and topologies left
 * unchanged.
 */
package com.ibm.iwd.worklight.transform;

import static com.ibm.iwd.worklight.transform.TestJson.get;
import static com.ibm.iwd.worklight.transform.TestJson.json;
import static com.ibm.iwd.worklight.transform.TestJson.role;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ibm.json.java.JSONObject;

import org.junit.Test;

public class WorklightTopologyProcessorTest {
	private static final String DIRECTORY = "{'name':'ldap1','packages':['TDS'],'roles':[{'name':'TDS1','type':'TDS',"
			+ "'parms':{'suffix':'o=x'},'external-uri':[{'ENDPOINT':'ldap://{SERVER}:389'}]}]}";

	/** A WAS template with the WORKLIGHT package and role, as the WAS to WORKLIGHT link leaves it. */
	private static JSONObject topology(String wasDepends, String... otherTemplates) throws Exception {
		// wasDepends text is spliced after the was1.WORKLIGHT depend and must begin with a comma.
		StringBuilder text = new StringBuilder("{'vm-templates':[{'name':'was1','packages':['WAS','WORKLIGHT'],'roles':["
				+ "{'name':'WORKLIGHT','parms':{},'depends':[]},{'name':'WAS','parms':{},"
				+ "'external-uri':[{'ENDPOINT':'http://{SERVER}:9080/wl/'},{'ENDPOINT':'https://{SERVER}:9443/wl/'}],"
				+ "'depends':[{'role':'was1.WORKLIGHT','type':'WORKLIGHT'}" + wasDepends + "]}]}");
		for (String template : otherTemplates) {
			text.append(',').append(template);
		}
		return json(text.append("]}").toString());
	}

	private static String dataSource(String template, String jndiName) {
		// The JNDI name is a key of the depend's parms, and the role points at the DB2 role of the
		// named template.
		return ",{'role':'" + template + ".DB2','type':'DB2','deps_key_id':'WASDB.jndiDataSource','parms':{'" + jndiName + "':{}}}";
	}

	private static String database(String name, String script) {
		return "{'name':'" + name + "','packages':['DB2'],'roles':[{'name':'DB2','parms':{'SQL_URL':'sql/" + script + "'}}]}";
	}

	private static JSONObject process(JSONObject topology) throws Exception {
		// processTopology must return the very object it received; the first template, was1, is
		// handed back.
		assertSame(topology, new WorklightTopologyProcessor().processTopology(topology));
		return (JSONObject) get(topology, "vm-templates", "0");
	}

	@Test
	public void theJndiNamesAndConsoleEndpointsAreSet() throws Exception {
		JSONObject template = process(topology(dataSource("db", "jdbc/WL") + dataSource("reports", "jdbc/WLR"),
				database("reports", "create-worklightreports-db2.sql"), database("db", "create-worklight-db2.sql")));

		// Databases come in the reverse order of the data sources, so each name follows its
		// template's SQL script, not position.
		assertEquals(json("{'worklight_jndi_name':'jdbc/WL','worklight_reports_jndi_name':'jdbc/WLR'}"),
				role(template, "WORKLIGHT").get("parms"));
		// console/ is appended to each endpoint.
		assertEquals(json("{'u':[{'ENDPOINT':'http://{SERVER}:9080/wl/console/'},{'ENDPOINT':'https://{SERVER}:9443/wl/console/'}]}")
				.get("u"), role(template, "WAS").get("external-uri"));
	}

	@Test
	public void theWholeScriptServesBothNamesAndOtherDependsAreSkipped() throws Exception {
		// The first depend has another deps_key_id and its template is absent; jdbc/X is used for
		// neither name.
		JSONObject template = process(topology(",{'role':'x.DB2','type':'DB2','deps_key_id':'other','parms':{'jdbc/X':{}}}"
				+ dataSource("all", "jdbc/ALL"), database("all", "create-worklight-db2-all.sql")));

		assertEquals(json("{'worklight_jndi_name':'jdbc/ALL','worklight_reports_jndi_name':'jdbc/ALL'}"),
				role(template, "WORKLIGHT").get("parms"));
	}

	@Test
	public void aDirectoryGivesTheWorklightRoleADependOnItsTds1Role() throws Exception {
		JSONObject template = process(topology("", DIRECTORY));

		// The depend carries the TDS1 parms plus ENDPOINT taken from its external-uri.
		assertEquals(json("{'d':[{'role':'ldap1.TDS1','type':'TDS','parms':{'suffix':'o=x','ENDPOINT':'ldap://{SERVER}:389'}}]}")
				.get("d"), role(template, "WORKLIGHT").get("depends"));
	}

	@Test
	public void aTopologyWithoutWorklightComesBackUnchanged() throws Exception {
		String noTemplates = "{'name':'t'}";
		// The WORKLIGHT role and a directory are there, but the WAS template lacks the WORKLIGHT
		// package.
		String noWorklightPackage = "{'vm-templates':[{'name':'bare'},{'name':'was1','packages':['WAS'],'roles':["
				+ "{'name':'WORKLIGHT','parms':{},'depends':[]},{'name':'WAS','external-uri':[{'ENDPOINT':'http://h/wl/'}]}]},"
				+ DIRECTORY + "]}";
		for (String text : new String[] {noTemplates, noWorklightPackage}) {
			JSONObject topology = json(text);
			assertSame(topology, new WorklightTopologyProcessor().processTopology(topology));
			// Comparing with a fresh parse shows the topology was not changed in place.
			assertEquals(json(text), topology);
		}
	}
}
