/*
 * Watches Bluetooth disconnect broadcasts for a database file that has just arrived and offers to
 * import it. On each disconnect it takes the first existing receive folder on external storage and
 * picks that folder's newest file. It accepts the file only if the file was modified within five
 * seconds of a stored calendar time and ends in ".ufx" or "_ufx.zip". In that case it posts a
 * notification whose tap opens CustomCourseList with the file path. The calendar is created on the
 * first check and then reused by the same receiver instance.
 */
package com.caltalin.u_learn.receivers;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.view.custom.CustomCourseList;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

import pub.devrel.easypermissions.EasyPermissions;

public class BluetoothReceiver extends BroadcastReceiver {

    private static final String BT_DISCONNECTED = BluetoothDevice.ACTION_ACL_DISCONNECTED;
    private static final int REQUEST_PERMISSION_STORAGE_NOTIF = 1001;
    /**
     * Holds the context of the latest broadcast; it is overwritten on every onReceive call.
     */
    private Context context;
    private static final int FIVE_SECONDS = 5000;

    private static final int MY_NOTIFICATION_ID = 1;
    private Intent notificationIntent;
    private PendingIntent pendingIntent;
    private final CharSequence contentTitle = "Import Database";
    private final CharSequence contentText = "Click to import the database to your U-Learn custom courses";
    private Calendar cal = null;
    /**
     * Android vibration pattern in milliseconds: no delay, buzz 200, pause 200, buzz 300.
     */
    private final long[] vibratePattern = new long[]{0, 200, 200, 300};

    public BluetoothReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The receiver does nothing unless the action is an ACL disconnect and the app can read
        // external storage.
        if (intent.getAction().equals(BT_DISCONNECTED) && EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            File btDirectory1 = new File(Environment.getExternalStorageDirectory() + "/bluetooth");
            File btDirectory2 = new File(Environment.getExternalStorageDirectory() + "/received files");
            File btDirectory3 = new File(Environment.getExternalStorageDirectory() + "/download");
            // Only the first folder that exists is scanned, in the order bluetooth, received
            // files, download. For example, if /bluetooth exists, a file in /download is never
            // looked at.
            try {
                if (btDirectory1.exists()) {
                    receiveToLocation(context, btDirectory1);
                } else if (btDirectory2.exists()) {
                    receiveToLocation(context, btDirectory2);
                } else if (btDirectory3.exists()) {
                    receiveToLocation(context, btDirectory3);
                }
            } catch (Exception e) {
                Log.e(BluetoothReceiver.class.getName(), "Received files not checked", e);
            }
        }
    }

    private void receiveToLocation(Context context, File btDirectory) throws Exception {
        // The time is taken once and kept in the field, so later broadcasts to this instance
        // measure the window against that first moment.
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        File[] btDirFiles = btDirectory.listFiles();
        Log.e(BluetoothReceiver.class.getName(), btDirFiles.length + " file");

        // An empty folder produces no notification.
        if (btDirFiles.length != 0) {
            //Sort by date modified
            Arrays.sort(btDirFiles, new Comparator<File>() {
                // Sorts by last-modified time, oldest first, so the newest file ends up at the
                // last index.
                public int compare(File lhs, File rhs) {
                    return Long.valueOf(lhs.lastModified()).compareTo(Long.valueOf(rhs.lastModified()));
                }
            });
            Log.e(BluetoothReceiver.class.getName(), btDirFiles[btDirFiles.length - 1] + "  last file");

            File fileJustReceived = btDirFiles[btDirFiles.length - 1];
            String fileStringJustReceived = btDirFiles[btDirFiles.length - 1].toString();

            Log.e("Calendar time instance", cal.getTimeInMillis() + "");
            Log.e("File time instance", fileJustReceived.lastModified() + "");

            // For example, with cal at 1,000,000 ms and the file modified at 996,500 ms, the gap
            // is 3,500, which is under 5,000, so the file counts as new. A file modified after cal
            // gives a negative gap and also passes.
            boolean fileJustReceivedIfLessThanFiveSeconds = cal.getTimeInMillis() - fileJustReceived.lastModified() < FIVE_SECONDS;
            // The suffix test runs on the whole path string, so only the file name's ending
            // matters.
            if (fileJustReceivedIfLessThanFiveSeconds && (fileStringJustReceived.endsWith(".ufx")
                    || fileStringJustReceived.endsWith("_ufx.zip"))) {
                notificationIntent = new Intent(context, CustomCourseList.class);
                notificationIntent.putExtra("com.caltalin.u_learn.DB_PATH", fileStringJustReceived);
                // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so a
                // tap always delivers the latest path extra.
                pendingIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                Notification.Builder notificationBuilder = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ulearn_uni)
                        .setAutoCancel(true)
                        .setContentTitle(contentTitle)
                        .setTicker("U-Learn database received")
                        .setVibrate(vibratePattern)
                        .setContentText(contentText)
                        .setContentIntent(pendingIntent);


                NotificationManager mNotificationManager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
                // Reusing ID 1 replaces an earlier import notification instead of adding a second
                // one.
                mNotificationManager.notify(MY_NOTIFICATION_ID, notificationBuilder.getNotification());
            }
        }
    }
}
