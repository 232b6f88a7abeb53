/*
 * Robolectric tests that drive the matrix determinant, simultaneous-equation and quick-solve
 * screens, each opened by clicking its button on a fresh tools screen. Before every test, signUp
 * logs a user in and starts transactions. The matrix and equation helpers write numbers into
 * fields listed row by row, press the shared calculate button and read the shared result view. The
 * quick-solve helpers read the shown question, work out its answer and press digit keys. Work
 * queued on the main looper runs only when a test idles it, so spinner changes and timers are
 * followed by idle or idleFor.
 */
package com.caltalin.u_learn.view.casual;

import static com.caltalin.u_learn.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.ToolsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The matrix, simultaneous-equation and quick-solve tools, opened from the tools screen. */
@RunWith(RobolectricTestRunner.class)
public class SolverToolsTest {

    /**
     * Indexed by digit value, so KEYS[d] is the button for digit d; key() relies on this with c -
     * '0', for example '7' giving btn7.
     */
    private static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    /**
     * Runs before each test, so every screen opens for a logged-in user with the university theme
     * and initialised transactions.
     */
    @Before
    public void signUp() {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Ada", null, null, ThemeUtils.UNIVERSITY);
        new TransactionManager(RuntimeEnvironment.getApplication()).initiateTransactions();
    }

