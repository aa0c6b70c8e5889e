/*
 * Holds one count from a JSON answer, such as a day's count in the daily aggregation.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseCount {

    public int count;

    public int getCount() {
        return count;
    }
}
