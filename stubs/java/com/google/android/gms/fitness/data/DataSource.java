// Stand-in for Google Play services' Fit DataSource (not served here): where a data set comes from.
package com.google.android.gms.fitness.data;

public class DataSource {
    public String packageName, name;
    public DataType dataType;
    public int type;

    public static class Builder {
        private final DataSource source = new DataSource();

        /** setAppPackageName */
        public Builder b(String packageName) {
            source.packageName = packageName;
            return this;
        }

        /** setName */
        public Builder a(String name) {
            source.name = name;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            source.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            source.type = type;
            return this;
        }

        /** build */
        public DataSource a() {
            return source;
        }
    }
}
