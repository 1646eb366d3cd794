/*
 * Stand-in of the pattern deployer's transformer type, which can't be had here: what the deployer
 * hands to transformLink as the transformer of the link. No member of it is called.
 */
package com.ibm.maestro.model.transform;

public interface Transformer {
}
