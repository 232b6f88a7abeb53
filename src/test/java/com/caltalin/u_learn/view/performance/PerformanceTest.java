/*
 * Robolectric test that records three class-mode results through ResultActivity and then drives
 * PerformanceActivity from its course summary to one course's sessions and graph, and back again.
 * A login session and transactions are set up before the results are recorded. After each UI step
 * the main looper is idled so that posted work finishes before the assertions run.
 */
package com.caltalin.u_learn.view.performance;

import static com.caltalin.u_learn.view.ClassSessionTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.ThemeUtils;

import com.caltalin.u_learn.view.ResultActivity;
import com.jjoe64.graphview.GraphView;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The performance screens: the summary of each course, a course's sessions with its graph, a session's details. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

    /**
     * Opens ResultActivity as if a ten-question class quiz had just ended, with the given course
     * and score (passed as a double and untimed), then taps its no button; the later assertions
     * expect each call to leave one recorded session.
     */
    private static void playResult(String tag, String title, int score) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("mode", "Class").putExtra("courseTag", tag).putExtra("courseTitle", title)
                .putExtra("noQuestion", 10).putExtra("score", (double) score)
                .putExtra("totalTime", "Not timed").putExtra("elapsedTime", "Not timed");
        ResultActivity r = Robolectric.buildActivity(ResultActivity.class, i).setup().get();
        r.findViewById(R.id.noButton).performClick();
    }

    /**
     * Sends a down event and then an up event at the same point, 50 ms apart and sharing one down
     * time, so the view receives a single short tap.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theSummaryListsEachCourseAndACourseShowsItsSessionsAndGraph() {
        // Resets ResultActivity's static flag so that its value does not carry over from earlier
        // tests in the same run.
        ReflectionHelpers.setStaticField(ResultActivity.class, "hasGradeShown", false);
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Ada", "ada@example.org", null, ThemeUtils.UNIVERSITY);
        new TransactionManager(RuntimeEnvironment.getApplication()).initiateTransactions();
        // Scores are out of 10. Accounting gets 6 and 8, so its summary row should show (6+8)/2 =
        // 7, that is 70%, over 2 sessions. Economics gets a single session.
        playResult("ECO111", "Principles of Economics I", 4);
        playResult("ACC111", "Introduction to Accounting I", 6);
        playResult("ACC111", "Introduction to Accounting I", 8);

        PerformanceActivity screen = Robolectric.buildActivity(PerformanceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView summary = screen.findViewById(R.id.performanceSummaryList);
        assertEquals(2, summary.getAdapter().getCount());
        View accounting = summary.getAdapter().getView(0, null, summary);
        assertTrue(shows(accounting, "Introduction to Accounting I") && shows(accounting, "Average Score: 70%")
                && shows(accounting, "Total Sessions: 2"));
        View economics = summary.getAdapter().getView(1, null, summary);
        assertTrue(shows(economics, "Principles of Economics I") && shows(economics, "Total Sessions: 1"));

        // Clicking the first summary row opens that course's sessions: the title becomes the
        // course name, and row 1 is the second session, 8 of 10, shown as 80%.
        summary.performItemClick(summary.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Introduction to Accounting I", screen.getSupportActionBar().getTitle().toString());
        ListView details = screen.findViewById(R.id.performanceDetailsList);
        assertEquals(2, details.getAdapter().getCount());
        assertTrue(shows(details.getAdapter().getView(1, null, details), "Score: 80%"));

        GraphView graph = screen.findViewById(R.id.performanceGraph);
        // The graph is drawn once on an offscreen bitmap before its content bounds are read for
        // the tap coordinates.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        // Taps the right end of the plot a fifth of its height below the top, where the last point
        // (the 80% session) lies if the axis runs from 0 to 100; the dialog for session 2 should
        // then report 8 correct answers.
        tap(graph, graph.getGraphContentLeft() + graph.getGraphContentWidth(),
                graph.getGraphContentTop() + graph.getGraphContentHeight() * 0.2f);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog session = ShadowDialog.getLatestDialog();
        TextView message = session.findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Session 2\nMode: Class"));
        assertTrue(message.getText().toString().contains("Correct Answers: 8"));

        session.dismiss();
        // Back leaves the course view and returns to the summary, whose action bar title is
        // Performance.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Performance", screen.getSupportActionBar().getTitle().toString());
    }
}
