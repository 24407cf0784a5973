package com.dralador.mobile.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.profile.AppInvitesFragment;
import com.dralador.mobile.android.profile.EditProfileFragment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Shared helpers: analytics events, the chat-quota dialogs, connectivity, sizes and resources.
 */
public class Util {

    /**
     * The tracker is null until the screen's first onResume; the event is then dropped.
     */
    public static void LogAnalyticsEvent(Tracker tracker, String Category, String Action, String Label, long Value) {
        if (tracker == null) {
            return;
        }
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category)
                .setAction(Action)
                .setLabel(Label)
                .setValue(Value)
                .build());
    }

    /**
     * E.g. 3723 gives "1 hrs 2 mins 3 secs", 65 gives "1 mins 5 secs".
     */
    public static String GetHrsMinsSecs(long Seconds, Context Ctx) {
        long hrs = Seconds / 3600;
        long mins = (Seconds % 3600) / 60;
        long secs = Seconds % 60;
        StringBuilder text = new StringBuilder();
        if (hrs > 0) {
            text.append(hrs).append(" hrs ");
        }
        if (hrs > 0 || mins > 0) {
            text.append(mins).append(" mins ");
        }
        text.append(secs).append(" secs");
        return text.toString();
    }

    /**
     * Calendar days in the default time zone from Then to now, not whole 24-hour periods: 0 for
     * any time today (or later today), 1 for any time on the day before.
     */
    public static long CalendarDaysAgo(Date Then) {
        TimeZone Zone = TimeZone.getDefault();
        long Now = new Date().getTime();
        return TimeUnit.MILLISECONDS.toDays(Now + Zone.getOffset(Now))
                - TimeUnit.MILLISECONDS.toDays(Then.getTime() + Zone.getOffset(Then.getTime()));
    }

    /**
     * Chat quota reached with an incomplete profile: tells the wait and offers the profile editor.
     */
    public static void ShowCompleteProfileDialog(long SecsToNextRequest, final Activity activity, final Tracker tracker,
                                                 final String eventClass, final FragmentManager fragmentManager) {
        ShowQuotaDialog(SecsToNextRequest, activity, R.string.title_edit_profile, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragmentManager.beginTransaction().replace(R.id.content_frame, new EditProfileFragment())
                        .addToBackStack(activity.getString(R.string.title_edit_profile)).commit();
                LogAnalyticsEvent(tracker, eventClass, "CompleteProfileDialog", "EditProfile", 1);
            }
        });
    }

    /**
     * Chat quota reached with a complete profile: tells the wait and offers inviting friends.
     */
    public static void ShowInviteFriendsDialog(long SecsToNextRequest, final Activity activity, final Tracker tracker,
                                               final String eventClass, final FragmentManager fragmentManager) {
        ShowQuotaDialog(SecsToNextRequest, activity, R.string.title_app_invites, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragmentManager.beginTransaction().replace(R.id.content_frame, new AppInvitesFragment())
                        .addToBackStack(activity.getString(R.string.title_app_invites)).commit();
                LogAnalyticsEvent(tracker, eventClass, "InviteFriendsDialog", "AppInvites", 1);
            }
        });
    }

    private static void ShowQuotaDialog(long SecsToNextRequest, Activity activity, int PositiveText,
                                        DialogInterface.OnClickListener OnPositive) {
        String message = String.format(activity.getString(R.string.karma_reached),
                GetHrsMinsSecs(SecsToNextRequest, activity));
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(PositiveText, OnPositive)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * A null context (the realtime code passes one) falls back to the application.
     */
    public static boolean IsAppOnline(Context Ctx) {
        if (Ctx == null) {
            Ctx = App.getInstance();
        }
        ConnectivityManager cm = (ConnectivityManager) Ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void PlayDefaultNotificationSound(Context Ctx) {
        Ringtone ringtone = RingtoneManager.getRingtone(Ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Sizes a ListView inside a ScrollView to show all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * The id of the named field of an R class, e.g. ("flag_it", R.drawable.class); 0 if absent.
     */
    public static int getResId(String ResName, Class<?> ResClass) {
        try {
            Field field = ResClass.getDeclaredField(ResName);
            return field.getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int dpToPx(int Dp, Context Ctx) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Dp, Ctx.getResources().getDisplayMetrics());
    }
}
