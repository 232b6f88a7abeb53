/*
 * Checks PerformanceDBHelper and HiDBHelper through the calls the result screens make. Each
 * PerformanceDBHelper is made with a course tag or custom course path, and stores that course's
 * sessions apart from other courses, so cumulative scores never mix. Another test shows that a
 * custom course path beginning with a digit still stores and returns its sessions. A high score
 * that was never stored reads back as null.
 */
package com.caltalin.u_learn.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.caltalin.u_learn.model.CoursePerformanceItem;
import com.caltalin.u_learn.model.HiScorer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The performance and high score databases, called as the result screens call them. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDBHelpersTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The score is packed twice, next to 10 and to score / 10; a score of 60 gives 6.
     */
    private static CoursePerformanceItem session(String title, String tag, int score) {
        Intent i = new Intent();
        CoursePerformanceItem.packageIntent(i, title, tag, "Class", score, score, 10, score / 10,
                "Not timed", "Not timed", "2026-01-01 08:00");
        return new CoursePerformanceItem(i);
    }

    @Test
    public void eachCourseKeepsItsOwnSessionsAndAFirstSessionStartsFromZero() {
        // Two helpers for two course tags, each with its own sessions.
        PerformanceDBHelper accounting = new PerformanceDBHelper(app, "ACC111");
        PerformanceDBHelper economics = new PerformanceDBHelper(app, "ECO111");
        accounting.addCourse("ACC111", "Introduction to Accounting I");
        // A course that is added but has no sessions yet has a cumulative score of 0.
        assertEquals(0, accounting.getCummScore());
        accounting.addPerformance(session("Introduction to Accounting I", "ACC111", 60));
        economics.addCourse("ECO111", "Principles of Economics I");
        economics.addPerformance(session("Principles of Economics I", "ECO111", 40));

        // Each course's total equals its own single session, so the other course's score did not
        // leak in.
        assertEquals(60, accounting.getCummScore());
        assertEquals(40, economics.getCummScore());
    }

    @Test
    public void aCustomCourseWhosePathStartsWithADigitRecordsItsSessions() {
        String path = "2nd_Year_OpticsAda2026_01_01_08_00";
        // The same path serves as the helper's name and as the course tag.
        PerformanceDBHelper optics = new PerformanceDBHelper(app, path);
        optics.addCourse(path, "2nd Year Optics");
        optics.addPerformance(session("2nd Year Optics", path, 70));
        assertEquals(70, optics.getLastPerformance().getPerfScore());
    }

    @Test
    public void aHighScoreThatIsNotStoredIsNull() {
        HiDBHelper scores = new HiDBHelper(app);
        scores.addScore(new HiScorer("Ada", "ACC111", 8));
        assertEquals("Ada", scores.getScore(1).getName());
        // getScore(1) finds the only stored score; asking for the second gives null instead of an
        // error.
        assertNull(scores.getScore(2));
    }
}
