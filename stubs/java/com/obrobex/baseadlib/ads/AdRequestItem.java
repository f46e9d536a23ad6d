// Stand-in for the ad SDK's request item (not served here): names the mediation class to load, its display variant and its unit config.
package com.obrobex.baseadlib.ads;

public class AdRequestItem {
    private final String className, display;
    private final AdUnitConfig params;

    public AdRequestItem(String className, String display, AdUnitConfig params) {
        this.className = className;
        this.display = display;
        this.params = params;
    }

    public AdRequestItem(String className, AdUnitConfig params) {
        this(className, null, params);
    }

    public String getClassName() {
        return className;
    }

    public String getDisplay() {
        return display;
    }

    public AdUnitConfig getParams() {
        return params;
    }
}
