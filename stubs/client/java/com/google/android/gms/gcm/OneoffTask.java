/*
 * Stand-in for Google Play services' GCM network manager (play-services-gcm), which is not served
 * here and needs the Google Play services app on the device to run tasks. It keeps only what the
 * app calls.
 */
package com.google.android.gms.gcm;

/**
 * A task run once, at the earliest WindowStart and at the latest WindowEnd seconds after it
 * was scheduled.
 */
public class OneoffTask extends Task {
    private final long WindowStart;
    private final long WindowEnd;

    private OneoffTask(Builder builder) {
        super(builder.ServiceName, builder.Tag, builder.RequiredNetwork, builder.RequiresCharging, builder.Persisted);
        WindowStart = builder.WindowStart;
        WindowEnd = builder.WindowEnd;
    }

    public long getWindowStart() {
        return WindowStart;
    }

    public long getWindowEnd() {
        return WindowEnd;
    }

    public static class Builder {
        private String ServiceName;
        private String Tag;
        private long WindowStart;
        private long WindowEnd;
        private int RequiredNetwork;
        private boolean RequiresCharging;
        private boolean Persisted;

        public Builder setService(Class<? extends GcmTaskService> gcmTaskService) {
            ServiceName = gcmTaskService.getName();
            return this;
        }

        public Builder setTag(String tag) {
            Tag = tag;
            return this;
        }

        public Builder setExecutionWindow(long windowStartDelaySeconds, long windowEndDelaySeconds) {
            WindowStart = windowStartDelaySeconds;
            WindowEnd = windowEndDelaySeconds;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            RequiredNetwork = requiredNetworkState;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            RequiresCharging = requiresCharging;
            return this;
        }

        public Builder setPersisted(boolean isPersisted) {
            Persisted = isPersisted;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
