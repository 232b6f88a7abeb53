/*
 * Builds the user's profile screen from stored session data: name, sign-in state, quiz usage
 * counts, medal counts and a preparation percentage. All values are read once in onCreate, except
 * the premium badge, which is refreshed in every onResume. When the user is signed in, the email
 * is shown and the profile photo is decoded from a file path on a background task. Otherwise a
 * sign-in prompt stays visible. Buttons lead to sign-in, performance and a confirmed switch-user
 * logout, and the options menu adds a settings entry.
 */
package com.caltalin.u_learn.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.utils.ThemedActivity;
import com.caltalin.u_learn.view.performance.PerformanceActivity;
import com.caltalin.u_learn.view.ui.RoundImageView;

import java.io.FileInputStream;
import java.util.HashMap;

public class ProfileActivity extends ThemedActivity {

    private Toolbar mToolbar;
    
    private TextView classSessionTextView,examSessionTextView,userNameTextView,userEmailTextView;
    private TextView prepTextView,signInNotificationText,goldTextView,silverTextView;
    private Button goToSignInButton,performanceButton;
    private int prep;
    private boolean isSignedIn;
    private ImageView premiumBadge;
    private RoundImageView profileView,backProfileView;
    private RelativeLayout profileTab;

    // Session Manager Class
    SessionManager session;
    // Transaction Manager Class
    private TransactionManager transact;

    // User details
    HashMap<String, String> user;
    private Button logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mToolbar = findViewById(R.id.tool_bar_shadow);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionManager(this);
        transact = new TransactionManager(this);
        user = session.getUserDetails();
        // The map must contain both "classUse" and "examUse", because unboxing a missing key to
        // int throws NullPointerException.
        HashMap<String,Integer> use = session.getQuizUsage();

        int classUse = use.get("classUse");
        int examUse = use.get("examUse");
        String name = user.get("username");
        String email = user.get("userEmail");
        String photoPath = user.get("photoPath");

        isSignedIn = session.isGoogleSignedIn();

        profileView = findViewById(R.id.profileView);
        backProfileView = findViewById(R.id.profileViewBack);
        userNameTextView = findViewById(R.id.userNameTextView);
        userEmailTextView = findViewById(R.id.userEmailTextView);
        logoutButton = findViewById(R.id.logoutButton);

        classSessionTextView = findViewById(R.id.classSessionTextView);
        examSessionTextView = findViewById(R.id.examSessionTextView);
        prepTextView = findViewById(R.id.prepTextView);

        signInNotificationText = findViewById(R.id.signInNotificationText);
        goToSignInButton = findViewById(R.id.goToSignInButton);

        goldTextView = findViewById(R.id.goldTextView);
        silverTextView = findViewById(R.id.silverTextView);
        performanceButton = findViewById(R.id.performanceButton);

        premiumBadge = findViewById(R.id.premiumUserBadge);

        // Exam sessions weigh 1.0 and class sessions 0.7. The weighted sum is scaled by 100,
        // truncated to an int and then divided by 1000 with integer division. For example, 20
        // class and 30 exam sessions give (14+30)*100 = 4400, and 4400/1000 = 4.
        prep = (int)((classUse*0.7 + examUse*1.0)*100)/1000;

        // Caps the value at 100%, which is reached once the weighted sessions total 1000 or more.
        if(prep > 100){
            prep = 100;
        }

        // Sets the theme's default picture on both views; the photo task later replaces only the
        // front view.
        profileView.setImageResource(ThemeUtils.obtainThemeDrawable(this,"profileView"));
        backProfileView.setImageResource(ThemeUtils.obtainThemeDrawable(this,"profileView"));

        logoutButton.setTextColor(ThemeUtils.getColorPrimaryByTheme(this));

        logoutButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(this,"buttonState"));

        goToSignInButton.setTextColor(ThemeUtils.getColorPrimaryByTheme(this));

        goToSignInButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(this,"buttonState"));

        performanceButton.setTextColor(ThemeUtils.getColorPrimaryByTheme(this));

        performanceButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(this,"buttonState"));

        userNameTextView.setText(name);

        // Email and photo are shown only for signed-in users, and photoPath is passed as a file
        // system path.
        if(isSignedIn) {
            userEmailTextView.setText(email);
            new ReadProfilePhotoTask().execute(photoPath);
        }

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/AARDV.TTF");

        goldTextView.setTypeface(custom_font);
        silverTextView.setTypeface(custom_font);

        goldTextView.setText(""+transact.getJackoMedals());
        silverTextView.setText(""+transact.getGeekMedals());

        classSessionTextView.setText(""+classUse);
        examSessionTextView.setText(""+examUse);
        prepTextView.setText(prep+"%");

        if(isSignedIn) {
            signInNotificationText.setVisibility(View.GONE);
            goToSignInButton.setVisibility(View.GONE);
        }


        goToSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.redirectToSignIn();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setTitle("Switch User?");
                builder.setMessage("Are you sure you want to change users? Your statistics would still be retained");
                builder.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on the positive choice, so the user must confirm before the
                        // session is switched.
                        session.logoutUser(true);
                    }
                });
                builder.setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog ad = builder.create();
                        ad.cancel();
                    }
                });
                builder.show();
            }
        });

        performanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i  = new Intent(ProfileActivity.this,PerformanceActivity.class);
                startActivity(i);
            }
        });

    }

    /**
     * Item id for the menu entry added in code; onOptionsItemSelected matches against this same
     * constant.
     */
    private static final int MENU_SETTINGS=1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);

        // SHOW_AS_ACTION_ALWAYS keeps the settings icon in the toolbar instead of the overflow
        // menu.
        menu.add(0,MENU_SETTINGS,0,"Settings")
                .setIcon(R.drawable.ic_settings_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;

        switch(item.getItemId()) {

            case MENU_SETTINGS://open the settings screen

                Intent i = new Intent(this, SettingsActivity.class);
                startActivity(i);

                break;

            default:
                result=super.onOptionsItemSelected(item);

        }

        return result;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Checked on every resume rather than once in onCreate, so a premium status that changes
        // while another screen is in front shows on return. INVISIBLE keeps the badge's layout
        // space.
        premiumBadge.setVisibility(session.isUserPremium() ? View.VISIBLE : View.INVISIBLE);
    }

    private class ReadProfilePhotoTask extends AsyncTask<String,Void,Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Opens urls[0] as a local file. Any exception, such as a missing file, is printed and
         * yields null, and decodeStream also returns null for data it cannot decode.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bmp = null;
            try (FileInputStream in = new FileInputStream(urls[0])) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // A null result leaves the theme's default picture in place; this runs on the UI
            // thread, so setting the view here is allowed.
            if(result != null) {
                profileView.setImageBitmap(result);
            }

        }
    }


}
