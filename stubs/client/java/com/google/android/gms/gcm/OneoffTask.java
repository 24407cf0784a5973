/*
 * Stand-in for Google Play services' GCM network manager (play-services-gcm), which is not served
 * here and needs the Google Play services app on the device to run tasks. It keeps only what the
 * app calls.
 */
package com.google.android.gms.gcm;

/**
 * A task run once, WindowStart seconds after it was scheduled (the start of its window).
 */
public class OneoffTask extends Task {
    private final long WindowStart;

    private OneoffTask(Builder builder) {
        super(builder.ServiceName, builder.Tag);
        WindowStart = builder.WindowStart;
    }

    public long getWindowStart() {
        return WindowStart;
    }

    public static class Builder {
        private String ServiceName;
        private String Tag;
        private long WindowStart;

        public Builder setService(Class<? extends GcmTaskService> gcmTaskService) {
            ServiceName = gcmTaskService.getName();
            return this;
        }

        public Builder setTag(String tag) {
            Tag = tag;
            return this;
        }

        // The window's end, the network, charging and persistence wishes are not enforced by this
        // stand-in: a task runs when its window opens.
        public Builder setExecutionWindow(long windowStartDelaySeconds, long windowEndDelaySeconds) {
            WindowStart = windowStartDelaySeconds;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setPersisted(boolean isPersisted) {
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
