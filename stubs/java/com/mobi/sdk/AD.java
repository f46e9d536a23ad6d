// Stand-in for the Altamob SDK's native ad (not served here): a placeholder ad with a title and no description or icon.
package com.mobi.sdk;

public class AD {
    private final String title;

    AD(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return "";
    }

    public String getIcon_url() {
        return "";
    }
}
