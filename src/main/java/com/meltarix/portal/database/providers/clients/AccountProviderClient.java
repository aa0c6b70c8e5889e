package com.meltarix.portal.database.providers.clients;

import javax.inject.Inject;

public class AccountProviderClient {

    @Inject
    public AccountProviderClient() {
    }
}
