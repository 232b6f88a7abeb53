package com.caltalin.u_learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.view.CategoryActivity;
import com.caltalin.u_learn.view.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start job, from the launcher as a new user. Also prints what each screen shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the activity that the given activity started, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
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
        assertTrue(launcher.isFinishing());
        CategoryActivity category = follow(launcher, CategoryActivity.class);
        print(category);

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        category.findViewById(R.id.imageView1).performClick();
        MainActivity main = follow(category, MainActivity.class);
        print(main);

        EditText username = main.findViewById(R.id.usernameEdit);
        main.findViewById(R.id.learnButton).performClick();
        assertEquals("Please enter a username", username.getHint().toString());
        assertFalse(main.isFinishing());

        username.setText("Ada");
        main.findViewById(R.id.learnButton).performClick();
        HomeActivity home = follow(main, HomeActivity.class);
        print(home);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        assertEquals("Ada", session.getUserDetails().get(SessionManager.USER_NAME));

        Activity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        follow(again, HomeActivity.class);
    }
}
