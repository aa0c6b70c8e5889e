package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a RestFS search: the number of all hits and the resources of this page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponsePagedSearch {

    public int hitCount;

    public List<ResponseInfo> results = new ArrayList<>();

    public int getHitCount() {
        return hitCount;
    }

    public List<ResponseInfo> getResults() {
        return results;
    }
}
