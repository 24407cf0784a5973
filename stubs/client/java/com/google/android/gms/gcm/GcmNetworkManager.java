/*
 * Stand-in for Google Play services' GCM network manager (play-services-gcm), which is not served
 * here and needs the Google Play services app on the device to run tasks. It keeps only what the
 * app calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules tasks on the main looper: at the start of a task's execution window its
 * GcmTaskService is started with the task's tag. As with the real manager's default, a task
 * whose tag is already waiting for the same service is not scheduled a second time.
 */
public class GcmNetworkManager {
    private static GcmNetworkManager mInstance;

    private final Context AppContext;
    private final Handler MainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> PendingTasks = new HashSet<String>();

    private GcmNetworkManager(Context appContext) {
        AppContext = appContext;
    }

    /** One manager per application context. */
    public static synchronized GcmNetworkManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mInstance == null || mInstance.AppContext != appContext) {
            mInstance = new GcmNetworkManager(appContext);
        }
        return mInstance;
    }

    public void schedule(final Task task) {
        final String key = task.getServiceName() + "/" + task.getTag();
        synchronized (PendingTasks) {
            if (!PendingTasks.add(key)) {
                return;
            }
        }
        long delaySeconds = task instanceof OneoffTask ? ((OneoffTask) task).getWindowStart() : 0;
        MainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (PendingTasks) {
                    PendingTasks.remove(key);
                }
                Intent intent = new Intent().setClassName(AppContext, task.getServiceName());
                intent.putExtra(GcmTaskService.EXTRA_TAG, task.getTag());
                AppContext.startService(intent);
            }
        }, delaySeconds * 1000L);
    }
}
