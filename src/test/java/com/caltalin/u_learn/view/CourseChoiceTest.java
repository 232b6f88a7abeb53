/*
 * Holds the Robolectric helpers that the other screen tests import statically, and tests the
 * course lists reached from Home under each login theme. The courses helper logs in with a theme,
 * opens Home and follows its course button. The theme decides which list comes back: CourseList,
 * P_umeCourseActivity or JambCourseList. The tests check the extras each course button puts on the
 * intent it starts, the P-UME tables, dialogs and tour, and buying P-UME explanations through the
 * lock button.
 */
package com.caltalin.u_learn.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.StartTest;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.ui.SlidingTabLayout;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Course lists (university, P-UME, JAMB): from Home to the mode or session screen, and buying explanations. */
@RunWith(RobolectricTestRunner.class)
public class CourseChoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runAsyncTasksInline() {
        // Runs AsyncTask background work inline on the calling thread, so loads finish inside
        // setup or a click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Logs in with the theme as MainActivity does, opens Home and taps its course button. */
    private <T extends Activity> T courses(String theme, Class<T> list) {
        new SessionManager(app).createLoginSession("Ada", "", null, theme);
        new TransactionManager(app).initiateTransactions();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets Home finish work it posted during setup before its course button is clicked.
        idle();
        home.findViewById(R.id.courseButton).performClick();
        return StartTest.follow(home, list);
    }

    static void idle() {
        // Runs every task already due on the paused main looper. Delayed tasks keep waiting, which
        // is why tests that need time to pass use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity from) {
        // Removes and returns the oldest started intent not yet taken, or null when none was
        // started, so each intent can be read only once.
        return shadowOf(from).getNextStartedActivity();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets posted work and toasts land before the caller asserts.
        idle();
    }

