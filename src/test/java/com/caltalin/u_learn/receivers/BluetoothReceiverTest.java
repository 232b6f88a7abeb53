/*
 * Checks that a custom course file which arrives in external storage's bluetooth folder is offered
 * for import. The test logs a user in, exports a course database as an .ufx file, moves it into
 * that folder, and deletes the database. It then sends a Bluetooth ACL disconnect broadcast and
 * expects notification 1, titled "Import Database". Launching CustomCourseList with the
 * notification's saved intent must report a successful import and bring the course back.
 */
package com.caltalin.u_learn.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.custom.CustomCourseList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** A course file received over Bluetooth is offered for import by a notification. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiverTest {

    @Test
    public void aCourseFileJustReceivedPostsANotificationThatImportsIt() {
        Context app = RuntimeEnvironment.getApplication();
        new SessionManager(app).createLoginSession("Ada", null, null, ThemeUtils.UNIVERSITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent course = new Intent();
        CustomCourseItem.packageIntent(course, "Optics", "Ben", "", false, "", 0, true, "Optics", false,
                "2026-01-01 08:00", "2026-01-01 08:00");
        // The helper's name matches the database name packed into the course item, so the import
        // restores this same database.
        CustomCourseDBHelper db = new CustomCourseDBHelper(app, "Optics");
        db.addCustomCourse(new CustomCourseItem(course));
        File bluetooth = new File(Environment.getExternalStorageDirectory(), "bluetooth");
        bluetooth.mkdirs();
        db.exportToExternalStorage("Optics", "Optics", ".ufx");
        // The export is written to the app's external files directory; it is moved to where a
        // Bluetooth transfer lands. renameTo's result is not checked.
        new File(app.getExternalFilesDir(null), "Optics.ufx").renameTo(new File(bluetooth, "Optics.ufx"));
        // With the database gone, the title read at the end can only come from the import.
        db.deleteDatabase();

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        // Delivers the broadcast and runs whatever the receiver posts.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(1);
        assertEquals("Import Database", shadowOf(posted).getContentTitle().toString());

        // The PendingIntent's saved intent is what a tap on the notification would launch.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        CustomCourseList list = Robolectric.buildActivity(CustomCourseList.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Course successfully imported!",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // A new helper reads the re-created database from disk.
        assertEquals("Optics", new CustomCourseDBHelper(app, "Optics").getCustomCourse().getTitle());
    }
}
