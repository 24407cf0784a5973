package com.dralador.mobile.android.realtime;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.dralador.mobile.android.chat.ChatUtil;
import com.dralador.mobile.android.common.App;

/**
 * Runs the chat sync through RealtimeHelper and keeps the hub connected while replies keep
 * coming or a conversation is open (App.AppSettings.ActiveChatUser). Every hub reply calls
 * ResetStartTime; once none came for IdleTimeoutMs and no conversation is open, the hub is
 * disconnected and the service stops. A connection error, or a hub connection lost without
 * this service asking, stops the service and schedules a retry through GCMNetworkService.
 */
public class WakefulRealtimeService extends Service {

    private static final long IdleTimeoutMs = 60 * 1000L;
    private static final long PollIntervalMs = 1000L;
    private static final long RetryAfterSeconds = 10L;

    private static volatile long StartTime = SystemClock.elapsedRealtime();

    private final Handler PollHandler = new Handler(Looper.getMainLooper());

    /**
     * Restarts the idle timeout. Called from the hub's threads.
     */
    public static void ResetStartTime() {
        StartTime = SystemClock.elapsedRealtime();
    }

    private final Runnable CheckSyncState = new Runnable() {
        @Override
        public void run() {
            RealtimeHelper Helper = RealtimeHelper.getInstance(getApplicationContext());
            if (RealtimeHelper.IsConnectionError()) {
                HubConnectionFactory.getInstance().disconnect();
                ChatUtil.ScheduleSignalROnError(getApplicationContext(), RetryAfterSeconds);
                stopSelf();
            } else if (Helper.IsDisconnected()) {
                // Offline or dropped, before or after the sync finished.
                ChatUtil.ScheduleSignalROnError(getApplicationContext(), RetryAfterSeconds);
                stopSelf();
            } else if (App.AppSettings.ActiveChatUser == null
                    && SystemClock.elapsedRealtime() - StartTime > IdleTimeoutMs) {
                HubConnectionFactory.getInstance().disconnect();
                stopSelf();
            } else {
                PollHandler.postDelayed(this, PollIntervalMs);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ResetStartTime();
        PollHandler.removeCallbacks(CheckSyncState);
        String Token = GetBearerToken();
        if (Token == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        RealtimeHelper.getInstance(getApplicationContext()).Init(Token);
        PollHandler.postDelayed(CheckSyncState, PollIntervalMs);
        return START_NOT_STICKY;
    }

    /**
     * The token of this run, else the one stored with the device account.
     */
    private String GetBearerToken() {
        if (App.AppSettings.BearerToken != null) {
            return App.AppSettings.BearerToken;
        }
        AccountManager mAccountManager = AccountManager.get(getApplicationContext());
        Account[] Accounts = mAccountManager.getAccountsByType("com.dralador.mobile.android");
        if (Accounts.length == 0) {
            return null;
        }
        return mAccountManager.peekAuthToken(Accounts[0], "Bearer Token");
    }

    @Override
    public void onDestroy() {
        PollHandler.removeCallbacks(CheckSyncState);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
