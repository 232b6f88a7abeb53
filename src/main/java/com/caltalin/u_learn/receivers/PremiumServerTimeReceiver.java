/*
 * Keeps a twice-daily wakeup alarm that starts PremiumUpdateService. The first run is one minute
 * after scheduling. Every broadcast received here calls startAlarm again. That replaces the
 * existing alarm, because the PendingIntent is identical, so calling it repeatedly does not stack
 * alarms.
 */
package com.caltalin.u_learn.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.caltalin.u_learn.services.PremiumUpdateService;

public class PremiumServerTimeReceiver extends BroadcastReceiver {

    /**
     * Request code for the alarm's PendingIntent; keeping it fixed is what lets a new call replace
     * the old alarm.
     */
    private static int PREMIUM_UPDATE_KEY = 1001;

    public PremiumServerTimeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        startAlarm(context);
    }

    public static void startAlarm(Context _context) {
        Intent recheckExpiryIntent = new Intent(_context, PremiumUpdateService.class);
        PendingIntent recheckExpiryPendingIntent =
                PendingIntent.getService(_context, PREMIUM_UPDATE_KEY, recheckExpiryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // First trigger 60,000 ms from now, then about every 43,200,000 ms (twelve hours),
            // woken on elapsed realtime.
            alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000,
                    AlarmManager.INTERVAL_HALF_DAY, recheckExpiryPendingIntent);
        } else {
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000,
                    AlarmManager.INTERVAL_HALF_DAY, recheckExpiryPendingIntent);
        }
        Log.e("Alarm", "alarmStarted");
    }
}
