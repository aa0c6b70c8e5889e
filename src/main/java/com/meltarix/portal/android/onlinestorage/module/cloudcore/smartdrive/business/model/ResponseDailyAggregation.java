package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A facet answer: namespace → property → facet value (a day "yyyy-MM-dd") → count. Every top-level
 * key of the JSON is a namespace.
 */
public class ResponseDailyAggregation {

    private final Map<String, Map<String, Map<String, ResponseCount>>> namespacesToProperties = new LinkedHashMap<>();

    @JsonAnySetter
    public void putNamespace(String namespace, Map<String, Map<String, ResponseCount>> properties) {
        namespacesToProperties.put(namespace, properties);
    }

    public Map<String, Map<String, Map<String, ResponseCount>>> getNamespacesToProperties() {
        return namespacesToProperties;
    }
}
