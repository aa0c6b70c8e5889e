/*
 * Holds the Jackson-bound shape of one RestFS resource. Nested Info, Meta and Share objects carry
 * its file data, links and share list. A folder's Info holds child ResponseInfo objects of the
 * same shape, and ToResourceConverter flattens these answers into Resource.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A RestFS resource as the server describes it: the file system part (info, with the children of
 * a folder), the links (meta) and, for shared resources, the share.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseInfo {

    public String id;

    public String parentId;

    /**
     * When info is null, ToResourceConverter throws for this resource.
     */
    public Info info;

    public Meta meta;

    public Share share;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Info {
        public String name;
        public String resourceType;
        public String mimeType;
        public String eTag;
        /**
         * Primitive fields read as 0 or false when absent. creationMillis and childCount stay null
         * instead.
         */
        public long size;
        public Long creationMillis;
        public long modificationMillis;
        public long serverCreationMillis;
        public boolean isContainer;
        public String description;
        public Integer childCount;
        public List<ResponseInfo> children;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Meta {
        public String downloadURI;
        public String thumbnailURI;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Share {
        /**
         * The converter uses only the first element, and a missing list or an empty one means not
         * shared.
         */
        public List<ShareElement> share;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ShareElement {
        public String shareId;
        public String pin;
        public boolean hasPin;
        /**
         * A null value becomes -1 in Resource.
         */
        public Long expirationMillis;
        public SharePermission resourcePermission;
    }
}
