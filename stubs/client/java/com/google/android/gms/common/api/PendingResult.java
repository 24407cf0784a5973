/*
 * Stand-in for com.google.android.gms.common.api.PendingResult (play-services-base, left off the
 * class path with GoogleApiClient). Holds the work of one API call: await() runs it on the calling
 * thread; setResultCallback runs it on a background thread and delivers the result on the main
 * looper.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    /** The call itself; failures come back as a result with a failed Status. */
    public interface Work<R> {
        R run();
    }

    private final Work<R> mWork;

    public PendingResult(Work<R> work) {
        mWork = work;
    }

    /** Blocks until the result is there; not for the main thread. */
    public R await() {
        return mWork.run();
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = mWork.run();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }
}
