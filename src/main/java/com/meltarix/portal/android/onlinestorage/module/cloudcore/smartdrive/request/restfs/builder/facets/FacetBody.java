package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.facets;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * A facet search: the query selecting resources and, per namespace and property, the facet.
 */
public class FacetBody {

    @JsonProperty("query")
    public final ObjectNode query;

    @JsonProperty("facets")
    public final Map<String, Map<String, FacetOperations>> facets;

    public FacetBody(ObjectNode query, Map<String, Map<String, FacetOperations>> facets) {
        this.query = query;
        this.facets = facets;
    }
}
