/*
 * Checks the corrections screen reached from an exam result: per-question marks, answer and
 * explanation text, and the lock that buying the course lifts. It also covers the question and
 * explanation images with their zoom screen, the one-time guided tour, and the long-press error
 * report that ends in a mail chooser. Exams are driven through ExamTest's helpers and each new
 * screen is taken with StartTest.follow. Setup logs in and routes AsyncTask work onto the main
 * looper, so it runs only when a test idles.
 */
package com.caltalin.u_learn.view;

import static com.caltalin.u_learn.StartTest.follow;
import static com.caltalin.u_learn.view.ExamTest.idle;
import static com.caltalin.u_learn.view.ExamTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.ThemeUtils;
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

/** Corrections after an exam, question images, error reports. */
@RunWith(RobolectricTestRunner.class)
public class CorrectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        new SessionManager(app).createLoginSession("Ada", "ada@example.org", null, ThemeUtils.UNIVERSITY);
        new TransactionManager(app).initiateTransactions();
        Handler main = new Handler(Looper.getMainLooper());
        // AsyncTask bodies are posted to the main looper instead of run inline, so results arrive
        // in step with idle().
        ShadowPausedAsyncTask.overrideExecutor(main::post);
    }

    /** Ends the exam from its last question, confirming the unanswered ones. */
    private static ResultActivity submit(android.app.Activity exam, int last) {
        // Jumping to the last page and tapping next there ends the exam; the proceed confirmation
        // covers the unanswered questions.
        ExamTest.jump(exam, last);
        ExamTest.tap(page(exam, last), R.id.nextButton);
        ExamTest.confirmProceed();
        return follow(exam, ResultActivity.class);
    }

    private static CorrectionActivity corrections(ResultActivity result) {
        result.findViewById(R.id.correctionButton).performClick();
        return follow(result, CorrectionActivity.class);
    }

    private static Button button(CorrectionActivity c, int n) {
        // Buttons sit two per row, so question n is in row (n − 1) / 2, column (n − 1) % 2;
        // question 25 is row 12, column 0. The label check catches a wrong index.
        ViewGroup row = (ViewGroup) ((TableLayout) c.findViewById(R.id.corTable)).getChildAt((n - 1) / 2);
        Button b = (Button) row.getChildAt((n - 1) % 2);
        assertEquals("Question " + n, b.getText().toString());
        return b;
    }

    private static int mark(Button b) {
        // The resource the button's left compound drawable was created from, which tells the right
        // mark from the wrong one.
        return shadowOf(b.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static AlertDialog open(Button b) {
        b.performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** A 2005 past-year exam of Engineering and Physical Sciences, ended at once from the menu; its question 26 has both images. */
    private static CorrectionActivity pastYearCorrections() {
        P_umeExamActivity exam = ExamTest.start(
                ExamTest.settings("P_Ume", "PUME_ENGPHY", "Engineering and Physical Sciences", null), P_umeExamActivity.class);
        shadowOf(exam).clickMenuItem(R.id.action_end);
        idle();
        return corrections(follow(exam, ResultActivity.class));
    }

    @Test
    public void anExamIsMarkedInTheCorrectionsWithTheExplanationLockedUntilTheCourseIsBought() {
        // The course is opened in a mode with explanations and two prices, and the exam is started
        // from its settings.
        Intent course = new Intent(app, ModeActivity.class).putExtra("courseTitle", "Introduction to Accounting I")
                .putExtra("courseTag", "ACC111").putExtra("isExpPresent", true).putExtra("prices", new int[]{12, 126});
        ModeActivity mode = Robolectric.buildActivity(ModeActivity.class, course).setup().get();
        idle();
        mode.findViewById(R.id.examButton).performClick();
        ExamActivity exam = ExamTest.start(follow(mode, SessionPreferenceActivity.class), ExamActivity.class);
        View q1 = page(exam, 1);
        int right = ExamTest.rightOption(q1);
        String question1 = ExamTest.text(q1, R.id.questionTextView);
        ExamTest.answer(q1, right);
        ExamTest.tap(q1, R.id.nextButton);
        // Question 2 is answered with the option after the right one, (right + 1) % 4, so it is
        // surely wrong; all other questions stay blank.
        ExamTest.answer(page(exam, 2), (ExamTest.rightOption(page(exam, 2)) + 1) % 4);
        ResultActivity result = submit(exam, 25);
        assertEquals("1/25", ((TextView) result.findViewById(R.id.infoTextView)).getText().toString());
        // One right out of 25 is 1/25, which the result shows as 4%.
        assertEquals("4%", ((TextView) result.findViewById(R.id.percentTextView)).getText().toString());

        CorrectionActivity c = corrections(result);
        assertEquals(R.drawable.right, mark(button(c, 1)));
        assertEquals(R.drawable.wrong, mark(button(c, 2)));
        // A blank question is marked wrong like a wrong answer.
        assertEquals(R.drawable.wrong, mark(button(c, 25)));
        // Option index 0 to 3 maps to letters a to d.
        String letter = "abcd".charAt(right) + "";
        String shown = message(open(button(c, 1)));
        assertTrue(shown, shown.startsWith(question1));
        assertTrue(shown, shown.contains("YOUR ANSWER: " + letter + "\nRIGHT ANSWER: " + letter));
        assertTrue(shown, shown.endsWith("Explanation\nKindly unlock this feature to access it"));
        assertTrue(message(open(button(c, 25))).contains("YOUR ANSWER: Blank"));

        // With 20 gold, the course is paid through the gold option of the pay dialog. The
        // corrections already open then show the explanation without being reopened.
        new TransactionManager(mode).giveMedals(20, TransactionManager.JACKO_MEDALS);
        mode.findViewById(R.id.payButton).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.goldMedal).performClick();
        idle();
        assertEquals("Success!, Thanks for buying :)", ShadowToast.getTextOfLatestToast());
        shown = message(open(button(c, 1)));
        assertTrue(shown, shown.contains("Explanation\nAdding "));
        assertTrue(shown, shown.endsWith("so the answer is option " + letter.toUpperCase() + "."));
    }

    @Test
    public void questionAndExplanationImagesOpenAndEnlarge() {
        CorrectionActivity c = pastYearCorrections();
        assertEquals("Engineering and Physical Sciences 2005", ((TextView) c.findViewById(R.id.courseTextView)).getText().toString());
        AlertDialog q26 = open(button(c, 26));
        assertTrue(message(q26).startsWith("PUME_ENGPHY 2005 General Paper question 2:"));
        // Before premium, the explanation image button is hidden.
        assertEquals("the explanation image is locked", View.GONE, q26.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        q26.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog image = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Question 26 Image", shadowOf(image).getTitle().toString());
        // Confirming the image dialog opens the zoom screen with the question drawable.
        image.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        QuestionImageActivity big = follow(c, QuestionImageActivity.class);
        ImageView zoom = big.findViewById(R.id.customImageView);
        assertEquals(R.drawable.question_diagram, shadowOf(zoom.getDrawable()).getCreatedFromResId());

        // After reInvokePremium, the same question offers its explanation image, which opens in
        // the zoom screen too.
        new TransactionManager(c).reInvokePremium();
        AlertDialog again = open(button(c, 26));
        assertEquals("Explanation Image", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        zoom = follow(c, QuestionImageActivity.class).findViewById(R.id.customImageView);
        assertEquals(R.drawable.explanation_diagram, shadowOf(zoom.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theFirstCorrectionsShowTheTourAndALongPressReportsAnErrorByEmail() {
        CorrectionActivity c = pastYearCorrections();
        // The tour shows on the first corrections screen.
        assertTrue(showsTour(c.getWindow().getDecorView()));
        Button b = button(c, 3);
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent; idling one second passes the long-press delay, which opens
        // the report screen.
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ReportActivity report = follow(c, ReportActivity.class);

        ((CheckBox) report.findViewById(R.id.wrongAns)).setChecked(true);
        ((EditText) report.findViewById(R.id.notes)).setText("B is right");
        report.findViewById(R.id.sendBtn).performClick();
        // Sending wraps an ACTION_SEND mail in a chooser. Its subject names the course and the
        // question number, and its body joins the checked issue with the notes.
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        assertEquals("U-Learn version 1.0, Engineering and Physical Sciences, question 3", subject);
        assertEquals("\nThere's an issue with the answer\n\nB is right", mail.getStringExtra(Intent.EXTRA_TEXT));

        CorrectionActivity second = pastYearCorrections();
        // A second corrections screen must not show the tour again.
        assertFalse("the tour shows once", showsTour(second.getWindow().getDecorView()));
    }

    /**
     * Depth-first search of the view tree for a ShowcaseView, the tour's overlay.
     */
    private static boolean showsTour(View view) {
        if (view instanceof ShowcaseView) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsTour(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
