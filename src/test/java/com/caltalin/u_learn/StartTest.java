/*
 * Runs the app's first screens under Robolectric as a new user would: the launcher, the category
 * choice, sign-up in MainActivity, then HomeActivity, with a second launch going straight home
 * once logged in. follow turns the intent an activity just started into a running activity, so
 * each step is checked against the screen Android would open. The DBUpdateTest file imports follow
 * for the same purpose. print walks the decor view and writes out the non-empty text of every
 * visible view. Other tests cover the category images waiting for their animation, with the chosen
 * theme carried through sign-up, and Google sign-in failing while username sign-up still works.
 */
package com.caltalin.u_learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.CategoryActivity;
import com.caltalin.u_learn.view.HomeActivity;
import com.caltalin.u_learn.view.P_umeCourseActivity;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start job, from the launcher as a new user. Also prints what each screen shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the activity that the given activity started, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so a second call on the same
        // activity reads the next one started. If none was started, next is null and the test
        // fails with an exception on the following line.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the same intent keeps its extras. setup takes the activity through create,
        // start, resume and becoming visible.
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        // Runs the work posted to the main looper during setup, so the returned screen is settled.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here also skips every child of a hidden or gone view.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too, so their text is printed. A hint alone is not
        // printed, because only getText is read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void newUserSignsUpFromTheLauncherAndComesBackLoggedIn() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher has already finished itself after starting the next screen.
        assertTrue(launcher.isFinishing());
        CategoryActivity category = follow(launcher, CategoryActivity.class);
        print(category);

        // Advances the main looper clock by five seconds so the category screen's timed work has
        // run; before its animations end, a click on an image starts nothing (see the next test).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        category.findViewById(R.id.imageView1).performClick();
        MainActivity main = follow(category, MainActivity.class);
        print(main);

        EditText username = main.findViewById(R.id.usernameEdit);
        main.findViewById(R.id.learnButton).performClick();
        // An empty username changes the field's hint to a prompt instead of leaving the screen.
        assertEquals("Please enter a username", username.getHint().toString());
        assertFalse(main.isFinishing());

        username.setText("Ada");
        main.findViewById(R.id.learnButton).performClick();
        HomeActivity home = follow(main, HomeActivity.class);
        print(home);
        // A new SessionManager reads what sign-up stored, showing that the login outlives
        // MainActivity.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        assertEquals("Ada", session.getUserDetails().get(SessionManager.USER_NAME));

        Activity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With the stored login, a fresh launcher goes straight to HomeActivity, skipping the
        // category and sign-up screens.
        follow(again, HomeActivity.class);
    }

    @Test
    public void categoryImagesOpenSignUpThemedForTheirChoiceOnceTheirAnimationEnds() {
        // Created, started and resumed, but not yet visible, so its window is not drawn and its
        // animations have not run.
        ActivityController<CategoryActivity> controller =
                Robolectric.buildActivity(CategoryActivity.class).create().start().resume();
        CategoryActivity category = controller.get();
        category.findViewById(R.id.imageView1).performClick();
        // Until the animation ends, a click on an image opens nothing.
        assertNull(shadowOf(category).getNextStartedActivity());

        controller.visible(); // the window is drawn: Robolectric runs the animations through to their end
        category.findViewById(R.id.imageView3).performClick();
        // The third image only shows a toast.
        assertEquals("JAMB Coming Soon", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(category).getNextStartedActivity());

        category.findViewById(R.id.imageView2).performClick();
        MainActivity main = follow(category, MainActivity.class);
        // The second image starts sign-up in its own theme: the text colour and the logo drawable
        // both come from that choice.
        assertEquals(main.getResources().getColor(R.color.ColorPrimary2),
                ((TextView) main.findViewById(R.id.or_text)).getCurrentTextColor());
        assertEquals(R.drawable.theme_ulearn_black_putme,
                shadowOf(((ImageView) main.findViewById(R.id.ulogo)).getDrawable()).getCreatedFromResId());

        ((EditText) main.findViewById(R.id.usernameEdit)).setText("Bo");
        main.findViewById(R.id.learnButton).performClick();
        HomeActivity home = follow(main, HomeActivity.class);
        // The theme chosen on the category screen is saved with the login and decides which course
        // screen the course button opens.
        assertEquals(ThemeUtils.PUTME, new SessionManager(main).getCurrentTheme().get(SessionManager.CURRENT_THEME));
        home.findViewById(R.id.courseButton).performClick();
        assertEquals(P_umeCourseActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleSignInFailsWithoutPlayServicesAndTheUsernameStillRegisters() {
        // Starts MainActivity directly, putting the color and theme extras in the intent instead
        // of coming through the category screen.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("color", 0).putExtra("theme", ThemeUtils.UNIVERSITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        main.findViewById(R.id.sign_in_button).performClick();
        // Lets the sign-in attempt post its error dialog before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connecting...", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GoogleApiAvailability.UNAVAILABLE_MESSAGE,
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // A second tap again shows the connecting toast, so a failed attempt does not block
        // retrying.
        main.findViewById(R.id.sign_in_button).performClick();
        assertEquals("Connecting...", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.usernameEdit)).setText("Cy");
        // The username path still registers after the failed Google sign-in.
        main.findViewById(R.id.learnButton).performClick();
        follow(main, HomeActivity.class);
        assertTrue(new SessionManager(main).isLoggedIn());
    }
}
