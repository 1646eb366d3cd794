/*
 * Checks WorklightAppAdapterInstallLinkTransformer.transformLink, which links a fragment whose
 * wl_component names archives into a single WAS template. The helper link builds the source
 * fragment from that component text and passes the WAS fragment as the target named was, so a test
 * can link twice into one fragment.
 */
package com.ibm.iwd.worklight.transform;

import static com.ibm.iwd.worklight.transform.TestJson.get;
import static com.ibm.iwd.worklight.transform.TestJson.json;
import static com.ibm.iwd.worklight.transform.TestJson.role;
import static org.junit.Assert.assertEquals;

import com.ibm.json.java.JSONObject;

import org.junit.Test;

public class WorklightAppAdapterInstallLinkTransformerTest {
	private static final String WAS_PARMS = "{'HTTP_PORT':9080,'ARCHIVE':'wl.war'}";

	private JSONObject was() throws Exception {
		return json("{'vm-templates':[{'name':'was1','packages':['WAS'],'roles':[{'name':'WAS','parms':" + WAS_PARMS
				+ ",'external-uri':[{'ENDPOINT':'http://{SERVER}:9080/worklight'}]}]}]}");
	}

	private void link(String wlComponent, JSONObject was) throws Exception {
		new WorklightAppAdapterInstallLinkTransformer().transformLink(json("{'wl_component':" + wlComponent + "}"), was, "was",
				json("{}"), null);
	}

	@Test
	public void anApplicationGetsTheInstallRoleInTheWasTemplate() throws Exception {
		JSONObject was = was();
		link("{'wlapp_archive':'a.wlapp','adapter_archive':'a.adapter'}", was);

		JSONObject template = (JSONObject) get(was, "vm-templates", "0");
		// Single archive names become lists; the endpoint gains /console with no trailing slash,
		// and the depend on was1.WAS holds the WAS parms plus worklight_context from the endpoint
		// path.
		assertEquals(json("{'name':'WORKLIGHT_INSTALL','type':'WORKLIGHT_INSTALL',"
				+ "'parms':{'wlapp_archive':['a.wlapp'],'adapter_archive':['a.adapter']},"
				+ "'external-uri':[{'ENDPOINT':'http://{SERVER}:9080/worklight/console'}],"
				+ "'depends':[{'role':'was1.WAS','type':'WAS','parms':{'HTTP_PORT':9080,'ARCHIVE':'wl.war','worklight_context':'worklight'}}]}"),
				get(template, "roles", "0"));
		// The WAS role's own parms stay without worklight_context.
		assertEquals(json(WAS_PARMS), role(template, "WAS").get("parms"));
		assertEquals(json("{'p':['WAS']}").get("p"), template.get("packages"));
	}

	@Test
	public void aSecondApplicationAddsItsArchivesToTheSameRole() throws Exception {
		JSONObject was = was();
		link("{'wlapp_archive':'a.wlapp','adapter_archive':'a.adapter'}", was);
		link("{'wlapp_archive':'b.wlapp'}", was);

		JSONObject template = (JSONObject) get(was, "vm-templates", "0");
		// The second link reuses the WORKLIGHT_INSTALL role, appending b.wlapp after a.wlapp and
		// leaving adapter_archive as it was.
		assertEquals(2, ((java.util.List<?>) template.get("roles")).size());
		assertEquals(json("{'wlapp_archive':['a.wlapp','b.wlapp'],'adapter_archive':['a.adapter']}"),
				role(template, "WORKLIGHT_INSTALL").get("parms"));
	}
}
