/*
 * Runs a quiz session. It reads the session settings from the launching intent, shows one question
 * at a time by swapping a new ClassFragment into a placeholder, and finally hands the score and
 * timing to ResultActivity. LoadTask shows a spinner, creates the first fragment, commits it and,
 * for timed sessions, starts the countdown. Each fragment gets its arguments from putValues, which
 * reads the shared score and number fields that the fragment updates back through onDataPass. A
 * timed session either runs one countdown for the whole session or restarts a per-question
 * countdown that moves to the next question when it expires, gated by the static visibility flag
 * in Mine.
 */
package com.caltalin.u_learn.view;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.security.Policy;

public class ClassActivity extends ThemedActivity
        implements ClassFragment.OnItemClickedListener, ClassFragment.OnDataPass {
    /**
     * The fragment about to be committed: each transition assigns a new ClassFragment here, fills
     * its arguments with putValues, then replaces the placeholder with it.
     */
    Fragment currentFragment;
    private TextView courseTextView;
    /**
     * Total question count; comparing it with number decides whether to load another question or
     * go to results.
     */
    private int noQuestion;
    /**
     * Countdown length in seconds, for the whole session or, when isEachTimed, for each question;
     * it is multiplied by 1000 wherever a CountDownTimer is built.
     */
    private int time;
    private String courseTag;
    private String courseTitle;
    private Toolbar mToolbar;
    private String mode;
    /**
     * Running score as last reported by the fragment through onDataPass; it is forwarded to the
     * next fragment and to ResultActivity.
     */
    private double score;
    private SharedPreferences saves;
    private String section;
    /**
     * Forwarded to each fragment under the "diff" key by putValues.
     */
    private int diff;
    TransactionManager purchase;
    SessionManager session;
    /**
     * isTimed enables any countdown; isEachTimed switches it from one session-wide countdown to a
     * countdown per question.
     */
    private boolean isTimed;
    private boolean isEachTimed;
    private boolean imgPresence;
    private LinearLayout timerLayout;
    private TextView timerView;
    private ProgressBar timerProgress;
    /**
     * Only constructed when isTimed is set, which is why the cancel calls below are guarded by
     * isTimed.
     */
    private CountDownTimer countDownTimer;
    /**
     * Remaining milliseconds from the latest tick, set to 0 on expiry. It starts at 1 so that the
     * countDown < 1 check in onResume does not fire on the first resume after onCreate.
     */
    private long countDown;
    private boolean timerHasStarted = false;
    /**
     * Zero-padded hour, minute and second strings filled by convTime for the timer label.
     */
    String hrStr;
    String mnStr;
    String secStr;

    /**
     * One-based index of the current question; the fragment reports it through onDataPass and
     * timer expiry increments it.
     */
    public int number = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        // Pins the screen to its current orientation for the whole session; unlockRotation
        // releases it just before results are shown.
        lockRotation();

        session = new SessionManager(this);
        purchase = new TransactionManager(this);
        purchase.allowRewardPermission(true);

        // The value 1 keeps onResume from treating the session as an expired per-question timer
        // before any timer has run.
        countDown = 1;

        saves = getSharedPreferences("saves", MODE_PRIVATE);

        mToolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.tool_bar_shadow);
        timerLayout = findViewById(R.id.timerLayout);
        courseTextView = findViewById(R.id.courseTextView);
        timerView = findViewById(R.id.timerView);
        timerProgress = findViewById(R.id.timerProgress);
        setSupportActionBar(mToolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            noQuestion = extras.getInt("noQuestion");
            time = extras.getInt("time");
            courseTitle = extras.getString("courseTitle");
            courseTag = extras.getString("courseTag");
            mode = extras.getString("mode");
            isTimed = extras.getBoolean("isTimed");
            isEachTimed = extras.getBoolean("isEachTimed");
            // The section code is only read for P_UmeClass sessions; in other modes section stays
            // null and is passed on as null.
            if (getMode().equals("P_UmeClass"))
                section = extras.getString("section");
        }

        // onPostExecute is posted to the main thread, so it runs after onCreate returns;
        // countDownTimer, built further down, already exists when LoadTask starts it.
        new LoadTask().execute();

        setNoQuestion(noQuestion);
        setTime(time);
        setCourseTitle(courseTitle);
        setCourseTag(courseTag);
        setMode(mode);
        setSection(section);
        setDiff(diff);

        courseTextView.setText(getCourseTitle());
        // In P_UmeClass mode the title gets a readable section label, for example "UE" becomes
        // "Use of English".
        if (getMode().equals("P_UmeClass")) {
            String sectionName = null;
            switch (section) {
                case "UE":
                    sectionName = "Use of English";
                    break;
                case "GP":
                    sectionName = "General Paper";
                    break;
            }
            courseTextView.setText(getCourseTitle() + " (" + sectionName + ")");
        }

        // Untimed sessions hide both the clock and the bar. Per-question sessions hide only the
        // clock text and keep the progress bar.
        if (!isTimed) {
            timerLayout.setVisibility(View.GONE);
            timerProgress.setVisibility(View.GONE);
        } else if (isEachTimed) {
            timerLayout.setVisibility(View.GONE);
            setTime(time);
        }

        if (isTimed && !timerHasStarted) {

            // Ticks every millisecond over getTime() seconds; for example, time 90 gives a 90000
            // ms countdown.
            countDownTimer = new CountDownTimer((getTime()) * 1000, 1) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countDown = millisUntilFinished;
                    convTime();
                    timerView.setText(hrStr + ":" + mnStr + ":" + secStr);
                    workProgress();
                }

                @Override
                public void onFinish() {
                    // On expiry, a per-question session moves on while questions remain; otherwise
                    // the session ends and the results are shown.
                    countDownTimer.cancel();
                    countDown = 0;
                    timerProgress.setProgress(0);
                    if (isEachTimed) {
                        currentFragment = new ClassFragment();
                        if (number < getNoQuestion()) {
                            // While the activity is paused nothing advances here; countDown stays
                            // 0, and onResume performs the advance when the user returns.
                            if (Mine.isActivityVisible()) {
                                number++;
                                // CountDownTimer.start restarts the countdown with its original
                                // duration, so after 1600 ms the next question gets a full period
                                // again.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        countDown = getTime();
                                        countDownTimer.start();
                                    }
                                }, 1600);
                                // commit throws IllegalStateException if the activity state is
                                // already saved; the exception is swallowed, so an expiry at that
                                // moment skips the swap instead of crashing.
                                try {
                                    putValues();

                                    //call fragment manager::
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                                    transaction.replace(R.id.your_placeholder, currentFragment);
                                    transaction.commit();
                                } catch (IllegalStateException ignored) {
                                }
                            }
                        } else {
                            // The last question's timer expired, so the session goes straight to
                            // results.
                            countDownTimer.cancel();
                            proceedToResults();
                            unlockRotation();
                        }
                    } else {
                        // The session-wide countdown ran out, which ends the session whatever
                        // question is showing.
                        countDownTimer.cancel();
                        proceedToResults();
                        unlockRotation();
                    }
                }
            };
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.classroom, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // "End" finishes early but still produces results with the current score; "Quit" asks for
        // confirmation and then closes without results.
        if (id == R.id.action_end) {
            if (isTimed) {
                countDownTimer.cancel();
            }
            proceedToResults();
            unlockRotation();
            return true;
        } else if (id == R.id.action_quit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Quit?");
            builder.setMessage("Do you really want to quit this Session?");
            builder.setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog ad = builder.create();
                    ad.cancel();
                }
            });
            // Confirming the quit stops any running countdown first so it cannot fire after the
            // activity finishes.
            builder.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isTimed) {
                        countDownTimer.cancel();
                    }
                    finish();
                }
            });
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataPass(double score, int number) {
        this.score = score;
        this.number = number;
    }

    @Override
    public void OnItemClicked(Policy.Parameters recieveparams) {
        currentFragment = new ClassFragment();
        if (number <= getNoQuestion()) {
            if (!isTimed) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            putValues();

                            //call fragment manager::
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                            transaction.replace(R.id.your_placeholder, currentFragment);
                            // commitAllowingStateLoss is used because this runs delayed and may
                            // land after the activity state is saved, where commit would throw.
                            transaction.commitAllowingStateLoss();
                        } catch (IllegalStateException ignored) {
                        }
                    }
                }, 1500);
            } else {
                // Per-question sessions cancel the running timer and start a fresh one 3000 ms
                // later, which is 1500 ms after the new fragment appears.
                if (isEachTimed)
                    nextQuestion(3000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            putValues();

                            //call fragment manager::
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                            transaction.replace(R.id.your_placeholder, currentFragment);
                            transaction.commitAllowingStateLoss();
                        } catch (IllegalStateException ignored) {
                        }
                    }
                }, 1500);
            }
        } else {
            // Stops the countdown at once so it cannot expire during the 1600 ms before results.
            if (isTimed) {
                countDownTimer.cancel();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    proceedToResults();
                    unlockRotation();
                }
            }, 1600);
        }
    }

    /**
     * Must run after currentFragment is assigned and before the transaction, because fragment
     * arguments have to be set before the fragment is attached.
     */
    public void putValues() {
        Bundle bundle = new Bundle();
        bundle.putString("courseTag", getCourseTag());
        bundle.putDouble("score", score);
        bundle.putInt("diff", getDiff());
        bundle.putString("mode", getMode());
        bundle.putString("section", getSection());
        bundle.putInt("number", number);

        currentFragment.setArguments(bundle);
    }

    public double getScore() {
        return score;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }

    public int getDiff() {
        return diff;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public void convTime() {
        // Splits countDown into clock parts. For example, 3725000 ms is 3725 s, giving hr 1, mn 2
        // and sec 5, shown as "01:02:05". Only the hour is not wrapped, so 100 or more hours gives
        // three digits.
        long hr = countDown / 1000 / 60 / 60;
        long mn = (countDown / 1000 % 3600) / 60;
        long sec = (countDown / 1000 % 3600) % 60;

        hrStr = (hr < 10 ? "0" : "") + hr;
        mnStr = (mn < 10 ? "0" : "") + mn;
        secStr = (sec < 10 ? "0" : "") + sec;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Keeps the remaining milliseconds and the started flag so onRestoreInstanceState can
        // bring them back when the activity is recreated.
        savedInstanceState.putLong("countDown", countDown);
        savedInstanceState.putBoolean("timerHasStarted", timerHasStarted);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        countDown = savedInstanceState.getLong("countDown", 0);
        timerHasStarted = savedInstanceState.getBoolean("timerHasStarted", false);
    }

    public void lockRotation() {
        // The sensor variants still allow a 180 degree flip within the locked orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public void workProgress() {
        //display progress<
        timerProgress.setProgress(time * 1000);
        timerProgress.setMax(time * 1000);
        timerProgress.setProgress((int) countDown);
        //display progress/>
    }

    /**
     * Cancels the current question's timer, then after the delay builds and starts a new
     * per-question timer. It repeats the expiry logic of the timer in onCreate but leaves out the
     * clock text, which is hidden in this mode.
     */
    public void nextQuestion(int delay) {
        countDownTimer.cancel();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                countDownTimer = new CountDownTimer((getTime()) * 1000, 1) {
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
                        if (number < getNoQuestion()) {
                            if (Mine.isActivityVisible()) {
                                number++;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        countDown = getTime();
                                        countDownTimer.start();
                                    }
                                }, 1600);
                                currentFragment = new ClassFragment();
                                try {
                                    putValues();

                                    //call fragment manager::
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
                // The timer is marked as started only when it actually starts, after the delay.
                timerHasStarted = true;
                countDownTimer.start();
            }
        }, delay);

    }

    /**
     * Does the same as nextQuestion but does not cancel first; onResume uses it after the previous
     * timer has already finished.
     */
    public void nextQuestion2(int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                countDownTimer = new CountDownTimer((getTime()) * 1000, 1) {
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
                        if (number < getNoQuestion()) {
                            if (Mine.isActivityVisible()) {
                                number++;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        countDown = getTime();
                                        countDownTimer.start();
                                    }
                                }, 1600);
                                currentFragment = new ClassFragment();
                                try {
                                    putValues();

                                    //call fragment manager::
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
     * Shows a non-cancelable spinner, creates the first fragment in the background after a
     * half-second pause, then commits it on the main thread and starts the countdown if the
     * session is timed.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created when the task is constructed, which happens on the main thread inside onCreate.
         */
        ProgressDialog mPD = new ProgressDialog(ClassActivity.this);

        @Override
        protected void onPreExecute() {
            mPD.setMessage("Loading Questions");
            mPD.setCancelable(false);
            mPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // show can throw if the activity window is not ready; the error is ignored, so loading
            // continues without the dialog.
            try {
                mPD.show();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            currentFragment = new ClassFragment();

            return null;
        }

        @Override
        protected void onPostExecute(Void nada) {
            try {
                putValues();

                //call fragment manager::
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                transaction.replace(R.id.your_placeholder, currentFragment);
                transaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // In per-question mode this starts the countdown built in onCreate, which then
            // advances questions by itself on expiry.
            if (isTimed) {
                timerHasStarted = true;
                countDownTimer.start();
            }
            try {
                mPD.cancel();
            } catch (Exception ignored) {
            }
        }
    }

    public void unlockRotation() {
        //noinspection ResourceType
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    public void setNoQuestion(int noQuestion) {
        this.noQuestion = noQuestion;
    }

    public int getNoQuestion() {
        return noQuestion;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTag(String courseTag) {
        this.courseTag = courseTag;
    }

    public String getCourseTag() {
        return courseTag;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSection() {
        return section;
    }

    /**
     * Sends the session settings and the score to ResultActivity and finishes this activity, so
     * going back does not return to the quiz.
     */
    private void proceedToResults() {
        Intent i = new Intent(ClassActivity.this, ResultActivity.class);
        i.putExtra("noQuestion", getNoQuestion());
        i.putExtra("courseTitle", getCourseTitle());
        i.putExtra("courseTag", getCourseTag());
        i.putExtra("mode", getMode());
        i.putExtra("section", getSection());

        i.putExtra("score", getScore());
        // Only a session-wide countdown reports times. For example, time 600 with countDown 245000
        // gives a total of 600 s and an elapsed time of 600 - 245 = 355 s, both formatted by
        // BaseUtils.getDigitalTimeStamp.
        if (!isTimed || isEachTimed) {
            i.putExtra("totalTime", "Not timed");
            i.putExtra("elapsedTime", "Not timed");
        } else {
            i.putExtra("totalTime", BaseUtils.getDigitalTimeStamp(getTime()));
            i.putExtra("elapsedTime", BaseUtils.getDigitalTimeStamp(getTime() - (countDown / 1000)));
        }
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is blocked for the whole session; the menu actions are the only way out.
        Snackbar.make(courseTextView, "You cannot go back at this stage", Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the activity visible so that timer expiry may advance questions again.
        Mine.activityResumed();

        // Catches a per-question timer that expired while the activity was paused, with countDown
        // left at 0. It shows the next question at once and starts a fresh timer 1500 ms later, or
        // goes to results if the last question has already passed.
        if (isEachTimed && number >= 1 && countDown < 1) {
            if (number <= getNoQuestion()) {
                currentFragment = new ClassFragment();
                nextQuestion2(1500);
                // The increment happens before putValues, so the new fragment receives the
                // advanced question number.
                number++;
                try {
                    putValues();

                    //call fragment manager::
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                    transaction.replace(R.id.your_placeholder, currentFragment);
                    transaction.commit();

                } catch (IllegalStateException ignored) {
                }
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
        Mine.activityPaused();
    }

    /**
     * Holds one process-wide visibility flag in a static field that this activity sets in onResume
     * and onPause. The timer callbacks read it to decide whether expiry may swap fragments.
     */
    public static class Mine extends Application {

        private static boolean activityVisible; // Variable that will check the current activity state

        public static boolean isActivityVisible() {
            return activityVisible;
        } // return true or false

        public static void activityResumed() {
            activityVisible = true;// this will set true when activity resumed

        }

        public static void activityPaused() {
            activityVisible = false;// this will set false when activity paused

        }
    }
}
