package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Drive's Query (not served by any registry): files match when every filter's
 * field equals its value, made by its Builder.
 */
public class Query {

    private final List<Filter> filters;

    Query(List<Filter> filters) {
        this.filters = filters;
    }

    /** Whether a file with these metadata values (by field name) matches. */
    public boolean matches(Map<?, ?> metadata) {
        for (Filter filter : filters) {
            if (!String.valueOf(filter.value).equals(metadata.get(filter.field))) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<>(filters));
        }
    }
}
