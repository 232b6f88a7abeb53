/*
 * Runs exams and past-year exams end to end. settings builds the session settings screen from the
 * extras the mode screen sends, and start presses Start and follows to the exam screen. The page,
 * answer, jump and tap helpers then drive the question pager. rightOption reads each generated
 * question's text to find its right option, so tests answer right or wrong on purpose and can
 * predict the score, answers, statuses, question order and times in the result intent. Timed tests
 * pause Robolectric's frame clock and advance the main looper a second at a time, then unpause it
 * at the end of each loop pass.
 */
package com.caltalin.u_learn.view;

import static com.caltalin.u_learn.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Exams and past-year exams: from the session settings through the questions to the result. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    /**
     * The four answer buttons in option order. An option index from 0 to 3 maps to a letter
     * through "abcd" in the result checks.
     */
    private static final int[] OPTIONS = {R.id.aRadioButton, R.id.bRadioButton, R.id.cRadioButton, R.id.dRadioButton};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        new SessionManager(app).createLoginSession("Ada", "ada@example.org", null, ThemeUtils.UNIVERSITY);
        new TransactionManager(app).initiateTransactions();
        // Background work runs on the main looper after the screen's onCreate, as it does on a device.
        Handler main = new Handler(Looper.getMainLooper());
        ShadowPausedAsyncTask.overrideExecutor(main::post);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** The session settings screen as the mode or course screen opens it. */
    static SessionPreferenceActivity settings(String mode, String tag, String title, String section) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SessionPreferenceActivity.class)
                .putExtra("mode", mode).putExtra("courseTag", tag).putExtra("courseTitle", title)
                .putExtra("isExpPresent", true).putExtra("section", section);
        SessionPreferenceActivity prefs = Robolectric.buildActivity(SessionPreferenceActivity.class, i).setup().get();
        // Runs the background load the settings screen posted during setup, so its values are in
        // place before a test taps anything.
        idle();
        return prefs;
    }

    static <T extends Activity> T start(SessionPreferenceActivity prefs, Class<T> exam) {
        prefs.findViewById(R.id.startSessionButton).performClick();
        return follow(prefs, exam);
    }

    /** The pager page that shows question n. */
    static View page(Activity exam, int n) {
        ViewPager pager = exam.findViewById(R.id.qPager);
        // Only pager children that already exist are searched, so a question far from the current
        // one is not found until the pager moves near it. The "Question n" label is 1-based.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (text(p, R.id.questionNoTextView).equals("Question " + n)) return p;
        }
        throw new AssertionError("question " + n + " is not in the pager");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int current(Activity exam) {
        // ViewPager items are 0-based, so adding 1 gives the number shown on the page.
        return ((ViewPager) exam.findViewById(R.id.qPager)).getCurrentItem() + 1;
    }

    /** The right option's index: the generated questions add the first two numbers after the colon. */
    static int rightOption(View page) {
        // Takes the text after the first ": " and matches the first two numbers in it. For
        // example, "question 7: 4 and 9" yields 4 and 9, so the right option is the one ending in
        // " 13".
        Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)").matcher(text(page, R.id.questionTextView).split(": ", 2)[1]);
        assertTrue(m.find());
        // The leading space makes the suffix match a whole number: an option ending in " 113" does
        // not end with " 13".
        String sum = " " + (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)));
        for (int o = 0; o < 4; o++) if (text(page, OPTIONS[o]).endsWith(sum)) return o;
        throw new AssertionError("no option is " + sum);
    }

    static void answer(View page, int option) {
        ((RadioButton) page.findViewById(OPTIONS[option])).performClick();
        idle();
    }

    static void tap(View page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    static void jump(Activity exam, int n) {
        shadowOf(exam).clickMenuItem(R.id.action_jump);
        ViewGroup bar = page(exam, current(exam)).findViewById(R.id.jump);
        assertEquals(View.VISIBLE, page(exam, current(exam)).findViewById(R.id.jumpScroll).getVisibility());
        // The bar's children are in question order, so question n is child n - 1.
        bar.getChildAt(n - 1).performClick();
        idle();
    }

    static void confirmProceed() {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Asserts that the dialog warns about unanswered questions before confirming; every caller
        // leaves some questions blank.
        assertEquals("Not all questions have been answered, are you sure you still want to proceed?",
                shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static int row(View page) {
        // The number after "question " is the question's row in its source. The result's
        // questionIndicesMap is expected to map each 0-based position to that row minus one.
        Matcher m = Pattern.compile("question (\\d+):").matcher(text(page, R.id.questionTextView));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void anExamIsAnsweredWithEveryControlAndTheResultGetsAnswersStatusesAndOrder() {
        // Exam mode with untouched settings: 25 questions and no timing.
        ExamActivity exam = start(settings("Exam", "ACC111", "Introduction to Accounting I", null), ExamActivity.class);
        assertEquals("Introduction to Accounting I", ((TextView) exam.findViewById(R.id.courseTextView)).getText().toString());
        View q1 = page(exam, 1);
        // Prev is disabled on the first question.
        assertFalse(q1.findViewById(R.id.prevButton).isEnabled());
        int right1 = rightOption(q1);
        answer(q1, right1);
        int[] rows = new int[4];
        rows[1] = row(q1);

        tap(q1, R.id.nextButton);
        assertEquals(2, current(exam));
        View q2 = page(exam, 2);
        // (right + 1) % 4 always picks a different option; for example, a right option of 3 gives
        // 0.
        int wrong2 = (rightOption(q2) + 1) % 4;
        answer(q2, wrong2);
        rows[2] = row(q2);
        tap(q2, R.id.prevButton);
        assertEquals(1, current(exam));

        ((ViewPager) exam.findViewById(R.id.qPager)).setCurrentItem(2);   // a swipe to question 3
        idle();
        View q3 = page(exam, 3);
        int right3 = rightOption(q3);
        answer(q3, right3);
        rows[3] = row(q3);

        // Jumps straight from question 3 to the last one, 25, leaving 4 to 25 blank.
        jump(exam, 25);
        assertEquals(25, current(exam));
        tap(page(exam, 25), R.id.nextButton);
        // Next on the last question asks whether to end with blanks, and confirming ends the exam.
        confirmProceed();

        Intent result = shadowOf(exam).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // Questions 1 and 3 are right, question 2 is wrong and the rest are blank, so the score is
        // 2.
        assertEquals(2.0, result.getDoubleExtra("score", -1), 0);
        ArrayList<String> answers = result.getStringArrayListExtra("yourAnswer");
        assertEquals("abcd".charAt(right1) + "", answers.get(0));
        assertEquals("abcd".charAt(wrong2) + "", answers.get(1));
        assertEquals("abcd".charAt(right3) + "", answers.get(2));
        assertEquals("Blank", answers.get(24));
        assertEquals(25, answers.size());
        ArrayList<Integer> status = result.getIntegerArrayListExtra("status");
        assertEquals(Integer.valueOf(1), status.get(0));
        assertEquals(Integer.valueOf(0), status.get(1));
        assertEquals(Integer.valueOf(1), status.get(2));
        HashMap<?, ?> order = (HashMap<?, ?>) result.getSerializableExtra("questionIndicesMap");
        // Position q - 1 maps to the row in question q's text, minus one.
        for (int q = 1; q <= 3; q++) assertEquals(rows[q] - 1, order.get(q - 1));
        // No timing was set, so the total time reads Not Timed.
        assertEquals("Not Timed", result.getStringExtra("totalTime"));
    }

    @Test
    public void anAnswerChangedAfterGoingToAnotherQuestionAndBackIsTheOneRecorded() {
        ExamActivity exam = start(settings("Exam", "ACC111", "Introduction to Accounting I", null), ExamActivity.class);
        ViewPager pager = exam.findViewById(R.id.qPager);
        int[] right = new int[4];
        View q1 = page(exam, 1);
        right[1] = rightOption(q1);
        answer(q1, (right[1] + 1) % 4);
        tap(q1, R.id.nextButton);
        View q2 = page(exam, 2);
        right[2] = rightOption(q2);
        answer(q2, (right[2] + 1) % 4);
        tap(q2, R.id.prevButton);
        answer(q1, right[1]);                       // back by Prev
        pager.setCurrentItem(1);
        idle();
        answer(q2, right[2]);                       // back by a swipe
        tap(q2, R.id.nextButton);
        View q3 = page(exam, 3);
        right[3] = rightOption(q3);
        answer(q3, (right[3] + 1) % 4);
        jump(exam, 2);
        pager.setCurrentItem(2);
        idle();
        answer(q3, right[3]);                       // back after a jump

        // Ending from the menu starts the result at once, with no confirmation. The intent is only
        // peeked so that follow can still build the result screen from it.
        shadowOf(exam).clickMenuItem(R.id.action_end);
        ArrayList<String> answers = shadowOf(exam).peekNextStartedActivity().getStringArrayListExtra("yourAnswer");
        for (int q = 1; q <= 3; q++) assertEquals("abcd".charAt(right[q]) + "", answers.get(q - 1));
        ResultActivity result = follow(exam, ResultActivity.class);
        // Only the three final answers count, and all are right: 3 of 25.
        assertEquals("3/25", text(result.getWindow().getDecorView(), R.id.infoTextView));
    }

    @Test
    public void theTimerEndsAnExam() {
        SessionPreferenceActivity prefs = settings("Exam", "ACC111", "Introduction to Accounting I", null);
        prefs.findViewById(R.id.time_span).performClick();
        prefs.findViewById(R.id.timeView).performClick();           // timed: 60 min
        // Three steps of 15 minutes down from 60 reach 15.
        for (int i = 0; i < 3; i++) prefs.findViewById(R.id.multi_down_btn).performClick();
        assertEquals("15 min", ((TextView) prefs.findViewById(R.id.time_text)).getText().toString());
        ExamActivity exam = start(prefs, ExamActivity.class);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.timerLayout).getVisibility());

        // Frames are not paused here, so the countdown may run out in a single idle, which is all
        // this test needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Intent result = shadowOf(exam).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // When time runs out, the elapsed time is the full 15 minutes.
        assertEquals("00:15:00", result.getStringExtra("elapsedTime"));
        assertTrue(exam.isFinishing());
    }

    /** The settings timed for 15 minutes, then the screen they start, as the system runs it. From then on frames wait
     *  for the clock: else each tick's redraw moves the clock on and one idle runs the whole countdown. */
    static <T extends Activity> ActivityController<T> startTimed(SessionPreferenceActivity prefs, Class<T> exam) {
        prefs.findViewById(R.id.time_span).performClick();
        prefs.findViewById(R.id.timeView).performClick();
        for (int i = 0; i < 3; i++) prefs.findViewById(R.id.multi_down_btn).performClick();
        prefs.findViewById(R.id.startSessionButton).performClick();
        // Builds the exam screen from the intent Start produced. The controller is kept so tests
        // can save its state and pause, stop and destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(exam, shadowOf(prefs).getNextStartedActivity()).setup();
        idle();
        // This is static Robolectric state, so each timed test unpauses it at the end of every
        // loop pass before the next screen is built.
        ShadowChoreographer.setPaused(true);
        return controller;
    }

    /** Time passes second by second. */
    static void pass(int seconds) {
        // One-second steps let each tick's follow-up posting run before the clock moves on.
        for (int s = 0; s < seconds; s++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aQuitTimedExamShowsNoResultWhenItsTimeRunsOut() {
        // Runs once for a regular exam and once for a past-year exam.
        for (boolean pastYear : new boolean[]{false, true}) {
            ActivityController<? extends Activity> exam = pastYear
                    ? startTimed(settings("P_Ume", "PUME_ENGPHY", "Engineering and Physical Sciences", null), P_umeExamActivity.class)
                    : startTimed(settings("Exam", "ACC111", "Introduction to Accounting I", null), ExamActivity.class);
            shadowOf(exam.get()).clickMenuItem(R.id.action_quit);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // 100 ms of looper time lets the quit complete after the dialog button.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(exam.get().isFinishing());
            exam.pause().stop().destroy();
            // Runs a minute past the 15-minute limit, long enough for the old countdown to have
            // ended the exam.
            pass(16 * 60);
            assertNull(shadowOf(exam.get()).getNextStartedActivity());
            ShadowChoreographer.setPaused(false);
        }
    }

    @Test
    public void aRecreatedTimedExamKeepsItsRemainingTime() {
        for (boolean pastYear : new boolean[]{false, true}) {
            ActivityController<? extends Activity> exam = pastYear
                    ? startTimed(settings("P_Ume", "PUME_ENGPHY", "Engineering and Physical Sciences", null), P_umeExamActivity.class)
                    : startTimed(settings("Exam", "ACC111", "Introduction to Accounting I", null), ExamActivity.class);
            // Ten of the 15 minutes pass, leaving 5.
            pass(10 * 60);
            Bundle state = new Bundle();                // the system recreates the screen from its saved state
            // The saved Bundle is what carries the remaining time into the new screen.
            exam.saveInstanceState(state).pause().stop().destroy();
            // Frames run while the new screen is set up, as in startTimed, and are paused again
            // before any more time passes.
            ShadowChoreographer.setPaused(false);
            Activity again = Robolectric.buildActivity(exam.get().getClass(), exam.getIntent()).setup(state).get();
            ShadowChoreographer.setPaused(true);
            pass(60);
            String left = text(again.getWindow().getDecorView(), R.id.timerView);
            assertTrue(left, left.matches("00:0[34]:..")); // about 4 of the 5 minutes left at the recreation
            // Five more minutes take the restored countdown past its end.
            pass(5 * 60);
            assertFalse(exam.get().isFinishing()); // the first screen's timer neither scores nor leaves it
            Intent result = shadowOf(again).getNextStartedActivity();
            assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
            // The elapsed time still totals 15 minutes across both screens.
            assertEquals("00:15:00", result.getStringExtra("elapsedTime"));
            ShadowChoreographer.setPaused(false);
        }
    }

    @Test
    public void aUseOfEnglishExamShowsItsPassagesByThePassageButton() {
        ExamActivity exam = start(settings("P_UmeExam", "PUME_ENGPHY", "Engineering and Physical Sciences", "UE"), ExamActivity.class);
        // For the UE section, the course title gets "(Use of English)" appended and the questions
        // refer to a passage.
        assertEquals("Engineering and Physical Sciences (Use of English)",
                ((TextView) exam.findViewById(R.id.courseTextView)).getText().toString());
        View q1 = page(exam, 1);
        assertTrue(text(q1, R.id.questionTextView), text(q1, R.id.questionTextView).contains("Use of English question"));
        assertTrue(text(q1, R.id.questionTextView).contains("(Passage"));
        // The passage button shows the passage text in a dialog.
        tap(q1, R.id.passageButton);
        String passage = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(passage, passage.contains("the school library received"));
    }

    @Test
    public void aPastYearExamHasEveryQuestionOfTheYearInOrder() {
        SessionPreferenceActivity prefs = settings("P_Ume", "PUME_ENGPHY", "Engineering and Physical Sciences", null);
        prefs.findViewById(R.id.year_span).performClick();
        // One step up from the oldest year, 2005, gives 2006.
        prefs.findViewById(R.id.multi_up_btn).performClick();
        P_umeExamActivity exam = start(prefs, P_umeExamActivity.class);
        assertEquals("Engineering and Physical Sciences 2006", ((TextView) exam.findViewById(R.id.courseTextView)).getText().toString());
        View q1 = page(exam, 1);
        // Past-year questions keep their paper's order, starting with Use of English question 1.
        assertTrue(text(q1, R.id.questionTextView).startsWith("PUME_ENGPHY 2006 Use of English question 1:"));
        int right = rightOption(q1);
        answer(q1, (right + 1) % 4);
        tap(q1, R.id.nextButton);
        assertTrue(text(page(exam, 2), R.id.questionTextView).startsWith("PUME_ENGPHY 2006 Use of English question 2:"));
        tap(page(exam, 2), R.id.prevButton);
        assertEquals(1, current(exam));
        answer(q1, right);                          // the answer changed after Next and Prev counts
        // Question 45 is the last of the 2006 paper, so Next on it asks for confirmation.
        jump(exam, 45);
        View last = page(exam, 45);
        assertTrue(text(last, R.id.questionTextView).startsWith("PUME_ENGPHY 2006 General Paper question 21:"));
        tap(last, R.id.nextButton);
        confirmProceed();

        Intent result = shadowOf(exam).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(45, result.getIntExtra("noQuestion", 0));
        // Only question 1 is right, so the score is 1.
        assertEquals(1.0, result.getDoubleExtra("score", -1), 0);
        assertEquals("2006", result.getStringExtra("selectedYear"));
        assertEquals("abcd".charAt(right) + "", result.getStringArrayListExtra("yourAnswer").get(0));
    }
}
