/*
 * Runs a quiz session that shows one CustomClassFragment question at a time in a placeholder and,
 * when the intent extras ask for it, counts down either the whole session or each question.
 * Startup locks the orientation and reads the extras, then a LoadTask shows a spinner, builds the
 * first fragment and starts the timer that onCreate created. Each answer reaches the activity
 * through OnItemClicked, which reads the score and number last stored by onDataPass. It then swaps
 * in a new fragment after a delay or, once number passes noQuestion, opens CustomResultActivity.
 * The fields score, number, countDown and currentFragment are shared by timer callbacks, posted
 * runnables and lifecycle methods, and the nested Mine class tracks visibility so that
 * per-question timers advance only while the screen is shown.
 */
package com.caltalin.u_learn.view.custom;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemedActivity;

/**
 * OnItemClicked decides what to load next from number, which is overwritten each time the fragment
 * calls onDataPass.
 */
public class CustomClassActivity extends ThemedActivity implements CustomClassFragment.OnItemClickedListener, CustomClassFragment.OnDataPass{
    private Toolbar mToolbar;

    /**
     * Milliseconds left on the active countdown, updated on every tick and set to 0 when a
     * countdown finishes.
     */
    private long countDown;

    private int noQuestion;
    private String courseTitle;
    private String coursePath;
    private String mode;


    /**
     * Per-question mode: time is a budget for each question and a fresh countdown runs for every
     * question. The timer object itself is only built in onCreate when isTimed is set.
     */
    private boolean isEachTimed;
    private boolean isTimed;
    SessionManager session;
    TransactionManager purchase;
    private CountDownTimer countDownTimer;
    /**
     * Seconds from the "time" extra; every countdown built here lasts time*1000 ms.
     */
    private int time;
    private double score;
    private int selectedDifficulty;
    private String hrStr;
    private String mnStr;
    private String secStr;
    private Fragment currentFragment;
    private LinearLayout timerLayout;
    private TextView courseTextView;
    private TextView timerView;
    private ProgressBar timerProgress;

