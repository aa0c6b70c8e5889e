package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder;

import com.fasterxml.jackson.databind.node.ContainerNode;

/**
 * Builds the JSON body of a RestFS request.
 */
public abstract class AbstractBodyBuilder {

    public abstract ContainerNode<?> build();
}
