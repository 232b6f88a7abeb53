/*
 * Robolectric tests for editing a custom course's questions: add, edit, delete and attach images.
 * Each test logs in and stores an "Algebra" course with no questions. It builds that course's
 * screen and reaches CustomQuestionList through the add-questions button, then reads back what the
 * list wrote through CustomCourseDBHelper. Grid cells are found by their "view"+number tags, and
 * every tap drains the main looper before the next step. For image picks, Gallery is registered as
 * the "media" provider and answers with the file path held in its static path field. Tests that
 * pick an image set that field first.
 */
package com.caltalin.u_learn.view.custom;

import static com.caltalin.u_learn.view.custom.CustomCourseTest.back;
import static com.caltalin.u_learn.view.custom.CustomCourseTest.idle;
import static com.caltalin.u_learn.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.model.CustomQuestionItem;
import com.caltalin.u_learn.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The questions of a custom course: the grid, add, delete, edit with images. */
@RunWith(RobolectricTestRunner.class)
public class CustomQuestionsTest {

    /**
     * Application context used for the session, the database helpers and the package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Course screen built in openTheCourse; tests start the question list from it and check its
     * labels again after the list returns.
     */
    private CustomCourseActivity course;

    /** The gallery's media store: answers the picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so it is shared by every query. Null makes the cursor empty, which is how a pick
         * with no file is simulated.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores every argument, so any lookup of any picked image gets the same single DATA
         * column with path as its only value.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) c.addRow(new Object[]{path}); // no path: the picked image has no row
            return c;
        }
        @Override public String getType(Uri u) { return "image/png"; }
        /**
         * Writes change nothing: no URI comes back and no rows are counted.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Runs CustomCourseTest.forgetFileProviderRoots before any screen exists. It then uses one
     * intent both to store the course under the path "Algebra" and to build the course activity,
     * so the screen and the database describe the same course.
     */
    @Before
    public void openTheCourse() throws Exception {
        CustomCourseTest.forgetFileProviderRoots();
        new SessionManager(app).createLoginSession("Ada", null, null, ThemeUtils.UNIVERSITY);
        Intent i = new Intent(app, CustomCourseActivity.class);
        // The 0 sits in the slot that CustomSessionTest.course fills with its question count, so
        // the course starts empty.
        CustomCourseItem.packageIntent(i, "Algebra", "Ada", "", false, "", 0, true, "Algebra", false,
                "2026-01-01 08:00", "2026-01-01 08:00");
        new CustomCourseDBHelper(app, "Algebra").addCustomCourse(new CustomCourseItem(i));
        course = Robolectric.buildActivity(CustomCourseActivity.class, i).setup().get();
    }

    /**
     * Tags are 1-based: tapping 2 opens the question stored at database index 1. The idle lets the
     * click's posted work finish before the test types into the form.
     */
    private static void tap(Activity a, int number) {
        a.getWindow().getDecorView().findViewWithTag("view" + number).performClick();
        idle();
    }

    /**
     * Sets the text directly, with no key events, before submit reads the fields.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The three adds create default questions titled "The Question n". The third is read back at
     * index 2, so titles count from 1 and database indices from 0.
     */
    @Test
    public void addsEditsAndDeletesQuestionsAndHandsTheCountBack() {
        course.findViewById(R.id.addQuestionsButton).performClick();
        CustomQuestionList questions = follow(course, CustomQuestionList.class);
        for (int i = 0; i < 3; i++) questions.findViewById(R.id.addButton).performClick();
        CustomCourseDBHelper db = new CustomCourseDBHelper(app, "Algebra");
        assertEquals("The Question 3", db.getCustomQuestion(2).getQuestion());

        // Opens the second cell's edit form on the same activity; the typed fields and option C
        // are written by submit.
        tap(questions, 2);
        type(questions, R.id.questionEditText, "2 x 3 = ?");
        type(questions, R.id.cOptionEditText, "6");
        type(questions, R.id.expEditText, "two threes");
        // Choosing radio C stores the answer as the letter "c".
        questions.findViewById(R.id.radioC).performClick();
        questions.findViewById(R.id.submitButton).performClick();
        CustomQuestionItem edited = db.getCustomQuestion(1);
        assertEquals("2 x 3 = ?", edited.getQuestion());
        assertEquals("6", edited.getCOption());
        assertEquals("c", edited.getAnswer());
        assertEquals("two threes", edited.getExplanation());
        // Back closes the form and returns to the grid; the idle lets the grid redraw before the
        // toolbar menu is used.
        questions.onBackPressed();
        idle();

        Toolbar bar = questions.findViewById(R.id.tool_bar_shadow);
        assertNotNull(bar.getMenu().findItem(R.id.action_del_mode));
        // In delete mode, taps on cells 1 and 3 select them instead of opening them, and the add
        // button then deletes the selection. Worked: three questions minus the first and third
        // leave only the edited one, now at index 0, and cell 2 becomes empty.
        shadowOf(questions).clickMenuItem(R.id.action_del_mode);
        tap(questions, 1);
        tap(questions, 3);
        questions.findViewById(R.id.addButton).performClick();
        idle();
        assertEquals(1, db.getCourseQuestionCount());
        assertEquals("2 x 3 = ?", db.getCustomQuestion(0).getQuestion());
        assertEquals("", ((TextView) questions.getWindow().getDecorView().findViewWithTag("view2")).getText());

        // Finishing first lets back hand the list's result to the course screen.
        questions.finish(); // Back on a screen above others
        // The course screen now shows the new count of 1, and its last-date label no longer ends
        // with the time the course was stored with, so the change time was written.
        back(course, questions);
        assertEquals("Number of Questions: 1", ((TextView) course.findViewById(R.id.noQuestionsTextView)).getText());
        assertFalse(((TextView) course.findViewById(R.id.lastDateTextView)).getText().toString().endsWith("08:00"));
    }

