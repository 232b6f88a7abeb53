/*
 * Robolectric tests that reach the settings screen by the same menu path a user takes, then check
 * how the update-check row schedules and cancels a repeating alarm for CheckDBUpdateService and
 * asks for a Google account. Before each test a logged-in session and initialised transactions are
 * set up. openSettings reaches the screen and empties the queue of started-for-result intents.
 * tapUpdateCheck, updateAlarms and storedAccount then read the checkbox, the scheduled alarms and
 * the shared preference that together make up the observable state. Both tests depend on the order
 * of taps: the row starts ticked, so the first tap turns it off and the second turns it on.
 */
package com.caltalin.u_learn.view;

import static com.caltalin.u_learn.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.services.CheckDBUpdateService;
import com.caltalin.u_learn.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** Settings: the update-check preference and its weekly alarm, and the Google account the check reads Drive with. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's alarm service; updateAlarms reads every alarm scheduled through
     * it, so the assertions see whatever SettingsActivity set or cancelled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

    @Before
    public void logIn() {
        // Runs before each test so that Home opens for a logged-in user with no photo path;
        // initiateTransactions sets up the transaction store the screens read.
        new SessionManager(app).createLoginSession("Ada", "ada@example.org", null, ThemeUtils.UNIVERSITY);
        new TransactionManager(app).initiateTransactions();
    }

    /** Opens Settings as a user does: Home, then Profile, then its Settings menu item. */
    private SettingsActivity openSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(com.caltalin.u_learn.R.id.action_profile);
        ProfileActivity profile = follow(home, ProfileActivity.class);
        // Index 1 is taken as the Settings entry of the profile menu; follow then returns the
        // activity this click started.
        shadowOf(profile).clickMenuItem(1);
        SettingsActivity settings = follow(profile, SettingsActivity.class);
        while (shadowOf(settings).getNextStartedActivityForResult() != null) ; // the screens opened so far
        // The loop above throws away every intent already queued, so a later assertNull on
        // getNextStartedActivityForResult only sees activities started by the taps under test.
        return settings;
    }

    /** Taps the update-check row and returns whether its box is ticked afterwards. */
    private static boolean tapUpdateCheck(SettingsActivity settings) {
        ListView list = settings.findViewById(android.R.id.list);
        // Position 0 is the update-check row; the click goes through the list's item-click path as
        // a real tap would, and idling the main looper runs whatever the preference change posted
        // before the checkbox is read.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the checkbox inside the first child of the list, the same row that was clicked.
        return ((CheckBox) list.getChildAt(0).findViewById(android.R.id.checkbox)).isChecked();
    }

    /** The alarms that start CheckDBUpdateService. */
    private List<ShadowAlarmManager.ScheduledAlarm> updateAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm without a PendingIntent gets an empty Intent, whose null component keeps it
            // out of the result instead of causing a failure.
            Intent started = alarm.operation == null ? new Intent() : shadowOf(alarm.operation).getSavedIntent();
            // Only alarms whose saved intent names CheckDBUpdateService by class name count, so
            // other alarms the app sets do not change the counts asserted below.
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(CheckDBUpdateService.class.getName())) found.add(alarm);
        }
        return found;
    }

    private String storedAccount() {
        // Mode 0 is MODE_PRIVATE; null comes back when no account name has been saved, which is
        // what the cancelled-choice test expects.
        return app.getSharedPreferences("DBUpdateNamePref", 0).getString("accountName", null);
    }

    @Test
    public void theUpdateCheckTogglesTheWeeklyAlarmAndTheChosenAccountIsKept() {
        // Granting GET_ACCOUNTS up front lets the tap that turns the check on go straight to the
        // account chooser rather than to a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        SettingsActivity settings = openSettings();

        // The row starts ticked, so this first tap turns it off: no update alarm and no chooser
        // may follow.
        assertEquals(false, tapUpdateCheck(settings));
        assertTrue(updateAlarms().isEmpty());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());

        assertEquals(true, tapUpdateCheck(settings));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = updateAlarms();
        assertEquals(1, scheduled.size());
        // INTERVAL_DAY is 86,400,000 ms, so the expected repeat interval is 7 × 86,400,000 =
        // 604,800,000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, scheduled.get(0).getIntervalMs());

        // The Google account chooser comes up; the account chosen there is kept for CheckDBUpdateService.
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.google",
                chooser.intent.getStringArrayExtra("allowableAccountTypes")[0]);
        // Hands the chooser's request back with RESULT_OK and an account-name extra, as the
        // account picker would; the activity is expected to save it under accountName.
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ada@gmail.com"));
        assertEquals("ada@gmail.com", storedAccount());

        // Off and on again: the alarm goes and comes back, and the kept account is not asked for again.
        tapUpdateCheck(settings);
        assertTrue(updateAlarms().isEmpty());
        tapUpdateCheck(settings);
        // Turning the check on again creates exactly one alarm, not a second one beside a
        // leftover.
        assertEquals(1, updateAlarms().size());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }

    @Test
    public void theAccountIsChosenOnlyOnceGetAccountsIsGrantedAndACancelledChoiceKeepsNone() {
        // GET_ACCOUNTS is not granted here, so turning the check on first raises a permission
        // request.
        SettingsActivity settings = openSettings();
        // Off, then on again; the second tap needs the account and so asks for the permission.
        tapUpdateCheck(settings);
        tapUpdateCheck(settings);
        // The system asks for GET_ACCOUNTS; once it is granted the account chooser comes up.
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Under Robolectric the permission request shows up as a started-for-result intent whose
        // names extra lists the requested permissions.
        assertEquals(Manifest.permission.GET_ACCOUNTS,
                ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // The grant is recorded on the shadow application before the result is delivered, so a
        // permission check made while handling the result finds it granted.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.GET_ACCOUNTS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        // A cancelled choice hands back null data, and nothing may be written to the account
        // preference.
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(storedAccount());
    }
}
