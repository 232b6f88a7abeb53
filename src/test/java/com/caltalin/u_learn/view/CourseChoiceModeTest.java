/*
 * Drives the mode screen and the session settings screen in Robolectric, checking the intent each
 * button starts, the toasts that refuse a choice, and buying explanations with medals. The
 * interaction helpers come from CourseChoiceTest: tap clicks and then idles the main looper, next
 * consumes the next started intent, and toast reads the latest toast, so every assertion sees what
 * the tap just made happen. Before each test, logIn logs in with the university theme and prepares
 * the wallet. Each test then reaches ModeActivity either from the university course list (mode) or
 * from a custom course's details (customMode).
 */
package com.caltalin.u_learn.view;

import static com.caltalin.u_learn.view.CourseChoiceTest.idle;
import static com.caltalin.u_learn.view.CourseChoiceTest.next;
import static com.caltalin.u_learn.view.CourseChoiceTest.payWith;
import static com.caltalin.u_learn.view.CourseChoiceTest.showsTour;
import static com.caltalin.u_learn.view.CourseChoiceTest.tap;
import static com.caltalin.u_learn.view.CourseChoiceTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.StartTest;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.custom.CustomCourseActivity;
import com.caltalin.u_learn.view.custom.CustomSessionPreferenceActivity;
import com.caltalin.u_learn.view.custom.CustomStudyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** ModeActivity (mode choice, buying explanations) and SessionPreferenceActivity (session settings). */
@RunWith(RobolectricTestRunner.class)
public class CourseChoiceModeTest {
    /**
     * Rebuilt by logIn before each test. The purchase test gives medals through it and reads
     * balances back after the screens spend them, so its assertions expect it to see the same
     * stored balances the screens use.
     */
    private TransactionManager wallet;

    @Before
    public void logIn() {
        // Runs each AsyncTask's background work synchronously on the calling thread, so whatever a
        // screen loads in the background is done before setup or a tap returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A login session has to exist before any screen is built; every test in this class runs
        // under the university theme, including the P-UME one that builds its screen directly.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Ada", "", null, ThemeUtils.UNIVERSITY);
        wallet = new TransactionManager(RuntimeEnvironment.getApplication());
        // Called once per test before any medals are given. The purchase test's numbers, 20 gold
        // given and 8 left after a 12-gold buy, count from the state it leaves.
        wallet.initiateTransactions();
    }

    /** Opens the university course list and taps a first-semester course. */
    private static ModeActivity mode(int courseButton) {
        CourseList list = Robolectric.buildActivity(CourseList.class).setup().get();
        // Lets the list finish work it posted during setup before one of its buttons is tapped.
        idle();
        tap(list, courseButton);
        // The course button starts ModeActivity by intent, and follow hands back that screen so
        // the caller can press its buttons.
        return StartTest.follow(list, ModeActivity.class);
    }

