/*
 * Checks the course database update check from boot to HomeActivity. Setup logs a user in with an
 * account, grants GET_ACCOUNTS, stores an account name, and starts a DriveServer whose root URL is
 * put in the system property the service reads. AsyncTasks run on the calling thread.
 * bootAndRunTheCheck sends ACTION_BOOT_COMPLETED to DBUpdateReceiver, fires the alarm it
 * schedules, and runs the CheckDBUpdateService that the alarm starts. The session then records
 * whether a newer version exists, and HomeActivity shows a snackbar for it unless the check
 * preference is off.
 */
package com.caltalin.u_learn.services;

import static com.caltalin.u_learn.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.receivers.DBUpdateReceiver;
import com.caltalin.u_learn.stubs.DriveServer;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.HomeActivity;
import com.caltalin.u_learn.view.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The course database update check: DBUpdateReceiver's alarm starts CheckDBUpdateService, which asks Drive (here the local stand-in). */
@RunWith(RobolectricTestRunner.class)
public class DBUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManager session = new SessionManager(app);
    private DriveServer drive;

    /**
     * The property's value before setUp, put back in tearDown so later tests see the original
     * setting.
     */
    private String driveBefore;

    @Before
    public void setUp() throws Exception {
        session.createLoginSession("Ada", "ada@example.org", null, ThemeUtils.UNIVERSITY);
        new TransactionManager(app).initiateTransactions();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The account name the update check uses; one test clears it to show that nothing is noted
        // without it.
        app.getSharedPreferences("DBUpdateNamePref", 0).edit().putString("accountName", "ada@gmail.com").commit();
        drive = DriveServer.start(0);
        driveBefore = System.setProperty(CheckDBUpdateService.DRIVE_ROOT_URL_PROPERTY, drive.getRootUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the Drive request runs when the task is started
    }

    @After
    public void tearDown() {
        // The property is restored before the server stops, so nothing later is left pointing at a
        // closed address.
        System.setProperty(CheckDBUpdateService.DRIVE_ROOT_URL_PROPERTY, driveBefore);
        drive.stop();
    }

    /** The device boots: DBUpdateReceiver sets its alarm, the alarm goes off and starts the update check. */
    private void bootAndRunTheCheck() {
        new DBUpdateReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // The boot broadcast should have scheduled exactly the alarm that starts the service;
        // firing it sends that intent.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckDBUpdateService.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent the alarm produced, then created and started.
        Robolectric.buildService(CheckDBUpdateService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String snackbar(HomeActivity home) {
        TextView text = home.findViewById(android.support.design.R.id.snackbar_text);
        // null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void aNewerVersionOnDriveIsNotedAndHomeOffersTheUpdate() {
        // Version 3 on Drive against the stored version 0 counts as newer.
        drive.putFile(DriveServer.COURSE_DB_FILE_ID, 3, new byte[]{1, 2, 3});
        bootAndRunTheCheck();
        assertTrue(session.isDBUpdateAvailable());
        assertEquals(0, session.getDBUpdateVersion()); // only noted: the database itself is not replaced

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New Database Version Available!", snackbar(home));
        home.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The snackbar's action opens the settings screen.
        follow(home, SettingsActivity.class);
    }

    @Test
    public void nothingIsNotedWithoutANewerVersionAnAccountOrAFileAndHomeStaysQuietWithTheCheckOff() throws Exception {
        session.updateDBVersion(3);
        // The same version on Drive as stored is not newer, so nothing is noted.
        drive.putFile(DriveServer.COURSE_DB_FILE_ID, 3, new byte[]{1});
        bootAndRunTheCheck();
        assertFalse(session.isDBUpdateAvailable());

        drive.putFile(DriveServer.COURSE_DB_FILE_ID, 4, new byte[]{1});
        // A newer version but no stored account name: nothing is noted.
        app.getSharedPreferences("DBUpdateNamePref", 0).edit().clear().commit();
        bootAndRunTheCheck();
        assertFalse(session.isDBUpdateAvailable());

        app.getSharedPreferences("DBUpdateNamePref", 0).edit().putString("accountName", "ada@gmail.com").commit();
        drive.stop();
        // Pointing the property at the new server makes the request reach it.
        drive = DriveServer.start(0); // a Drive without the file: 404
        System.setProperty(CheckDBUpdateService.DRIVE_ROOT_URL_PROPERTY, drive.getRootUrl());
        bootAndRunTheCheck();
        assertFalse(session.isDBUpdateAvailable());

        drive.putFile(DriveServer.COURSE_DB_FILE_ID, 4, new byte[]{1});
        bootAndRunTheCheck();
        assertTrue(session.isDBUpdateAvailable());
        // With the preference off, HomeActivity shows no snackbar even though an update is noted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check_update_preference", false).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(snackbar(home));
    }
}
