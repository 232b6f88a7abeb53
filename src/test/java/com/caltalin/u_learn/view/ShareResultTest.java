/*
 * Robolectric tests that open a result screen with a fixed score and go through its share icon to
 * FaceBookShareDialog. They then inspect the photo content handed to the Facebook SDK's
 * ShareDialog. result builds the intent both result screens read. share makes the two taps and
 * returns what ShareDialog.lastShown then holds. Each test checks the drawn report card through
 * the shadow bitmap's description of what was drawn onto it. The two tests differ in whether the
 * session has a profile photo file, which decides whether the photo or the profile icon goes on
 * the card.
 */
package com.caltalin.u_learn.view;

import static com.caltalin.u_learn.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.custom.CustomResultActivity;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/** Sharing a result: the report card FaceBookShareDialog draws, handed to the Facebook stand-in's ShareDialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareResultTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent result(Class<? extends Activity> screen) {
        // Ten questions and a score of 6.0 give 6 / 10 = 60%, which the tests expect to show as
        // the B stamp; the time extras are strings in hours:minutes:seconds.
        return new Intent(app, screen).putExtra("mode", "Class").putExtra("courseTag", "ACC111")
                .putExtra("coursePath", "ACC111").putExtra("courseTitle", "Introduction to Accounting I")
                .putExtra("noQuestion", 10).putExtra("score", 6.0)
                .putExtra("totalTime", "00:10:00").putExtra("elapsedTime", "00:04:00");
    }

    /** Taps the result's share icon, then the dialog's Share button; returns what reached Facebook's ShareDialog. */
    private SharePhotoContent share(Activity result) {
        // Lets the result screen run work it posted during setup before the share icon is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        result.findViewById(R.id.share).performClick();
        FaceBookShareDialog dialog = follow(result, FaceBookShareDialog.class);
        shadowOf(Looper.getMainLooper()).idle();
        // lastShown is static and outlives a single test, so it is cleared first; a non-null value
        // afterwards can only come from this click.
        ShareDialog.lastShown = null;
        dialog.findViewById(R.id.fb_share_button).performClick();
        SharePhotoContent content = ShareDialog.lastShown;
        // Every shared result must carry the #ulearn hashtag and exactly one photo, the report
        // card.
        assertEquals("#ulearn", content.getShareHashtag().getHashtag());
        assertEquals(1, content.getPhotos().size());
        return content;
    }

    @Test
    public void aResultIsSharedAsItsReportCardWithTheProfilePhoto() throws Exception {
        // AsyncTasks run on the calling thread, so drawing work they do is finished before the
        // assertions read the bitmap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File photo = new File(app.getFilesDir(), "photoFile.jpg");
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // Writes a 40 × 40 green PNG into the files directory; its absolute path is then stored in
        // the session as the profile photo.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new SessionManager(app).createLoginSession("Ada", "ada@example.org", photo.getAbsolutePath(), ThemeUtils.UNIVERSITY);
        new TransactionManager(app).initiateTransactions();

        Bitmap picture = share(Robolectric.buildActivity(ResultActivity.class, result(ResultActivity.class)).setup().get())
                .getPhotos().get(0).getBitmap();
        // 1200 × 630 is the size the card is drawn at in both tests.
        assertEquals(1200, picture.getWidth());
        assertEquals(630, picture.getHeight());
        // What the report card is drawn from: its paper, the grade stamp (60%: B) and the profile photo
        String drawn = shadowOf(picture).getDescription();
        assertTrue(drawn, drawn.contains("drawable/reportcard") && drawn.contains("drawable/b_stamp"));
        // The photo is drawn scaled to 75 × 75, and the icon fallback must not appear when a photo
        // exists.
        assertTrue(drawn, drawn.contains("Bitmap scaled to 75 x 75") && !drawn.contains("drawable/ic_profile"));
    }

    @Test
    public void aCustomCourseResultIsSharedWithTheProfileIconWhenThereIsNoPhoto() {
        // No email and no photo path; without a photo the card falls back to the profile icon.
        new SessionManager(app).createLoginSession("Bo", null, null, ThemeUtils.UNIVERSITY);
        new TransactionManager(app).initiateTransactions();

        Bitmap picture = share(Robolectric.buildActivity(CustomResultActivity.class,
                result(CustomResultActivity.class)).setup().get()).getPhotos().get(0).getBitmap();
        assertEquals(1200, picture.getWidth());
        String drawn = shadowOf(picture).getDescription();
        assertTrue(drawn, drawn.contains("drawable/b_stamp") && drawn.contains("drawable/ic_profile"));
    }
}