    /**
     * 1-based index of the current question, advanced by timer callbacks and onResume and
     * overwritten by onDataPass.
     */
    public int number = 1;
    private boolean timerHasStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);

        // lock screen
        lockRotation();

        session = new SessionManager(this);
        purchase = new TransactionManager(this);
        purchase.allowRewardPermission(true);
        // A nonzero start keeps onResume, which runs right after creation, from treating the
        // session as an expired per-question timer.
        countDown = 1;

        mToolbar = findViewById(R.id.tool_bar_shadow);
        timerLayout = findViewById(R.id.timerLayout);
        courseTextView = findViewById(R.id.courseTextView);
        timerView = findViewById(R.id.timerView);
        timerProgress = findViewById(R.id.timerProgress);

        setSupportActionBar(mToolbar);

        // Without extras, noQuestion and time stay 0 and the strings stay null.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            noQuestion = extras.getInt("noQuestion");
            time = extras.getInt("time");
            courseTitle = extras.getString("courseTitle");
            coursePath = extras.getString("coursePath");
            mode = extras.getString("mode");
            isTimed = extras.getBoolean("isTimed");
            isEachTimed = extras.getBoolean("isEachTimed");
        }

        // onPostExecute runs on the main thread after onCreate returns, so countDownTimer built
        // below already exists when it starts the timer.
        new LoadTask().execute(); //Load fragment layout

        //Set couse title
        courseTextView.setText(getCourseTitle());

        if(!isTimed) { //If it is not Timed, hide timer layout
            timerLayout.setVisibility(View.GONE);
            timerProgress.setVisibility(View.GONE);
        } else if(isEachTimed) { //If it is Timed Each Time, hide timer layout
            timerLayout.setVisibility(View.GONE);
            setTime(time);
        }

        if(isTimed && !timerHasStarted) { // If it is Timed, create the countdown timer (started once the first fragment loads)
            // Counts down time seconds with a 1 ms tick interval. For example, time = 90 gives
            // 90000 ms, and the first tick shows 00:01:29 or 00:01:30 depending on elapsed
            // milliseconds.
            countDownTimer = new CountDownTimer(getTime()*1000, 1) {
                @Override
                public void onTick(long milli) {
                    countDown = milli;
                    convTime();
                    timerView.setText(hrStr + ":" + mnStr + ":" + secStr);
                    workProgress();
                }

                @Override
                public void onFinish() {
                    countDownTimer.cancel(); //Cancel counter
                    countDown = 0;
                    timerProgress.setProgress(0); //Set progress to zero on finishing

                    // In per-question mode, expiry moves to the next question only while questions
                    // remain and the activity is visible. If it is hidden, countDown stays 0 and
                    // onResume performs the advance later.
                    if(isEachTimed) { //If it is Timed Each Time
                        currentFragment = new CustomClassFragment();
                        if(number < getNoQuestion()) {
                            if(Mine.isActivityVisible()) {
                                number++; //Increment number to denote next question
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A nonzero value keeps onResume's expiry check off until
                                        // the restarted timer's first tick stores real
                                        // milliseconds.
                                        countDown = getTime(); //Reset when fragment actually loads(1.6sec)
                                        // start() on the same CountDownTimer runs it again from
                                        // its full length.
                                        countDownTimer.start(); //Start next timer
                                    }
                                }, 1600); //Wait about 1.6sec before running next timer

                                //Load the next fragment
                                try {
                                    // If the state was already saved, commit throws
                                    // IllegalStateException. It is ignored, leaving the previous
                                    // fragment in place.
                                    putValues();
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                                    transaction.replace(R.id.your_placeholder, currentFragment);
                                    transaction.commit();
                                } catch (IllegalStateException ignored) { }
                            }
                        } else { //Finish the session
                            countDownTimer.cancel(); //Cancel count down
                            proceedToResults();//Finish and show results
                            unlockRotation();
                        }
                    } else { // If not Timed Each Time
                        // In whole-session mode, expiry ends the session with the score collected
                        // so far.
                        countDownTimer.cancel(); //Cancel counter
                        proceedToResults();//Finish and show results
                        unlockRotation();
                    }
                }
            };
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.classroom, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        // Ending early shows results with the last score passed through onDataPass.
        if(id == R.id.action_end) { //End session
            if(isTimed) {
                // countDownTimer is only created when isTimed, hence the guard here and at every
                // other cancel in timed paths.
                countDownTimer.cancel();
            }
            proceedToResults();
            unlockRotation();
            handled = true;
        }else if(id == R.id.action_quit) { //Quit session
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Quit?");
            builder.setMessage("Do you really want to quit this Session?");
            builder.setNegativeButton("Nope", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button click itself dismisses the shown dialog. This builds and cancels
                    // a separate one.
                    AlertDialog ad = builder.create();
                    ad.cancel();
                }

            });

            builder.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(isTimed) {
                        // Without this cancel, a later onFinish could still call proceedToResults
                        // after the activity finished.
                        countDownTimer.cancel(); //Stop the countdown so it shows no results after the user left
                    }
                    finish(); //Finish Activity
                }

            });
            builder.show();
            handled = true;
        }else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onDataPass(double score, int number) {
        this.score = score;
        this.number = number;
    }

    @Override
    public void OnItemClicked() { //When a question is answered and an option is selected
        currentFragment = new CustomClassFragment();

        // number is compared inclusively. With noQuestion 5, number 5 still loads another fragment
        // and number 6 ends the session.
        if(number <= getNoQuestion()) { //If it is not the last question
            if(!isTimed) { //If it is not Timed
                // Untimed: the new fragment is committed 1.5 s after the answer.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            putValues();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                            transaction.replace(R.id.your_placeholder, currentFragment);
                            transaction.commit();
                        } catch (IllegalStateException ignored) { }
                    }
                }, 1500);
            } else { //If it is timed
                if(isEachTimed) { //If it is Timed Each Time
                    // nextQuestion cancels the running countdown now and starts a fresh one 3 s
                    // later, which is 1.5 s after the fragment below is committed. Whole-session
                    // mode leaves its single timer running across questions.
                    nextQuestion(3000); // Wait 3secs before processing the next question and running its timer
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /**** Begin Loading Next Fragment *****/

                        try {
                            putValues();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                            transaction.replace(R.id.your_placeholder, currentFragment);
                            transaction.commit();
                        } catch (IllegalStateException ignored) { }

                        /**** Loading Next Fragment Ended *****/

                    }
                }, 1500); //Wait about 1.5sec before loading next fragment
            }
        } else{ //If it is the last question... finish
            if(isTimed) { // Cancel timer if it is Timed
                countDownTimer.cancel();
            }

            // Results open 1.6 s after the final answer.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    proceedToResults(); //Send to results page
                    unlockRotation();
                }
            }, 1600); //Wait about 1.6sec before showing results
        }
    }

    /**
     * Builds the arguments for currentFragment. Each load site assigns a new fragment first and
     * calls this right before its transaction, so the arguments are set before commit.
     */
    private void putValues() {
        Bundle args = new Bundle();
        args.putString("coursePath", getCoursePath());
        args.putDouble("score", score);
        args.putInt("diff", getDiff());
        args.putInt("number", number);
        currentFragment.setArguments(args);
    }

    private double getScore() {
        return score;
    }

    private int getDiff() {
        return selectedDifficulty;
    }

    private int getTime() {
        return time;
    }

    private void setTime(int time) {
        this.time = time;
    }

    /**
     * Example: countDown 3725400 ms gives 3725 s, hr 1, rem 125, mn 2, sec 5, shown as "01", "02",
     * "05". Hours of 100 or more keep all their digits.
     */
    private void convTime() { //Function to get H:M:S format from miliseconds countdown value
        long hr = countDown/1000/3600;
        long rem = countDown/1000 % 3600;
        long mn = rem / 60;
        long sec = rem % 60;

        hrStr = (hr < 10 ? "0" : "") + hr;
        mnStr = (mn < 10 ? "0" : "") + mn;
        secStr = (sec < 10 ? "0" : "") + sec;
    }

    // When the screen has been turned...
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the current timer state
        // To retrieve it later...
        super.onSaveInstanceState(savedInstanceState);
        // The remaining milliseconds and start flag survive recreation. onRestoreInstanceState
        // puts them back before onResume runs, so a saved 0 in per-question mode triggers
        // onResume's advance.
        savedInstanceState.putLong("countDown", countDown);
        savedInstanceState.putBoolean("timerHasStarted", timerHasStarted);
    }

    @Override
    // Restore the timer state from the saved Bundle
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        countDown = savedInstanceState.getLong("countDown", 0);
        timerHasStarted = savedInstanceState.getBoolean("timerHasStarted", false);
    }

    /**
     * Pins the screen to the sensor variant of its current orientation, so it can flip 180° but
     * not switch between portrait and landscape until unlockRotation.
     */
    private void lockRotation(){
        // Lock the screen orientation
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * The maximum is the full countdown in ms and the progress is what remains, so the bar empties
     * over time. For example, time 30 and countDown 12000 shows the bar 40% full.
     */
    public void workProgress() {//Work out progress for progress bar
        timerProgress.setProgress(time * 1000);
        timerProgress.setMax(time * 1000);
        timerProgress.setProgress((int)countDown);
    }

    /**
     * Cancels the current countdown immediately, then after delay replaces countDownTimer with a
     * new time-second countdown and starts it. Its ticks update only the progress bar, since
     * onCreate hides the timer text in per-question mode.
     */
    private void nextQuestion(int delay) {
        countDownTimer.cancel(); //Cancel count down
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                countDownTimer = new CountDownTimer(getTime()*1000, 1) {

                    @Override
                    public void onTick(long millisUntilFinished) { //Running when the next question is ready to load in
                        countDown = millisUntilFinished;
                        convTime();
                        workProgress();
                    }

                    @Override
                    public void onFinish() {
                        countDownTimer.cancel(); //Cancel count down
                        countDown = 0;
                        timerProgress.setProgress(0); //Set progress to zero on finishing

                        // Same advance rule as the onCreate timer: move on only while questions
                        // remain and the activity is visible. Otherwise, after the last question,
                        // show results.
                        if(number < getNoQuestion()) { //If current question is < total number of questions
                            if(Mine.isActivityVisible()) { //Check if activity is visible
                                number++; //Increment question number tracker
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        countDown = getTime(); //Reset countDown in value when fragment actually loads (1.6sec)
                                        countDownTimer.start(); //Start next timer
                                    }
                                }, 1600); //Wait about 1.6sec before running next timer
                                // The fragment is created after the restart is posted, so the 1.6
                                // s delay runs alongside the fragment transition.
                                currentFragment = new CustomClassFragment();

                                //Load the next fragment
                                try {
                                    putValues();
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                                    transaction.replace(R.id.your_placeholder, currentFragment);
                                    transaction.commit();
                                } catch (IllegalStateException ignored) { }
                            }
                        } else { //Finish all questions
                            countDownTimer.cancel();
                            proceedToResults();
                            unlockRotation();
                        }
                    }
                };

                timerHasStarted = true;
                countDownTimer.start();
            }
        }, delay);
    }

    /**
     * Same as nextQuestion but without cancelling first. onResume calls it only after the previous
     * countdown has already finished.
     */
    public void nextQuestion2(int delay) { //Used when the activity resumes with an expired timer
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                countDownTimer = new CountDownTimer(getTime()*1000, 1) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        countDown = millisUntilFinished;
                        convTime();
                        workProgress();
                    }

                    @Override
                    public void onFinish() {
                        countDownTimer.cancel();
                        countDown = 0;
                        timerProgress.setProgress(0);

                        if(number < getNoQuestion()) {
                            if(Mine.isActivityVisible()) {
                                number++;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        countDown = getTime();
                                        countDownTimer.start();
                                    }
                                }, 1600); //Wait about 1.6sec before running next timer
                                currentFragment = new CustomClassFragment();

                                //Load the next fragment
                                try {
                                    putValues();
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                                    transaction.replace(R.id.your_placeholder, currentFragment);
                                    transaction.commit();
                                } catch (IllegalStateException ignored) {
                                }
                            }
                        } else {
                            countDownTimer.cancel();
                            proceedToResults();
                            unlockRotation();
                        }
                    }
                };

                timerHasStarted = true;
                countDownTimer.start();
            }
        }, delay);
    }

    /**
     * Restores the user's orientation preference. Every path that leaves for results calls it.
     */
    public void unlockRotation() {
        // Unlock the screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    public int getNoQuestion() {
        return noQuestion;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getCoursePath() {
        return coursePath;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Packs session data for CustomResultActivity. Elapsed time is reported only in whole-session
     * mode. For example, time 300 and countDown 120000 ms give 300 - 120 = 180 seconds passed to
     * BaseUtils.getDigitalTimeStamp.
     */
    private void proceedToResults() { //If final question has been reached, show results
        Intent i = new Intent(this, CustomResultActivity.class);
        i.putExtra("noQuestion", getNoQuestion());
        i.putExtra("courseTitle", getCourseTitle());
        i.putExtra("coursePath", getCoursePath());
        i.putExtra("mode", getMode());
        i.putExtra("score", getScore());

        if(isTimed && !isEachTimed) {
            i.putExtra("totalTime", (BaseUtils.getDigitalTimeStamp(getTime())));
            i.putExtra("elapsedTime", BaseUtils.getDigitalTimeStamp((getTime() - (countDown / 1000))));
        } else {
            i.putExtra("totalTime", "Not timed");
            i.putExtra("elapsedTime", "Not timed");
        }
        startActivity(i);
        // Finishing removes this session from the back stack, so going back from the results
        // screen does not return to it.
        finish();
    }

    @Override
    public void onBackPressed() { //Disable back from affecting the current session
        // Back is blocked. Leaving goes through the End or Quit menu items.
        Snackbar.make(courseTextView, "You cannot go back at this stage", Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visible flag is set before the expiry check, so timer callbacks scheduled below see
        // the activity as visible.
        Mine.activityResumed();

        // countDown below 1 means a per-question countdown finished, setting 0, or a saved 0 was
        // restored, while onFinish could not advance. A fresh fragment loads now and a new
        // countdown starts 1.5 s later, or results open if number is already past noQuestion.
        if(isEachTimed && number >= 1 && countDown < 1) {
            if (number <= getNoQuestion()) {
                currentFragment = new CustomClassFragment();
                nextQuestion2(1500);

                //Load the next fragment
                try {
                    putValues();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                    transaction.replace(R.id.your_placeholder, currentFragment);
                    transaction.commit();
                } catch (IllegalStateException ignored) {}

                // The increment comes after putValues. For example, number 3 sends 3 to the new
                // fragment and the field becomes 4.
                number++;
            } else {
                countDownTimer.cancel();
                proceedToResults();
                unlockRotation();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that a per-question onFinish firing while the screen is hidden leaves the
        // question in place for onResume.
        Mine.activityPaused(); //Activity is not visible at this point
    }

    /**
     * Shows a non-cancelable spinner, waits 500 ms off the main thread, then on the main thread
     * commits the first fragment, starts the session timer and closes the spinner.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> { //Async task to provide loading dialog
        ProgressDialog mPD = new ProgressDialog(CustomClassActivity.this);

        @Override
        protected void onPreExecute() {
            mPD.setMessage("Loading Questions");
            mPD.setCancelable(false);
            mPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            try {
                // Failures to show or cancel the spinner are ignored so loading continues either
                // way.
                mPD.show();
            }catch (Exception ignored) {}
        }

        @Override
        protected Void doInBackground(Void... params) {
            try { Thread.sleep(500);
            } catch (InterruptedException e) { e.printStackTrace(); }

            // The fragment is only constructed here. It is attached in onPostExecute on the main
            // thread.
            currentFragment = new CustomClassFragment();
            return null;
        }

        @Override
        protected void onPostExecute(Void nada) {
            //Load the first fragment
            try {
                putValues();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                transaction.replace(R.id.your_placeholder, currentFragment);
                transaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Starts the countdown built in onCreate. In per-question mode this is the timer for
            // question 1.
            if(isTimed) {
                timerHasStarted = true;
                countDownTimer.start();
            }
            try {
                mPD.cancel();
            }catch (Exception ignored) {}
        }
    }

    /**
     * Holds a process-wide static visibility flag, written by onResume and onPause and read by the
     * per-question onFinish handlers. Only its static members are used here.
     */
    public static class Mine extends Application {

        private static boolean activityVisible; // Variable that will check the
        // current activity state

        public static boolean isActivityVisible() {
            return activityVisible; // return true or false
        }

        public static void activityResumed() {
            activityVisible = true; // this will set true when activity resumed

        }

        public static void activityPaused() {
            activityVisible = false; // this will set false when activity paused

        }
    }
}
