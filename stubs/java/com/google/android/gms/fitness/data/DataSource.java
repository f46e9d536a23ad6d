// Stand-in for Google Play services' Fit DataSource (not served here): where a data set comes from; the local store keeps no sources.
package com.google.android.gms.fitness.data;

public class DataSource {

    /**
     * Builder setters ignore their arguments, unlike Play services.
     */
    public static class Builder {

        public Builder setAppPackageName(String packageName) {
            return this;
        }

        /** Names the source; the local store keeps no sources. */
        public Builder a(String name) {
            return this;
        }

        public Builder setDataType(DataType dataType) {
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        public DataSource build() {
            return new DataSource();
        }
    }
}
