/*
 * Plays class sessions from their settings through the questions to the result, then checks that
 * the score reaches the high-score table and the performance screens. Sessions start either
 * through SessionPreferenceActivity or by building ClassActivity directly with the extras that
 * screen sends, and each started screen is taken with StartTest.follow. Setup runs AsyncTask work
 * inline, resets ResultActivity's static hasGradeShown flag, and logs in. All timers move only
 * when the test idles the paused main looper for a given duration.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.performance.PerformanceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Class sessions: from the session settings through the questions to the result, high scores and performance. */
@RunWith(RobolectricTestRunner.class)
public class ClassSessionTest {

    /**
     * The colour that marks the right answer's button once an answer is chosen.
     */
    private static final int GREEN = 0xFF43A047;
    /**
     * Option buttons in a to d order. q % 4 gives each question a different choice: 1 picks b, 2
     * c, 3 d, 4 a.
     */
    private static final int[] ANSWERS = {R.id.aButton, R.id.bButton, R.id.cButton, R.id.dButton};

    @Before
    public void logIn() {
        // Runnable::run makes every AsyncTask body run at once on the caller's thread, so no
        // idling is needed to reach its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A static value can outlive a single test, so it is reset before each one.
        ReflectionHelpers.setStaticField(ResultActivity.class, "hasGradeShown", false);
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Ada", "ada@example.org", null, ThemeUtils.UNIVERSITY);
        new TransactionManager(RuntimeEnvironment.getApplication()).initiateTransactions();
    }

    private static void idle(int millis) {
        // Moves the paused looper's clock forward and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int color(View v) {
        // Only GradientDrawable backgrounds carry a readable colour; anything else yields 0, which
        // matches neither colour the tests expect.
        return v.getBackground() instanceof GradientDrawable
                ? ((GradientDrawable) v.getBackground()).getColor().getDefaultColor() : 0;
    }