    /** Opens a custom course's details and taps Start. */
    private static ModeActivity customMode(int questions, boolean outdated) {
        Intent details = new Intent(RuntimeEnvironment.getApplication(), CustomCourseActivity.class);
        // Packs the fields the details screen reads. Only the question count, the database path
        // (checked later as coursePath) and the outdated flag vary between calls here.
        CustomCourseItem.packageIntent(details, "Own Course", "Ada", "", false, "", questions, false,
                "/own_course.db", outdated, "2017-01-01", "2017-01-01");
        CustomCourseActivity course = Robolectric.buildActivity(CustomCourseActivity.class, details).setup().get();
        tap(course, R.id.startButton);
        return StartTest.follow(course, ModeActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void builtInCourseModesOpenSessionSettingsOrStudy() {
        ModeActivity mode = mode(R.id.accountButton);
        // The tour is found by searching the whole window for a ShowcaseView. The last line of
        // this test checks that a separately built mode screen shows no tour, so the first visit
        // must be remembered beyond this activity.
        assertTrue("first visit shows the tour", showsTour(mode.getWindow().getDecorView()));
        tap(mode, R.id.classButton);
        // Each next call consumes one started intent, so every tap here is read back with exactly
        // the intent it started.
        Intent cls = next(mode);
        assertEquals(SessionPreferenceActivity.class.getName(), cls.getComponent().getClassName());
        assertEquals("Class", cls.getStringExtra("mode"));
        assertEquals("ACC111", cls.getStringExtra("courseTag"));
        tap(mode, R.id.examButton);
        Intent exam = next(mode);
        assertEquals(SessionPreferenceActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("Exam", exam.getStringExtra("mode"));
        // The exam intent carries the course's explanation flag, which is true for ACC111.
        assertTrue(exam.getBooleanExtra("isExpPresent", false));
        tap(mode, R.id.studyButton);
        Intent study = next(mode);
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("Study", study.getStringExtra("mode"));
        // The study screen gets the same price pair the course list sent for ACC111: 12 gold or
        // 126 silver.
        assertArrayEquals(new int[]{12, 126}, study.getIntArrayExtra("prices"));

        assertFalse("the tour shows once", showsTour(mode(R.id.englishButton).getWindow().getDecorView()));
    }

    @Test
    public void customCourseModesNeedEnoughQuestions() {
        // With 12 questions there are enough for class mode but too few for exam mode.
        ModeActivity mode = customMode(12, false);
        tap(mode, R.id.classButton);
        Intent cls = next(mode);
        assertEquals(CustomSessionPreferenceActivity.class.getName(), cls.getComponent().getClassName());
        assertEquals("/own_course.db", cls.getStringExtra("coursePath"));
        tap(mode, R.id.examButton);
        // Exam mode starts nothing. The 12 questions plus the 13 the toast asks for give an exam
        // minimum of 25.
        assertNull(next(mode));
        assertEquals("This course needs 13 more questions to be used in this mode", toast());
        tap(mode, R.id.studyButton);
        assertEquals(CustomStudyActivity.class.getName(), next(mode).getComponent().getClassName());
        tap(mode, R.id.payButton);
        assertEquals("Custom Courses do not support explanation lock at the moment", toast());

        // With no questions and the outdated flag set, the outdated toast appears as the screen
        // opens, before any tap, which is why it is checked with showedToast.
        ModeActivity empty = customMode(0, true);
        assertTrue(ShadowToast.showedToast("Your version is far outdated to view all contents of this course"));
        tap(empty, R.id.classButton);
        // From zero, class mode asks for 10 more, so its minimum is 10. Study mode needs only one
        // question.
        assertEquals("This course needs 10 more questions to be used in this mode", toast());
        tap(empty, R.id.studyButton);
        assertNull(next(empty));
        assertEquals("This course needs at least one(1) question to be used in this mode", toast());
    }

    @Test
    public void payButtonBuysExplanationsWithGoldOrSilverOnce() {
        wallet.giveMedals(20, TransactionManager.JACKO_MEDALS);
        // As the balance checks below show, goldMedal spends JACKO_MEDALS and silverMedal spends
        // GEEK_MEDALS. That leaves 20 gold and 100 silver to spend.
        wallet.giveMedals(100, TransactionManager.GEEK_MEDALS);
        ModeActivity account = mode(R.id.accountButton); // 12 gold or 126 silver
        tap(account, R.id.payButton);
        // 126 silver is more than the 100 held, so the purchase is refused. The dialog has to stay
        // open, because the next payWith asserts that it is still showing.
        payWith(R.id.silverMedal);
        assertEquals("Not enough silver medals", toast());
        payWith(R.id.goldMedal);
        assertEquals("Success!, Thanks for buying :)", toast());
        // 20 - 12 = 8 gold left, and silver is untouched.
        assertEquals(8, wallet.getJackoMedals());
        assertEquals(100, wallet.getGeekMedals());
        assertTrue(wallet.isNonConsumableItemPurchased("ACC111"));
        // Once ACC111 is recorded as purchased, the pay button refuses a second purchase.
        tap(account, R.id.payButton);
        assertEquals("You have already purchased this item", toast());

        ModeActivity economics = mode(R.id.economicsButton); // 10 gold or 100 silver
        tap(economics, R.id.payButton);
        // Only 8 gold is left against a 10-gold price.
        payWith(R.id.goldMedal);
        assertEquals("Not enough gold medals", toast());
        payWith(R.id.silverMedal);
        // All 100 silver is spent, leaving 0, and the 8 gold stays untouched.
        assertEquals(0, wallet.getGeekMedals());
        assertEquals(8, wallet.getJackoMedals());
        assertTrue(wallet.isNonConsumableItemPurchased("ECO111"));

        tap(mode(R.id.englishButton), R.id.payButton);
        assertEquals("Sorry, but this course has no explanations provided", toast());
        // After premium is restored, the pay button only explains, and PHY111 is never recorded as
        // purchased.
        wallet.reInvokePremium();
        tap(mode(R.id.mechanicsButton), R.id.payButton);
        assertTrue(toast().startsWith("Relax, you're a Premium user."));
        assertFalse(wallet.isNonConsumableItemPurchased("PHY111"));
    }

    @Test
    public void classSettingsCountTimeEachQuestionAndStartClass() {
        ModeActivity mode = mode(R.id.mechanicsButton);
        tap(mode, R.id.classButton);
        SessionPreferenceActivity prefs = StartTest.follow(mode, SessionPreferenceActivity.class);
        // Class mode starts at 10 questions and the up button steps by 10. Nine taps reach 100,
        // the tenth shows the maximum toast, and one step down gives 90.
        assertEquals("10", text(prefs, R.id.num_questions_text));
        // Tapping a span picks which setting the shared multi_up_btn and multi_down_btn change.
        tap(prefs, R.id.num_questions_span);
        for (int i = 0; i < 10; i++) tap(prefs, R.id.multi_up_btn);
        assertEquals("Maximum number of questions is 100", toast());
        tap(prefs, R.id.multi_down_btn);
        assertEquals("90", text(prefs, R.id.num_questions_text));

        tap(prefs, R.id.time_span);
        // The first tap on timeView turns on whole-session timing at 60 minutes.
        tap(prefs, R.id.timeView);
        assertEquals("60 min", text(prefs, R.id.time_text));
        // Session time steps by 15 minutes: 75, 90, 105, 120. The fifth tap hits the 120-minute
        // maximum.
        for (int i = 0; i < 5; i++) tap(prefs, R.id.multi_up_btn);
        assertEquals("Maximum time per session is 120 minutes", toast());
        // A second tap on timeView switches to per-question timing, which starts at 10 seconds.
        tap(prefs, R.id.timeView);
        assertEquals("10 sec", text(prefs, R.id.time_text));
        tap(prefs, R.id.multi_down_btn);
        assertEquals("Minimum time per question is 10 seconds", toast());
        // Per-question time steps by 10 seconds: five taps reach 60 and the sixth shows the
        // maximum toast.
        for (int i = 0; i < 6; i++) tap(prefs, R.id.multi_up_btn);
        assertEquals("60 sec", text(prefs, R.id.time_text));
        assertEquals("Maximum time per question is 60 seconds", toast());

        tap(prefs, R.id.year_span);
        tap(prefs, R.id.multi_up_btn);
        assertEquals("Year separation not yet available for this course", toast());

        tap(prefs, R.id.startSessionButton);
        // Starting the session also finishes the settings screen.
        assertTrue(prefs.isFinishing());
        Intent start = next(prefs);
        assertEquals(ClassActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(90, start.getIntExtra("noQuestion", 0));
        assertTrue(start.getBooleanExtra("isTimed", false));
        assertTrue(start.getBooleanExtra("isEachTimed", false));
        // The time extra is in seconds. Here it is 60 per question; exam mode sends the session
        // length the same way, as 15 * 60.
        assertEquals(60, start.getIntExtra("time", 0));
        assertEquals("PHY111", start.getStringExtra("courseTag"));
    }

    @Test
    public void examSettingsStayWithinTheCourseAndTimeTheWholeSession() {
        ModeActivity mode = mode(R.id.mechanicsButton);
        tap(mode, R.id.examButton);
        SessionPreferenceActivity prefs = StartTest.follow(mode, SessionPreferenceActivity.class);
        tap(prefs, R.id.num_questions_span);
        tap(prefs, R.id.multi_up_btn);
        // One step up from 25 would pass the 30 questions PHY111 has, so the count stays at 25.
        assertEquals("This course has just 30 questions", toast());
        assertEquals("25", text(prefs, R.id.num_questions_text));
        tap(prefs, R.id.multi_down_btn);
        // 25 is both the exam mode's starting count and its minimum, the same threshold the custom
        // course check gives.
        assertEquals("Minimum number of questions for this mode is 25", toast());

        tap(prefs, R.id.time_span);
        tap(prefs, R.id.timeView);
        // From 60 minutes, three steps of 15 reach 15 and the fourth shows the minimum toast.
        for (int i = 0; i < 4; i++) tap(prefs, R.id.multi_down_btn);
        assertEquals("Minimum time per session is 15 minutes", toast());
        tap(prefs, R.id.timeView);
        // In exam mode, timeView cycles from minutes to off and back to minutes with the last
        // value kept. There is no per-question step, so isEachTimed is false below.
        assertEquals("off", text(prefs, R.id.time_text));
        tap(prefs, R.id.timeView);
        assertEquals("15 min", text(prefs, R.id.time_text));

        tap(prefs, R.id.startSessionButton);
        Intent start = next(prefs);
        assertEquals(ExamActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(25, start.getIntExtra("noQuestion", 0));
        assertFalse(start.getBooleanExtra("isEachTimed", true));
        // The whole-session time is sent in seconds: 15 minutes as 900.
        assertEquals(15 * 60, start.getIntExtra("time", 0));
        assertEquals("Exam", start.getStringExtra("mode"));
    }

    @Test
    public void pumeYearSettingsStartTheYearsPaperAndCancelCloses() {
        // Built directly rather than through Home, under the university login from logIn.
        P_umeCourseActivity pume = Robolectric.buildActivity(P_umeCourseActivity.class).setup().get();
        tap(pume, R.id.engPhyYear);
        SessionPreferenceActivity prefs = StartTest.follow(pume, SessionPreferenceActivity.class);
        // Year settings open at 2005, the oldest year. Four steps reach 2009 and the fifth shows
        // the latest-year toast.
        assertEquals("2005", text(prefs, R.id.year_text));
        tap(prefs, R.id.year_span);
        tap(prefs, R.id.multi_down_btn);
        assertEquals("Oldest year for this course is 2005", toast());
        for (int i = 0; i < 5; i++) tap(prefs, R.id.multi_up_btn);
        assertEquals("Latest year for this course is 2009", toast());
        tap(prefs, R.id.startSessionButton);
        Intent start = next(prefs);
        assertEquals(P_umeExamActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("2009", start.getStringExtra("selectedYear"));
        assertEquals("PUME_ENGPHY", start.getStringExtra("courseTag"));

        tap(pume, R.id.medLifYear);
        // Another faculty's year button opens a fresh settings screen. Cancelling it finishes the
        // screen and starts nothing.
        SessionPreferenceActivity other = StartTest.follow(pume, SessionPreferenceActivity.class);
        tap(other, R.id.cancelSessionButton);
        assertTrue(other.isFinishing());
        assertNull(next(other));
    }
}
