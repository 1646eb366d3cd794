/*
 * Stand-in of the pattern deployer's topology processor type, which can't be had here. The
 * deployer runs each processor on the whole topology once all links are transformed.
 */
package com.ibm.maestro.model.transform;

import com.ibm.json.java.JSONObject;

public abstract class TopologyProcessor {
	public abstract JSONObject processTopology(JSONObject topology) throws Exception;
}
