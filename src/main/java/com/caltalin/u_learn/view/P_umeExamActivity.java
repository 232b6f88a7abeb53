/*
 * Runs a past-paper exam for one course and year: it loads the questions, lets the user page
 * through them with an optional countdown, records answers and passes the score to ResultActivity.
 * A LoadTask reads the database off the main thread, fills the parallel answer lists and starts
 * the timer, then installs the pager adapter. questionIndicesMap links each pager position to a
 * database row, and every answer list is indexed by that same position. Fragments report actions
 * through onDataPass followed by OnItemClicked, and the answer lists and remaining time are saved
 * and restored across recreation.
 */
package com.caltalin.u_learn.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.adapters.QuestionPagerAdapter;
import com.caltalin.u_learn.managers.CourseDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemedActivity;

import java.io.IOException;
import java.security.Policy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class P_umeExamActivity extends ThemedActivity implements P_umeExamFragment.OnItemClickedListener, P_umeExamFragment.OnDataPass, ViewPager.OnPageChangeListener {

    private ViewPager questionPager;
    private QuestionPagerAdapter qAdapter;


    private Toolbar mToolbar;
    private CountDownTimer countDownTimer;
    private TextView timerView, courseTextView;
    private LinearLayout timerLayout;
    private ProgressBar timerProgress;
    /**
     * Remaining time in milliseconds, updated on every tick; it is saved and restored so a
     * recreated timer resumes from what is left rather than the full duration.
     */
    private long countDown;
    private String hrStr, mnStr, secStr;
    private boolean timerHasStarted = false;
    TransactionManager transact;
    /**
     * One-based number of the question on screen; the answer and status lists use number - 1 as
     * their index.
     */
    public int number = 1;
    /**
     * time is the exam length in seconds, noQuestion is the question count for the selected year,
     * and data is the last action code a fragment passed in through onDataPass.
     */
    private int time, noQuestion, data;
    private double score;
    private String mode, year, courseTitle, courseTag, selectedYear;
    private boolean isTimed, isExpPresent;
    /**
     * length is the row count from getMax that bounds the year scan, and scoreIndex is a cursor
     * that keeps scoreTest from counting the same question twice.
     */
    private int length, index, scoreIndex;
    private int countYearQuestions;
    private int[] questionNumbers;
    /**
     * Database row indices whose year matches selectedYear, kept in insertion order, which is
     * ascending because the scan runs upward.
     */
    Set<Integer> yearQuestionIndices = new LinkedHashSet<>();
    /**
     * Next free pager position in questionIndicesMap; it starts at 0 and is never reset.
     */
    private int key;
    /**
     * Maps zero-based pager position to database row, e.g. {0=3, 1=8, 2=12} when rows 3, 8 and 12
     * belong to the selected year.
     */
    HashMap<Integer, Integer> questionIndicesMap = new HashMap<>();
    private CourseDBHelper myDbHelper;
    /**
     * Counters for the populate methods; because they persist in fields, a second call to any of
     * those methods appends nothing.
     */
    int populate, populateRight, populateStatus;
    String answerSelected, ans;
    int questionPositionRight;

    /**
     * Parallel lists indexed by pager position: the user's answer ("Blank" until set), the
     * expected answer, the matched and unmatched positions from scoring, and 1 or 0 per question
     * from compareStatus.
     */
    ArrayList<String> yourAnswer = new ArrayList<>();
    ArrayList<String> rightAnswer = new ArrayList<>();
    ArrayList<Integer> matched = new ArrayList<>();
    ArrayList<Integer> unmatched = new ArrayList<>();
    ArrayList<Integer> status = new ArrayList<>();

    ArrayList<String> courseYear = new ArrayList<>();

    private ArrayList<String> questions = new ArrayList<>();
    private ArrayList<String> choicesA = new ArrayList<>();
    private ArrayList<String> choicesB = new ArrayList<>();
    private ArrayList<String> choicesC = new ArrayList<>();
    private ArrayList<String> choicesD = new ArrayList<>();
    private ArrayList<String> anss = new ArrayList<>();
    private ArrayList<String> imgs = new ArrayList<>();
    private ArrayList<String> years = new ArrayList<>();
    private ArrayList<String> exps = new ArrayList<>();
    private ArrayList<String> questionImages = new ArrayList<>();
    private ArrayList<String> expImages = new ArrayList<>();
    private ArrayList<String> passages = new ArrayList<>();
    private LoadTask loadTask;
    /**
     * Question lists restored from a previous instance; onSaveInstanceState saves these again when
     * the freshly built lists are empty.
     */
    private Bundle packagedQuestionDataBundle;
    SessionManager session;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam);
        // Pins the current orientation family while the exam runs; unlockRotation releases it on
        // every path that leaves for the results.
        lockRotation();
        session = new SessionManager(this);

        transact = new TransactionManager(this);
        transact.allowRewardPermission(true);

        // The launching screen supplies course, year, mode and timing; without extras these fields
        // stay null, false or 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setCourseTitle(extras.getString("courseTitle"));
            setCourseTag(extras.getString("courseTag"));
            setSelectedYear(extras.getString("selectedYear"));
            setMode(extras.getString("mode"));
            isTimed = extras.getBoolean("isTimed");
            setTime(extras.getInt("time"));
            setExpStatus(extras.getBoolean("isExpPresent"));

        }


        mToolbar = findViewById(R.id.tool_bar_shadow);

        timerLayout = findViewById(R.id.timerLayout);
        courseTextView = findViewById(R.id.courseTextView);
        timerView = findViewById(R.id.timerView);
        timerProgress = findViewById(R.id.timerProgress);
        questionPager = findViewById(R.id.qPager);


        setSupportActionBar(mToolbar);

        questionPager.setOnPageChangeListener(this);

        // On recreation the saved answers, map and remaining time replace the defaults, and the
        // non-empty map later tells LoadTask not to rebuild them.
        if (savedInstanceState != null) {

            number = savedInstanceState.getInt("number");
            yourAnswer = savedInstanceState.getStringArrayList("yourAnswer");
            rightAnswer = savedInstanceState.getStringArrayList("rightAnswer");
            matched = savedInstanceState.getIntegerArrayList("matched");
            unmatched = savedInstanceState.getIntegerArrayList("unmatched");
            status = savedInstanceState.getIntegerArrayList("status");
            questionIndicesMap = (HashMap<Integer, Integer>) savedInstanceState.getSerializable("questionIndicesMap");
            packagedQuestionDataBundle = savedInstanceState.getBundle("package");
            countDown = savedInstanceState.getLong("countDown");


        }
        loadTask = new LoadTask();
        loadTask.execute();

        courseTextView.setText(getCourseTitle() + " " + getSelectedYear());

        if (isTimed == false) {
            timerLayout.setVisibility(View.GONE);
            timerProgress.setVisibility(View.GONE);
        } else {
            if (timerHasStarted == false) {
                // The timer is built here but only started at the end of LoadTask.doInBackground;
                // it runs from the restored remaining time if there is any, else from time seconds
                // times 1000, with a 1 ms tick interval.
                countDownTimer = new CountDownTimer(countDown > 0 ? countDown : getTime() * 1000, 1) {

                    public void onTick(long millisUntilFinished) {
                        countDown = millisUntilFinished;
                        convTime();
                        timerView.setText("" + hrStr + ":" + mnStr + ":" + secStr);
                        workProgress();

                    }

                    // Running out of time scores whatever has been answered and moves straight to
                    // the results, without asking about blank answers.
                    public void onFinish() {
                        countDownTimer.cancel();
                        countDown = 0;
                        timerProgress.setProgress(0);
                        scoreTest();
                        proceedToResults();
                        unlockRotation();

                    }

                };

            }
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // End submits at once and skips the blank-answer check that checkIfComplete makes; Quit
        // asks first and then finishes without showing any results.
        if (id == R.id.action_end) {
            if (isTimed) {
                countDownTimer.cancel();
            }
            scoreTest();
            proceedToResults();
            unlockRotation();
            return true;
        } else if (id == R.id.action_quit) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("Quit?");
            builder.setMessage("Do you really want to quit this Session?");
            builder.setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    android.app.AlertDialog ad = builder
                            .create();
                    ad.cancel();
                }
            });

            builder.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.show();

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the course database and loads every question column for the course tag into the
     * parallel lists; the string keys must match the ones that packageBundle writes, including the
     * capitalised "Field15".
     */
    public void database_calls() {

        myDbHelper = new CourseDBHelper(this);
        try {
            // A failed copy or creation is turned into an Error, so loading stops instead of going
            // on with no data.
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            //opening db
            myDbHelper.openDataBase();

        } catch (SQLException sqle) {
            throw sqle;
        }

        // Upper bound for the row scan in countYearQuestions: rows 0 to length - 1 are checked.
        length = myDbHelper.getMax(getCourseTag());

        Map<String, ArrayList<String>> allItems = myDbHelper.getAllQuestionItems(getCourseTag());

        questions = allItems.get("field2");
        choicesA = allItems.get("field3");
        choicesB = allItems.get("field4");
        choicesC = allItems.get("field5");
        choicesD = allItems.get("field6");
        anss = allItems.get("field7");
        imgs = allItems.get("field9");
        years = allItems.get("field11");
        exps = allItems.get("field10");
        questionImages = allItems.get("field12");
        expImages = allItems.get("field13");
        passages = allItems.get("Field15");


    }

    /**
     * Builds the question set for the selected year: it scans the rows, sets noQuestion to the
     * number of matches, and gives each matching row the next pager position in order.
     */
    public void randomise() {

        database_calls();
        countYearQuestions();

        countYearQuestions = yearQuestionIndices.size();
        Log.e("number", "" + countYearQuestions);
        setNoQuestion(countYearQuestions);

        // Keys come from the key field and values come in ascending row order, so pager position 0
        // is the lowest matching row.
        for (Integer questionIndex : yearQuestionIndices) {
            questionIndicesMap.put(key, questionIndex);
            key++;


        }

        Log.e("map", "" + questionIndicesMap);

    }

    /**
     * Sizes yourAnswer to noQuestion with "Blank" entries so that answer() can set by index;
     * checkIfComplete looks for "Blank" to find skipped questions.
     */
    public void populateAnswers() {
        while (populate < getNoQuestion()) {
            yourAnswer.add("Blank");
            populate++;


        }
    }

    public void populateStatus() {
        while (populateStatus < getNoQuestion()) {
            status.add(0);
            populateStatus++;

        }
    }

    /**
     * Fills rightAnswer with the helper's getAll result for each mapped row (column argument 6),
     * walking positions 0 to noQuestion - 1 so the list lines up with yourAnswer.
     */
    public void populateRights() {
        while (populateRight < getNoQuestion()) {

            ans = myDbHelper.getAll(questionIndicesMap.get(questionPositionRight), 6, getCourseTag());
            rightAnswer.add(ans);
            questionPositionRight++;
            populateRight++;

        }

    }

    /**
     * Stores the answer from the latest onDataPass at the current question's slot, replacing any
     * earlier choice.
     */
    public void answer() {
        yourAnswer.set(number - 1, answerSelected);
    }

    public String getAnswer() {
        return yourAnswer.get(number - 1);
    }

    /**
     * Marks the current question 1 or 0 by comparing the answers without regard to case; status is
     * recomputed each time an answer is given.
     */
    public void compareStatus() {
        if (yourAnswer.get(number - 1).equalsIgnoreCase(rightAnswer.get(number - 1))) {
            status.set(number - 1, 1);
        } else
            status.set(number - 1, 0);
    }

    /**
     * Compares each position with exact-case equals, adds 1 to score per match and records
     * positions in matched or unmatched; for example, 3 questions with only the second right give
     * score 1.0, matched [1] and unmatched [0, 2].
     */
    public void scoreTest() {
        while (scoreIndex < getNoQuestion()) {
            if (rightAnswer.get(scoreIndex).equals(yourAnswer.get(scoreIndex))) {
                score = score + 1;
                Log.e("SCORE", "" + score);
                matched.add(scoreIndex);

            } else {
                unmatched.add(scoreIndex);
            }
            scoreIndex++;

        }

    }

    public void checkIfComplete() {

        // Any "Blank" entry left from populateAnswers means a question was never answered, so the
        // user must confirm before scoring.
        if (yourAnswer.contains("Blank")) {

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("Proceed?");
            builder.setMessage("Not all questions have been answered, are you sure you still want to proceed?");


            builder.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (isTimed) {
                        countDownTimer.cancel();
                    }
                    scoreTest();
                    proceedToResults();
                    unlockRotation();
                }
            });
            builder.setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    android.app.AlertDialog ad = builder
                            .create();
                    ad.cancel();
                }
            });
            builder.show();

        } else {
            if (isTimed) {
                countDownTimer.cancel();
            }
            scoreTest();
            proceedToResults();
            unlockRotation();

        }

    }

    public int getData() {
        return data;
    }

    @Override
    public void onDataPass(int data, String answerSelected) {
        this.data = data;
        this.answerSelected = answerSelected;

    }

    @Override
    public void OnItemClicked(Policy.Parameters recieveparams) {

        if (getData() == 1) {
            if (number < getNoQuestion()) {
                number = number + 1;
                setUpQuesToGo(number);

            } else {
                checkIfComplete();
            }
        }
        if (getData() == -1) {
            Log.e(null, number + " after back");
            number = number - 1;
            setUpQuesToGo(number);

        }
        // Code 0 changes no page and only stores the answer and updates its status.
        if (getData() == 0) {
            answer();
            getAnswer();
            compareStatus();
        }
        // Runs after every click; for codes below 100 it does nothing.
        jumper();
    }

    /**
     * Adds to yearQuestionIndices each row from 0 to length - 1 whose "Field11" value from getSome
     * equals selectedYear; calling it again adds no duplicates because the target is a set.
     */
    public void countYearQuestions() {
        int y = 0;
        while (y < length) {
            if (getSelectedYear().equals(myDbHelper.getSome(y, "Field11", getCourseTag()))) {
                yearQuestionIndices.add(y);
                y++;
                continue;
            }
            y++;
        }
    }

    /**
     * Chooses the sensor variant of the current orientation, so the screen can still flip 180
     * degrees but cannot switch between portrait and landscape.
     */
    public void lockRotation() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public void unlockRotation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return this.mode;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public int getCurrentNumber() {
        return number;
    }

    private void setUpQuesToGo(int num) {
        Log.e("number is: ", num + "");
        questionPager.setCurrentItem(num - 1, true);
    }

    /**
     * Splits countDown into zero-padded hour, minute and second strings; for example 3725000 ms
     * gives 3725 s, so hr 1, rem 125, mn 2, sec 5, shown as 01:02:05.
     */
    public void convTime() {
        long hr = (countDown / 1000) / 3600;
        long rem = (countDown / 1000) % 3600;
        long mn = rem / 60;
        long sec = rem % 60;

        hrStr = (hr < 10 ? "0" : "") + hr;
        mnStr = (mn < 10 ? "0" : "") + mn;
        secStr = (sec < 10 ? "0" : "") + sec;

    }

    public void setNoQuestion(int noQuestion) {
        this.noQuestion = noQuestion;
    }

    public int getNoQuestion() {
        return this.noQuestion;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getCourseTitle() {
        return this.courseTitle;
    }

    public void setExpStatus(boolean isExpPresent) {
        this.isExpPresent = isExpPresent;
    }

    public boolean getExpStatus() {
        return this.isExpPresent;
    }

    public void setCourseTag(String courseTag) {
        this.courseTag = courseTag;
    }

    public String getCourseTag() {
        return courseTag;
    }

    public void setSelectedYear(String selectedYear) {
        this.selectedYear = selectedYear;
    }

    public String getSelectedYear() {
        return this.selectedYear;
    }

    /**
     * Sets the bar maximum to the total milliseconds and the progress to what remains, so the bar
     * shrinks; with time 60 and countDown 30000 it is half full.
     */
    public void workProgress() {
        timerProgress.setProgress(getTime() * 1000);
        timerProgress.setMax(getTime() * 1000);
        timerProgress.setProgress((int) countDown);
    }

    // data values of 100 and above carry the target question number times 100
    public void jumper() {
        // For example, data 700 selects question 7 and pager item 6; integer division makes 750
        // also select question 7.
        if (getData() >= 100) {
            int noSelected = (getData() / 100);

            number = noSelected;
            setUpQuesToGo(number);

        }
    }

    /**
     * Builds the display numbers 1 to noQuestion for the adapter, e.g. [1, 2, 3] for three
     * questions.
     */
    private int[] questionNumbers() {
        int[] qNo = new int[getNoQuestion()];
        for (int i = 0; i < getNoQuestion(); i++) {
            qNo[i] = i + 1;
        }
        return qNo;
    }

    public Bundle getPrePackagedBundle() {
        return packagedQuestionDataBundle;
    }


    /**
     * Exam details passed to the pager adapter, and through it to the question pages, without the
     * question lists themselves.
     */
    public Bundle packageMetadataBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("number", number);
        bundle.putString("courseTitle", getCourseTitle());
        bundle.putString("courseTag", getCourseTag());
        bundle.putString("mode", getMode());
        bundle.putString("selectedYear", selectedYear);
        bundle.putBoolean("isExpPresent", getExpStatus());
        bundle.putInt("noQuestion", getNoQuestion());
        return bundle;

    }

    /**
     * Adds the map and every question list to the metadata, under the same keys database_calls
     * reads, so onSaveInstanceState can keep the loaded questions.
     */
    public Bundle packageBundle() {
        Bundle bundle = new Bundle();
        bundle.putAll(packageMetadataBundle());
        bundle.putSerializable("questionIndicesMap", questionIndicesMap);
        bundle.putStringArrayList("field2", questions);
        bundle.putStringArrayList("field3", choicesA);
        bundle.putStringArrayList("field4", choicesB);
        bundle.putStringArrayList("field5", choicesC);
        bundle.putStringArrayList("field6", choicesD);
        bundle.putStringArrayList("field7", anss);
        bundle.putStringArrayList("field9", imgs);
        bundle.putStringArrayList("field11", years);
        bundle.putStringArrayList("field10", exps);
        bundle.putStringArrayList("field12", questionImages);
        bundle.putStringArrayList("field13", expImages);
        bundle.putStringArrayList("Field15", passages);
        return bundle;

    }

    /**
     * Ready only when the question text list exists and has at least one entry.
     */
    public boolean isQuestionBundleReady() {
        return !(packageBundle().getStringArrayList("field2") == null || packageBundle().getStringArrayList("field2").isEmpty());
    }

    /**
     * Passes the score, answers, status and map to ResultActivity; finishing here means going back
     * from the results skips the exam.
     */
    private void proceedToResults() {
        Intent i = new Intent(this, ResultActivity.class);
        i.putExtra("noQuestion", getNoQuestion());
        i.putExtra("selectedYear", getSelectedYear());
        i.putExtra("courseTitle", getCourseTitle());
        i.putExtra("courseTag", getCourseTag());
        i.putExtra("isExpPresent", getExpStatus());
        i.putExtra("score", score);
        i.putExtra("mode", getMode());

        i.putExtra("unmatched", unmatched);
        i.putExtra("yourAnswer", yourAnswer);
        i.putExtra("status", status);
        i.putExtra("questionIndicesMap", questionIndicesMap);

        if (isTimed) {
            i.putExtra("totalTime", BaseUtils.getDigitalTimeStamp(getTime()));
            // Elapsed seconds are the total time minus the remaining seconds; with time 3600 and
            // countDown 1200000 ms the stamp is built from 2400.
            i.putExtra("elapsedTime", BaseUtils.getDigitalTimeStamp(getTime() - (countDown / 1000)));
        } else {
            i.putExtra("totalTime", "Not Timed");
            i.putExtra("elapsedTime", "Not Timed");
        }
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        Snackbar.make(courseTextView, "You cannot go back at this stage", Snackbar.LENGTH_SHORT).show();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("number", number);
        outState.putSerializable("questionIndicesMap", questionIndicesMap);
        outState.putStringArrayList("yourAnswer", yourAnswer);
        outState.putStringArrayList("rightAnswer", rightAnswer);
        outState.putIntegerArrayList("matched", matched);
        outState.putIntegerArrayList("unmatched", unmatched);
        outState.putIntegerArrayList("status", status);
        outState.putLong("countDown", countDown);

        // Saves the freshly loaded lists when they exist, otherwise passes on the bundle restored
        // earlier, so the question data survives more than one recreation.
        if (isQuestionBundleReady()) {
            Log.e("Mode", "Packaged");
            outState.putBundle("package", packageBundle());
        } else {
            Log.e("Mode", "Pre packaged");
            outState.putBundle("package", getPrePackagedBundle());

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
            number = questionPager.getCurrentItem() + 1;
            Log.e("num", number + "");
            Log.e("pos", position + "");
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        loadTask.cancel(true);
        if (isTimed) {
            countDownTimer.cancel();
        }
        loadTask.mPD.dismiss();
        super.onDestroy();
    }

    /**
     * Loads the exam data in the background behind a dialog that cannot be cancelled, then builds
     * the pager adapter on the main thread.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void[]> {
        ProgressDialog mPD = new ProgressDialog(P_umeExamActivity.this);

        @Override
        protected void onPreExecute() {
            mPD.setMessage("Loading Questions");
            mPD.setCancelable(false);
            mPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            try {
                mPD.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void[] doInBackground(Void... params) {

            // An empty map means a fresh start, so the question set and all answer lists are
            // built; otherwise the restored lists are kept and only the database and question
            // count are rebuilt.
            if (questionIndicesMap.isEmpty()) {
                randomise();
                populateAnswers();
                populateStatus();
                populateRights();

            } else {
                database_calls();
                countYearQuestions();

                countYearQuestions = yearQuestionIndices.size();
                setNoQuestion(countYearQuestions);
            }

            questionNumbers = questionNumbers();

            // The timer made in onCreate is started only once loading is done, so loading time
            // does not count against the exam.
            if (isTimed) {
                timerHasStarted = true;
                countDownTimer.start();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void[] feeds) {
            qAdapter = new QuestionPagerAdapter(getFragmentManager(), packageMetadataBundle(), questionNumbers);
            try {
                questionPager.setAdapter(qAdapter);
            } catch (Exception e) {

            }
            questionPager.setPageTransformer(true, new BaseUtils.ZoomOutPageTransformer());
            mPD.cancel();
        }
    }

}
