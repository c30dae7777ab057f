// Stand-in for the Google AdSense SDK: holds the ad request settings that callers chain.
package com.google.ads;

public class AdSenseSpec {
    public enum AdFormat {
        FORMAT_320x50, FORMAT_300x250
    }

    public enum AdType {
        TEXT, IMAGE, TEXT_IMAGE
    }

    private final String clientId;
    private String companyName;
    private String appName;
    private String keywords;
    private String channel;
    private AdType adType;
    private boolean adTestEnabled;
    private AdFormat adFormat;

    public AdSenseSpec(String clientId) {
        this.clientId = clientId;
    }

    public AdSenseSpec setCompanyName(String companyName) {
        this.companyName = companyName;
        return this;
    }

    public AdSenseSpec setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public AdSenseSpec setKeywords(String keywords) {
        this.keywords = keywords;
        return this;
    }

    public AdSenseSpec setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public AdSenseSpec setAdType(AdType adType) {
        this.adType = adType;
        return this;
    }

    public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
        this.adTestEnabled = adTestEnabled;
        return this;
    }

    public AdSenseSpec setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
        return this;
    }
}
