// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which isn't served: only the
// members the app calls, over one WebSocket (Java-WebSocket) to the stub server's hub.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an operation: a result or an error, whichever comes first; later ones are
 * ignored. Actions and callbacks added after the outcome run at once.
 */
public class SignalRFuture<V> {
    private final Object mLock = new Object();
    private boolean mIsDone = false;
    private V mResult;
    private Throwable mError;
    private final List<Action<V>> mDoneActions = new ArrayList<Action<V>>();
    private final List<ErrorCallback> mErrorCallbacks = new ArrayList<ErrorCallback>();

    public void setResult(V result) {
        List<Action<V>> actions;
        synchronized (mLock) {
            if (mIsDone) {
                return;
            }
            mIsDone = true;
            mResult = result;
            actions = new ArrayList<Action<V>>(mDoneActions);
        }
        for (Action<V> action : actions) {
            runAction(action, result);
        }
    }

    public void triggerError(Throwable error) {
        List<ErrorCallback> callbacks;
        synchronized (mLock) {
            if (mIsDone) {
                return;
            }
            mIsDone = true;
            mError = error;
            callbacks = new ArrayList<ErrorCallback>(mErrorCallbacks);
        }
        for (ErrorCallback callback : callbacks) {
            callback.onError(error);
        }
    }

    public boolean isDone() {
        synchronized (mLock) {
            return mIsDone;
        }
    }

    public SignalRFuture<V> done(Action<V> action) {
        V result;
        synchronized (mLock) {
            if (!mIsDone) {
                mDoneActions.add(action);
                return this;
            }
            if (mError != null) {
                return this;
            }
            result = mResult;
        }
        runAction(action, result);
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback errorCallback) {
        Throwable error;
        synchronized (mLock) {
            if (!mIsDone) {
                mErrorCallbacks.add(errorCallback);
                return this;
            }
            if (mError == null) {
                return this;
            }
            error = mError;
        }
        errorCallback.onError(error);
        return this;
    }

    /**
     * An exception thrown by a done action goes to this future's error callbacks.
     */
    private void runAction(Action<V> action, V result) {
        try {
            action.run(result);
        } catch (Exception e) {
            List<ErrorCallback> callbacks;
            synchronized (mLock) {
                callbacks = new ArrayList<ErrorCallback>(mErrorCallbacks);
            }
            if (callbacks.isEmpty()) {
                e.printStackTrace();
            }
            for (ErrorCallback callback : callbacks) {
                callback.onError(e);
            }
        }
    }
}