    /**
     * Builds and resumes a new tools screen, clicks the given button and passes the started screen
     * to follow, which must yield an instance of tool.
     */
    private static <T extends Activity> T open(int button, Class<T> tool) {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        tools.findViewById(button).performClick();
        return follow(tools, tool);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The idle afterwards lets the selection callback run, so rows shown or hidden for the new
     * size are in place before the next assertion.
     */
    private static void pick(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        idle();
    }

    /**
     * Pairs ids and values by position and writes each integer as text; values needs at least
     * ids.length entries, and any extras are ignored.
     */
    private static void fill(Activity a, int[] ids, int... values) {
        for (int i = 0; i < ids.length; i++) ((TextView) a.findViewById(ids[i])).setText(String.valueOf(values[i]));
    }

    /**
     * The matrix and equation screens both use getDet as their button and showDet as their output,
     * so one helper serves both.
     */
    private static String calculate(Activity a) {
        a.findViewById(R.id.getDet).performClick();
        return ((TextView) a.findViewById(R.id.showDet)).getText().toString();
    }

    /**
     * Row-major ids: the letter picks the row and the digit picks the column, so M2 reads a1 a2 /
     * b1 b2.
     */
    private static final int[] M2 = {R.id.a1, R.id.a2, R.id.b1, R.id.b2};
    private static final int[] M3 = {R.id.a1, R.id.a2, R.id.a3, R.id.b1, R.id.b2, R.id.b3, R.id.c1, R.id.c2, R.id.c3};
    private static final int[] M4 = {R.id.a1, R.id.a2, R.id.a3, R.id.a4, R.id.b1, R.id.b2, R.id.b3, R.id.b4,
            R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.d1, R.id.d2, R.id.d3, R.id.d4};

    @Test
    public void matrixDeterminantsOfEachSizeAndAnEmptyFieldRefused() {
        MatrixCalculator m = open(R.id.matrixButton, MatrixCalculator.class);
        // The screen starts at 2×2, so the third row is hidden.
        assertEquals(View.GONE, m.findViewById(R.id.tableRow3).getVisibility());
        fill(m, M2, 3, 8, 4, 6);
        // For [[3,8],[4,6]]: 3·6 − 8·4 = 18 − 32 = −14, shown with one decimal place.
        assertEquals("-14.0", calculate(m));

        // Spinner position 1 selects 3×3, so c3 appears while the fourth column stays hidden.
        pick(m, R.id.matrixSpinner, 1);
        assertEquals(View.VISIBLE, m.findViewById(R.id.c3).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.a4).getVisibility());
        fill(m, M3, 6, 1, 1, 4, -2, 5, 2, 8, 7);
        // Expanding along the first row: 6(−14−40) − 1(28−10) + 1(32+4) = −324 − 18 + 36 = −306.
        assertEquals("-306.0", calculate(m));

        pick(m, R.id.matrixSpinner, 2);
        // The second column holds a single 1 (row three), so the determinant is −1 times the minor
        // [[1,2,−1],[3,0,5],[1,5,0]] = −30, giving 30.
        fill(m, M4, 1, 0, 2, -1, 3, 0, 0, 5, 2, 1, 4, -3, 1, 0, 5, 0);
        assertEquals("30.0", calculate(m));

        ((TextView) m.findViewById(R.id.d2)).setText("");
        // With d2 emptied the result text keeps the last value, which shows the calculation was
        // refused rather than rerun.
        assertEquals("30.0", calculate(m));
        assertEquals("Some fields are empty", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each row holds the unknowns' coefficients in columns 1..n and the right-hand side in column
     * 5, whatever the number of unknowns.
     */
    private static final int[] S2 = {R.id.a1, R.id.a2, R.id.a5, R.id.b1, R.id.b2, R.id.b5};
    private static final int[] S3 = {R.id.a1, R.id.a2, R.id.a3, R.id.a5, R.id.b1, R.id.b2, R.id.b3, R.id.b5,
            R.id.c1, R.id.c2, R.id.c3, R.id.c5};
    private static final int[] S4 = {R.id.a1, R.id.a2, R.id.a3, R.id.a4, R.id.a5, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5,
            R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.d1, R.id.d2, R.id.d3, R.id.d4, R.id.d5};

    @Test
    public void simultaneousEquationsOfTwoThreeAndFourUnknownsAndAnEmptyFieldRefused() {
        SimultaneousSolver s = open(R.id.simultaneousButton, SimultaneousSolver.class);
        // Before any calculation the result shows a placeholder for each unknown of the current
        // size.
        assertEquals("w = ?, x = ?", ((TextView) s.findViewById(R.id.showDet)).getText().toString());
        fill(s, S2, 2, 3, 8, 1, -1, -1);
        // 2w + 3x = 8 and w − x = −1 give w = 1, x = 2; answers are joined by a comma, a newline
        // and a space.
        assertEquals("w = 1.0,\n x = 2.0", calculate(s));

        pick(s, R.id.equationSpinner, 1);
        assertEquals("w = ?, x = ?, y = ?", ((TextView) s.findViewById(R.id.showDet)).getText().toString());
        // Check: 1+2+3 = 6, 2−2+3 = 3, 1+4−3 = 2.
        fill(s, S3, 1, 1, 1, 6, 2, -1, 1, 3, 1, 2, -1, 2);
        assertEquals("w = 1.0,\n x = 2.0,\n y = 3.0", calculate(s));

        pick(s, R.id.equationSpinner, 2);
        // Check: 1+2+3+4 = 10, 1−2+3−4 = −2, 2+2−3+4 = 5, 1+4+9−4 = 10.
        fill(s, S4, 1, 1, 1, 1, 10, 1, -1, 1, -1, -2, 2, 1, -1, 1, 5, 1, 2, 3, -1, 10);
        assertEquals("w = 1.0,\n x = 2.0,\n y = 3.0,\n z = 4.0", calculate(s));

        ((TextView) s.findViewById(R.id.c5)).setText("");
        // The unchanged text shows the emptied c5 stopped the solve.
        assertEquals("w = 1.0,\n x = 2.0,\n y = 3.0,\n z = 4.0", calculate(s));
        assertEquals("Some fields are empty", ShadowToast.getTextOfLatestToast());
    }

    /** The answer to the question the quick-solve screen shows, e.g. "12 ÷ 3". */
    private static int answer(Activity q) {
        // Expects exactly operand, operator and operand separated by single spaces.
        String[] sum = ((TextView) q.findViewById(R.id.sumText)).getText().toString().split(" ");
        int a = Integer.parseInt(sum[0]), b = Integer.parseInt(sum[2]);
        switch (sum[1]) {
            case "+": return a + b;
            case "-": return a - b;
            case "\u00d7": return a * b;
            // Any operator other than the three above must be ÷; division is integer division, so
            // "12 ÷ 3" gives 4.
            default: assertEquals("\u00f7", sum[1]); return a / b;
        }
    }

    /**
     * Every character must be a digit 0–9, so the answer typed this way must not be negative.
     */
    private static void key(Activity q, String digits) {
        for (char c : digits.toCharArray()) q.findViewById(KEYS[c - '0']).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A first digit that is not the whole answer: it starts the session without scoring. */
    private static String wrongDigit(Activity q) {
        // The first digit of answer + 1 never equals the answer: for 9 it gives "1", for 4 it
        // gives "5", for 19 it gives "2".
        return String.valueOf(answer(q) + 1).substring(0, 1);
    }

    @Test
    public void quickSolveScoresRightAnswersAndKeepsTheHighScorePerTimeSetting() {
        QuickSolveActivity q = open(R.id.quickSolveButton, QuickSolveActivity.class);
        assertEquals("Current 30 second Hi-Score: 0", text(q, R.id.hiText));
        // A wrong full answer followed by Clear leaves the score at 0.
        key(q, String.valueOf(answer(q) + 1));
        q.findViewById(R.id.btnClear).performClick();
        assertEquals("0", text(q, R.id.solvedText));
        // Typing the right digits scores at once, with no submit step, and empties the answer
        // field.
        key(q, String.valueOf(answer(q)));
        assertEquals("1", text(q, R.id.solvedText));
        assertEquals("", text(q, R.id.answerText));

        // 31 seconds passes the default 30-second limit, so the timer stops at zero and the end
        // dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("00.000", text(q, R.id.timerText));
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        // One question in 30 seconds gives 30 / 1 = 30.0 seconds per question.
        assertTrue(shadowOf(end).getMessage().toString().startsWith(
                "You solved 1 questions in 30 seconds, at the rate of 30.0 seconds per question"));
        // Confirming the dialog resets the solved count and stores 1 as the 30-second best.
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", text(q, R.id.solvedText));
        assertEquals("Current 30 second Hi-Score: 1", text(q, R.id.hiText));

        // Menu item 1 opens settings; choosing 60 seconds shows that setting's own best, which is
        // still 0, and resets the timer to 60.
        shadowOf(q).clickMenuItem(1);
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.radioButton60sec).performClick();
        settings.findViewById(R.id.saveButton).performClick();
        assertEquals("Current 60 second Hi-Score: 0", text(q, R.id.hiText));
        assertEquals("60.000", text(q, R.id.timerText));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches exactly, so a message
     * is found wherever it is drawn on screen.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void settingsAndRangesAreRefusedDuringASession() {
        QuickSolveActivity q = open(R.id.quickSolveButton, QuickSolveActivity.class);
        // With no session under way, menu item 2 opens the ranges dialog.
        shadowOf(q).clickMenuItem(2);
        AlertDialog ranges = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("WorldWide Ranges", shadowOf(ranges).getTitle().toString());
        ranges.dismiss();

        // A wrong first digit starts a session without scoring.
        key(q, wrongDigit(q));
        shadowOf(q).clickMenuItem(1);
        idle();
        assertTrue(shows(q.getWindow().getDecorView(), "Can't Change Settings during a session"));
        shadowOf(q).clickMenuItem(2);
        idle();
        assertTrue(shows(q.getWindow().getDecorView(), "Can't View this option during a session"));
        // The ranges dialog is still the latest one, so no new dialog opened during the session.
        assertSame(ranges, ShadowDialog.getLatestDialog());
    }

    @Test
    public void turningTheScreenBeforeTheFirstRightAnswerKeepsTheSessionGoing() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        tools.findViewById(R.id.quickSolveButton).performClick();
        // The started screen is built from its intent here, not through follow, so that the
        // controller is kept for recreate().
        ActivityController<QuickSolveActivity> controller =
                Robolectric.buildActivity(QuickSolveActivity.class, shadowOf(tools).getNextStartedActivity()).setup();
        QuickSolveActivity q = controller.get();
        String question = text(q, R.id.sumText);
        key(q, wrongDigit(q));
        // Five seconds of the 30 pass before the screen is rebuilt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        q = controller.recreate().get();
        idle();
        assertEquals(question, text(q, R.id.sumText));
        // Clears the input so the answer is typed from empty, whether or not the earlier digit
        // survived recreation.
        q.findViewById(R.id.btnClear).performClick();
        key(q, String.valueOf(answer(q)));
        assertEquals("1", text(q, R.id.solvedText));
        // 5 + 26 = 31 seconds ends the session only if the timer kept its progress through
        // recreation; a restarted timer would still have 4 seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .startsWith("You solved 1 questions in 30 seconds"));
    }
}
