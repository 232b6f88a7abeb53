/*
 * Robolectric tests of ResultActivity and HighScoreActivity. result() launches the result screen
 * with the extras a finished class or exam session passes on, then idles the main looper. The
 * tests check the grade, that each result is stored once, the medal rewards, the like and rating
 * dialogs, and where the buttons lead. claims() and claimAll() find the visible showcase claim
 * buttons and press them one at a time, counting the rewards taken. The last test fills the high
 * score table and checks how many rows it shows and how clearing works.
 */
package com.caltalin.u_learn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.HiDBHelper;
import com.caltalin.u_learn.managers.PerformanceDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.managers.UserInstallManager;
import com.caltalin.u_learn.model.CoursePerformanceItem;
import com.caltalin.u_learn.model.HiScorer;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The result screen: grade, what it stores once, rewards, dialogs and where its buttons lead; and the high scores. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /**
     * Application context shared with the managers and database helpers, so the stored effects of
     * a result can be read back here.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        // hasGradeShown is static, so it outlives every activity instance; it is reset to false
        // before each test so a value left by an earlier test carries no effect.
        ReflectionHelpers.setStaticField(ResultActivity.class, "hasGradeShown", false);
        // A signed-up user with an email and initiated transactions, so results have a session and
        // a wallet to update.
        new SessionManager(ctx).createLoginSession("Ada", "ada@example.org", null, ThemeUtils.UNIVERSITY);
        new TransactionManager(ctx).initiateTransactions();
    }

    /** Starts the result as ClassActivity (ACC111 in mode Class) or ExamActivity (ECO111 in mode Exam) hands it on. */
    static ActivityController<ResultActivity> result(String mode, int questions, int score) {
        // Any mode other than "Class" is treated as an exam.
        boolean cls = mode.equals("Class");
        // The score goes in as a double extra. elapsedTime differs from totalTime, so a test can
        // tell which one the screen shows.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("mode", mode)
                .putExtra("courseTag", cls ? "ACC111" : "ECO111")
                .putExtra("courseTitle", cls ? "Introduction to Accounting I" : "Principles of Economics I")
                .putExtra("noQuestion", questions).putExtra("score", (double) score)
                .putExtra("totalTime", "00:10:00").putExtra("elapsedTime", "00:04:00");
        // Only exam results carry answers, unmatched indices and statuses; the correction button
        // test reads these back.
        if (!cls) {
            i.putExtra("yourAnswer", new ArrayList<>(Arrays.asList("a", "b")))
                    .putExtra("unmatched", new ArrayList<>(Arrays.asList(3, 7)))
                    .putExtra("status", new ArrayList<>(Arrays.asList(1, 0)))
                    .putExtra("questionIndicesMap", new HashMap<Integer, Integer>());
        }
        // setup() starts the screen, and the idle that follows runs its posted work, such as
        // showing dialogs.
        ActivityController<ResultActivity> c = Robolectric.buildActivity(ResultActivity.class, i).setup();
        idle();
        return c;
    }

    /** Leaves a result by its Home button. */
    static void home(ResultActivity r) {
        // noButton is the Home button; tests press it to leave one result before starting the
        // next.
        r.findViewById(R.id.noButton).performClick();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ResultActivity r, int id) {
        return ((TextView) r.findViewById(id)).getText().toString();
    }

    /** The reward showcases' claim buttons on show, the top one last. */
    private static List<View> claims(View view, List<View> found) {
        // Depth-first walk over the view tree: a parent is checked before its children, and
        // earlier children before later ones, so buttons are collected in drawing order.
        if (view.getId() == com.github.amlcurran.showcaseview.R.id.showcase_button && view.isShown()) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            claims(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static int claimAll(ResultActivity r) {
        int n = 0;
        // Keeps pressing the last visible claim button until none is left, counting each press.
        // The 2-second idle lets the pressed showcase go and any next one appear.
        for (List<View> c; !(c = claims(r.getWindow().getDecorView(), new ArrayList<View>())).isEmpty(); n++) {
            c.get(c.size() - 1).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
        return n;
    }

    @Test
    public void theGradeFollowsThePercentage() {
        // With 100 questions the score equals the percentage. The grades step at 70, 60, 50, 45
        // and 40; for example 39 falls below 40 and grades F, while 40 grades E.
        int[] scores = {70, 60, 50, 45, 40, 39};
        String[] grades = {"A", "B", "C", "D", "E", "F"};
        for (int k = 0; k < scores.length; k++) {
            ResultActivity r = result("Class", 100, scores[k]).get();
            assertEquals(grades[k], text(r, R.id.gradeText));
            assertEquals(scores[k] + "%", text(r, R.id.percentTextView));
            assertEquals(scores[k] + "/100", text(r, R.id.infoTextView));
            // The time view shows totalTime, 00:10:00, not the elapsed 00:04:00.
            assertEquals("00:10:00", text(r, R.id.timeTextView));
            home(r);
        }
    }

    @Test
    public void aResultIsStoredOnceEvenWhenItsScreenIsRecreated() {
        ActivityController<ResultActivity> c = result("Class", 10, 7);
        // recreate() rebuilds the screen, as a configuration change would; the counts below show
        // the class result was still stored only once.
        c.recreate();
        idle();
        home(c.get());
        ResultActivity exam = result("Exam", 25, 20).get();
        home(exam);

        HashMap<String, Integer> use = new SessionManager(ctx).getQuizUsage();
        assertEquals(1, (int) use.get("classUse"));
        assertEquals(1, (int) use.get("examUse"));
        // Correct answers add up across both results: 7 from the class plus 20 from the exam gives
        // 27.
        assertEquals(27, ctx.getSharedPreferences("NamePref", 0).getInt(SessionManager.CORRECT_COUNT, 0));
        assertEquals(2, new HiDBHelper(ctx).getScoresCount());
        assertEquals(1, new PerformanceDBHelper(ctx, "ACC111").getLastPerformanceId());
        CoursePerformanceItem last = new PerformanceDBHelper(ctx, "ECO111").getLastPerformance();
        assertEquals(1, last.getPerfId());
        assertEquals("Exam", last.getPerfMode());
        // The exam is stored as a percentage: 20 of 25 gives 80.
        assertEquals(80, last.getPerfScore());
        assertEquals(20, last.getPerfCorrectAttempts());
    }

    @Test
    public void theNextResultIsStoredAfterOneLeftWithoutItsButtons() {
        // The first result is left without its buttons; the second is still stored, giving two
        // rows and 7 + 5 = 12 correct answers.
        result("Class", 10, 7).pause().stop(); // the user goes to the home screen of the device
        result("Class", 10, 5);
        assertEquals(2, new HiDBHelper(ctx).getScoresCount());
        assertEquals(2, new PerformanceDBHelper(ctx, "ACC111").getLastPerformanceId());
        assertEquals(12, ctx.getSharedPreferences("NamePref", 0).getInt(SessionManager.CORRECT_COUNT, 0));
    }

    @Test
    public void eachRewardIsClaimedOnce() {
        TransactionManager wallet = new TransactionManager(ctx);
        int silver = wallet.getGeekMedals();
        ResultActivity first = result("Class", 10, 5).get();
        // The first class result offers one claim worth 10 silver; a second class result offers
        // none.
        assertEquals(1, claimAll(first));
        assertEquals(silver + 10, wallet.getGeekMedals());
        home(first);
        ResultActivity second = result("Class", 10, 5).get();
        assertEquals(0, claimAll(second));
        home(second);

        ResultActivity exam = result("Exam", 25, 5).get();
        // The first exam result also offers a single claim; the total of 20 shows it is worth 10
        // silver as well.
        assertEquals(1, claimAll(exam));
        home(exam);
        assertEquals(0, claimAll(result("Exam", 25, 5).get()));
        assertEquals(silver + 20, wallet.getGeekMedals());
    }

    @Test
    public void theImpressiveScoreRewardComesOncePerSessionAlongsideTheFirstClassReward() {
        TransactionManager wallet = new TransactionManager(ctx);
        int silver = wallet.getGeekMedals();
        wallet.allowRewardPermission(true); // as ClassActivity does when a session starts
        // 40 of 50 is 80%. Two claims come up, the first class reward (10) and the impressive
        // score reward, so the total of 15 makes the latter worth 5.
        ResultActivity r = result("Class", 50, 40).get();
        assertEquals(2, claimAll(r));
        assertEquals(silver + 15, wallet.getGeekMedals());
        assertFalse(new UserInstallManager(ctx).isFirstClassReward());
        home(r);

        // 45 of 50 is 90%, but neither reward comes again: the session's permission and the first
        // class reward are both used up.
        ResultActivity again = result("Class", 50, 45).get();
        assertEquals(0, claimAll(again));
        assertEquals(silver + 15, wallet.getGeekMedals());
    }

    @Test
    public void theLikeAndRatingDialogsOpenTheirPages() {
        ResultActivity cls = result("Class", 10, 5).get();
        AlertDialog like = (AlertDialog) ShadowDialog.getLatestDialog();
        // The class result shows a like dialog; tapping its like view opens the Facebook page URL
        // from BaseUtils.
        like.findViewById(R.id.like_view).performClick();
        Intent page = shadowOf(cls).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(BaseUtils.getFacebookPageURL(ctx), page.getDataString());
        home(cls);

        ResultActivity exam = result("Exam", 25, 5).get();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(5);
        Intent store = shadowOf(exam).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.caltalin.u_learn", store.getDataString());
    }

    @Test
    public void theResultButtonsLeadOn() {
        ResultActivity cls = result("Class", 10, 5).get();
        // Class results hide the correction button, since they carry no answers to correct.
        assertEquals(View.GONE, cls.findViewById(R.id.correctionButton).getVisibility());
        cls.findViewById(R.id.share).performClick();
        Intent share = shadowOf(cls).getNextStartedActivity();
        assertEquals(FaceBookShareDialog.class.getName(), share.getComponent().getClassName());
        // "Yes" starts a new session through SessionPreferenceActivity in the same mode and
        // finishes the result screen.
        cls.findViewById(R.id.yesButton).performClick();
        Intent again = shadowOf(cls).getNextStartedActivity();
        assertEquals(SessionPreferenceActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("Class", again.getStringExtra("mode"));
        assertTrue(cls.isFinishing());

        ResultActivity exam = result("Exam", 25, 5).get();
        // The correction screen receives the exam's answers and unmatched indices unchanged.
        exam.findViewById(R.id.correctionButton).performClick();
        Intent correction = shadowOf(exam).getNextStartedActivity();
        assertEquals(CorrectionActivity.class.getName(), correction.getComponent().getClassName());
        assertEquals(Arrays.asList("a", "b"), correction.getStringArrayListExtra("yourAnswer"));
        assertEquals(Arrays.asList(3, 7), correction.getIntegerArrayListExtra("unmatched"));
    }

    @Test
    public void highScoresShowTheBest25AndClearAsksFirst() {
        HiDBHelper scores = new HiDBHelper(ctx);
        // Thirty scores from 0 to 87 in steps of 3. Only the best 25 are listed: P29 at 87% first,
        // down to P5 at 15% twenty-fifth.
        for (int i = 0; i < 30; i++) scores.addScore(new HiScorer("P" + i, "Course " + i, i * 3));
        HighScoreActivity screen = Robolectric.buildActivity(HighScoreActivity.class).setup().get();
        TableLayout table = screen.findViewById(R.id.Table);
        assertEquals(25, table.getChildCount());
        String best = ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString();
        String last = ((TextView) ((TableRow) table.getChildAt(24)).getChildAt(0)).getText().toString();
        assertTrue(best, best.startsWith("1st.") && best.contains("P29") && best.contains("87%"));
        assertTrue(last, last.startsWith("25th.") && last.contains("P5") && last.contains("15%"));

        screen.findViewById(R.id.clear).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the clear dialog keeps all 30 scores; accepting it empties both the table and
        // the database.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(30, scores.getScoresCount());
        screen.findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, table.getChildCount());
        assertEquals(0, scores.getScoresCount());
    }
}
