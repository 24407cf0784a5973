/*
 * Stand-in for Google Play services' GCM network manager (play-services-gcm), which is not served
 * here and needs the Google Play services app on the device to run tasks. It keeps only what the
 * app calls.
 */
package com.google.android.gms.gcm;

/**
 * A task for GcmNetworkManager: which GcmTaskService runs it, under which tag.
 */
public abstract class Task {
    private final String ServiceName;
    private final String Tag;

    Task(String serviceName, String tag) {
        ServiceName = serviceName;
        Tag = tag;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public String getTag() {
        return Tag;
    }
}
