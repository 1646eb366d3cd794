/*
 * Declares a topology provider for this link that adds no behavior of its own.
 */
package com.ibm.iwd.worklight.transform;

import com.ibm.maestro.model.transform.TopologyProvider;

public class WORKLIGHT2LDAPLinkTransformer extends TopologyProvider {
   
}
