/*
 * Shows a course's class, exam and study modes plus an explanations button, using course details
 * read once from the launching intent's extras. Each mode button stores its mode name and forwards
 * those details to the next screen. Built-in courses go to the standard screens. Custom courses,
 * marked by a "coursePath" extra, go to custom screens only when they hold enough questions. The
 * pay button starts a purchase through TransactionManager, and sign-in results are passed back to
 * the listener registered through resolutionRequested.
 */
package com.caltalin.u_learn.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.managers.UserInstallManager;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.utils.ThemedActivity;
import com.caltalin.u_learn.view.custom.CustomSessionPreferenceActivity;
import com.caltalin.u_learn.view.custom.CustomStudyActivity;

public class ModeActivity extends ThemedActivity {

    private Toolbar mToolbar;

    /**
     * Receives forwarded sign-in results; stays null until resolutionRequested is called.
     */
    private GooglePlayGamesSignInListener mListener = null;
    /**
     * Request code that onActivityResult matches before forwarding a result to mListener.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * mode is overwritten by each button's click handler just before it builds its intent.
     */
    private String courseTitle,courseTag,mode,coursePath;
    private SessionManager session;
    private TransactionManager purchase;
    private UserInstallManager install;

    private boolean isExpPresent,isCourseCustom,isExpLocked;
    private int noQuestions;
    /**
     * Filled only when isExpPresent is true, so it stays null for courses without explanations.
     */
    private int[] prices;

    private ImageView classButton, examButton, studyButton;
    private FloatingActionButton  payButton;


