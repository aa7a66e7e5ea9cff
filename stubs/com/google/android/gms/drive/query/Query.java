package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Drive's Query (not served by any registry): files match when every filter's
 * field equals its value. a_2 is its builder.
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

    public static class a_2 {
        private final List<Filter> filters = new ArrayList<>();

        /** addFilter */
        public a_2 a(Filter filter) {
            filters.add(filter);
            return this;
        }

        /** build */
        public Query a() {
            return new Query(new ArrayList<>(filters));
        }
    }
}
