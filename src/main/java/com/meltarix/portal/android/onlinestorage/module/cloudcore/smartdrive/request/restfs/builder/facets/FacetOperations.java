package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder.facets;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How RestFS aggregates one facet: an optional limit of values and the operations beside the count
 * (none: only counts).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FacetOperations {

    @JsonProperty("limit")
    public final Integer limit;

    @JsonProperty("operations")
    public final String[] operations;

    public FacetOperations(Integer limit, String[] operations) {
        this.limit = limit;
        this.operations = operations;
    }
}
