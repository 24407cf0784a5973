/*
 * Stand-in for Google Play services' GCM network manager (play-services-gcm), which is not served
 * here and needs the Google Play services app on the device to run tasks. It keeps only what the
 * app calls.
 */
package com.google.android.gms.gcm;

/** What GcmTaskService.onRunTask is given: the tag of the task to run. */
public class TaskParams {
    private final String Tag;

    public TaskParams(String tag) {
        Tag = tag;
    }

    public String getTag() {
        return Tag;
    }
}
