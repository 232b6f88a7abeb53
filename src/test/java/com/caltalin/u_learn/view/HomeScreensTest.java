/*
 * Robolectric tests that drive HomeActivity and the screens it opens. Each launch is checked
 * through the Intent that the shadow activity records as next started. The @Before step signs a
 * local user up and initiates transactions, so every test starts from the same stored session; a
 * test that needs other state writes it before calling home(). The helpers build the home screen
 * and drain the main looper, read the class of the next started activity, and click drawer rows.
 * StartTest's follow moves into a launched screen and returns it so its views can be checked.
 */
package com.caltalin.u_learn.view;

import static com.caltalin.u_learn.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltalin.u_learn.MainActivity;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.managers.UserInstallManager;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.casual.GPACalculator;
import com.caltalin.u_learn.view.custom.CustomCourseList;
import com.caltalin.u_learn.view.performance.PerformanceActivity;
import com.caltalin.u_learn.view.ui.AnimatedExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Home, profile, help, credits and about, reached from the home screen of a user signed up as MainActivity does. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Application context that the session, transaction and install managers read and write, so
     * stored state set here is what the activities see.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so HomeActivity always finds a signed-up user with transactions in
     * place.
     */
    @Before
    public void signUp() {
        // No email is given, which makes this a local user; the profile test relies on it to find
        // the sign-in button visible.
        new SessionManager(ctx).createLoginSession("Ada", null, null, ThemeUtils.UNIVERSITY);
        new TransactionManager(ctx).initiateTransactions();
    }

    private static HomeActivity home() {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs any work posted during start-up, so flags and alarms set there are in place before
        // the asserts.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String opened(android.app.Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so repeated calls read
        // successive launches in order; if nothing was started it returns null and this line
        // throws.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Clicks a drawer row as a user tap would, firing the list's item-click listener.
     */
    private static void tapDrawerRow(HomeActivity home, int row) {
        ListView list = home.findViewById(R.id.drawerList);
        // The row view is built from the adapter rather than taken from the list's children, and
        // the row index serves as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void homeButtonsMenuAndDrawerOpenTheirScreens() {
        HomeActivity home = home();
        home.findViewById(R.id.courseButton).performClick();
        assertEquals(CourseList.class.getName(), opened(home));
        home.findViewById(R.id.toolsButton).performClick();
        assertEquals(ToolsActivity.class.getName(), opened(home));
        home.findViewById(R.id.customCourseButton).performClick();
        assertEquals(CustomCourseList.class.getName(), opened(home));
        home.findViewById(R.id.getMedalsButton).performClick();
        assertEquals(BankActivity.class.getName(), opened(home));
        // The profile screen is reached from the options menu, not from a button.
        shadowOf(home).clickMenuItem(R.id.action_profile);
        assertEquals(ProfileActivity.class.getName(), opened(home));

        // Expected target for each of the seven drawer rows in order; null marks row 5, which
        // opens an https page through ACTION_VIEW instead of an app screen.
        String[] screens = {GPACalculator.class.getName(), HighScoreActivity.class.getName(),
                PurchaseHistoryActivity.class.getName(), HelpTopicsActivity.class.getName(),
                CreditActivity.class.getName(), null, AboutUsActivity.class.getName()};
        ListView list = home.findViewById(R.id.drawerList);
        assertEquals(7, list.getAdapter().getCount());
        // Each tap consumes its own started intent, so every row is checked against the launch it
        // caused and not a leftover one.
        for (int row = 0; row < 7; row++) {
            tapDrawerRow(home, row);
            Intent next = shadowOf(home).getNextStartedActivity();
            if (screens[row] != null) {
                assertEquals(screens[row], next.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals("https", next.getData().getScheme());
            }
        }
        // The loop above consumed every launch, so the Credit and About rows are tapped again to
        // give follow a fresh intent to open them with.
        tapDrawerRow(home, 4);
        follow(home, CreditActivity.class);
        tapDrawerRow(home, 6);
        follow(home, AboutUsActivity.class);
    }

    @Test
    public void homeStartUpMarksFirstEntrySetsThePremiumAlarmAndScansHistoryOnce() {
        HomeActivity home = home();
        UserInstallManager install = new UserInstallManager(ctx);
        // After start-up, the first-entry flag is cleared and the premium purchase check is marked
        // done.
        assertFalse(install.isFirstEntry());
        assertTrue(install.isPremiumErrorChecked());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm repeats every half day.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarms.peekNextScheduledAlarm().interval);
    }

    @Test
    public void aPremiumRecordBoughtForNothingRevokesPremiumOnFirstHomeOnly() {
        TransactionManager transact = new TransactionManager(ctx);
        // A Premium Service purchase recorded as costing 0 Gold; reInvokePremium then makes the
        // user premium.
        transact.writeToPurchaseHistory("Premium Service", "PRS", "0 Gold");
        transact.reInvokePremium();
        // The first home screen finds that record and takes premium away.
        home();
        assertFalse(new SessionManager(ctx).isUserPremium());

        // Premium is given back and a second home screen is opened; the check already ran, so this
        // time premium stays and the profile shows the badge.
        transact.reInvokePremium();
        HomeActivity home = home();
        assertTrue(new SessionManager(ctx).isUserPremium());
        shadowOf(home).clickMenuItem(R.id.action_profile);
        ProfileActivity profile = follow(home, ProfileActivity.class);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.premiumUserBadge).getVisibility());
    }

    @Test
    public void profileOfAGoogleUserShowsTheEmailAndNoSignInPrompt() {
        // Replaces the @Before session with one that has an email, so the profile treats the user
        // as signed in.
        new SessionManager(ctx).createLoginSession("Ada", "ada@example.com", null, ThemeUtils.UNIVERSITY);
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_profile);
        ProfileActivity profile = follow(home, ProfileActivity.class);
        assertEquals("ada@example.com", text(profile, R.id.userEmailTextView));
        assertEquals(View.GONE, profile.findViewById(R.id.goToSignInButton).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.signInNotificationText).getVisibility());
    }

    @Test
    public void profileShowsTheUserAndItsButtonsWork() {
        SessionManager session = new SessionManager(ctx);
        // Adds 30 class sessions and 20 exam sessions; the profile shows these counts as they are.
        session.increaseUsage(30, 20);
        // Sets the gold count to 7; silver stays at its initiated value, which the profile shows
        // as 0.
        new TransactionManager(ctx).updateJackoMedals(7);
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_profile);
        ProfileActivity profile = follow(home, ProfileActivity.class);

        assertEquals("Ada", text(profile, R.id.userNameTextView));
        assertEquals("30", text(profile, R.id.classSessionTextView));
        assertEquals("20", text(profile, R.id.examSessionTextView));
        assertEquals("4%", text(profile, R.id.prepTextView));
        assertEquals("7", text(profile, R.id.goldTextView));
        assertEquals("0", text(profile, R.id.silverTextView));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.premiumUserBadge).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.goToSignInButton).getVisibility());

        profile.findViewById(R.id.performanceButton).performClick();
        assertEquals(PerformanceActivity.class.getName(), opened(profile));
        // The menu item is clicked by the raw id 1, not by a resource id.
        shadowOf(profile).clickMenuItem(1);
        assertEquals(SettingsActivity.class.getName(), opened(profile));

        // Signing in from the profile reopens MainActivity and passes the current theme in the
        // "theme" extra.
        profile.findViewById(R.id.goToSignInButton).performClick();
        MainActivity signIn = follow(profile, MainActivity.class);
        assertEquals(ThemeUtils.UNIVERSITY, signIn.getIntent().getStringExtra("theme"));

        // Logout first asks "Switch User?"; the positive button logs the user out but keeps the
        // stored name, then opens CategoryActivity.
        profile.findViewById(R.id.logoutButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Switch User?", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the logout work posted by the dialog click run before the session is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session.isLoggedIn());
        assertEquals("Ada", session.getUserDetails().get(SessionManager.USER_NAME));
        follow(profile, CategoryActivity.class);
    }

    @Test
    public void helpTopicsExpandAndCollapseAnAnswerOnTap() {
        HomeActivity home = home();
        tapDrawerRow(home, 3);
        HelpTopicsActivity help = follow(home, HelpTopicsActivity.class);
        AnimatedExpandableListView faq = help.findViewById(R.id.faqListView);
        // The FAQ holds eight groups, and the first group's header is its question text.
        assertEquals(8, faq.getExpandableListAdapter().getGroupCount());
        assertEquals("WHAT IS U-LEARN?", faq.getExpandableListAdapter().getGroup(0));

        // Tapping the first header starts an animated expand; idling 300 ms lets the animation run
        // to its end.
        faq.performItemClick(faq.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(faq.isGroupExpanded(0));
        // With group 0 open, the list's second child is that group's answer row.
        TextView answer = faq.getChildAt(1).findViewById(android.R.id.text1);
        assertTrue(answer.getText().toString().startsWith("U-learn is a study based app"));

        // A second tap collapses the group, but it still counts as expanded until the collapse
        // animation has run; only after the 300 ms idle is it closed.
        faq.performItemClick(faq.getChildAt(0), 0, 0);
        assertTrue(faq.isGroupExpanded(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(faq.isGroupExpanded(0));
    }

    /**
     * Reads a view's text by id; the cast throws if the id belongs to a view that is not a
     * TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
