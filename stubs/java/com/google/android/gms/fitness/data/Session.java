// Stand-in for Google Play services' Fit Session (not served here): an activity session; the local store keeps its times (milliseconds).
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {
    public long start, end;

    public static class Builder {
        private final Session session = new Session();

        /** setName */
        public Builder a(String name) {
            return this;
        }

        /** setIdentifier */
        public Builder b(String identifier) {
            return this;
        }

        /** setDescription */
        public Builder c(String description) {
            return this;
        }

        /** setActivity */
        public Builder d(String activity) {
            return this;
        }

        /** setStartTime */
        public Builder a(long time, TimeUnit unit) {
            session.start = unit.toMillis(time);
            return this;
        }

        /** setEndTime */
        public Builder b(long time, TimeUnit unit) {
            session.end = unit.toMillis(time);
            return this;
        }

        /** build */
        public Session a() {
            return session;
        }
    }
}
