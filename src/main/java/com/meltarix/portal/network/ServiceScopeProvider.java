package com.meltarix.portal.network;

/**
 * Names the service a module communicator talks to, as its failures report it.
 */
public interface ServiceScopeProvider {

    String getServiceScope();
}
