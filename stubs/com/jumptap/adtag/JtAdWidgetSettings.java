// Stand-in for the JumpTap SDK: holds the widget settings that callers set.
package com.jumptap.adtag;

public class JtAdWidgetSettings {
    private String publisherId;
    private String spotId;
    private String siteId;
    private int refreshPeriod;
    private String applicationId;
    private String applicationVersion;

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setSpotId(String spotId) {
        this.spotId = spotId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setRefreshPeriod(int refreshPeriod) {
        this.refreshPeriod = refreshPeriod;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }
}
