/*
 * Robolectric tests of GPACalculator, reached from ToolsActivity, and of LoadCourseActivity, which
 * fills the calculator from a course-list database on background threads. gpaShown presses
 * Calculate and reads the result dialog. openLoader waits through await until all three spinners
 * are enabled and filled. returnResult passes the loader's result back to the calculator by hand.
 * Because the loader works on real threads, await and settled combine idling the main looper with
 * sleeping. The expected figures are credit-weighted averages that work out with A=5, B=4, C=3,
 * D=2 and F=0 points per credit.
 */
package com.caltalin.u_learn.view.casual;

import static com.caltalin.u_learn.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.HomeActivity;
import com.caltalin.u_learn.view.ToolsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The GPA calculator, opened from the tools screen, by hand and with courses loaded from the course-list database. */
@RunWith(RobolectricTestRunner.class)
public class GpaCalculatorTest {

    @Before
    public void signUp() {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Ada", null, null, ThemeUtils.UNIVERSITY);
        new TransactionManager(RuntimeEnvironment.getApplication()).initiateTransactions();
    }

    /** Idles the main looper until the app's background work has made the condition true. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each of at most 1500 rounds moves the main looper's clock on by 10 ms and sleeps 10 ms
        // of real time so background threads can finish, about 15 s of waiting at most; the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String gpaShown(GPACalculator gpa) {
        // Tapping Calculate and idling brings up the "Your GPA" dialog, whose message is read
        // after the neutral button closes it.
        gpa.findViewById(R.id.calculateButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your GPA", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        return shadowOf(dialog).getMessage().toString();
    }

    private static GPACalculator openFromTools() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        tools.findViewById(R.id.gpaButton).performClick();
        return follow(tools, GPACalculator.class);
    }

    @Test
    public void gpaByHandWithRowsAddedAndRemoved() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.toolsButton).performClick();
        ToolsActivity tools = follow(home, ToolsActivity.class);
        tools.findViewById(R.id.gpaButton).performClick();
        GPACalculator gpa = follow(tools, GPACalculator.class);

        // Rows 1 and 2 come from the layout and have resource ids; rows added later are looked up
        // by number.
        type(gpa, R.id.creditEdit1, "3");
        type(gpa, R.id.gradeEdit1, "A");
        type(gpa, R.id.creditEdit2, "2");
        type(gpa, R.id.gradeEdit2, "c");
        // 3 credits of A and 2 of C give (3×5 + 2×3) / 5 = 21 / 5 = 4.2, with the lower-case c
        // accepted as C.
        assertEquals("Number of Courses = 2\nTotal Credit Load = 5\nGPA = 4.2", gpaShown(gpa));

        gpa.findViewById(R.id.addButton).performClick();
        gpa.findViewById(R.id.addButton).performClick();
        // The two added rows are found as 2002/3002 and 2003/3003 for their credit and grade
        // fields.
        type(gpa, 2002, "5");
        type(gpa, 3002, "B");
        type(gpa, 2003, "2");
        type(gpa, 3003, "F");
        // Over 12 credits: (15 + 6 + 5×4 + 2×0) / 12 = 41 / 12 = 3.4166…
        assertEquals("Number of Courses = 4\nTotal Credit Load = 12\nGPA = 3.4166666666666665", gpaShown(gpa));

        gpa.findViewById(R.id.removeButton).performClick();
        // Remove takes away the last added row first.
        assertNull(gpa.findViewById(3003));
        // Without the F row the sum is still 41, now over 10 credits: 4.1.
        assertEquals("Number of Courses = 3\nTotal Credit Load = 10\nGPA = 4.1", gpaShown(gpa));
        gpa.findViewById(R.id.removeButton).performClick();
        gpa.findViewById(R.id.removeButton).performClick();
        assertNull(gpa.findViewById(3002));
        // After the further clicks only the two layout rows count, which gives 4.2 again.
        assertTrue(gpaShown(gpa).endsWith("GPA = 4.2"));
    }

    /** Opens the loader from the calculator's load item and picks University of Lagos, Computer Science, 200 level. */
    private static LoadCourseActivity openLoader(GPACalculator gpa) throws InterruptedException {
        // action_load is the calculator's load menu item; follow returns the loader it starts.
        shadowOf(gpa).clickMenuItem(R.id.action_load);
        LoadCourseActivity load = follow(gpa, LoadCourseActivity.class);
        Spinner inst = load.findViewById(R.id.instSpinner);
        Spinner dept = load.findViewById(R.id.deptSpinner);
        Spinner lvl = load.findViewById(R.id.lvlSpinner);
        // The spinners are filled on background threads, so the test waits until all three are
        // enabled and the level list has entries.
        await(() -> inst.isEnabled() && dept.isEnabled() && lvl.isEnabled() && lvl.getCount() > 0);
        assertEquals("University of Lagos", inst.getSelectedItem());
        assertEquals(3, dept.getCount());
        assertEquals("UNILAG_Computer_Science", dept.getSelectedItem());
        assertEquals(4, lvl.getCount());
        // Position 1 is the second level, 200, as the title of the loaded-course dialog confirms.
        lvl.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        return load;
    }

