/*
 * Stand-in for Google Play services' drive Query, which no registry serves. An item of the local
 * drive matches when it passes every filter added to the builder.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public class Query {

    public static class Builder {

        private List<Filter> mFilters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            mFilters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(mFilters);
        }
    }

    private List<Filter> mFilters;

    private Query(List<Filter> filters) {
        mFilters = filters;
    }

    // The added filters are joined as Filters.and joins them
    public boolean matches(Metadata metadata) {
        return Filters.and(mFilters.toArray(new Filter[0])).matches(metadata);
    }
}
