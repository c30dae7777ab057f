/*
 * Stand-in for the Rentavik SDK's ResponseBean: an ad server response; its ResponseData holds the
 * ad's markup, video url and size (fields as Gson reads them).
 */
package com.rentavik.lib.network.beans;

public class ResponseBean {

    public static class ResponseData {

        private String data;
        private String videoUrl;
        private AdType adType;

        public String getData() {
            return data;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public AdType getAdType() {
            return adType;
        }

        public static class AdType {

            private Integer width;

            public Integer getWidth() {
                return width;
            }
        }
    }
}
