/*
 * Stand-in for Google Play services' GCM network manager (play-services-gcm), which is not served
 * here and needs the Google Play services app on the device to run tasks. It keeps only what the
 * app calls.
 */
package com.google.android.gms.gcm;

/**
 * A task for GcmNetworkManager: which GcmTaskService runs it, under which tag. The network,
 * charging and persistence wishes are kept but not enforced by this stand-in.
 */
public abstract class Task {
    private final String ServiceName;
    private final String Tag;
    private final int RequiredNetwork;
    private final boolean RequiresCharging;
    private final boolean Persisted;

    Task(String serviceName, String tag, int requiredNetwork, boolean requiresCharging, boolean persisted) {
        ServiceName = serviceName;
        Tag = tag;
        RequiredNetwork = requiredNetwork;
        RequiresCharging = requiresCharging;
        Persisted = persisted;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public String getTag() {
        return Tag;
    }
}