    /**
     * Depth-first search for any TextView, buttons included, whose text contains the wanted
     * string. It stops at the first match.
     */
    public static boolean shows(View view, String wanted) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(wanted)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), wanted)) return true;
            }
        }
        return false;
    }

    /** Opens the session settings for a course in class mode, taps the time setting `timeTaps` times, and starts. */
    private static ClassActivity startClass(String tag, int timeTaps) {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), SessionPreferenceActivity.class).putExtra("mode", "Class")
                .putExtra("courseTag", tag).putExtra("courseTitle", tag.equals("ACC111") ? "Introduction to Accounting I" : tag);
        SessionPreferenceActivity prefs = Robolectric.buildActivity(SessionPreferenceActivity.class, settings).setup().get();
        idle(100);
        // time_span is tapped only when a timing change is wanted. Each timeView tap then steps
        // the time setting, and two taps give a per-question limit of about 10 seconds, as the
        // timer test shows.
        if (timeTaps > 0) prefs.findViewById(R.id.time_span).performClick();
        for (int i = 0; i < timeTaps; i++) prefs.findViewById(R.id.timeView).performClick();
        prefs.findViewById(R.id.startSessionButton).performClick();
        ClassActivity session = follow(prefs, ClassActivity.class);
        // 2.2 s of clock pass before the session is returned, which the tests rely on for question
        // 1 to be showing.
        idle(2200);
        return session;
    }

    @Test
    public void aClassSessionIsPlayedToItsResultAndShowsOnHighScoresAndPerformance() {
        ClassActivity session = startClass("ACC111", 0);
        int right = 0;
        for (int q = 1; q <= 10; q++) {
            assertEquals("Question " + q, text(session, R.id.questionNoTextView));
            Button chosen = session.findViewById(ANSWERS[q % 4]);
            chosen.performClick();
            int greens = 0;
            // Exactly one button turns green after any choice, so the right answer is revealed
            // whether or not it was chosen.
            for (int id : ANSWERS) if (color(session.findViewById(id)) == GREEN) greens++;
            assertEquals(1, greens);
            if (color(chosen) == GREEN) right++;
            else assertEquals(0xFFE53935, color(chosen));
            // 1.7 s lets the session move on to the next question before the loop reads it.
            idle(1700);
        }
        ResultActivity result = follow(session, ResultActivity.class);
        // With 7 right, for example, the result reads "7/10" and "70%".
        assertEquals(right + "/10", text(result, R.id.infoTextView));
        assertEquals(right * 10 + "%", text(result, R.id.percentTextView));
        assertEquals("Not timed", text(result, R.id.timeTextView));

        // The no button leads home, where drawer position 1 opens the high scores.
        result.findViewById(R.id.noButton).performClick();
        HomeActivity home = follow(result, HomeActivity.class);
        ListView drawer = home.findViewById(R.id.drawerList);
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        HighScoreActivity scores = follow(home, HighScoreActivity.class);
        View table = scores.findViewById(R.id.Table);
        assertTrue(shows(table, "1st.") && shows(table, "Ada") && shows(table, right * 10 + "%") && shows(table, "Introduction to Accounting I"));

        shadowOf(home).clickMenuItem(R.id.action_profile);
        ProfileActivity profile = follow(home, ProfileActivity.class);
        profile.findViewById(R.id.performanceButton).performClick();
        PerformanceActivity performance = follow(profile, PerformanceActivity.class);
        ListView summary = performance.findViewById(R.id.performanceSummaryList);
        assertTrue(shows(summary, "Introduction to Accounting I") && shows(summary, "Total Sessions: 1"));
        // Tapping the first course row fills the details list, after one idle to let it update.
        summary.performItemClick(summary.getChildAt(0), 0, 0);
        idle(0);
        ListView details = performance.findViewById(R.id.performanceDetailsList);
        assertTrue(shows(details, "Session 1") && shows(details, "Correct Answers: " + right));
    }

    @Test
    public void thePerQuestionTimerMovesOnAndTheSessionTimerEndsTheSession() {
        ClassActivity each = startClass("ACC111", 2);
        assertEquals("Question 1", text(each, R.id.questionNoTextView));
        // Just over the 10-second per-question limit, the second question must be showing.
        idle(10_100);
        assertEquals("Question 2", text(each, R.id.questionNoTextView));

        // As SessionPreferenceActivity starts a session timed as a whole, but for 30 seconds (its least is 15 minutes)
        Intent timed = new Intent(RuntimeEnvironment.getApplication(), ClassActivity.class)
                .putExtra("mode", "Class").putExtra("courseTag", "ECO111").putExtra("courseTitle", "Economics")
                .putExtra("noQuestion", 10).putExtra("isTimed", true).putExtra("time", 30);
        ClassActivity all = Robolectric.buildActivity(ClassActivity.class, timed).setup().get();
        idle(1000);
        assertEquals("Question 1", text(all, R.id.questionNoTextView));
        // One second into a 30-second whole-session timer, the countdown reads 00:00:2x.
        assertTrue(text(all, R.id.timerView).startsWith("00:00:2"));
        idle(30_000);
        ResultActivity result = follow(all, ResultActivity.class);
        // The result reports the full 30 seconds when the time runs out.
        assertEquals("00:00:30", text(result, R.id.timeTextView));
    }

    /** A session of ACC111 as SessionPreferenceActivity starts it, timed for each question or as a whole (shorter than its 15 minutes). */
    private static ActivityController<ClassActivity> timedClass(boolean each, int seconds) {
        Intent timed = new Intent(RuntimeEnvironment.getApplication(), ClassActivity.class)
                .putExtra("mode", "Class").putExtra("courseTag", "ACC111").putExtra("courseTitle", "Introduction to Accounting I")
                .putExtra("noQuestion", 10).putExtra("isTimed", true).putExtra("isEachTimed", each).putExtra("time", seconds);
        // One second is idled after setup so the first question and the timer are up before the
        // test reads them.
        ActivityController<ClassActivity> session = Robolectric.buildActivity(ClassActivity.class, timed).setup();
        idle(1000);
        return session;
    }

    @Test
    public void aQuitTimedSessionShowsNoResultWhenItsTimeRunsOut() {
        ClassActivity session = timedClass(false, 30).get();
        // Quitting must finish the session. Idling past its 30 seconds must then start no result
        // screen, so the session timer does not outlive the quit.
        shadowOf(session).clickMenuItem(R.id.action_quit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(session.isFinishing());
        idle(31_000);
        assertNull(shadowOf(session).getNextStartedActivity());
    }

    @Test
    public void aQuestionWhoseTimeRanOutInTheBackgroundIsFollowedByTheNextOne() {
        ActivityController<ClassActivity> each = timedClass(true, 10);
        assertEquals("Question 1", text(each.get(), R.id.questionNoTextView));
        // The screen is paused and stopped while its 10-second question expires. On return the
        // next question must be showing, not a stuck timer.
        each.pause().stop();
        idle(10_100);
        each.restart().resume();
        idle(100);
        assertEquals("Question 2", text(each.get(), R.id.questionNoTextView));
    }

    @Test
    public void endGoesToTheResultQuitAsksAndBackIsRefused() {
        ClassActivity session = startClass("ACC111", 0);
        // Back is refused with a message and the session stays open.
        session.onBackPressed();
        idle(100);
        assertFalse(session.isFinishing());
        assertTrue(shows(session.getWindow().getDecorView(), "You cannot go back at this stage"));

        shadowOf(session).clickMenuItem(R.id.action_quit);
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to quit this Session?", shadowOf(quit).getMessage().toString());
        // Declining the quit confirmation keeps the session running.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(session.isFinishing());

        // Ending at once with nothing answered gives a result of 0 of 10.
        shadowOf(session).clickMenuItem(R.id.action_end);
        ResultActivity result = follow(session, ResultActivity.class);
        assertEquals("0/10", text(result, R.id.infoTextView));

        ClassActivity other = startClass("ACC111", 0);
        shadowOf(other).clickMenuItem(R.id.action_quit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(other.isFinishing());
    }

    @Test
    public void theEnlargeButtonOpensTheQuestionImage() {
        ClassActivity session = null;
        // Questions are answered, and new sessions started whenever one finishes, until a question
        // shows an image. The search is capped at 300 tries.
        for (int tries = 0; tries < 300; tries++) {
            if (session == null || session.isFinishing()) session = startClass("PHY111", 0);
            if (session.findViewById(R.id.imageFrame).getVisibility() == View.VISIBLE) break;
            ((Button) session.findViewById(R.id.aButton)).performClick();
            idle(1700);
        }
        assertEquals(View.VISIBLE, session.findViewById(R.id.imageFrame).getVisibility());
        session.findViewById(R.id.enlargeButton).performClick();
        Intent image = shadowOf(session).getNextStartedActivity();
        assertEquals(QuestionImageActivity.class.getName(), image.getComponent().getClassName());
        // The enlarge intent names the image by its drawable resource name.
        assertEquals("question_diagram", image.getStringExtra("drawable"));
    }
}