    /**
     * Grants both permissions up front so each button starts its intent directly. Registers a
     * camera activity so ACTION_IMAGE_CAPTURE has a handler to resolve.
     */
    @Test
    public void questionImageFromTheGalleryAndExplanationImageFromTheCameraAreSavedOnSubmit() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // "media" is the authority of MediaStore URIs, so the picked content URI below resolves to
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Roots external storage at the parent of Pictures, so the FileProvider path handed to the
        // camera maps to the same Pictures directory where the test writes the shot.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath()); // as on a device
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // A real 300×300 PNG, so decoding the gallery file succeeds.
        File picked = new File(app.getExternalFilesDir(null), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picked.getPath();

        course.findViewById(R.id.addQuestionsButton).performClick();
        CustomQuestionList questions = follow(course, CustomQuestionList.class);
        questions.findViewById(R.id.addButton).performClick();
        tap(questions, 1);

        questions.findViewById(R.id.loadQueImageButton).performClick();
        // The pick is started for a result. The reply carries an image URI with id "7", and
        // Gallery answers any id with path.
        Intent pick = shadowOf(questions).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(questions).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        questions.findViewById(R.id.takeExpPhotoButton).performClick();
        Intent take = shadowOf(questions).getNextStartedActivityForResult().intent;
        // The camera is played by the test: it writes a PNG under the output URI's last segment,
        // then reports RESULT_OK with no data intent.
        Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.caltalin.u_learn.fileprovider", output.getAuthority());
        File shot = new File(pictures, output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(shot)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(questions).receiveResult(take, Activity.RESULT_OK, null);

        questions.findViewById(R.id.submitButton).performClick();
        CustomQuestionItem saved = new CustomCourseDBHelper(app, "Algebra").getCustomQuestion(0);
        // Presence 3 stands for both images, the value CustomSessionTest.course stores for
        // questions that have a question image and an explanation image.
        assertEquals(3, saved.getImgPresence());
        assertNotNull(saved.getQuestionImage());
        assertNotNull(saved.getExplanationImage());
    }

    /**
     * Returns the controller, not the activity, so a caller can recreate the list. It adds one
     * question, opens it and delivers a gallery pick of id 7, so callers must set Gallery.path
     * beforehand.
     */
    private ActivityController<CustomQuestionList> questionOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Gallery.class, "media");
        course.findViewById(R.id.addQuestionsButton).performClick();
        ActivityController<CustomQuestionList> questions =
                Robolectric.buildActivity(CustomQuestionList.class, shadowOf(course).getNextStartedActivity()).setup();
        questions.get().findViewById(R.id.addButton).performClick();
        tap(questions.get(), 1);
        questions.get().findViewById(R.id.loadQueImageButton).performClick();
        Intent pick = shadowOf(questions.get()).getNextStartedActivityForResult().intent;
        shadowOf(questions.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        return questions;
    }

    @Test
    public void aGalleryPickWithNoFileMarksNoQuestionImage() {
        // With no path, Gallery's cursor has no row, so submit records no question image and
        // presence stays 0.
        Gallery.path = null;
        CustomQuestionList questions = questionOne().get();
        questions.findViewById(R.id.submitButton).performClick();
        assertEquals(0, new CustomCourseDBHelper(app, "Algebra").getCustomQuestion(0).getImgPresence());
    }

    /**
     * The picked file is a valid PNG during the pick and is then overwritten with text. With
     * invalid image data disallowed, decoding it fails on recreation, and the test checks that the
     * form is still built.
     */
    @Test
    public void theFormTurnsAfterThePickedFileIsNoLongerAnImage() throws Exception {
        File picked = new File(app.getExternalFilesDir(null), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picked.getPath();
        ActivityController<CustomQuestionList> questions = questionOne();
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write("no longer an image".getBytes());
        }
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device
        questions.recreate();
        assertNotNull(questions.get().findViewById(R.id.submitButton));
    }
}
