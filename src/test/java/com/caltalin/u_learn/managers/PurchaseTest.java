/*
 * Drives TransactionManager's purchase dialog through the screens that open it, and checks medal
 * balances, purchase records and the purchase history file. Before each test a user is logged in
 * and a fresh TransactionManager has run initiateTransactions. Each test then sets a medal
 * balance, taps a pay view, idles the main looper and acts on the newest alert dialog. The tests
 * cover a one-time explanation purchase with gold, refusals and cancelling, repeatable custom
 * course slots bought from the list footer, and the online option failing without Google Play
 * services.
 */
package com.caltalin.u_learn.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.HomeActivity;
import com.caltalin.u_learn.view.ModeActivity;
import com.caltalin.u_learn.view.custom.CustomCourseList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The purchase dialog (TransactionManager.purchase) as the Mode and custom course screens open it. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Robolectric's application, shared by the session, the TransactionManager and the history
     * file path.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private TransactionManager transact;

    @Before
    public void logIn() {
        new SessionManager(app).createLoginSession("Ada", null, null, ThemeUtils.UNIVERSITY);
        transact = new TransactionManager(app);
        transact.initiateTransactions();
    }

    /** ModeActivity as the first-semester course list opens it for Introduction to Accounting I. */
    private ModeActivity openAccountingMode() {
        Intent intent = new Intent(app, ModeActivity.class)
                .putExtra("courseTitle", "Introduction to Accounting I").putExtra("courseTag", "ACC111")
                .putExtra("isExpPresent", true).putExtra("prices", new int[]{12, 126});
        ModeActivity mode = Robolectric.buildActivity(ModeActivity.class, intent).setup().get();
        // Lets the screen's posted work run before the test taps anything.
        idle();
        return mode;
    }

    /**
     * If the tap opens no dialog, the dialog shown last is returned, so callers that expect a
     * refusal check the toast instead.
     */
    private static AlertDialog tapPay(Activity screen, int payView) {
        screen.findViewById(payView).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String history() throws Exception {
        File file = new File(app.getFilesDir(), TransactionManager.FILE_NAME);
        // A missing file reads as "", so an assertion against "" covers both a missing and an
        // empty history.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    @Test
    public void explanationsAreBoughtOnceWithGoldAndRefusedWithoutEnoughOrOnCancel() throws Exception {
        transact.updateJackoMedals(20);
        ModeActivity mode = openAccountingMode();
        AlertDialog dialog = tapPay(mode, R.id.payButton);
        assertEquals("Purchase Introduction to Accounting I for",
                ((TextView) dialog.findViewById(R.id.titlePurchaseText)).getText().toString());

        // Silver is refused here; the balance of 20 set above is the one the gold purchase later
        // draws on.
        dialog.findViewById(R.id.silverMedal).performClick();
        assertEquals("Not enough silver medals", ShadowToast.getTextOfLatestToast());
        // Cancelling the dialog aborts the payment; nothing is charged or written to the history.
        dialog.cancel();
        idle();
        assertEquals("Payment Process Cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(transact.isNonConsumableItemPurchased("ACC111"));
        assertEquals("", history());

        dialog = tapPay(mode, R.id.payButton);
        dialog.findViewById(R.id.goldMedal).performClick();
        idle();
        assertEquals("Success!, Thanks for buying :)", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // 20 − 12 = 8 after the purchase at the first price.
        assertEquals(8, transact.getJackoMedals());
        assertTrue(transact.isNonConsumableItemPurchased("ACC111"));
        // replaceFirst drops the entry's second line, leaving the title, the course tag, and the
        // price with its medal kind.
        assertEquals("Introduction to Accounting I\n" + "ACC111\n12 Gold\n",
                history().replaceFirst("\n[^\n]*\n", "\n"));

        // A fresh screen for the same course refuses a second purchase, and the balance stays at
        // 8.
        tapPay(openAccountingMode(), R.id.payButton);
        assertEquals("You have already purchased this item", ShadowToast.getTextOfLatestToast());
        assertEquals(8, transact.getJackoMedals());
    }

    @Test
    public void customCourseSlotsAddUpFromTheCustomCourseList() throws Exception {
        // Two slot purchases take 12 down to 2 (see below), so each costs 5.
        transact.updateJackoMedals(12);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.customCourseButton).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomCourseList.class.getName(), next.getComponent().getClassName());
        CustomCourseList list = Robolectric.buildActivity(CustomCourseList.class, next).setup().get();
        idle();

        ListView slots = list.findViewById(R.id.customQuestionList);
        // The list's last adapter item is its footer; getView builds that view so it can be
        // clicked like a row.
        View footer = slots.getAdapter().getView(slots.getAdapter().getCount() - 1, null, slots);
        for (int i = 0; i < 2; i++) {
            footer.performClick();
            idle();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.goldMedal).performClick();
            idle();
            assertEquals("Success", ShadowToast.getTextOfLatestToast());
        }
        // Slots are counted units that add up with each purchase, unlike the explanation, which is
        // bought once.
        assertEquals(2, transact.getContinuousItemUnits(CustomCourseList.CUSTOM_COURSE_SLOT_ITEM));
        assertEquals(2, transact.getJackoMedals());
        assertTrue(history().contains("Custom Course Slot"));
    }

    @Test
    public void theOnlineOptionFailsPolitelyWithoutGooglePlayServices() {
        transact.updateJackoMedals(20);
        AlertDialog dialog = tapPay(openAccountingMode(), R.id.payButton);
        dialog.findViewById(R.id.onlineRadio).performClick();
        idle();
        // Choosing the online option opens a second dialog with the Play services error, while the
        // purchase dialog stays available.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("Google Play services are not available on this device.",
                shadowOf(error).getMessage().toString());

        dialog.findViewById(R.id.goldMedal).performClick();
        // After the online option is chosen, a gold tap only reports that sign-in is pending; the
        // balance stays at 20 and nothing is recorded.
        assertEquals("Still signing in...", ShadowToast.getTextOfLatestToast());
        assertEquals(20, transact.getJackoMedals());
        assertFalse(transact.isNonConsumableItemPurchased("ACC111"));
    }
}
