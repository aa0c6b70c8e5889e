package com.meltarix.portal.android.onlinestorage.monitoring;

import com.meltarix.portal.android.lib.rest.HeaderProvider;
import com.meltarix.portal.android.onlinestorage.deviceinfo.PackageInformation;

import javax.inject.Inject;

/**
 * What the module's remote logging sends with its entries: the app's version and its app header.
 * Nothing in the module logs remotely yet; the given factory builds it.
 */
public class RemoteLoggerConfig {

    private final PackageInformation packageInformation;
    private final HeaderProvider headerProvider;

    @Inject
    public RemoteLoggerConfig(PackageInformation packageInformation, HeaderProvider headerProvider) {
        this.packageInformation = packageInformation;
        this.headerProvider = headerProvider;
    }
}
