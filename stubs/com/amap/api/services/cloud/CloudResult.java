/* Stand-in for the AMap search SDK's CloudResult: one page of cloud rows for a query. */
package com.amap.api.services.cloud;

import java.util.ArrayList;

public class CloudResult {
    private final CloudSearch.Query query;
    private final ArrayList<CloudItem> clouds;
    private final int pageCount;

    CloudResult(CloudSearch.Query query, ArrayList<CloudItem> clouds, int pageCount) {
        this.query = query;
        this.clouds = clouds;
        this.pageCount = pageCount;
    }

    /** The query object the search was made with. */
    public CloudSearch.Query getQuery() {
        return query;
    }

    public ArrayList<CloudItem> getClouds() {
        return clouds;
    }

    public int getPageCount() {
        return pageCount;
    }
}
