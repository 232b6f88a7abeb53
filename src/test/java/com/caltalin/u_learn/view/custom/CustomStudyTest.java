/*
 * Robolectric tests of study mode on a custom course, entered through the course's Start and
 * ModeActivity's Study button. Courses are seeded with CustomSessionTest.course, so question q
 * reads "Sum q: what is q + q?", has answer A ("2q") and explanation "Twice q". The page, tap,
 * jump, menu, dialog and press helpers come from StudyTest. AsyncTasks run inline, so pages are
 * loaded by the time a click returns.
 */
package com.caltalin.u_learn.view.custom;

import static com.caltalin.u_learn.view.StudyTest.dialog;
import static com.caltalin.u_learn.view.StudyTest.jump;
import static com.caltalin.u_learn.view.StudyTest.menu;
import static com.caltalin.u_learn.view.StudyTest.page;
import static com.caltalin.u_learn.view.StudyTest.press;
import static com.caltalin.u_learn.view.StudyTest.tap;
import static com.caltalin.u_learn.view.StudyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.StartTest;
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.ModeActivity;
import com.caltalin.u_learn.view.QuestionImageActivity;
import com.caltalin.u_learn.view.ReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** Studying a custom course: CustomStudyActivity with CustomStudyFragment, from its mode screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomStudyTest {

    /**
     * Application context for the session, the preferences and the database helpers.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs background tasks inline, then logs in and sets up transactions before each test.
     */
    @Before
    public void logIn() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new SessionManager(app).createLoginSession("Ada", "ada@example.org", null, ThemeUtils.UNIVERSITY);
        new TransactionManager(app).initiateTransactions();
    }

    /**
     * Runs every task already due on the main looper, without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The course's Start, then the mode's Study button. */
    private CustomStudyActivity study(Intent course) {
        // The course screen is built from the given intent, which also carries the course's path.
        CustomCourseActivity screen = Robolectric.buildActivity(CustomCourseActivity.class, course).setup().get();
        screen.findViewById(R.id.startButton).performClick();
        ModeActivity mode = StartTest.follow(screen, ModeActivity.class);
        mode.findViewById(R.id.studyButton).performClick();
        return StartTest.follow(mode, CustomStudyActivity.class);
    }

    @Test
    public void browsesTheCourseWithTheAnswerMarkedJumpsSearchesAndShowsTheExplanationWithItsImage() {
        CustomStudyActivity study = study(CustomSessionTest.course(app, "Algebra", "Algebra_Ada", 20));
        assertEquals("Algebra", text(study.getWindow().getDecorView(), R.id.courseTextView));
        assertEquals("of 20", text(study.getWindow().getDecorView(), R.id.maxNoTextView));
        View q1 = page(study);
        assertEquals("Sum 1: what is 1 + 1?", text(q1, R.id.questionTextView));
        assertEquals("A: 2", text(q1, R.id.aTextView));
        // The right answer's text is green and the other options are not, so the test compares
        // color values rather than text.
        int green = study.getResources().getColor(R.color.green);
        assertEquals(green, ((TextView) q1.findViewById(R.id.aTextView)).getCurrentTextColor());
        assertFalse(green == ((TextView) q1.findViewById(R.id.bTextView)).getCurrentTextColor());
        assertEquals(View.VISIBLE, q1.findViewById(R.id.imageFrame).getVisibility());
        // Prev is disabled on question 1 and Next on question 20. A jump to 21 is refused with a
        // toast giving the range.
        assertFalse(q1.findViewById(R.id.prevButton).isEnabled());

        tap(study, R.id.nextButton);
        assertEquals("Question 2", text(page(study), R.id.questionNoTextView));
        tap(study, R.id.prevButton);
        assertEquals("Question 1", text(page(study), R.id.questionNoTextView));
        jump(study, "20");
        assertEquals("Sum 20: what is 20 + 20?", text(page(study), R.id.questionTextView));
        assertFalse(page(study).findViewById(R.id.nextButton).isEnabled());
        jump(study, "21");
        assertEquals("Please input a number between 0 and 20", ShadowToast.getTextOfLatestToast());

        menu(study, R.id.action_search);
        EditText search = study.getSupportActionBar().getCustomView().findViewById(R.id.question_search);
        // The trailing space matters: question 17 contains "what is 17 +", which does not contain
        // "what is 7 ", so exactly one hit remains. Every looper is idled, not only the main one,
        // before the list is read.
        search.setText("what is 7 ");
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        ListView hits = study.findViewById(R.id.search_list_view);
        assertEquals(1, hits.getAdapter().getCount());
        // Picking the hit hides the list and turns the pager to question 7.
        shadowOf(hits).performItemClick(0);
        idle();
        assertEquals(View.GONE, hits.getVisibility());
        assertEquals("Question 7", text(page(study), R.id.questionNoTextView));

        // Question 7's explanation dialog shows "Twice 7". Its negative button opens the
        // explanation image dialog, and that dialog's positive button starts
        // QuestionImageActivity.
        tap(study, R.id.expButton);
        assertEquals("Twice 7", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Question 7 Explanation", shadowOf(dialog()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent image = shadowOf(study).getNextStartedActivity();
        assertEquals(QuestionImageActivity.class.getName(), image.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(QuestionImageActivity.class, image).setup().get());

        menu(study, R.id.action_report_error);
        Intent report = shadowOf(study).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report carries the current question number as the string "7", along with the course
        // title.
        assertEquals("7", report.getStringExtra("no"));
        assertEquals("Algebra", report.getStringExtra("courseTitle"));
    }

    @Test
    public void tagsAQuestionToAnotherCustomCourseUnlessItIsLockedByAnotherAuthor() {
        // Seeds three courses: the studied one, an empty one by the same author, and one by
        // another author with a true flag and a password.
        Intent algebra = CustomSessionTest.course(app, "Algebra", "Algebra_Ada", 3);
        CustomSessionTest.course(app, "Revision", "Revision_Ada", 0);
        Intent locked = new Intent();
        CustomCourseItem.packageIntent(locked, "Locked", "Ben", "ben@example.org", true, "pw", 0, true, "Locked_Ben",
                false, "2026-01-01 08:00", "2026-01-01 08:00");
        new CustomCourseDBHelper(app, "Locked_Ben").addCustomCourse(new CustomCourseItem(locked));
        // The tag dialog lists the course paths stored in this preference set, so all three
        // courses appear.
        app.getSharedPreferences(CustomCourseList.TITLE_PREFS, 0).edit().putStringSet(CustomCourseList.TITLE_PREF_LIST,
                new HashSet<>(Arrays.asList("Algebra_Ada", "Revision_Ada", "Locked_Ben"))).commit();

        CustomStudyActivity study = study(algebra);
        jump(study, "2");
        menu(study, R.id.action_tag_topic);
        assertEquals("Tag Question to Topic", shadowOf(dialog()).getTitle().toString());
        ListView courses = dialog().findViewById(R.id.listView1);
        assertEquals(3, courses.getCount());
        for (int i = 0; i < courses.getCount(); i++) {
            String title = ((CustomCourseItem) courses.getItemAtPosition(i)).getTitle();
            // The studied course itself is skipped. Tapping the other author's course only shows
            // the login toast, and tapping the same author's course copies question 2 into it.
            if (!title.equals("Algebra")) shadowOf(courses).performItemClick(i);
            if (title.equals("Locked")) {
                assertEquals("Login as author: ben@example.org to tag to this course", ShadowToast.getTextOfLatestToast());
            }
        }
        CustomCourseDBHelper revision = new CustomCourseDBHelper(app, "Revision_Ada");
        // The copy keeps its text and answer, and the target course's question count becomes 1,
        // while the other author's course stays empty.
        assertEquals("Sum 2: what is 2 + 2?", revision.getCustomQuestion(0).getQuestion());
        assertEquals("a", revision.getCustomQuestion(0).getAnswer());
        assertEquals(1, revision.getCustomCourse().getNoQuestions());
        assertEquals(0, new CustomCourseDBHelper(app, "Locked_Ben").getCourseQuestionCount());
    }
}
