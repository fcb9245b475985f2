/*
 * Instance model type adding three lists: terminator, candidate and initiator references.
 */
package com.ibm.amit.api.output.sdo;

import org.eclipse.emf.common.util.EList;

public interface EventInstanceType extends InstanceType {

    EList getInTerminator();
    EList getAsCandidate();
    EList getInInitiator();

} //EventInstanceType