    /**
     * TransactionManager is accepted as a GooglePlayGamesSignInListener here, so it implements
     * that interface; a later call replaces the earlier listener.
     */
    public void resolutionRequested(TransactionManager transact){
        mListener=transact;
    }

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);

        mToolbar = findViewById(R.id.tool_bar_shadow);
        setSupportActionBar(mToolbar);
        
        // The activity must be started with these extras, because the values are read without a
        // null check.
        Bundle extras = getIntent().getExtras();
        courseTitle = extras.getString("courseTitle");
        courseTag = extras.getString("courseTag");
        isExpPresent=extras.getBoolean("isExpPresent");
        isExpLocked=extras.getBoolean("isExpLocked");
        if(isExpPresent){
            prices=extras.getIntArray("prices");
        }
        // A course counts as custom whenever the key exists, even if its value is null.
        isCourseCustom=extras.containsKey("coursePath");
        coursePath=extras.getString("coursePath");
        // Defaults to 0 when absent, which keeps every custom mode locked until a count is
        // supplied.
        noQuestions=extras.getInt("noQuestions",0);

        session = new SessionManager(this);
        purchase = new TransactionManager(this);
        install=new UserInstallManager(this);

        getSupportActionBar().setTitle(courseTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        classButton = findViewById(R.id.classButton);
        examButton = findViewById(R.id.examButton);
        studyButton = findViewById(R.id.studyButton);
        payButton = findViewById(R.id.payButton);

        // Only warns the user; none of the buttons below are disabled by this flag.
        if(isExpLocked){
            Toast.makeText(getApplicationContext(), "Your version is far outdated to view all contents of this course",
                    Toast.LENGTH_LONG).show();
        }


        classButton.setImageResource(ThemeUtils.obtainThemeDrawable(this,"classMode"));
        examButton.setImageResource(ThemeUtils.obtainThemeDrawable(this,"examMode"));
        studyButton.setImageResource(ThemeUtils.obtainThemeDrawable(this, "studyMode"));

        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is recorded before branching, so both the built-in and the custom
                // screens receive it.
                setMode("Class");
                if(!isCourseCustom){
                    Intent intent = new Intent(ModeActivity.this, SessionPreferenceActivity.class);
                    intent.putExtra("courseTitle",getCourseTitle());
                    intent.putExtra("mode", getMode());
                    intent.putExtra("courseTag", getCourseTag() );
                    // Only this course tag gets the extra "section" value "UE".
                    if(courseTag.equals("JAMB_ENGLISH_BETA")){intent.putExtra("section","UE");}
                    startActivity(intent);
                }else{
                    // Class mode needs at least 10 questions; with 7, for example, the toast asks
                    // for 10 - 7 = 3 more.
                    if (getNoQuestions()>=10) {
                        Intent intent = new Intent(ModeActivity.this, CustomSessionPreferenceActivity.class);
                        intent.putExtra("courseTitle", getCourseTitle());
                        intent.putExtra("mode", getMode());
                        intent.putExtra("coursePath", getCoursePath());
                        startActivity(intent);
                    } else {
                        Toast.makeText(ModeActivity.this, "This course needs " + (10 - getNoQuestions()) + " more questions to be used in this mode", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        examButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMode("Exam");
                if(!isCourseCustom) {
                    Intent intent = new Intent(ModeActivity.this, SessionPreferenceActivity.class);
                    intent.putExtra("courseTitle", getCourseTitle());
                    intent.putExtra("isExpPresent", getExpStatus());
                    intent.putExtra("mode", getMode());
                    intent.putExtra("courseTag", getCourseTag());
                    if(courseTag.equals("JAMB_ENGLISH_BETA")){intent.putExtra("section","UE");}
                    startActivity(intent);
                }else {
                    // Exam mode needs at least 25 questions; with 20, the toast asks for 25 - 20 =
                    // 5 more.
                    if(getNoQuestions()>=25){
                    Intent intent = new Intent(ModeActivity.this, CustomSessionPreferenceActivity.class);
                    intent.putExtra("courseTitle", getCourseTitle());
                    intent.putExtra("isExpPresent", getExpStatus());
                    intent.putExtra("mode", getMode());
                    intent.putExtra("coursePath", getCoursePath());
                    startActivity(intent);
                } else {
                        Toast.makeText(ModeActivity.this, "This course needs " + (25 - getNoQuestions()) + " more questions to be used in this mode", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        studyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMode("Study");
                if(!isCourseCustom) {
                    Intent intent = new Intent(ModeActivity.this, StudyActivity.class);
                    intent.putExtra("courseTitle", getCourseTitle());
                    intent.putExtra("isExpPresent", getExpStatus());
                    intent.putExtra("mode", getMode());
                    intent.putExtra("courseTag", getCourseTag());
                    // Prices are forwarded only when they were read in onCreate.
                    if(isExpPresent){
                        intent.putExtra("prices",getPrices());
                    }
                    startActivity(intent);
                }else {
                    // Study mode needs only one question, so any count of 1 or more opens the
                    // custom study screen.
                    if(getNoQuestions()>=1){
                    Intent intent = new Intent(ModeActivity.this, CustomStudyActivity.class);
                    intent.putExtra("courseTitle", getCourseTitle());
                    intent.putExtra("isExpPresent", getExpStatus());
                    intent.putExtra("mode", getMode());
                    intent.putExtra("coursePath", getCoursePath());
                    startActivity(intent);
                } else {
                        Toast.makeText(ModeActivity.this, "This course needs at least one(1) question to be used in this mode", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isCourseCustom) {
                    // Premium users get a message instead of the purchase flow.
                    if (session.isUserPremium()){
                        Toast.makeText(ModeActivity.this, "Relax, you're a Premium user. \n" +
                                "You currently have access to the explanations", Toast.LENGTH_SHORT).show();
                    } else {
                        // The purchase is set up as "nonConsumable" with 0 and the first two price
                        // entries, and only then is processPayment given the listener that reports
                        // the outcome in a toast. This branch runs only for built-in courses with
                        // explanations, because the listener is replaced further down for the
                        // other built-in courses.
                        purchase.purchase(getCourseTitle(), getCourseTag(),"nonConsumable",0, getPrices()[0], getPrices()[1]);
                        purchase.processPayment(new TransactionManager.PaymentListener() {
                            @Override
                            public void onPaymentMade() {
                                Toast.makeText(ModeActivity.this, "Success!, Thanks for buying :)", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPaymentFailed(String errorLog) {
                                Toast.makeText(ModeActivity.this, errorLog, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    Toast.makeText(ModeActivity.this,"Custom Courses do not support explanation lock at the moment",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A View keeps one click listener, so this replaces the purchase handler for built-in
        // courses without explanations, and those clicks never reach the code that reads prices.
        if(!isExpPresent && !isCourseCustom){
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(ModeActivity.this, "Sorry, but this course has no explanations provided", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // The tour points at the pay button, after its listener has been set.
        showCaseTour(payButton);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the profile and home branches report the item as handled; other items
        // use the superclass result.
        boolean itemRetVal = true;
        int id = item.getItemId();

        if (id == R.id.action_profile) {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        } else if(id == android.R.id.home){
            // The action bar's up arrow acts as the back button instead of navigating to a parent
            // screen.
            onBackPressed();
        }else {
            itemRetVal = super.onOptionsItemSelected(item);
        }

        return itemRetVal;
    }
    private String getCourseTitle(){
        return courseTitle;
    }
    private String getCourseTag(){return courseTag;}
    private void setMode(String mode){this.mode=mode;}
    private String getMode(){return mode;}
    private boolean getExpStatus(){return isExpPresent;}
    private String getCoursePath(){return coursePath;}
    private int getNoQuestions(){return noQuestions;}
    private int[] getPrices(){return prices;}

    /*
  * Shows the explanations showcase tour once, the first time it is needed
  * */
    private void showCaseTour(View target){
        // The install flag limits the tour to a single showing; it is cleared at the end of this
        // block.
        if(install.isFirstExplanationsExpose()){
            ShowcaseView showcaseView = new ShowcaseView.Builder(this)
                    .withNewStyleShowcase()
                    .setTarget(new ViewTarget(target))
                    .setContentTitle("U-Learn Explanations")
                    .setContentText("Some courses in U-Learn are provided with extra explanation features.These features can be unlocked using our medals. " +
                            "Click this button to unlock the explanations, or confirm if they're available")
                    .build();
            showcaseView.setStyle(R.style.CustomShowcaseTheme);
            // The same margin from the dimension resource is applied on all four sides of the
            // tour's button.
            int margin = (int) getResources().getDimension(R.dimen.button_margin);

            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Places the "Got It" button at the bottom-left corner of the showcase overlay.
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            lps.setMargins(margin, margin, margin, margin);
            showcaseView.setButtonPosition(lps);
            showcaseView.setButtonText("Got It");
            // The flag is changed after the tour is built, so later visits skip this block.
            install.changeExplanationsExposeStatus();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with the sign-in request code are forwarded; others go only to the
        // superclass.
        if(requestCode == RC_SIGN_IN) {
            mListener.onActivityResultResolution(requestCode, resultCode, data);
        }
    }
    // activity results hooks signin process helper methods
    public interface GooglePlayGamesSignInListener {
        /**
         * Receives the full request code, result code and data of a sign-in result from
         * onActivityResult.
         */
        void onActivityResultResolution(int requestCode,
                                        int resultCode, Intent data);
    }
}