    static String toast() {
        // Returns the newest toast shown so far. If a tap shows none, the previous text comes
        // back, so each expected message is read right after the tap that should show it.
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean showsTour(View view) {
        // Depth-first search of the view tree that returns true as soon as any descendant is a
        // ShowcaseView.
        if (view instanceof ShowcaseView) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsTour(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** Taps a medal in the purchase dialog now showing. */
    static void payWith(int medalId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails if the purchase dialog has closed. The mode test relies on a refused payment
        // leaving it open.
        assertTrue(dialog.isShowing());
        dialog.findViewById(medalId).performClick();
        idle();
    }

    @Test
    public void universityCourseButtonsOpenModeWithTheirExtras() {
        CourseList list = courses(ThemeUtils.UNIVERSITY, CourseList.class);
        // accountButton sends ACC111 with explanations and a price pair of 12 gold or 126 silver.
        tap(list, R.id.accountButton);
        Intent account = next(list);
        assertEquals("Introduction to Accounting I", account.getStringExtra("courseTitle"));
        assertEquals("ACC111", account.getStringExtra("courseTag"));
        assertTrue(account.getBooleanExtra("isExpPresent", false));
        assertArrayEquals(new int[]{12, 126}, account.getIntArrayExtra("prices"));

        tap(list, R.id.englishButton);
        Intent english = next(list);
        assertEquals("GST111", english.getStringExtra("courseTag"));
        assertFalse(english.getBooleanExtra("isExpPresent", true));
        // A course without explanations gets no prices extra at all.
        assertFalse(english.hasExtra("prices"));

        // Child 1 of the tab strip is the second-semester tab. Clicking it shows that page before
        // inorganic2Button is tapped.
        ViewGroup strip = (ViewGroup) ((SlidingTabLayout) list.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("SECOND SEMESTER", ((TextView) strip.getChildAt(1)).getText().toString().toUpperCase());
        strip.getChildAt(1).performClick();
        idle();
        tap(list, R.id.inorganic2Button);
        ModeActivity mode = StartTest.follow(list, ModeActivity.class);
        assertEquals("CHM122", mode.getIntent().getStringExtra("courseTag"));
        assertArrayEquals(new int[]{10, 100}, mode.getIntent().getIntArrayExtra("prices"));
        // The mode screen titles its action bar with the tapped button's text.
        assertEquals(((TextView) list.findViewById(R.id.inorganic2Button)).getText(), mode.getSupportActionBar().getTitle());
    }

    @Test
    public void pumeTablesYearsSectionsAndStudy() {
        P_umeCourseActivity pume = courses(ThemeUtils.PUTME, P_umeCourseActivity.class);
        // The tour shows on this first P-UME visit but not on the screen built at the end of the
        // test.
        assertTrue("first visit shows the tour", showsTour(pume.getWindow().getDecorView()));
        int[][] faculties = {{R.id.engPhyButton, R.id.table1}, {R.id.medLifButton, R.id.table2},
                {R.id.mgtSscButton, R.id.table3}, {R.id.artLawButton, R.id.table4}};
        for (int[] f : faculties) {
            tap(pume, f[0]);
            assertEquals(View.VISIBLE, pume.findViewById(f[1]).getVisibility());
            tap(pume, f[0]);
            // Each table's collapse is checked only after 600 ms of looper time have passed, so
            // hiding does not happen at the click itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(View.GONE, pume.findViewById(f[1]).getVisibility());
        }

        tap(pume, R.id.mgtSscYear);
        Intent year = next(pume);
        assertEquals(SessionPreferenceActivity.class.getName(), year.getComponent().getClassName());
        assertEquals("P_Ume", year.getStringExtra("mode"));
        assertEquals("PUME_MGTSSC", year.getStringExtra("courseTag"));

        tap(pume, R.id.medLifUoe);
        // In this dialog the negative button starts an exam directly (P_UmeExam, section UE). In
        // the dialog for artLawGen below, the positive button opens class settings (P_UmeClass,
        // section GP).
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent exam = next(pume);
        assertEquals("P_UmeExam", exam.getStringExtra("mode"));
        assertEquals("UE", exam.getStringExtra("section"));
        assertEquals("PUME_MEDLIF", exam.getStringExtra("courseTag"));

        tap(pume, R.id.artLawGen);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent cls = next(pume);
        assertEquals(SessionPreferenceActivity.class.getName(), cls.getComponent().getClassName());
        assertEquals("P_UmeClass", cls.getStringExtra("mode"));
        assertEquals("GP", cls.getStringExtra("section"));

        tap(pume, R.id.engPhyStu);
        Intent study = next(pume);
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("P_UmeStudy", study.getStringExtra("mode"));
        // P-UME study carries 15 gold or 155 silver, and the lock test below spends the same 15
        // gold.
        assertArrayEquals(new int[]{15, 155}, study.getIntArrayExtra("prices"));

        P_umeCourseActivity again = Robolectric.buildActivity(P_umeCourseActivity.class).setup().get();
        assertFalse("the tour shows once", showsTour(again.getWindow().getDecorView()));
    }

    @Test
    public void pumeLockBuysEngineeringExplanationsWithMedals() {
        new SessionManager(app).createLoginSession("Ada", "", null, ThemeUtils.PUTME);
        P_umeCourseActivity pume = Robolectric.buildActivity(P_umeCourseActivity.class).setup().get();
        TransactionManager wallet = new TransactionManager(pume);
        wallet.giveMedals(20, TransactionManager.JACKO_MEDALS);

        // The lock button leads straight to the medal dialog. Paying leaves 20 - 15 = 5 gold.
        tap(pume, R.id.engPhyButtonLock);
        payWith(R.id.goldMedal);
        assertEquals("Success!, Thanks for buying :)", toast());
        assertEquals(5, wallet.getJackoMedals());
        assertTrue(wallet.isNonConsumableItemPurchased("PUME_ENGPHY"));

        wallet.reInvokePremium();
        tap(pume, R.id.engPhyButtonLock);
        assertTrue(toast().startsWith("Relax, you're a Premium user."));
        // As a premium user, tapping the lock again spends nothing, so gold stays at 5.
        assertEquals(5, wallet.getJackoMedals());
    }

    @Test
    public void jambListOpensWithTheJambThemeAndLeadsToMode() {
        JambCourseList jamb = courses(ThemeUtils.JAMB, JambCourseList.class);
        tap(jamb, R.id.jlitButton);
        ModeActivity mode = StartTest.follow(jamb, ModeActivity.class);
        assertEquals("Literature in English", mode.getSupportActionBar().getTitle());
        assertEquals("JAMB_LITERATURE", mode.getIntent().getStringExtra("courseTag"));
        // Literature is priced at 1 gold or 100 silver, and its exam button opens the settings
        // screen.
        assertArrayEquals(new int[]{1, 100}, mode.getIntent().getIntArrayExtra("prices"));
        tap(mode, R.id.examButton);
        assertEquals(SessionPreferenceActivity.class.getName(), next(mode).getComponent().getClassName());
    }
}
