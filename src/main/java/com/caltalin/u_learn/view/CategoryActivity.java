/*
 * Shows three category images that fade and zoom in one after another while their captions fade in
 * together. Each image gets its click listener when its own animation ends. Tapping the first or
 * second image opens MainActivity with that image's primary color and a theme string from
 * deployTheme, while the third only shows a toast. The Vungle instance is paused and resumed along
 * with this activity.
 */
package com.caltalin.u_learn.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltalin.u_learn.MainActivity;
import com.caltalin.u_learn.R;
import com.vungle.publisher.VunglePub;

public class CategoryActivity extends Activity{

    private ImageView im1, im2, im3;
    private TextView t1, t2, t3;
    private Animation fadeAndZoomIn1, fadeAndZoomIn2, fadeAndZoomIn3, fadeIn;
    private String theme;
    private int Color1, Color2, Color3;
    /**
     * Obtained through VunglePub.getInstance, so the lifecycle calls below go to the same instance
     * that getInstance returns elsewhere.
     */
    final VunglePub vunglePub = VunglePub.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);

        im1 = findViewById(R.id.imageView1);
        im2 = findViewById(R.id.imageView2);
        im3 = findViewById(R.id.imageView3);

        t1 = findViewById(R.id.textView1);
        t2 = findViewById(R.id.textView2);
        t3 = findViewById(R.id.textView3);

        // Three separate Animation objects are needed because each carries its own listener. With
        // one shared object, each setAnimationListener call would replace the previous one, so
        // only the last image posted would become clickable.
        fadeAndZoomIn1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_zoom_in_category);
        fadeAndZoomIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_zoom_in_category);
        fadeAndZoomIn3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_zoom_in_category);
        fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        // Each color is passed as the matching image's "color" extra, pairing imageView1 with
        // ColorPrimary, imageView2 with ColorPrimary2 and imageView3 with ColorPrimary3.
        Color1 = getResources().getColor(R.color.ColorPrimary);
        Color2 = getResources().getColor(R.color.ColorPrimary2);
        Color3 = getResources().getColor(R.color.ColorPrimary3);

        t1.startAnimation(fadeIn); // use this animation for category text views
        t2.startAnimation(fadeIn);
        t3.startAnimation(fadeIn);


        // The delays of 0, 500 and 1000 ms stagger the images, so the second image starts half a
        // second after the first and the third one second after it.
        startAnimationWithDelay(im1, 0L, fadeAndZoomIn1, Color1);
        startAnimationWithDelay(im2, 500L, fadeAndZoomIn2, Color2);
        startAnimationWithDelay(im3, 1000L, fadeAndZoomIn3, Color3);

    }

    /*This delays the start of animation
      Handles what to do on AnimationListener
    */

    private void startAnimationWithDelay(final ImageView im, Long delay, final Animation anim, final int Color){
        // The Handler is created on the main thread during onCreate, so the delayed Runnable also
        // runs there, where view calls are allowed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                im.startAnimation(anim);
                im.setVisibility(View.VISIBLE);
                try {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //the image view only becomes clickable once its animation has finished
                            im.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // im3 is compared by reference, so tapping the third image
                                    // only shows the toast, and deployTheme never yields "JAMB" on
                                    // this path.
                                    if(im != im3) {
                                        Intent i = new Intent(CategoryActivity.this, MainActivity.class);
                                        i.putExtra("color", Color);
                                        i.putExtra("theme", deployTheme(im));
                                        Log.e(null, "String deployed is " + deployTheme(im));
                                        startActivity(i);
                                    }
                                    else{
                                        Toast.makeText(CategoryActivity.this, "JAMB Coming Soon", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                catch (Exception e){
                    // On this path the listener is attached at once, without waiting for the
                    // animation and without the im3 check.
                    Log.e("ANIM", ""+e);
                    im.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(CategoryActivity.this, MainActivity.class);
                            i.putExtra("color", Color);
                            i.putExtra("theme", deployTheme(im));
                            Log.e(null, "String deployed is " + deployTheme(im));
                            startActivity(i);
                        }
                    });
                }
            }
        }, delay);
    }

    /*Method to let main know which theme was clicked on and sent to so that the theme can be applied*/
    private String deployTheme(View v){
        // Maps the clicked view's id to a theme string, stores it in the theme field and returns
        // it. For example, imageView2 yields "PUTME", and any id not listed falls back to
        // "UNIVERSITY".
        switch(v.getId()){
            case R.id.imageView1:
                theme = "UNIVERSITY";
                break;

            case R.id.imageView2:
                theme = "PUTME";
                break;

            case R.id.imageView3:
                theme = "JAMB";
                break;

            default:
                theme = "UNIVERSITY";
        }
        return theme;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the ad SDK so that it follows this activity's lifecycle. onResume
        // below does the same for resume.
        vunglePub.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vunglePub.onResume();
    }
}
