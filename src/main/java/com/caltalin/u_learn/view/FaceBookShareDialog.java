/*
 * Builds a shareable score card and posts it through the Facebook share dialog. onCreate reads the
 * result extras and passes them, with a grade stamp, to a CanvasView. It also starts a background
 * load of the user's profile photo that redraws the canvas when done. Pressing the share button
 * takes the canvas bitmap and composes it with the app logo and course title onto a 1200 by 630
 * image in the theme's primary color. It then opens a share dialog with a hashtag, and activity
 * results are forwarded to the Facebook callback manager.
 */
package com.caltalin.u_learn.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.ui.CanvasView;

import java.io.FileInputStream;

public class FaceBookShareDialog extends Activity {

    CallbackManager callbackManager;
    String time;
    String mode;
    double score;
    private int scorePercent;
    String title;
    String grade;
    Bitmap finalBMP;
    ShareDialog shareDialog;
    ShareButton shareButton;
    String descriptiveText;
    private CanvasView cv;
    private int noQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        Bundle bundle = getIntent().getExtras();
        // Each extra has a default, e.g. 10 questions and grade "F"; when there are no extras at
        // all, these fields keep their Java defaults instead.
        if(bundle!=null) {
            grade = bundle.getString("grade", "F");
            score = bundle.getDouble("score", 0);
            scorePercent = bundle.getInt("scorePercent", 0);
            noQuestions = bundle.getInt("noQuestions", 10);
            title = bundle.getString("title", "A Course");
            time = bundle.getString("time","00:00:00");
            mode = bundle.getString("mode", "Class Session");
        }

        // The SDK is initialized before the callback manager and the share dialogs are created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        descriptiveText = "I just scored "+scorePercent+"% in "+title+", try and beat me";

        cv = findViewById(R.id.canvasView);
        shareButton = findViewById(R.id.fb_share_button);
        // Parameters and the grade stamp are set before invalidate so the first draw has them; the
        // profile photo arrives later from the task.
        cv.setParameters(time, mode, score, noQuestions, scorePercent);

        setGradeBitmap();
        cv.invalidate();

        SessionManager session = new SessionManager(this);
        // Loads the stored photo file off the main thread, using the session's "photoPath" entry
        // as the path.
        new ReadProfilePhotoTask().execute(session.getUserDetails().get("photoPath"));

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, null);
        shareButton.setEnabled(true);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postPhoto();
            }
        });
    }

    private void postPhoto(){
        // Takes the canvas's current bitmap, so the profile photo appears only if its load has
        // already finished and succeeded.
        Bitmap image = cv.getBMP();
        image = addUlearnLogo(image);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .setUserGenerated(true)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag("#ulearn")
                        .build())
                .build();

        ShareDialog shareDialog = new ShareDialog(this);
        // AUTOMATIC lets the SDK choose how the share is presented.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        Toast.makeText(this, "Please wait...", Toast.LENGTH_SHORT).show();
    }

    private class ReadProfilePhotoTask extends AsyncTask<String, Void, Bitmap>{

        protected void onPreExecute (){

        }

        @Override
        protected Bitmap doInBackground(String... path) {
            Bitmap bmp = null;
            try {
                FileInputStream fis;
                fis = new FileInputStream(path[0]);
                bmp = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // A null result leaves the canvas without a profile photo, but it is still redrawn.
            if(result!=null) {
                cv.setProfileBitmap(result);
            }
            cv.invalidate();
        }
    }
    private void setGradeBitmap(){
        // Picks the stamp drawable for grades A to F; any other grade string falls back to the F
        // stamp.
        switch(grade){
            case "F":
                cv.setGradeBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.f_stamp));
                break;
            case "E":
                cv.setGradeBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.e_stamp));
                break;
            case "D":
                cv.setGradeBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.d_stamp));
                break;
            case "C":
                cv.setGradeBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.c_stamp));
                break;
            case "B":
                cv.setGradeBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.b_stamp));
                break;
            case "A":
                cv.setGradeBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.a_stamp));
                break;
            default:
                cv.setGradeBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.f_stamp));
        }
    }

    /**
     * Lays out a 1200 by 630 image. The canvas bitmap, scaled to 630 square, sits at x 570 and
     * reaches the right edge (570 + 630 = 1200). The 300 square logo at (135, 165) is centered in
     * the 570 by 630 left area, since (570 - 300) / 2 = 135 and (630 - 300) / 2 = 165. The title
     * is drawn from x 10 on baseline y 600.
     */
    private Bitmap addUlearnLogo(Bitmap image) {
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ulearn_logo_new_white_hdpi);
        Bitmap bmOverlay = Bitmap.createBitmap(1200, 630, Bitmap.Config.ARGB_8888);
        bmOverlay.eraseColor(ThemeUtils.getColorPrimaryByTheme(this));
        image = Bitmap.createScaledBitmap(image, 630, 630, false);
        logo = Bitmap.createScaledBitmap(logo, 300, 300, false);

        Canvas canvas = new Canvas(bmOverlay);
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, 630, 630); //Set the rectangular region of the bitmap to be drawn.
        // mapRect only transforms src in place, so the matrix stays a pure translation.
        matrix.mapRect(src);
        matrix.postTranslate(570f, 0f);

        Matrix matrix2 = new Matrix();
        RectF src2 = new RectF(0, 0, 300, 300);
        matrix2.mapRect(src2);
        matrix2.postTranslate(135f, 165f);

        canvas.drawBitmap(image, matrix, null);
        canvas.drawBitmap(logo, matrix2, null);

        String titleText = title;
        // Titles over 40 characters are shortened by BaseUtils.ellipsize; makePaintTitle applies
        // the same cut, so the paint is sized for the text actually drawn.
        if (titleText.length() > 40) titleText = BaseUtils.ellipsize(titleText, 40);

        canvas.drawText(titleText,10f, 600f, makePaintTitle(Color.WHITE));
        // The scaled logo is no longer needed once it has been drawn onto the overlay.
        logo.recycle();

        return bmOverlay;
    }

    /**
     * Starts at size 40 in the bundled gothic font, then lets BaseUtils.setTextSizeForWidth size
     * the paint against 530 px. Titles under 15 characters are measured as ten m letters instead,
     * so all short titles get the same size.
     */
    private Paint makePaintTitle(int color){
        String ems = "mmmmmmmmmm";
        Paint textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setTextSize(40);

        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/gothic.ttf");
        textPaint.setTypeface(custom_font);

        String titleText = title;
        if (titleText.length() > 40) titleText = BaseUtils.ellipsize(titleText, 40);
        if(titleText.length() < 15) titleText = ems;

        BaseUtils.setTextSizeForWidth(textPaint,530, titleText);

        return textPaint;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes results to the callback manager so the Facebook SDK receives the share dialog
        // outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
