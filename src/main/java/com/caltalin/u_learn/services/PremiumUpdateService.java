/*
 * Refreshes the premium subscription state whenever the service is started, such as by the
 * twice-daily alarm. Each intent creates a new TransactionManager, and its
 * checkAndUpdatePremiumSubscription runs on a separate thread. Because of that, onHandleIntent
 * returns at once and the IntentService can finish while the check is still running.
 * sendNotification posts a simple notification that opens HomeActivity when tapped.
 */
package com.caltalin.u_learn.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.view.HomeActivity;

public class PremiumUpdateService extends IntentService {

    /**
     * Replaced with a new manager for every intent handled.
     */
    TransactionManager transact;

    public PremiumUpdateService() {
        super("PremiumUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        transact = new TransactionManager(this);
        Thread premiumThread = new Thread(new Runnable() {

            @Override
            public void run() {
                transact.checkAndUpdatePremiumSubscription();
            }
        });
        // onHandleIntent does not wait for this thread; the IntentService stops itself once the
        // intent queue is empty, independent of the thread.
        premiumThread.start();
    }

    private void sendNotification(Context context) {
        Intent notificationIntent = new Intent(context, HomeActivity.class);

        // Request code 0 with no flags reuses any existing matching PendingIntent as is.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ulearn_uni)
                .setAutoCancel(true)
                .setContentTitle("Updated")
                .setTicker("Time")
                .setContentText("Time has been updated")
                .setContentIntent(contentIntent);


        NotificationManager mNotificationManager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Uses notification ID 0, so each call replaces the previous notification of this kind.
        mNotificationManager.notify(0, notificationBuilder.getNotification());
    }
}
