/*
 * Exercises CustomCourseDBHelper, which keeps one custom course and its questions in a database
 * file named when the helper is made. Each test runs against Robolectric's application context.
 * Reads take a question's zero-based position, while updateQuestion and deleteQuestion take the
 * row id from getAllIDs, so the tests look the id up first. The tests also check that reading a
 * question closes its cursor, and that deleting one course's database leaves another course's file
 * in place.
 */
package com.caltalin.u_learn.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.model.CustomQuestionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CustomCourseDBHelperTest {

    /**
     * Packs the fields into an Intent and builds the item from it. The argument after the 0 is 1
     * when image bytes are given and 0 when there are none.
     */
    private static CustomQuestionItem question(String text, String answer, byte[] image) {
        Intent intent = new Intent();
        CustomQuestionItem.packageIntent(intent, text, "one", "two", "three", "four", answer,
                0, image == null ? 0 : 1, "because", "2017", image, null);
        return new CustomQuestionItem(intent);
    }

    @Test
    public void storesACourseWithItsDetailsAndQuestions() {
        Context context = RuntimeEnvironment.getApplication();
        CustomCourseDBHelper db = new CustomCourseDBHelper(context, "Algebra.db");

        Intent intent = new Intent();
        CustomCourseItem.packageIntent(intent, "Algebra", "Ada", "ada@example.com", true, "pw", 2,
                true, "Algebra.db", false, "2026-12-18 10:00", "2026-12-18 10:05");
        db.addCustomCourse(new CustomCourseItem(intent));
        db.addCustomQuestion(question("1 + 1 = ?", "b", null));
        db.addCustomQuestion(question("2 x 3 = ?", "d", new byte[]{1, 2, 3}));

        // The course reads back the values packed above; the last timestamp is the second of the
        // two passed in.
        CustomCourseItem course = db.getCustomCourse();
        assertEquals("Algebra", course.getTitle());
        assertEquals("Ada", course.getAuthor());
        assertTrue(course.getSecurity());
        assertEquals(2, course.getNoQuestions());
        assertEquals("2026-12-18 10:05", course.getLastTimeStamp());

        assertEquals(2, db.getCourseQuestionCount());
        // Positions are zero-based, so 1 is the second question added.
        assertEquals("2 x 3 = ?", db.getCustomQuestion(1).getQuestion());
        assertEquals("d", db.getSingleQuestionItem(1, CustomCourseDBHelper.KEY_ANSWER));
        // The image blob comes back byte for byte.
        assertArrayEquals(new byte[]{1, 2, 3}, db.getSingleQuestionBlob(1, CustomCourseDBHelper.KEY_QUES_IMAGE));

        // Update and delete work on row ids, not positions, so the id of the second row is read
        // first.
        int secondId = db.getAllIDs().get(1);
        db.updateQuestion(secondId, question("2 x 4 = ?", "c", null));
        assertEquals("2 x 4 = ?", db.getCustomQuestion(1).getQuestion());
        // getAllQuestionItems maps each column key to a list in position order, so index 1 is the
        // second question.
        assertEquals("c", db.getAllQuestionItems().get(CustomCourseDBHelper.KEY_ANSWER).get(1));

        db.deleteQuestion(db.getAllIDs().get(0));
        // After the first row is deleted, one row is left, and the remaining question moves to
        // position 0.
        assertEquals(1, db.getMax());
        assertEquals("2 x 4 = ?", db.getCustomQuestion(0).getQuestion());
    }

    @Test
    public void showingAQuestionLeavesNoCursorOpen() {
        CustomCourseDBHelper db = new CustomCourseDBHelper(RuntimeEnvironment.getApplication(), "Optics.db");
        db.addCustomQuestion(question("Light travels as a ?", "a", new byte[]{4}));
        assertEquals(1, db.getCourseQuestionCount());
        ShadowCloseGuard.reset(); // from here, what is opened and not closed is listed
        assertEquals("Light travels as a ?", db.getCustomQuestion(0).getQuestion());
        // Any cursor left unclosed by getCustomQuestion would appear in this list.
        assertEquals(Collections.emptyList(), ShadowCloseGuard.getErrors());
    }

    @Test
    public void deletingACourseDatabaseDeletesThatCourseOnly() {
        Context context = RuntimeEnvironment.getApplication();
        CustomCourseDBHelper optics = new CustomCourseDBHelper(context, "Optics.db");
        optics.addCustomQuestion(question("Light travels as a ?", "a", null));
        CustomCourseDBHelper algebra = new CustomCourseDBHelper(context, "Algebra.db");
        algebra.addCustomQuestion(question("1 + 1 = ?", "b", null));

        // Each helper owns its own file, so deleting the optics database must leave the algebra
        // file on disk.
        optics.deleteDatabase();
        assertFalse(context.getDatabasePath("Optics.db").exists());
        assertTrue(context.getDatabasePath("Algebra.db").exists());
    }
}
