// Stand-in for Google Play services' Fit Session (not served here): an activity session with its times (milliseconds).
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {
    public String name, description, identifier, activity;
    public long start, end;

    public static class Builder {
        private final Session session = new Session();

        /** setName */
        public Builder a(String name) {
            session.name = name;
            return this;
        }

        /** setIdentifier */
        public Builder b(String identifier) {
            session.identifier = identifier;
            return this;
        }

        /** setDescription */
        public Builder c(String description) {
            session.description = description;
            return this;
        }

        /** setActivity */
        public Builder d(String activity) {
            session.activity = activity;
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
