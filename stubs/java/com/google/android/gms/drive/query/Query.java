// Stand-in for Google Play services' drive Query (not served here): matches files whose metadata meets every filter.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Query {
    private final List<Filter> filters = new ArrayList<>();

    public boolean matches(Properties metadata) {
        for (Filter f : filters) if (!f.matches(metadata)) return false;
        return true;
    }

    public static class Builder {
        private final Query query = new Query();

        public Builder addFilter(Filter filter) {
            query.filters.add(filter);
            return this;
        }

        public Query build() {
            return query;
        }
    }
}
