/*
 * Robolectric tests that play custom-course sessions through their real screens: settings, class
 * and exam sessions, results with rewards, and corrections. course() writes a course and its
 * questions straight into CustomCourseDBHelper, and CustomStudyTest reuses it. mode, settings and
 * timed walk from the course's Start through ModeActivity to CustomSessionPreferenceActivity, one
 * StartTest.follow per hop. Time is driven in two ways: idle(ms) advances the paused main looper,
 * and minutesLater jumps the clock with SystemClock.sleep and then runs what fell due.
 */
package com.caltalin.u_learn.view.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.StartTest;
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.managers.HiDBHelper;
import com.caltalin.u_learn.managers.PerformanceDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.model.CustomQuestionItem;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.FaceBookShareDialog;
import com.caltalin.u_learn.view.ModeActivity;
import com.caltalin.u_learn.view.QuestionImageActivity;
import com.caltalin.u_learn.view.ReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Class and exam sessions on a custom course, from its mode screen to the result and the corrections. */
@RunWith(RobolectricTestRunner.class)
public class CustomSessionTest {

    /**
     * Application context shared by the database helpers, the preferences and the built
     * activities.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * AsyncTasks run inline on the calling thread, so loaded questions are ready when a click
     * returns. The static hasGradeShown on CustomResultActivity is reset to false before each
     * test, and the session and transactions are set up fresh.
     */
    @Before
    public void logIn() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReflectionHelpers.setStaticField(CustomResultActivity.class, "hasGradeShown", false);
        new SessionManager(app).createLoginSession("Ada", "ada@example.org", null, ThemeUtils.UNIVERSITY);
        new TransactionManager(app).initiateTransactions();
    }

    /**
     * Bytes of an 8×8 PNG, used as each question's question image and explanation image.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A course as the add screens store one: question i asks "i + i" and its answer is A; all have both images. */
    static Intent course(Context app, String title, String path, int questions) {
        // One intent both seeds the database row under path and later starts CustomCourseActivity,
        // so the screen shows exactly the stored course.
        Intent i = new Intent(app, CustomCourseActivity.class);
        CustomCourseItem.packageIntent(i, title, "Ada", "", false, "", questions, true, path, false,
                "2026-01-01 08:00", "2026-01-01 08:00");
        CustomCourseDBHelper db = new CustomCourseDBHelper(app, path);
        db.addCustomCourse(new CustomCourseItem(i));
        // Question q gets the option "2q" first, which is the right one since the answer is "a",
        // and "2q+1" second. Worked: q = 7 reads "Sum 7: what is 7 + 7?" with A "14", B "15" and
        // explanation "Twice 7". Presence 3 goes with both image arrays.
        for (int q = 1; q <= questions; q++) {
            Intent qi = new Intent();
            CustomQuestionItem.packageIntent(qi, "Sum " + q + ": what is " + q + " + " + q + "?", "" + 2 * q,
                    "" + (2 * q + 1), "0", "-1", "a", 0, 3, "Twice " + q, "0", png(), png());
            db.addCustomQuestion(new CustomQuestionItem(qi));
        }
        return i;
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task due by then.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * The most recent alert dialog shown in this test.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The user's way: the course's Start, then the mode's button, then the settings. */
    private ModeActivity mode(int questions) {
        // The path embeds the size, "Algebra_" + questions, so each size gets its own database
        // while the title stays "Algebra".
        CustomCourseActivity course = Robolectric.buildActivity(CustomCourseActivity.class,
                course(app, "Algebra", "Algebra_" + questions, questions)).setup().get();
        course.findViewById(R.id.startButton).performClick();
        return StartTest.follow(course, ModeActivity.class);
    }

    private CustomSessionPreferenceActivity settings(int questions, int button) {
        ModeActivity mode = mode(questions);
        mode.findViewById(button).performClick();
        return StartTest.follow(mode, CustomSessionPreferenceActivity.class);
    }

    /**
     * Clicks the view with that id the given number of times, each click on the current activity
     * state.
     */
    private static void taps(Activity a, int id, int times) {
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    /** What starts a session of the course of that size in that mode, timed by that many taps on the time. */
    private Intent timed(int questions, int mode, int timeTaps) {
        // Opens the time row and taps the time view timeTaps times, then presses start and returns
        // the start intent without launching it. One tap on a class or an exam gives a 60-minute
        // session; two taps on a class switch to a per-question timer.
        CustomSessionPreferenceActivity prefs = settings(questions, mode);
        prefs.findViewById(R.id.time_span).performClick();
        taps(prefs, R.id.timeView, timeTaps);
        prefs.findViewById(R.id.startSessionButton).performClick();
        return shadowOf(prefs).getNextStartedActivity();
    }

    /**
     * A 9-question course is one short of the 10 a class needs, so the toast says 1 more and no
     * activity starts.
     */
    @Test
    public void theSettingsCountClassesBy10AndExamsBy25UpToTheCourseAndTimeAsTheBuiltInScreen() {
        ModeActivity small = mode(9);
        small.findViewById(R.id.classButton).performClick();
        assertEquals("This course needs 1 more questions to be used in this mode", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(small).getNextStartedActivity());

        // An exam count moves in steps of 25 up to the course size. From 25, one up reaches 50,
        // and 75 would exceed the 60 questions, so the next two ups are refused with a toast and
        // the count stays "50". Two taps on an exam's time turn it "off".
        CustomSessionPreferenceActivity exam = settings(60, R.id.examButton);
        exam.findViewById(R.id.num_questions_span).performClick();
        taps(exam, R.id.multi_up_btn, 3);
        assertEquals("This course has just 60 questions", ShadowToast.getTextOfLatestToast());
        assertEquals("50", text(exam, R.id.num_questions_text));
        exam.findViewById(R.id.time_span).performClick();
        taps(exam, R.id.timeView, 2);
        assertEquals("off", text(exam, R.id.time_text));

        // A class count moves in steps of 10 between 10 and 100. One down is refused at 10; of ten
        // ups, nine reach 100 and the tenth is refused. The class count goes past this course's 60
        // questions, and the start intent carries 100.
        CustomSessionPreferenceActivity cls = settings(60, R.id.classButton);
        cls.findViewById(R.id.num_questions_span).performClick();
        taps(cls, R.id.multi_down_btn, 1);
        assertEquals("Minimum number of questions for this mode is 10", ShadowToast.getTextOfLatestToast());
        taps(cls, R.id.multi_up_btn, 10);
        assertEquals("Maximum number of questions is 100", ShadowToast.getTextOfLatestToast());
        assertEquals("100", text(cls, R.id.num_questions_text));
        cls.findViewById(R.id.time_span).performClick();
        // One tap sets a whole-session "60 min". A second tap switches to a per-question time,
        // which the up button then raises, ending at "30 sec". The start intent carries
        // isEachTimed true and time 30.
        taps(cls, R.id.timeView, 1);
        assertEquals("60 min", text(cls, R.id.time_text));
        taps(cls, R.id.timeView, 1);
        taps(cls, R.id.multi_up_btn, 2);
        assertEquals("30 sec", text(cls, R.id.time_text));
        cls.findViewById(R.id.startSessionButton).performClick();
        Intent start = shadowOf(cls).getNextStartedActivity();
        assertEquals(CustomClassActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(100, start.getIntExtra("noQuestion", 0));
        assertTrue(start.getBooleanExtra("isEachTimed", false));
        assertEquals(30, start.getIntExtra("time", 0));
        assertEquals("Algebra_60", start.getStringExtra("coursePath"));
    }

    /**
     * A 12-question class defaults to 10 questions. The 2.2 s idle lets question 1 appear, and
     * each 1.7 s idle lets the next question come up after an answer.
     */
    @Test
    public void aClassSessionOnTheCourseIsPlayedToItsResultWhichStoresRewardsAndLeads() {
        CustomSessionPreferenceActivity prefs = settings(12, R.id.classButton);
        prefs.findViewById(R.id.startSessionButton).performClick();
        CustomClassActivity session = StartTest.follow(prefs, CustomClassActivity.class);
        idle(2200);
        assertEquals("Algebra", text(session, R.id.courseTextView));
        assertEquals(View.VISIBLE, session.findViewById(R.id.imageFrame).getVisibility());
        session.findViewById(R.id.enlargeButton).performClick();
        Intent image = shadowOf(session).getNextStartedActivity();
        assertEquals(QuestionImageActivity.class.getName(), image.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(QuestionImageActivity.class, image).setup().get());
        for (int q = 1; q <= 10; q++) {
            assertEquals("Question " + q, text(session, R.id.questionNoTextView));
            assertTrue(text(session, R.id.questionTextView).startsWith("Sum "));
            // Even questions get A (right) and odd ones get B (wrong). Worked: questions 2, 4, 6,
            // 8 and 10 give 5/10, which is 50% and grade C, with no correction button.
            session.findViewById(q % 2 == 0 ? R.id.aButton : R.id.bButton).performClick();
            idle(1700);
        }
        // Built through a controller so the result screen can be recreated. After the recreation,
        // one high score and 5 stored correct answers show the result was stored once.
        ActivityController<CustomResultActivity> shown = Robolectric.buildActivity(CustomResultActivity.class,
                shadowOf(session).getNextStartedActivity()).setup();
        shown.recreate(); // a turn of the screen stores nothing twice
        CustomResultActivity result = shown.get();
        assertEquals("5/10", text(result, R.id.infoTextView));
        assertEquals("50%", text(result, R.id.percentTextView));
        assertEquals("C", text(result, R.id.gradeText));
        assertEquals(View.GONE, result.findViewById(R.id.correctionButton).getVisibility());
        assertEquals(1, new HiDBHelper(app).getScoresCount());
        assertEquals(5, app.getSharedPreferences("NamePref", 0).getInt(SessionManager.CORRECT_COUNT, 0));
        assertEquals(50, new PerformanceDBHelper(app, "Algebra_12").getLastPerformance().getPerfScore());

        // Dismissing the showcase on the result adds 10 to the geek medal count.
        int silver = new TransactionManager(app).getGeekMedals();
        result.getWindow().getDecorView().findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
        assertEquals(silver + 10, new TransactionManager(app).getGeekMedals());

        result.findViewById(R.id.share).performClick();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(FaceBookShareDialog.class.getName(), share.getComponent().getClassName());
        assertEquals(50, share.getIntExtra("scorePercent", 0));
        // Yes returns to the settings with the same 10 questions. Ending that second session at
        // once scores 0/10, and No leads to the course list.
        result.findViewById(R.id.yesButton).performClick();
        CustomSessionPreferenceActivity again = StartTest.follow(result, CustomSessionPreferenceActivity.class);
        assertEquals("10", text(again, R.id.num_questions_text));
        again.findViewById(R.id.startSessionButton).performClick();
        CustomClassActivity second = StartTest.follow(again, CustomClassActivity.class);
        idle(2200);
        shadowOf(second).clickMenuItem(R.id.action_end);
        CustomResultActivity other = StartTest.follow(second, CustomResultActivity.class);
        assertEquals("0/10", text(other, R.id.infoTextView));
        other.findViewById(R.id.noButton).performClick();
        StartTest.follow(other, CustomCourseList.class);
    }

    /**
     * Two time taps give a per-question timer. Question 1 is up after 2.2 s, and 10 s later the
     * timer has moved on to question 2.
     */
    @Test
    public void thePerQuestionTimerMovesToTheNextCustomQuestion() {
        CustomClassActivity session = Robolectric.buildActivity(CustomClassActivity.class,
                timed(12, R.id.classButton, 2)).setup().get();
        idle(2200);
        assertEquals("Question 1", text(session, R.id.questionNoTextView));
        idle(10_000);
        assertEquals("Question 2", text(session, R.id.questionNoTextView));
        assertTrue(text(session, R.id.questionTextView).startsWith("Sum "));
    }

    /** Time passing while the screen waits: the clock jumps, then what is due runs. */
    private static void minutesLater(int minutes) {
        // Robolectric's SystemClock.sleep moves the clock without running tasks. The idle(0) then
        // runs everything that came due during the jump.
        SystemClock.sleep(minutes * 60_000L);
        idle(0);
    }

    @Test
    public void aTimedClassSessionQuitThroughItsDialogShowsNoResultWhenItsTimeRunsOut() {
        // not drawn: else each 1 ms tick of the timer brings a frame that moves the clock on
        CustomClassActivity session = Robolectric.buildActivity(CustomClassActivity.class,
                timed(12, R.id.classButton, 1)).create().start().resume().get();
        // The 60-minute clock reads 00:59:57 after about 2.2 s of idling.
        idle(2200);
        assertEquals("00:59:57", text(session, R.id.timerView));
        shadowOf(session).clickMenuItem(R.id.action_quit);
        // Quitting is confirmed through the dialog's positive button. Then 61 minutes pass, beyond
        // the 60-minute limit, and no result screen is started.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        minutesLater(61);
        assertNull(shadowOf(session).getNextStartedActivity());
    }

    @Test
    public void aTimedExamTurnedMidwayKeepsItsTimeLeftAndItsOldTimerStops() {
        // the questions load off the main thread, after onCreate has made the timer
        ShadowPausedAsyncTask.overrideExecutor(r -> new Handler(Looper.getMainLooper()).post(r));
        // An exam on 30 questions with one time tap runs for 60 minutes.
        Intent start = timed(30, R.id.examButton, 1);
        // not drawn, as above
        ActivityController<CustomExamActivity> exam = Robolectric.buildActivity(CustomExamActivity.class, start)
                .create().start().resume();
        idle(100);
        minutesLater(40);
        // After 40 minutes plus the short idle, 00:19:59 is left.
        assertEquals("00:19:59", text(exam.get(), R.id.timerView));
        Bundle saved = new Bundle(); // the screen turns: saved, destroyed, made again
        // Bundle state is saved before destroy, as on a rotation. The new activity is built from
        // the same start intent plus that bundle.
        exam.pause().stop().saveInstanceState(saved).destroy();
        CustomExamActivity turned = Robolectric.buildActivity(CustomExamActivity.class, start)
                .create(saved).start().resume().get();
        idle(100);
        minutesLater(19);
        // 19 more minutes leave 00:00:59, so the restored screen kept its remaining time instead
        // of restarting at 60 minutes.
        assertEquals("00:00:59", text(turned, R.id.timerView));
        // Two more minutes run past the end. Only the new screen finishes and starts
        // CustomResultActivity; the old one stays unfinished.
        minutesLater(2);
        assertFalse(exam.get().isFinishing()); // the old screen's timer neither scores nor leaves it
        assertTrue(turned.isFinishing());
        assertEquals(CustomResultActivity.class.getName(),
                shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Each round ends its session at once and leaves the result without pressing its buttons. The
     * high-score count still equals the number of rounds played, so the second round's score is
     * stored too.
     */
    @Test
    public void aResultLeftWithoutItsButtonsStillLetsTheNextSessionStoreItsScore() {
        Intent algebra = course(app, "Algebra", "Algebra_12", 12);
        for (int played = 1; played <= 2; played++) {
            CustomCourseActivity course = Robolectric.buildActivity(CustomCourseActivity.class, algebra).setup().get();
            course.findViewById(R.id.startButton).performClick();
            ModeActivity mode = StartTest.follow(course, ModeActivity.class);
            mode.findViewById(R.id.classButton).performClick();
            CustomSessionPreferenceActivity prefs = StartTest.follow(mode, CustomSessionPreferenceActivity.class);
            prefs.findViewById(R.id.startSessionButton).performClick();
            CustomClassActivity session = StartTest.follow(prefs, CustomClassActivity.class);
            idle(2200);
            shadowOf(session).clickMenuItem(R.id.action_end);
            StartTest.follow(session, CustomResultActivity.class); // then the user goes home from it
            assertEquals(played, new HiDBHelper(app).getScoresCount());
        }
    }

    /** The exam page that shows question n. */
    private static View page(Activity exam, int n) {
        // Pages are found by their numberPosition argument, which is 1-based: question 25 is pager
        // item 24. A question is only found while its fragment exists in the fragment manager;
        // otherwise the method throws.
        for (Fragment f : exam.getFragmentManager().getFragments()) {
            if (f instanceof CustomExamFragment && f.getArguments().getInt("numberPosition") == n) return f.getView();
        }
        throw new AssertionError("question " + n + " is not in the pager");
    }

    private static List<Button> corrections(Activity a) {
        // Flattens the correction table row by row, so list index i is question i + 1.
        List<Button> all = new ArrayList<>();
        TableLayout table = a.findViewById(R.id.corTable);
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) all.add((Button) row.getChildAt(c));
        }
        return all;
    }

    /**
     * Question 1 is answered B, then changed to A after Next and Prev, so only its final answer
     * counts. Question 2 stays B (wrong). The jump grid's child 24 opens question 25, whose Next
     * asks for confirmation, and the positive button submits. Worked: one right of 25 gives "1/25"
     * and grade F.
     */
    @Test
    public void anExamIsAnsweredToItsResultAndCorrections() {
        CustomSessionPreferenceActivity prefs = settings(30, R.id.examButton);
        prefs.findViewById(R.id.startSessionButton).performClick();
        CustomExamActivity exam = StartTest.follow(prefs, CustomExamActivity.class);
        idle(100);
        View q1 = page(exam, 1);
        assertTrue(text(q1, R.id.questionTextView).startsWith("Sum "));
        assertEquals(View.VISIBLE, q1.findViewById(R.id.imageFrame).getVisibility());
        q1.findViewById(R.id.bRadioButton).performClick();
        q1.findViewById(R.id.nextButton).performClick();
        idle(100);
        page(exam, 2).findViewById(R.id.bRadioButton).performClick();
        page(exam, 2).findViewById(R.id.prevButton).performClick();
        idle(100);
        q1.findViewById(R.id.aRadioButton).performClick();   // the answer changed after Next and Prev counts
        ((ViewPager) exam.findViewById(R.id.qPager)).setCurrentItem(1);
        idle(100);
        shadowOf(exam).clickMenuItem(R.id.action_jump);
        ((ViewGroup) page(exam, 2).findViewById(R.id.jump)).getChildAt(24).performClick();
        idle(100);
        assertEquals(24, ((ViewPager) exam.findViewById(R.id.qPager)).getCurrentItem());
        page(exam, 25).findViewById(R.id.nextButton).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);

        CustomResultActivity result = StartTest.follow(exam, CustomResultActivity.class);
        assertEquals("1/25", text(result, R.id.infoTextView));
        assertEquals("F", text(result, R.id.gradeText));
        assertEquals("Exam", new PerformanceDBHelper(app, "Algebra_30").getLastPerformance().getPerfMode());
        result.findViewById(R.id.correctionButton).performClick();
        CustomCorrectionActivity correction = StartTest.follow(result, CustomCorrectionActivity.class);
        List<Button> buttons = corrections(correction);
        assertEquals(25, buttons.size());
        int right = R.drawable.right, wrong = R.drawable.wrong;
        // The first correction button shows the right drawable and the second the wrong one,
        // matching the answers above.
        assertEquals(right, shadowOf(buttons.get(0).getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(wrong, shadowOf(buttons.get(1).getCompoundDrawables()[0]).getCreatedFromResId());

        // Question 2's dialog starts with its question text and shows answer b against right
        // answer a. Its negative button opens the explanation dialog, whose positive button starts
        // QuestionImageActivity with the image bytes.
        buttons.get(1).performClick();
        assertEquals("Question 2", shadowOf(dialog()).getTitle().toString());
        String details = shadowOf(dialog()).getMessage().toString();
        assertTrue(details, details.startsWith(text(page(exam, 2), R.id.questionTextView)));
        assertTrue(details, details.contains("YOUR ANSWER: b") && details.contains("RIGHT ANSWER: a"));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("Question 2 Explanation", shadowOf(dialog()).getTitle().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent enlarge = shadowOf(correction).getNextStartedActivity();
        assertEquals(QuestionImageActivity.class.getName(), enlarge.getComponent().getClassName());
        assertNotNull(enlarge.getByteArrayExtra("drawableBmp"));

        // A down event with no up, held past the long-press timeout, counts as a long press and
        // opens ReportActivity for the course.
        long t = SystemClock.uptimeMillis();
        buttons.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        Intent report = shadowOf(correction).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("Algebra", report.getStringExtra("courseTitle"));
    }
}
