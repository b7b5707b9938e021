package com.urbanairship.location;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Airship's LocationRequestOptions: how often and how precisely location updates
 * are asked for.
 */
public class LocationRequestOptions {

    public final int priority;
    public final float minDistance;
    public final long minTimeMillis;

    private LocationRequestOptions(Builder builder) {
        priority = builder.priority;
        minDistance = builder.minDistance;
        minTimeMillis = builder.minTimeMillis;
    }

    public static class Builder {
        private int priority = 2;
        /**
         * Both minimums start at zero here; Airship's builder starts at 800 meters and five
         * minutes.
         */
        private float minDistance;
        private long minTimeMillis;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setMinDistance(float meters) {
            minDistance = meters;
            return this;
        }

        public Builder setMinTime(long time, TimeUnit unit) {
            minTimeMillis = unit.toMillis(time);
            return this;
        }

        public LocationRequestOptions build() {
            return new LocationRequestOptions(this);
        }
    }
}
