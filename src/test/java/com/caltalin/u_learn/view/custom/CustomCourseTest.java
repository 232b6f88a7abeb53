/*
 * Robolectric tests of custom courses: the list screen with its slot footer, the add/edit form,
 * the course details screen, the question list, deleting, sharing over Bluetooth and importing
 * .ufx files. Before each test the user is logged in, transactions are started,
 * read-external-storage is granted, FileProvider's root cache is emptied and the static
 * pending-course value is reset. Helpers write course databases directly through
 * CustomCourseDBHelper; stored also adds the title to the shared-preferences set that the list
 * shows. back passes a finished child screen's result to the parent that started it, and press
 * clicks a button on the latest dialog. Main-looper work runs only when a test idles it.
 */
package com.caltalin.u_learn.view.custom;

import static com.caltalin.u_learn.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.HomeActivity;
import com.caltalin.u_learn.view.ModeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;

/** Custom courses: list, add, details and edit, delete, share and import. */
@RunWith(RobolectricTestRunner.class)
public class CustomCourseTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        new SessionManager(app).createLoginSession("Ada", null, null, ThemeUtils.UNIVERSITY);
        new TransactionManager(app).initiateTransactions();
        // Granted up front so reading files from external storage never meets a permission check
        // during a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        forgetFileProviderRoots();
        CustomCourseList.pendingCourse = 0; // a static: a new process starts with no course form open
    }

    /** FileProvider keeps the roots it found in a static cache; each test has other folders. */
    static void forgetFileProviderRoots() throws Exception {
        // Reached by reflection on the private static field; if the library has no field of this
        // name, the lookup throws and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result of {@code from}, which {@code to} started, back to {@code to}. */
    static void back(Activity to, Activity from) {
        // The child must already have called finish(); its result code and intent are then
        // delivered to the parent for the request the parent recorded.
        assertTrue(from.isFinishing());
        // Takes the next start-for-result recorded on the parent, so each call uses up one such
        // start.
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView courses(CustomCourseList list) {
        return list.findViewById(R.id.customQuestionList);
    }

    /**
     * Only course positions are valid here, because the last position of the list is the footer.
     */
    private static String titleAt(ListView courses, int i) {
        return ((CustomCourseItem) courses.getItemAtPosition(i)).getTitle();
    }

    /**
     * Casts the latest dialog, so the latest one must be an AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Idles after the click so work the button posts has run before the test goes on.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private Intent importOf(String file) {
        // A list screen started with this extra imports the database file at that path in the
        // external files folder.
        return new Intent().putExtra("com.caltalin.u_learn.DB_PATH", new File(app.getExternalFilesDir(null), file).getPath());
    }

    /** A course database as the app writes one; {@link #stored} also puts it in the user's list. */
    private CustomCourseDBHelper course(String title, String email, boolean locked, String lastStamp) {
        Intent i = new Intent();
        // The author is "Ben" and the password "pw", which the locked-course test types; the title
        // is passed twice, and the locked-course test shows the second copy acting as the course
        // path.
        CustomCourseItem.packageIntent(i, title, "Ben", email, locked, "pw", 0, true, title, false,
                "2026-01-01 08:00", lastStamp);
        new CustomCourseDBHelper(app, title).addCustomCourse(new CustomCourseItem(i));
        // A fresh helper on the same database name is returned, so callers can export, read or
        // update what was just written.
        return new CustomCourseDBHelper(app, title);
    }

    private CustomCourseDBHelper stored(String title, String email, boolean locked, String lastStamp) {
        // Reads the existing title set and copies it before adding, since a set returned by
        // SharedPreferences must not be changed in place; commit writes synchronously, so a list
        // built next sees the title.
        SharedPreferences prefs = app.getSharedPreferences(CustomCourseList.TITLE_PREFS, 0);
        Set<String> titles = new HashSet<>(prefs.getStringSet(CustomCourseList.TITLE_PREF_LIST, new HashSet<String>()));
        titles.add(title);
        prefs.edit().putStringSet(CustomCourseList.TITLE_PREF_LIST, titles).commit();
        return course(title, email, locked, lastStamp);
    }

    private void bluetoothApp() {
        // Registers a fake Bluetooth object-push launcher for ACTION_SEND with any type, so
        // sharing has a Bluetooth app to target and send intents name the com.android.bluetooth
        // package.
        ResolveInfo bluetooth = new ResolveInfo();
        bluetooth.activityInfo = new ActivityInfo();
        bluetooth.activityInfo.packageName = "com.android.bluetooth";
        bluetooth.activityInfo.name = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), bluetooth);
    }

    private static CustomCourseList list(Intent intent) {
        // The intent decides the mode: an empty one just lists courses, while DB_PATH or
        // ACTION_VIEW with a file starts an import; idle runs the loading it posts.
        CustomCourseList list = Robolectric.buildActivity(CustomCourseList.class, intent).setup().get();
        idle();
        return list;
    }

    @Test
    public void createsAddsQuestionsExportsDeletesAndImportsBackACourse() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.customCourseButton).performClick();
        CustomCourseList list = follow(home, CustomCourseList.class);
        ListView courses = courses(list);
        // The footer is the last adapter item; with no courses stored, two free slots remain.
        TextView footer = (TextView) courses.getAdapter().getView(courses.getCount() - 1, null, courses);
        assertEquals("You have 2 custom course slots left. Tap to purchase more", footer.getText().toString());

        list.findViewById(R.id.addButton).performClick();
        AddCustomCourseActivity add = follow(list, AddCustomCourseActivity.class);
        ((EditText) add.findViewById(R.id.titleEditText)).setText("Algebra");
        add.findViewById(R.id.submitButton).performClick();
        back(list, add);
        assertEquals("Algebra", titleAt(courses, 0));
        // One course uses one of the two slots.
        assertTrue(footer.getText().toString().startsWith("You have 1 custom"));

        shadowOf(courses).performItemClick(0);
        CustomCourseActivity course = follow(list, CustomCourseActivity.class);
        assertEquals("Course Title: Algebra", text(course, R.id.courseTitleTextView));
        course.findViewById(R.id.addQuestionsButton).performClick();
        CustomQuestionList questions = follow(course, CustomQuestionList.class);
        questions.findViewById(R.id.addButton).performClick();
        // The view tagged view1 in the question form must be clicked before the question text is
        // entered.
        questions.getWindow().getDecorView().findViewWithTag("view1").performClick();
        ((EditText) questions.findViewById(R.id.questionEditText)).setText("1 + 1 = ?");
        questions.findViewById(R.id.submitButton).performClick();
        questions.onBackPressed();
        idle();
        // The explicit finish makes back()'s isFinishing check hold.
        questions.finish(); // Back on a screen above others
        back(course, questions);
        assertEquals("Number of Questions: 1", text(course, R.id.noQuestionsTextView));

        // Share: the file is written, Bluetooth is switched on, and the file is sent to Bluetooth.
        bluetoothApp();
        course.findViewById(R.id.shareButton).performClick();
        // The export is named after the course title with a .ufx extension in the app's external
        // files folder.
        File exported = new File(app.getExternalFilesDir(null), "Algebra.ufx");
        assertTrue(exported.exists());
        Intent enable = shadowOf(course).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // An OK answer to the enable request is what leads the screen to start the send.
        shadowOf(course).receiveResult(enable, Activity.RESULT_OK, null);
        Intent send = shadowOf(course).getNextStartedActivity();
        assertEquals("com.android.bluetooth", send.getComponent().getPackageName());
        assertEquals("Algebra.ufx", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        course.finish();
        back(list, course);

        // The path is kept so the test can check that the database file is removed and later
        // restored by the import.
        String path = ((CustomCourseItem) courses.getItemAtPosition(0)).getPath();
        // The long-click listener is called directly with a null view; item 0 of its option list
        // is delete, which then asks for confirmation.
        courses.getOnItemLongClickListener().onItemLongClick(courses, null, 0, 0);
        shadowOf((ListView) dialog().findViewById(R.id.listView1)).performItemClick(0);
        assertEquals("Do you really want to delete this course?", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // With the only course gone, the list holds just the footer.
        assertEquals(1, courses.getCount()); // only the footer
        assertFalse(app.getDatabasePath(path).exists());

        // Opening the exported file with ACTION_VIEW imports it into a new list screen.
        CustomCourseList imported = list(new Intent(Intent.ACTION_VIEW, Uri.fromFile(exported)));
        assertEquals("Course successfully imported!", shadowOf(dialog()).getMessage().toString());
        assertEquals("Algebra", titleAt(courses(imported), 0));
        // The question is read from the old path, so the import recreated the database under the
        // same name.
        assertEquals("1 + 1 = ?", new CustomCourseDBHelper(app, path).getCustomQuestion(0).getQuestion());
    }

    @Test
    public void theFormRefusesAnEmptyTitleOrAuthorAndOffersTheLockOnlyToGoogleUsers() {
        AddCustomCourseActivity add = Robolectric.buildActivity(AddCustomCourseActivity.class).setup().get();
        // The lock option stays disabled because the setUp session was created with a null second
        // argument; the later session with an email enables it.
        assertFalse(add.findViewById(R.id.lockedRadio).isEnabled());
        add.findViewById(R.id.submitButton).performClick();
        // The title is checked first, so with both fields empty only the title error is asserted.
        assertEquals("You need to title this Course", ((EditText) add.findViewById(R.id.titleEditText)).getError());
        ((EditText) add.findViewById(R.id.titleEditText)).setText("Algebra");
        ((EditText) add.findViewById(R.id.authorEditText)).setText("");
        add.findViewById(R.id.submitButton).performClick();
        assertEquals("This course needs an author", ((EditText) add.findViewById(R.id.authorEditText)).getError());
        // A refused form stays open.
        assertFalse(add.isFinishing());

        new SessionManager(app).createLoginSession("Ada", "ada@example.com", null, ThemeUtils.UNIVERSITY);
        add = Robolectric.buildActivity(AddCustomCourseActivity.class).setup().get();
        assertEquals("ada@example.com", text(add, R.id.authorEmailText));
        add.findViewById(R.id.lockedRadio).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.editSecPassEditText).getVisibility());
    }

    @Test
    public void aCourseNeedsAFreeSlotAndTheFooterBuysOneWithMedals() {
        // Two stored courses use both free slots, which the first test shows at the start.
        stored("Biology", "", false, "2026-01-01 08:00");
        stored("Chemistry", "", false, "2026-01-01 08:00");
        CustomCourseList list = list(new Intent());
        list.findViewById(R.id.addButton).performClick();
        assertEquals("Purchase more slots to add more courses", ShadowToast.getTextOfLatestToast());
        // No form is started when every slot is in use.
        assertNull(shadowOf(list).getNextStartedActivity());

        ListView courses = courses(list);
        TextView footer = (TextView) courses.getAdapter().getView(courses.getCount() - 1, null, courses);
        // Medals are granted before the footer opens the purchase dialog, where the gold medal
        // buys one slot.
        new TransactionManager(app).giveMedals(5, TransactionManager.JACKO_MEDALS);
        footer.performClick();
        dialog().findViewById(R.id.goldMedal).performClick();
        assertEquals("You have 1 custom course slots left. Tap to purchase more", footer.getText().toString());
        list.findViewById(R.id.addButton).performClick();
        // The add button now starts the form; follow fails if it does not.
        follow(list, AddCustomCourseActivity.class);
    }

    @Test
    public void lockedCoursesAskTheirPasswordOrStayClosedAndStartOpensTheModes() {
        new SessionManager(app).createLoginSession("Ada", "ada@example.com", null, ThemeUtils.UNIVERSITY);
        stored("Physics", "ben@example.com", true, "2026-01-01 08:00");
        stored("Algebra", "ada@example.com", true, "2026-01-01 08:00");
        CustomCourseList list = list(new Intent());
        ListView courses = courses(list);
        // The list order is not assumed, so the Physics position is found by title.
        int physics = titleAt(courses, 0).equals("Physics") ? 0 : 1;

        shadowOf(courses).performItemClick(physics);
        CustomCourseActivity other = follow(list, CustomCourseActivity.class);
        assertEquals("Editable: No", text(other, R.id.editSecTextView));
        // A locked course owned by another email can be opened and started but neither edited nor
        // extended.
        assertFalse(other.findViewById(R.id.editButton).isEnabled());
        assertFalse(other.findViewById(R.id.addQuestionsButton).isEnabled());
        other.findViewById(R.id.startButton).performClick();
        // Starting the course passes its path, here equal to the title, to the mode screen.
        assertEquals("Physics", follow(other, ModeActivity.class).getIntent().getStringExtra("coursePath"));

        shadowOf(courses).performItemClick(1 - physics);
        CustomCourseActivity own = follow(list, CustomCourseActivity.class);
        own.findViewById(R.id.editButton).performClick();
        ((EditText) dialog().findViewById(R.id.passwordEditText)).setText("wrong");
        // A wrong password shows a toast and starts nothing.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(own).getNextStartedActivity());
        own.findViewById(R.id.editButton).performClick();
        ((EditText) dialog().findViewById(R.id.passwordEditText)).setText("pw");
        press(AlertDialog.BUTTON_POSITIVE);

        AddCustomCourseActivity edit = follow(own, AddCustomCourseActivity.class);
        assertEquals("Algebra", text(edit, R.id.titleEditText));
        ((EditText) edit.findViewById(R.id.titleEditText)).setText("Algebra II");
        edit.findViewById(R.id.submitButton).performClick(); // author Ben: asks whether Ada takes over
        // Declining the takeover still saves the new title.
        press(AlertDialog.BUTTON_NEGATIVE);
        back(own, edit);
        assertEquals("Course Title: Algebra II", text(own, R.id.courseTitleTextView));
        own.finish();
        back(list, own);
        // The renamed course keeps its position in the list.
        assertEquals("Algebra II", titleAt(courses, 1 - physics));
    }

    @Test
    public void importRefusesABadFileAsksBeforeReplacingAVersionAndNeedsAFreeSlot() throws Exception {
        File bad = new File(app.getExternalFilesDir(null), "bad.ufx");
        try (FileWriter w = new FileWriter(bad)) {
            w.write("not a course");
        }
        CustomCourseList list = list(importOf("bad.ufx"));
        // A file that is not a course database is refused with a toast, and the list keeps only
        // its footer.
        assertEquals("Wrong or Corrupted Database File", ShadowToast.getTextOfLatestToast());
        assertEquals(1, courses(list).getCount());

        CustomCourseDBHelper bio = stored("Biology", "", false, "2026-03-01 12:30");
        // The file is exported while the stored stamp is 12:30, so the file carries the newer
        // stamp.
        bio.exportToExternalStorage("Biology", "Biology", ".ufx");
        CustomCourseItem older = bio.getCustomCourse();
        older.setLastTimeStamp("2026-03-01 11:00"); // 12:30 is later than 11:00
        bio.updateCustomCourse(older);
        list(importOf("Biology.ufx"));
        // The import offers to update because the file's 12:30 is newer than the stored 11:00.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(
                "You're importing  a newer version of this course, do you really want to  update it?"));
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting replaces the stored course with the file's version, which brings back the
        // 12:30 stamp.
        assertEquals("2026-03-01 12:30", new CustomCourseDBHelper(app, "Biology").getCustomCourse().getLastTimeStamp());

        // A second course fills the free slots; a third one can come in only with a bought slot.
        course("Chemistry", "", false, "2026-01-01 08:00").exportToExternalStorage("Chemistry", "Chemistry", ".ufx");
        // After export the Chemistry database is deleted and its title was never stored, so
        // importing it adds a new course.
        new CustomCourseDBHelper(app, "Chemistry").deleteDatabase();
        // Biology and Zoology now fill both free slots.
        stored("Zoology", "", false, "2026-01-01 08:00");
        new TransactionManager(app).giveMedals(5, TransactionManager.JACKO_MEDALS);
        CustomCourseList full = list(importOf("Chemistry.ufx"));
        assertEquals("NO MORE FREE COURSE SLOTS!", shadowOf(dialog()).getTitle().toString());
        // Accepting the no-slots dialog opens the purchase dialog; buying with the gold medal then
        // finishes the import.
        press(AlertDialog.BUTTON_POSITIVE);
        dialog().findViewById(R.id.goldMedal).performClick();
        assertEquals("Course successfully imported!", shadowOf(dialog()).getMessage().toString());
        // Three courses plus the footer.
        assertEquals(3, courses(full).getCount() - 1);
    }

    @Test
    public void sharingWithoutBluetoothTellsTheUserAndTheHelpDialogSharesAZip() {
        stored("Biology", "", false, "2026-01-01 08:00");
        // With Bluetooth unsupported, sharing falls back to a toast telling the user.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        CustomCourseList list = list(new Intent());
        shadowOf(courses(list)).performItemClick(0);
        CustomCourseActivity course = follow(list, CustomCourseActivity.class);
        course.findViewById(R.id.shareHelpText).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the help dialog writes the course as a zip named title_ufx in the external
        // files folder.
        assertTrue(new File(app.getExternalFilesDir(null), "Biology_ufx.zip").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Device does not support bluetooth"));
    }

    @Test
    public void lockedExplanationsAreSavedAndStayLockedWhenTheCourseIsEdited() {
        CustomCourseList list = list(new Intent());
        list.findViewById(R.id.addButton).performClick();
        AddCustomCourseActivity add = follow(list, AddCustomCourseActivity.class);
        ((EditText) add.findViewById(R.id.titleEditText)).setText("Algebra");
        // Explanations are locked when the course is created, and the database keeps that setting.
        add.findViewById(R.id.expLock).performClick();
        add.findViewById(R.id.submitButton).performClick();
        back(list, add);
        String path = ((CustomCourseItem) courses(list).getItemAtPosition(0)).getPath();
        assertTrue(new CustomCourseDBHelper(app, path).getCustomCourse().getExpLockStatus());

        shadowOf(courses(list)).performItemClick(0);
        CustomCourseActivity course = follow(list, CustomCourseActivity.class);
        course.findViewById(R.id.editButton).performClick();
        AddCustomCourseActivity edit = follow(course, AddCustomCourseActivity.class);
        // Submitting the edit form without changes leaves the lock set.
        edit.findViewById(R.id.submitButton).performClick();
        back(course, edit);
        assertTrue(new CustomCourseDBHelper(app, path).getCustomCourse().getExpLockStatus());
    }

    @Test
    public void bluetoothSwitchedOnAfterTheScreenTurnedSendsTheCourse() {
        stored("Biology", "", false, "2026-01-01 08:00");
        bluetoothApp();
        CustomCourseList list = list(new Intent());
        shadowOf(courses(list)).performItemClick(0);
        ActivityController<CustomCourseActivity> course =
                Robolectric.buildActivity(CustomCourseActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        course.get().findViewById(R.id.shareButton).performClick();
        Intent enable = shadowOf(course.get()).getNextStartedActivityForResult().intent;
        // The enable request was started by the screen before it was rebuilt; the OK result is
        // delivered to the new instance, which must still send the course.
        course.recreate();
        shadowOf(course.get()).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals("com.android.bluetooth", shadowOf(course.get()).getNextStartedActivity().getComponent().getPackageName());
    }
}
