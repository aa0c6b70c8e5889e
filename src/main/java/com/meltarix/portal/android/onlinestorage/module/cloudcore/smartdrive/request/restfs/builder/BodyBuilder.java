/*
 * Turns its stored object into a JSON tree on each build(). It uses its own ObjectMapper with the
 * Kotlin module registered, so Kotlin classes convert too.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ContainerNode;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

/**
 * The body is the JSON form of a request model object.
 */
public class BodyBuilder extends AbstractBodyBuilder {

    /**
     * Static, so every BodyBuilder shares this one mapper.
     */
    static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new KotlinModule.Builder().build());

    private final Object body;

    public BodyBuilder(Object body) {
        this.body = body;
    }

    @Override
    public ContainerNode<?> build() {
        // The result is taken as a ContainerNode, so the body must map to a JSON object or array.
        return MAPPER.valueToTree(body);
    }
}
