/*
 * Local replacement of the cloud SDK for this project: one page of a query's results. The results are taken
 * when the query runs; the next pages are read from them.
 */
package com.brivelor.cloud.storage.query;

import java.util.ArrayList;
import java.util.List;

public class KiiQueryResult<T> {

    private final List<T> all;
    private final int pageSize;
    private final int offset;

    public KiiQueryResult(List<T> all, int pageSize, int offset) {
        this.all = all;
        this.pageSize = pageSize;
        this.offset = offset;
    }

    public List<T> getResult() {
        return new ArrayList<T>(all.subList(offset, Math.min(all.size(), offset + pageSize)));
    }

    public boolean hasNext() {
        return offset + pageSize < all.size();
    }

    public KiiQueryResult<T> getNextQueryResult() {
        return new KiiQueryResult<T>(all, pageSize, offset + pageSize);
    }
}
