/*
 * Runs scheduled GCM network tasks by tag: "SignalrRErrorRetry" starts WakefulRealtimeService, and
 * any other tag does nothing. Every task reports RESULT_SUCCESS, even an unknown one.
 */
package com.dralador.mobile.android.common;

import android.content.Intent;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.dralador.mobile.android.realtime.WakefulRealtimeService;

/**
 * Runs the tasks ChatUtil schedules: "SignalrRErrorRetry" starts the realtime sync again.
 */
public class GCMNetworkService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams params) {
        if ("SignalrRErrorRetry".equals(params.getTag())) {
            startService(new Intent(getApplicationContext(), WakefulRealtimeService.class));
        }
        return RESULT_SUCCESS;
    }
}
