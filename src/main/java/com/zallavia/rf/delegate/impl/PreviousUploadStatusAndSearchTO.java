/*
 * Holds an integer status together with a SearchIndex in a mutable pair that only code in this
 * package can create.
 */
package com.zallavia.rf.delegate.impl;

import com.zallavia.pcbd.domain.SearchIndex;

class PreviousUploadStatusAndSearchTO {
    private int status;
    /**
     * This is the same type as the imported SearchIndex that the constructor and accessors use.
     */
    private com.zallavia.pcbd.domain.SearchIndex searchIndex;


    PreviousUploadStatusAndSearchTO(int status, SearchIndex searchIndex) {
        this.status = status;
        this.searchIndex = searchIndex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public SearchIndex getSearchIndex() {
        return searchIndex;
    }

    public void setSearchIndex(SearchIndex searchIndex) {
        this.searchIndex = searchIndex;
    }

}
