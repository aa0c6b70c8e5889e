package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder;

/**
 * A body built on the fly by its operation, which rebuilds it after unparcelling.
 */
public abstract class NonParcelableBodyBuilder extends AbstractBodyBuilder {
}