    private static void returnResult(GPACalculator gpa, LoadCourseActivity load) {
        shadowOf(Looper.getMainLooper()).idle();
        // The loader must already have finished with a result before that result is handed on.
        assertTrue(load.isFinishing());
        ShadowActivity shadow = shadowOf(load);
        // Robolectric does not deliver results between activities by itself, so the request the
        // calculator started is paired with the loader's result code and intent.
        shadowOf(gpa).receiveResult(shadowOf(gpa).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadedCourseListSuggestsCoursesAndFillsCredits() throws InterruptedException {
        GPACalculator gpa = openFromTools();
        LoadCourseActivity load = openLoader(gpa);
        // Load returns the whole course list, which then feeds the suggestions of the course
        // fields.
        load.findViewById(R.id.loadButton).performClick();
        returnResult(gpa, load);

        AutoCompleteTextView course1 = gpa.findViewById(R.id.courseEdit1);
        // The four courses of the chosen list are offered as completions, each written as code:
        // title.
        assertEquals(4, course1.getAdapter().getCount());
        assertEquals("CSC201: Intermediate Computer Science I", course1.getAdapter().getItem(0));
        course1.requestFocus();
        course1.setText("CSC20");
        course1.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Entry 2 of the drop-down filtered by "CSC20" is the practical course.
        course1.setListSelection(2);
        course1.performCompletion();
        assertEquals("CSC203: Computer Science Practical 200", course1.getText().toString());
        TextView credit1 = gpa.findViewById(R.id.creditEdit1);
        // The credit is filled in from the picked course asynchronously, so the test waits for it.
        await(() -> credit1.getText().toString().equals("1"));
    }

    @Test
    public void loadSelectedFillsRowsWithCheckedCoursesAndCancelReturnsNothing() throws InterruptedException {
        GPACalculator gpa = openFromTools();
        LoadCourseActivity load = openLoader(gpa);
        load.findViewById(R.id.loadSelectButton).performClick();
        // The progress dialog shown while the courses load is also an AlertDialog, so it is
        // excluded until the list dialog appears.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("UNILAG_Computer_Science 200", shadowOf(dialog).getTitle().toString());
        Button loadButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Load 4 course(s)", loadButton.getText().toString());
        ListView list = dialog.findViewById(R.id.listView1);
        // Clicking position 2 unticks that course, and the button count falls from 4 to 3.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("Load 3 course(s)", loadButton.getText().toString());
        loadButton.performClick();
        returnResult(gpa, load);

        assertEquals("CSC201: Intermediate Computer Science I", ((TextView) gpa.findViewById(R.id.courseEdit1)).getText().toString());
        // Checked courses fill the rows in order: the two layout rows first, then the first added
        // row, read through ids 1002 and 2002.
        assertEquals("3", ((TextView) gpa.findViewById(R.id.creditEdit2)).getText().toString());
        assertEquals("CSC204: Seminar in Computer Science 200", ((TextView) gpa.findViewById(1002)).getText().toString());
        assertEquals("2", ((TextView) gpa.findViewById(2002)).getText().toString());
        type(gpa, R.id.gradeEdit1, "A");
        type(gpa, R.id.gradeEdit2, "B");
        type(gpa, 3002, "D");
        // Credits 3 + 3 + 2 = 8, and (3×5 + 3×4 + 2×2) / 8 = 31 / 8 = 3.875.
        assertEquals("Number of Courses = 3\nTotal Credit Load = 8\nGPA = 3.875", gpaShown(gpa));

        LoadCourseActivity again = openLoader(gpa);
        again.findViewById(R.id.cancelButton).performClick();
        // Cancel finishes the loader with RESULT_CANCELED, and the rows and GPA must stay as they
        // were.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        returnResult(gpa, again);
        assertEquals("2", ((TextView) gpa.findViewById(2002)).getText().toString());
        assertEquals("Number of Courses = 3\nTotal Credit Load = 8\nGPA = 3.875", gpaShown(gpa));
    }

    /** Two choices made one right after the other, as the spinner reports them to the loader. */
    private static void chooseTwice(Spinner spinner, int first, int second) {
        // Calls the listener directly, so the second choice arrives before the work started by the
        // first one can finish.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, first, first);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, second, second);
    }

    /** What the spinner offers once the loader's background work has settled. */
    private static List<Object> settled(Spinner spinner) throws InterruptedException {
        // Gives any background load still running time to post its result before the list is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i));
        return items;
    }

    @Test
    public void quickChoicesOfInstitutionAndDepartmentOfferTheLastChoicesListsOnce() throws InterruptedException {
        LoadCourseActivity load = openLoader(openFromTools());
        Spinner inst = load.findViewById(R.id.instSpinner);
        Spinner dept = load.findViewById(R.id.deptSpinner);
        Spinner lvl = load.findViewById(R.id.lvlSpinner);

        chooseTwice(dept, 1, 2);
        await(() -> lvl.getCount() >= 5);
        // Only the second department's levels are offered, each once, although two loads were
        // started.
        assertEquals(Arrays.asList("100", "200", "300", "400", "500"), settled(lvl));

        chooseTwice(inst, 1, 2);
        // The last institution's departments and levels replace the earlier ones, with no
        // duplicates.
        await(() -> "OAU_Physics".equals(dept.getSelectedItem()) && lvl.getCount() == 4);
        assertEquals(Arrays.asList("OAU_Physics", "OAU_Law"), settled(dept));
        assertEquals(Arrays.asList("100", "200", "300", "400"), settled(lvl));
    }
}
