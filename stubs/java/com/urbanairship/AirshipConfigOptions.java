/*
 * The Builder's setters only store what they are given, and build() checks the chosen mode's key
 * and secret, rejecting one that is null or only blanks, before the private constructor copies the
 * fields. The constructor keeps just the key and secret of the mode inProduction picks, and fields
 * never set keep the Builder's defaults.
 */
package com.urbanairship;

/**
 * Stand-in for Airship's AirshipConfigOptions and its Builder: the app's key and secret for the
 * production or development mode, transports, features and notification defaults. build() refuses
 * a missing key or secret for the chosen mode.
 */
public class AirshipConfigOptions {

    public final String appKey;
    public final String appSecret;
    public final boolean inProduction;
    public final String[] allowedTransports;
    public final boolean analyticsEnabled;
    public final int enabledFeatures;
    public final String notificationChannel;
    public final int notificationIcon;
    public final int notificationLargeIcon;
    public final String[] urlAllowList;

    private AirshipConfigOptions(Builder builder) {
        inProduction = builder.inProduction;
        appKey = inProduction ? builder.productionAppKey : builder.developmentAppKey;
        appSecret = inProduction ? builder.productionAppSecret : builder.developmentAppSecret;
        allowedTransports = builder.allowedTransports;
        analyticsEnabled = builder.analyticsEnabled;
        enabledFeatures = builder.enabledFeatures;
        notificationChannel = builder.notificationChannel;
        notificationIcon = builder.notificationIcon;
        notificationLargeIcon = builder.notificationLargeIcon;
        urlAllowList = builder.urlAllowList;
    }

    public static class Builder {
        private String productionAppKey;
        private String productionAppSecret;
        private String developmentAppKey;
        private String developmentAppSecret;
        private boolean inProduction;
        private String[] allowedTransports = {"FCM"};
        private boolean analyticsEnabled = true;
        private int enabledFeatures = PrivacyManager.FEATURE_ALL;
        private String notificationChannel;
        private int notificationIcon;
        private int notificationLargeIcon;
        private String[] urlAllowList = {};

        public Builder setProductionAppKey(String key) {
            productionAppKey = key;
            return this;
        }

        public Builder setProductionAppSecret(String secret) {
            productionAppSecret = secret;
            return this;
        }

        public Builder setDevelopmentAppKey(String key) {
            developmentAppKey = key;
            return this;
        }

        public Builder setDevelopmentAppSecret(String secret) {
            developmentAppSecret = secret;
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public Builder setAllowedTransports(String[] transports) {
            allowedTransports = transports;
            return this;
        }

        public Builder setAnalyticsEnabled(boolean enabled) {
            analyticsEnabled = enabled;
            return this;
        }

        public Builder setEnabledFeatures(int features) {
            enabledFeatures = features;
            return this;
        }

        public Builder setNotificationChannel(String channel) {
            notificationChannel = channel;
            return this;
        }

        public Builder setNotificationIcon(int icon) {
            notificationIcon = icon;
            return this;
        }

        public Builder setNotificationLargeIcon(int icon) {
            notificationLargeIcon = icon;
            return this;
        }

        public Builder setUrlAllowList(String[] urls) {
            urlAllowList = urls;
            return this;
        }

        public AirshipConfigOptions build() {
            String key = inProduction ? productionAppKey : developmentAppKey;
            String secret = inProduction ? productionAppSecret : developmentAppSecret;
            if (key == null || key.trim().isEmpty() || secret == null || secret.trim().isEmpty()) {
                throw new IllegalArgumentException("The " + (inProduction ? "production" : "development")
                        + " app key and secret must be set");
            }
            return new AirshipConfigOptions(this);
        }
    }
}
