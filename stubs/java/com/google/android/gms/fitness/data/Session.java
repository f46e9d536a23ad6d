// Stand-in for Google Play services' Fit Session (not served here): an activity session; the local store keeps its times (milliseconds).
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {
    public long start, end;

    public static class Builder {
        private final Session session = new Session();

        /**
         * Ignored, as are identifier, description and activity; Play services keeps them.
         */
        public Builder setName(String name) {
            return this;
        }

        public Builder setIdentifier(String identifier) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setActivity(String activity) {
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            session.start = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            session.end = unit.toMillis(time);
            return this;
        }

        public Session build() {
            return session;
        }
    }
}
