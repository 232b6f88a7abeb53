/*
 * Schedules and cancels a repeating wakeup alarm that starts CheckDBUpdateService. The first run
 * is one minute after scheduling and later runs come every seven days. Any broadcast delivered to
 * this receiver reschedules the alarm. The cancel method builds the same PendingIntent as the
 * schedule method, so AlarmManager can match and remove it.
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

import com.caltalin.u_learn.services.CheckDBUpdateService;

public class DBUpdateReceiver extends BroadcastReceiver {
    /**
     * Both methods must use this same request code; otherwise cancel would build a different
     * PendingIntent and leave the alarm running.
     */
    private static int DB_UPDATE_KEY = 1002;
    public DBUpdateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        checkDBUpdateAlarm(context);
    }

    public static void checkDBUpdateAlarm(Context _context) {
        Intent checkUpdateIntent = new Intent(_context, CheckDBUpdateService.class);
        PendingIntent checkUpdatePendingIntent =
                PendingIntent.getService(_context, DB_UPDATE_KEY, checkUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat onward the inexact variant is used, which lets the system batch this alarm
        // with others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Counted on elapsed realtime, so the alarm is unaffected by wall-clock changes. The
            // first trigger comes 60,000 ms from now, then every 604,800,000 ms (seven days).
            alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000,
                    AlarmManager.INTERVAL_DAY * 7, checkUpdatePendingIntent);
        } else {
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000,
                    AlarmManager.INTERVAL_DAY * 7, checkUpdatePendingIntent);
        }
        Log.e("TAG", "Check db Started");
    }

    public static void cancelDBUpdateAlarm(Context _context) {
        Intent checkUpdateIntent = new Intent(_context, CheckDBUpdateService.class);
        // Same component, request code and flags as when scheduling, so the result equals the
        // scheduled PendingIntent and cancel can find it.
        PendingIntent checkUpdatePendingIntent =
                PendingIntent.getService(_context, DB_UPDATE_KEY, checkUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(checkUpdatePendingIntent);

        Log.e("TAG", "Check db Cancel");
    }
}
