/*
 * Drives the bank screen end to end under Robolectric. Each test logs a user in, reaches the bank
 * through the home screen's medal button, and taps through card purchases, gold-to-silver
 * exchange, ad rewards and premium. It then checks screen text, toasts, dialogs and the counts
 * held by TransactionManager. Premium needs a time server whose port travels in a system property:
 * setup starts one, teardown stops it and clears the property, and some tests repoint the property
 * at a closed port so the lookup fails. Card payments are answered by payByCard, which feeds a
 * result straight back to the requesting activity.
 */
package com.caltalin.u_learn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltalin.u_learn.CardPayActivity;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.receivers.PremiumServerTimeReceiver;
import com.caltalin.u_learn.services.PremiumUpdateService;
import com.caltalin.u_learn.stubs.TimeServer;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The medal bank, premium and its upkeep, and the purchase history, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BankTest {

    /**
     * One day in milliseconds, used to move the time server's clock forward by whole days.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * The one application context shared by both managers, the alarm lookup and the purchase file
     * check.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private TransactionManager transact;
    private SessionManager session;
    private TimeServer timeServer;

    /**
     * Order matters: the session and transactions must exist before any screen opens, and the port
     * property must be set before premium is chosen.
     */
    @Before
    public void logInWithTheLocalTimeServer() throws Exception {
        session = new SessionManager(app);
        session.createLoginSession("Ada", null, null, ThemeUtils.UNIVERSITY);
        transact = new TransactionManager(app);
        transact.initiateTransactions();
        // Started with 0; the real port is read back through getPort rather than assumed.
        timeServer = TimeServer.start(0);
        pointTimeAt(timeServer.getPort());
    }

    @After
    public void stop() {
        // The property is cleared as well as the server stopped, so a port repointed by one test
        // cannot leak into the next.
        timeServer.stop();
        System.clearProperty(BaseUtils.TIME_SERVER_PORT_PROPERTY);
    }

    private static void pointTimeAt(int port) {
        System.setProperty(BaseUtils.TIME_SERVER_PORT_PROPERTY, String.valueOf(port));
    }

    /** A port nobody answers on: the one of a server started and stopped again. */
    private static int deadPort() throws Exception {
        TimeServer gone = TimeServer.start(0);
        gone.stop();
        // The port is read after stop, so it names a port that was just bound and now has nothing
        // listening.
        return gone.getPort();
    }

    private static void idle() {
        // Runs everything already queued on the paused main looper without moving the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the app's background thread has done its part. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, because the work awaited runs on a real background
        // thread. Each 20 ms round sleeps and then idles, so results posted back to the main
        // looper get delivered. Past 20 s the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private HomeActivity openHome() {
        // setup runs the full create-start-resume path; idling afterwards flushes work the screen
        // posted while starting.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    private ActivityController<BankActivity> openBank() {
        HomeActivity home = openHome();
        home.findViewById(R.id.getMedalsButton).performClick();
        // Robolectric does not launch the started activity, so the intent is taken from the
        // shadow, checked, and built by hand.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BankActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<BankActivity> bank = Robolectric.buildActivity(BankActivity.class, next).setup();
        idle();
        return bank;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Answers the card payment screen the activity started: unpaid, the stand-in runs and answers; paid, the test
     * answers as a paying card service would, with the product and price it was given.
     */
    private static void payByCard(Activity from, boolean paid) {
        // Takes the pending for-result request, which also proves that a card payment was asked
        // for at all.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CardPayActivity.class.getName(), request.intent.getComponent().getClassName());
        if (paid) {
            // The paid answer echoes the product and price the request carried; a missing price
            // would be sent as 0.
            Intent answer = new Intent().putExtra("product", request.intent.getStringExtra("product"))
                    .putExtra("price", request.intent.getIntExtra("price", 0));
            shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, answer);
        } else {
            // Unpaid: the payment screen is really built with the same intent, must finish at
            // once, and its own result code and data are handed back.
            CardPayActivity pay = Robolectric.buildActivity(CardPayActivity.class, request.intent).setup().get();
            assertTrue(pay.isFinishing());
            shadowOf(from).receiveResult(request.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        }
        // Delivers whatever the bank posted while handling the result, such as the toast and the
        // refreshed counts.
        idle();
    }

    /** Go Premium, then the pay button, then "Sure" in the confirmation. */
    private static void choosePremium(BankActivity bank, int payButton) {
        bank.findViewById(R.id.goPremiumButton).performClick();
        bank.findViewById(payButton).performClick();
        idle();
        // The title is checked so that a different dialog fails here instead of a wrong button
        // being pressed.
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You Sure?", shadowOf(sure).getTitle().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void waitForPremium(BankActivity bank) throws InterruptedException {
        // The timer only becomes visible once the background time lookup has finished.
        waitFor(() -> bank.findViewById(R.id.premiumTimer).getVisibility() == View.VISIBLE);
        // The text reads one more than getPremiumDays (the upkeep test checks days + 1), so a
        // fresh year shows 366.
        assertEquals("366 days left", text(bank, R.id.premiumTimer));
    }

    private boolean profileShowsTheBadge() {
        // A fresh home screen is opened so the profile reads the current premium state rather than
        // a cached one.
        HomeActivity home = openHome();
        shadowOf(home).clickMenuItem(R.id.action_profile);
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        return profile.findViewById(R.id.premiumUserBadge).getVisibility() == View.VISIBLE;
    }

    @Test
    public void goldBoughtByCardIsAddedOnlyWhenThePaymentAnswersPaid() {
        // Starts from no gold. The unpaid payment must leave both the screen and the stored count
        // at 0. The paid one adds 10 and names the product and price in the toast.
        BankActivity bank = openBank().get();
        assertEquals("Current: \n0", text(bank, R.id.gold));
        bank.findViewById(R.id.sixGoldPurchase).performClick();
        payByCard(bank, false);
        assertEquals("Current: \n0", text(bank, R.id.gold));
        assertEquals(0, transact.getJackoMedals());

        bank.findViewById(R.id.tenGoldPurchase).performClick();
        payByCard(bank, true);
        assertEquals("Current: \n10", text(bank, R.id.gold));
        assertEquals("Success! You have purchased Ten Gold Medals at \u20A6100", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goldIsExchangedForTenSilverEachButNeverMoreGoldThanOwned() {
        // With 3 gold, the fourth plus tap is refused, and the silver preview is 3 × 10 = 30. One
        // minus tap leaves 2 to swap, so gold becomes 3 − 2 = 1, silver 0 + 20 = 20, and the swap
        // count resets to 0.
        transact.updateJackoMedals(3);
        BankActivity bank = openBank().get();
        for (int i = 0; i < 4; i++) bank.findViewById(R.id.plusGoldSwap).performClick();
        assertEquals("No more Gold to Exchange", ShadowToast.getTextOfLatestToast());
        assertEquals("30", text(bank, R.id.silverSwapCount));
        bank.findViewById(R.id.lessGoldSwap).performClick();
        bank.findViewById(R.id.exchange_currency).performClick();
        assertEquals("Successful Exchange!", ShadowToast.getTextOfLatestToast());
        assertEquals("Current: \n1", text(bank, R.id.gold));
        assertEquals("Current: \n20", text(bank, R.id.silver));
        assertEquals("0", text(bank, R.id.goldSwapCount));
    }

    @Test
    public void eachWatchedAdGivesTwoSilverFiveTimesADay() {
        ActivityController<BankActivity> controller = openBank();
        BankActivity bank = controller.get();
        // Each round is click, pause and resume, then the reward dialog's close button; five
        // rounds at 2 silver each make 10.
        for (int i = 0; i < 5; i++) {
            bank.findViewById(R.id.videoAd).performClick();
            controller.pause().resume(); // the ad screen covers the bank and goes
            idle();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.close_button).performClick();
            idle();
        }
        assertEquals("Current: \n10", text(bank, R.id.silver));
        assertTrue(text(bank, R.id.ad_video_textview).endsWith("(0 ads left today)"));
        // A sixth click is refused with a toast. The extra pause and resume after it must still
        // leave 10 stored, so the refusal grants nothing.
        bank.findViewById(R.id.videoAd).performClick();
        assertEquals("No more ads for today, try again tomorrow", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertEquals(10, transact.getGeekMedals());
    }

    @Test
    public void anAdRewardLeftOpenWhileTheUserIsAwayIsGivenOnce() {
        ActivityController<BankActivity> controller = openBank();
        BankActivity bank = controller.get();
        bank.findViewById(R.id.videoAd).performClick();
        controller.pause().resume(); // the ad screen covers the bank and goes
        // Leaving and returning after the ad may show the reward dialog more than once. Every open
        // dialog with a close button is closed, and the stored total must still be 2 with 4 ads
        // left.
        controller.pause().stop().restart().start().resume(); // the user leaves the app and comes back
        idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.close_button) != null) d.findViewById(R.id.close_button).performClick();
        }
        idle();
        assertEquals(2, transact.getGeekMedals());
        assertTrue(text(bank, R.id.ad_video_textview).endsWith("(4 ads left today)"));
    }

    @Test
    public void theHelpItemExplainsPremium() {
        BankActivity bank = openBank().get();
        // Menu.FIRST is the bank's only added item, the help entry.
        shadowOf(bank).clickMenuItem(Menu.FIRST);
        idle();
        assertEquals("Premium Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void premiumWithGoldRunsAYearFromTheServerTime() throws Exception {
        // 60 gold minus the premium's 50 leaves 10. Premium also grants 10 custom course slot
        // units. At least 364 days allows for a day boundary.
        transact.updateJackoMedals(60);
        BankActivity bank = openBank().get();
        choosePremium(bank, R.id.premiumButtonGold);
        waitForPremium(bank);
        assertEquals("Current: \n10", text(bank, R.id.gold));
        assertTrue(session.isUserPremium());
        assertEquals(10, transact.getContinuousItemUnits("customCourseSlotItem"));
        assertTrue(transact.getPremiumDays() >= 364);
        assertTrue(profileShowsTheBadge());
        // The purchase file in the app's files directory must hold exactly four lines: the
        // product, any single line, the code, then the gold price.
        assertTrue(new String(java.nio.file.Files.readAllBytes(
                new java.io.File(app.getFilesDir(), TransactionManager.FILE_NAME).toPath()))
                .matches("Premium Service\n.*\nPRS\n50 Gold\n"));
    }

    @Test
    public void withoutTheTimeServerPremiumAsksToCheckTheConnection() throws Exception {
        transact.updateJackoMedals(60);
        // The time server is unreachable here. The wait is on the error toast, and the unchanged
        // 60 gold shows that nothing is taken unless the lookup succeeds.
        pointTimeAt(deadPort());
        BankActivity bank = openBank().get();
        choosePremium(bank, R.id.premiumButtonGold);
        waitFor(() -> "Something went wrong, check your internet connection, or try again"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session.isUserPremium());
        assertEquals(60, transact.getJackoMedals());
    }

    @Test
    public void premiumUpkeepUpdatesTheTimeLeftThenEndsPremiumAfterExpiry() throws Exception {
        // Exactly the 50 gold premium costs; premium is awaited from the session, not the screen,
        // because no timer text is read here.
        transact.updateJackoMedals(50);
        choosePremium(openBank().get(), R.id.premiumButtonGold);
        waitFor(() -> session.isUserPremium());

        // the 12-hour alarm, set again at boot, runs the update service
        timeServer.setOffsetMillis(100 * DAY);
        // The boot broadcast schedules the alarm. Robolectric never fires alarms, so the
        // PendingIntent aimed at PremiumUpdateService is found among the scheduled ones and the
        // service is started with its saved intent.
        new PremiumServerTimeReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent service = shadowOf(alarms).getScheduledAlarms().stream()
                .map(alarm -> shadowOf(alarm.operation).getSavedIntent())
                .filter(intent -> PremiumUpdateService.class.getName().equals(intent.getComponent().getClassName()))
                .findFirst().get();
        Robolectric.buildService(PremiumUpdateService.class, service).create().startCommand(0, 1);
        waitFor(() -> transact.getPremiumDays() < 300);
        int days = transact.getPremiumDays();
        // The clock is 100 days ahead, so about 365 − 100 = 265 days remain, with a day's slack
        // either way.
        assertTrue(days >= 263 && days <= 266);
        assertEquals((days + 1) + " days left", text(openBank().get(), R.id.premiumTimer));

        // the home screen's check after the year is over
        timeServer.setOffsetMillis(367 * DAY);
        openHome();
        waitFor(() -> !session.isUserPremium());
        assertFalse(profileShowsTheBadge());
    }

    @Test
    public void premiumByCardChangesNothingUnpaidAndAPendingPaymentIsRetried() throws Exception {
        BankActivity bank = openBank().get();
        // Unpaid by card, neither premium nor the pending flag may change.
        choosePremium(bank, R.id.premiumButtonCash);
        payByCard(bank, false);
        assertFalse(session.isUserPremium());
        assertFalse(transact.isPremiumPayPending());

        // A paid card answer with the time server down must raise the error dialog and keep the
        // payment pending instead of dropping it.
        pointTimeAt(deadPort());
        choosePremium(bank, R.id.premiumButtonCash);
        payByCard(bank, true);
        // The null check comes first because no alert dialog may have been shown yet when polling
        // starts.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Error Payment Info".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(transact.isPremiumPayPending());
        assertFalse(session.isUserPremium());

        pointTimeAt(timeServer.getPort());
        // Only the cash button is tapped again, with no confirmation and no payment answered, so
        // premium can only come from the pending payment being retried.
        bank.findViewById(R.id.premiumButtonCash).performClick();
        waitForPremium(bank);
        assertTrue(session.isUserPremium());
        assertFalse(transact.isPremiumPayPending());
    }

    @Test
    public void purchaseHistoryListsNewestFirstAndClears() {
        BankActivity bank = openBank().get();
        // Ten gold is bought first and six second, so newest-first order puts six at position 0.
        bank.findViewById(R.id.tenGoldPurchase).performClick();
        payByCard(bank, true);
        bank.findViewById(R.id.sixGoldPurchase).performClick();
        payByCard(bank, true);

        HomeActivity home = openHome();
        // Drawer position 2 opens the purchase history; the view argument is not needed here.
        home.onDrawerItemSelected(null, 2);
        Intent next = shadowOf(home).getNextStartedActivity();
        ActivityController<PurchaseHistoryActivity> controller = Robolectric.buildActivity(PurchaseHistoryActivity.class, next).setup();
        PurchaseHistoryActivity history = controller.get();
        ListView list = history.findViewById(R.id.purchaseList);
        assertEquals(View.GONE, history.findViewById(R.id.noPurchaseTextView).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Six Gold Medals", ((TextView) newest.findViewById(R.id.itemTextView)).getText().toString());
        // The price of six gold is shown with the naira sign, here 60.
        assertEquals("\u20A660", ((TextView) newest.findViewById(R.id.priceTextView)).getText().toString());

        // Menu.FIRST clears the history. Reopening the screen must still show none, so the
        // purchases are gone from storage and not just from the adapter.
        shadowOf(history).clickMenuItem(Menu.FIRST);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.noPurchaseTextView).getVisibility());
        history = Robolectric.buildActivity(PurchaseHistoryActivity.class, next).setup().get();
        assertEquals(0, ((ListView) history.findViewById(R.id.purchaseList)).getAdapter().getCount());
    }
}
