// Stand-in for Google Analytics' HitBuilders under their obfuscated names (the Play services client is replaced as a whole, see README): the same builders.
package com.google.android.gms.analytics;

import java.util.Map;

public class a_2 {

    /** ScreenViewBuilder */
    public static class a_3 extends HitBuilders.ScreenViewBuilder {
        public Map<String, String> a() {
            return build();
        }
    }

    /** EventBuilder: a category, b action, c label, a(long) value */
    public static class b extends HitBuilders.EventBuilder {
        public b a(String category) {
            setCategory(category);
            return this;
        }

        public b b(String action) {
            setAction(action);
            return this;
        }

        public b c(String label) {
            setLabel(label);
            return this;
        }

        public b a(long value) {
            setValue(value);
            return this;
        }

        public Map<String, String> a() {
            return build();
        }
    }

    /** ExceptionBuilder: a(String) description, a(boolean) fatal */
    public static class c extends HitBuilders.ExceptionBuilder {
        public c a(String description) {
            setDescription(description);
            return this;
        }

        public c a(boolean fatal) {
            setFatal(fatal);
            return this;
        }

        public Map<String, String> a() {
            return build();
        }
    }
}
