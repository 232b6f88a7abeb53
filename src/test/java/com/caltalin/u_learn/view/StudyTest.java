/*
 * Robolectric tests of the question-by-question study screen, reached from ModeActivity and from
 * P_umeCourseActivity. Static helpers find the page the pager currently shows by matching its
 * fragment's numberPosition argument. tap, menu, jump and press each act and then idle the main
 * looper, so posted work has run before the next assertion. The tests cover paging, jumping,
 * search, passages, buying and showing explanations, error reports, and tagging a question into a
 * custom course. customCourse writes that course's database and the customCourseTitles preference
 * set directly. Before each test a session is created and AsyncTasks are made to run on the
 * calling thread.
 */
package com.caltalin.u_learn.view;

import static com.caltalin.u_learn.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.custom.AddCustomCourseActivity;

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

import java.util.Collections;
import java.util.HashSet;

/** Studying a built-in course: StudyActivity with StudyFragment, from ModeActivity and P_umeCourseActivity. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        // The session's email is what the tagging tests compare with each custom course's author
        // email.
        new SessionManager(app).createLoginSession("Ada", "ada@example.com", null, ThemeUtils.UNIVERSITY);
        new TransactionManager(app).initiateTransactions();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the question loader runs at once
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Mode screen of PHY111 as the course list opens it, then its Study button. */
    private StudyActivity studyPhy111() {
        Intent intent = new Intent(app, ModeActivity.class)
                .putExtra("courseTitle", "Mechanics, Thermal Physics and Properties of Matter")
                .putExtra("courseTag", "PHY111").putExtra("isExpPresent", true).putExtra("prices", new int[]{10, 100});
        ModeActivity mode = Robolectric.buildActivity(ModeActivity.class, intent).setup().get();
        mode.findViewById(R.id.studyButton).performClick();
        return follow(mode, StudyActivity.class);
    }

    /** The page the pager shows (a StudyFragment or CustomStudyFragment). */
    public static View page(Activity study) {
        // getCurrentItem counts from 0 while numberPosition counts from 1, so pager item 4 is
        // question 5.
        int n = ((ViewPager) study.findViewById(R.id.qPager)).getCurrentItem() + 1;
        // The fragment manager can hold several page fragments at once, so each one's argument is
        // checked rather than taking the first.
        for (Fragment f : study.getFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("numberPosition") == n) return f.getView();
        }
        // Fails the test instead of returning null when no fragment matches the current item.
        throw new AssertionError("no page for question " + n);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void tap(Activity study, int id) {
        // Looks the view up on the current page, since every page carries its own views with ids
        // such as nextButton.
        page(study).findViewById(id).performClick();
        idle();
    }

    public static void menu(Activity study, int id) {
        Toolbar toolbar = study.findViewById(R.id.tool_bar_shadow);
        // Asserts the item exists first, because performIdentifierAction just returns false for a
        // missing id and the test would go on unaware.
        assertNotNull(toolbar.getMenu().findItem(id));
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    public static void jump(Activity study, String number) {
        EditText jump = study.findViewById(R.id.jumpEditText);
        jump.setText(number);
        // Sends the GO action as the keyboard would; the jump field reacts to that action.
        jump.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    public static AlertDialog dialog() {
        // The most recent dialog, cast to AlertDialog; a dialog of another type would throw
        // ClassCastException here.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static void press(int button) {
        // button is one of AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void studiesACourseQuestionByQuestion() {
        StudyActivity study = studyPhy111();
        assertEquals("Mechanics, Thermal Physics and Properties of Matter", text(study.getWindow().getDecorView(), R.id.courseTextView));
        // The course title and the question total sit in the activity's own layout, not on a page.
        assertEquals("of 30", text(study.getWindow().getDecorView(), R.id.maxNoTextView));
        View q1 = page(study);
        assertEquals("Question 1", text(q1, R.id.questionNoTextView));
        assertTrue(text(q1, R.id.questionTextView).startsWith("PHY111 question 1:"));
        // Option B is the correct answer to question 1 and is coloured green, while option A keeps
        // another colour.
        assertEquals("B: 64", text(q1, R.id.bTextView));
        int green = study.getResources().getColor(R.color.green);
        assertEquals(green, ((TextView) q1.findViewById(R.id.bTextView)).getCurrentTextColor());
        assertFalse(green == ((TextView) q1.findViewById(R.id.aTextView)).getCurrentTextColor());
        // Previous is disabled on question 1, since there is no earlier question.
        assertFalse(q1.findViewById(R.id.prevButton).isEnabled());

        tap(study, R.id.nextButton);
        assertEquals("Question 2", text(page(study), R.id.questionNoTextView));
        tap(study, R.id.prevButton);
        assertEquals("Question 1", text(page(study), R.id.questionNoTextView));

        ((ViewPager) study.findViewById(R.id.qPager)).setCurrentItem(4); // a swipe to question 5
        // Idling after setCurrentItem lets the new page settle, so the Next tap moves from
        // question 5 to 6.
        idle();
        tap(study, R.id.nextButton);
        assertEquals("Question 6", text(page(study), R.id.questionNoTextView));

        // The field takes the number as text; 30 is the last of the 30 questions, so Next is
        // disabled there.
        jump(study, "30");
        assertEquals("Question 30", text(page(study), R.id.questionNoTextView));
        assertFalse(page(study).findViewById(R.id.nextButton).isEnabled());
        // 31 is past the end: a toast gives the valid range and the page stays on question 30.
        jump(study, "31");
        assertEquals("Please input a number between 0 and 30", ShadowToast.getTextOfLatestToast());
        assertEquals("Question 30", text(page(study), R.id.questionNoTextView));
    }

    @Test
    public void searchesTheQuestionsAndJumpsToAHit() {
        StudyActivity study = studyPhy111();
        menu(study, R.id.action_search);
        EditText search = study.getSupportActionBar().getCustomView().findViewById(R.id.question_search);
        // The typed text is matched against the questions, and exactly one hit is expected for it.
        search.setText("question 17:");
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle(); // the filter's thread, then the results
        ListView hits = study.findViewById(R.id.search_list_view);
        assertEquals(View.VISIBLE, hits.getVisibility());
        assertEquals(1, hits.getAdapter().getCount());
        // Clicking the hit hides the result list and moves the pager to that question.
        shadowOf(hits).performItemClick(0);
        idle();
        assertEquals(View.GONE, hits.getVisibility());
        assertEquals("Question 17", text(page(study), R.id.questionNoTextView));
    }

    @Test
    public void showsThePassageOfAPumeComprehensionQuestion() {
        P_umeCourseActivity pume = Robolectric.buildActivity(P_umeCourseActivity.class).setup().get();
        // These two clicks choose the course and start StudyActivity for it; follow picks that
        // activity up.
        pume.findViewById(R.id.engPhyButton).performClick();
        pume.findViewById(R.id.engPhyStu).performClick();
        StudyActivity study = follow(pume, StudyActivity.class);
        // Question 1 has no passage, so its button is hidden; question 4 has one.
        assertEquals(View.GONE, page(study).findViewById(R.id.passageButton).getVisibility());
        jump(study, "4");
        tap(study, R.id.passageButton);
        // The passage dialog is titled with the question number, and its message opens with the
        // passage heading.
        assertEquals("Question 4", shadowOf(dialog()).getTitle().toString());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Passage 1 (2005)"));
    }

    @Test
    public void unlocksTheExplanationWithMedalsThenShowsIt() {
        StudyActivity study = studyPhy111();
        // 100 geek medals are exactly the silver price of 100, so the balance should drop to 0
        // after buying.
        new TransactionManager(study).giveMedals(100, TransactionManager.GEEK_MEDALS);
        tap(study, R.id.expButton);
        assertEquals("Purchase Explanations?", shadowOf(dialog()).getTitle().toString());
        // Accepting the offer brings up the purchase dialog, whose custom view shows the prices
        // passed in by studyPhy111.
        press(AlertDialog.BUTTON_POSITIVE);
        View purchase = shadowOf(dialog()).getView();
        assertEquals("10", text(purchase, R.id.goldMedalsText));
        assertEquals("100", text(purchase, R.id.silverMedalsText));
        // Paying with the silver option spends geek medals, as the balance check below shows.
        purchase.findViewById(R.id.silverMedal).performClick();
        idle();
        assertEquals("Success! Thanks for buying :)", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new TransactionManager(study).getGeekMedals());

        // Once bought, the same button opens the explanation directly with no purchase prompt.
        tap(study, R.id.expButton);
        assertEquals("Explanation", shadowOf(dialog()).getTitle().toString());
        assertEquals("Adding 49 and 15 gives 64, so the answer is option B.", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void reportsAnErrorInTheQuestion() {
        StudyActivity study = studyPhy111();
        jump(study, "7");
        menu(study, R.id.action_report_error);
        ReportActivity report = follow(study, ReportActivity.class);
        // The question number travels as a String extra, not an int.
        assertEquals("7", report.getIntent().getStringExtra("no"));
        assertEquals("Mechanics, Thermal Physics and Properties of Matter", report.getIntent().getStringExtra("courseTitle"));
    }

    /** A custom course as the custom course list stores it. */
    private void customCourse(String title, String email, boolean locked) {
        Intent i = new Intent();
        // Besides the title, the owner's email and the locked flag, the course names its database
        // file title + ".db" and gets two equal timestamps, which the tagging test later expects
        // to change.
        CustomCourseItem.packageIntent(i, title, "Author", email, locked, "pw", 0, false, title + ".db", false,
                "2016-01-01 10:00", "2016-01-01 10:00");
        // Creates the course's own database file and writes its course row there.
        new CustomCourseDBHelper(app, title + ".db").addCustomCourse(new CustomCourseItem(i));
        // The set returned by getStringSet must not be changed in place, so a copy is taken,
        // extended and written back; commit writes synchronously, so the activity finds the set
        // when it opens.
        HashSet<String> set = new HashSet<>(app.getSharedPreferences("customCourseTitles", 0).getStringSet("customCourseList", Collections.emptySet()));
        set.add(title + ".db");
        app.getSharedPreferences("customCourseTitles", 0).edit().putStringSet("customCourseList", set).commit();
    }

    private static void pickCourse(int position) {
        // The course picker is the latest dialog's custom view; position 0 is the course stored
        // first.
        ListView list = shadowOf(dialog()).getView().findViewById(R.id.listView1);
        shadowOf(list).performItemClick(position);
        idle();
    }

    @Test
    public void tagsAQuestionWithItsImageIntoACustomCourse() {
        customCourse("Mechanics", "ada@example.com", true);
        StudyActivity study = studyPhy111();
        jump(study, "3"); // a question with its image
        menu(study, R.id.action_tag_topic);
        assertEquals("Tag Question to Topic", shadowOf(dialog()).getTitle().toString());
        pickCourse(0);
        assertEquals("Question Tagged Successfully", ShadowToast.getTextOfLatestToast());

        CustomCourseDBHelper db = new CustomCourseDBHelper(app, "Mechanics.db");
        assertEquals(1, db.getCustomCourse().getNoQuestions());
        // Tagging moves the course's last timestamp away from the value customCourse stored.
        assertFalse("2016-01-01 10:00".equals(db.getCustomCourse().getLastTimeStamp()));
        assertTrue(db.getCustomQuestion(0).getQuestion().startsWith("PHY111 question 3:"));
        // The answer is stored as the lower-case letter "a", and the question's image as a
        // non-empty blob.
        assertEquals("a", db.getSingleQuestionItem(0, CustomCourseDBHelper.KEY_ANSWER));
        assertTrue(db.getSingleQuestionBlob(0, CustomCourseDBHelper.KEY_QUES_IMAGE).length > 0);
    }

    @Test
    public void refusesToTagIntoALockedCourseOfAnotherAuthor() {
        // The course is locked and owned by an email other than the session's, so tagging must be
        // refused.
        customCourse("Borrowed", "bob@example.com", true);
        StudyActivity study = studyPhy111();
        menu(study, R.id.action_tag_topic);
        pickCourse(0);
        assertEquals("Login as author: bob@example.com to tag to this course", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the course's question count at 0.
        assertEquals(0, new CustomCourseDBHelper(app, "Borrowed.db").getCustomCourse().getNoQuestions());
    }

    @Test
    public void addsANewTopicWithTheQuestion() {
        StudyActivity study = studyPhy111();
        menu(study, R.id.action_tag_topic);
        // With no custom courses the button offers 2 free slots; with 2 courses stored,
        // buysASlotWhenNoneIsFree sees 0.
        assertEquals("Add new Topic (2)", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        AddCustomCourseActivity add = follow(study, AddCustomCourseActivity.class);
        ((EditText) add.findViewById(R.id.titleEditText)).setText("Forces");
        add.findViewById(R.id.submitButton).performClick();
        // Submitting finishes the add screen; its result is then passed to StudyActivity by hand,
        // since Robolectric does not deliver it on its own.
        assertTrue(add.isFinishing());
        shadowOf(study).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();
        assertEquals("Question Tagged Successfully", ShadowToast.getTextOfLatestToast());

        // The result intent carries a CustomCourseItem whose path names the new course's database.
        String path = new CustomCourseItem(shadowOf(add).getResultIntent()).getPath();
        CustomCourseDBHelper db = new CustomCourseDBHelper(app, path);
        assertEquals("Forces", db.getCustomCourse().getTitle());
        assertEquals(1, db.getCustomCourse().getNoQuestions());
        assertTrue(db.getCustomQuestion(0).getQuestion().startsWith("PHY111 question 1:"));
        // The new course's path is also added to the customCourseTitles set.
        assertTrue(app.getSharedPreferences("customCourseTitles", 0).getStringSet("customCourseList", null).contains(path));
    }

    @Test
    public void buysASlotWhenNoneIsFree() {
        // Two unlocked courses by the session's author use up both free slots, so the button reads
        // 0.
        customCourse("One", "ada@example.com", false);
        customCourse("Two", "ada@example.com", false);
        StudyActivity study = studyPhy111();
        menu(study, R.id.action_tag_topic);
        assertEquals("Add new Topic (0)", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Purchase more slots to tag more Topics", ShadowToast.getTextOfLatestToast());
        // With no slot free, nothing is started; only the toast appears.
        assertTrue(shadowOf(study).getNextStartedActivity() == null);

        // 50 geek medals are enough to pay for one slot with the silver option.
        new TransactionManager(study).giveMedals(50, TransactionManager.GEEK_MEDALS);
        menu(study, R.id.action_tag_topic);
        // The neutral button opens the slot purchase dialog.
        press(AlertDialog.BUTTON_NEUTRAL);
        shadowOf(dialog()).getView().findViewById(R.id.silverMedal).performClick();
        idle();
        assertEquals("Payment Successful", ShadowToast.getTextOfLatestToast());
        // One unit of customCourseSlotItem is recorded, and the button's count goes from 0 to 1.
        assertEquals(1, new TransactionManager(study).getContinuousItemUnits("customCourseSlotItem"));
        menu(study, R.id.action_tag_topic);
        assertEquals("Add new Topic (1)", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
