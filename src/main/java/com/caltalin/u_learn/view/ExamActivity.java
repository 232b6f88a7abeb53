/*
 * Runs an exam session for one course: a background LoadTask reads question rows through
 * CourseDBHelper, shuffles their row indices and records them in questionIndicesMap (page position
 * to row index), then a ViewPager shows one page per position. Fragments report each tap through
 * onDataPass followed by OnItemClicked, which moves pages, records an answer and its status, or
 * jumps. yourAnswer, rightAnswer and status are parallel lists indexed by number - 1. Ending the
 * exam runs scoreTest and then proceedToResults, which opens ResultActivity and finishes. Progress
 * survives recreation through onSaveInstanceState and onCreate, where a restored, non-empty map
 * makes LoadTask skip re-randomising.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExamActivity extends ThemedActivity implements ExamFragment.OnItemClickedListener, ExamFragment.OnDataPass, ViewPager.OnPageChangeListener {
    /**
     * Static, so it is shared by every instance; each timed onCreate assigns a new timer to it,
     * and the task, options menu and finish paths all cancel whatever timer it currently holds.
     */
    private static CountDownTimer countDownTimer;
    private Toolbar mToolbar;
    private TextView courseTextView, timerView;
    private LinearLayout timerLayout;
    /**
     * Cursor for scoreTest; it is never reset, so a second scoreTest call adds nothing further to
     * score, matched or unmatched.
     */
    private int scoreIndex;
    private ViewPager questionPager;
    private ProgressBar timerProgress;
    private Bundle packagedQuestionDataBundle;
    private LoadTask loadTask;
    private QuestionPagerAdapter qAdapter;

    private String hrStr, mnStr, secStr, courseTitle, courseTag, mode, section;
    /**
     * Next position key for questionIndicesMap; randomise starts it at 0 and increments it once
     * per question.
     */
    private int key, time, noQuestion;
    private double score;
    private long countDown;
    /**
     * Last code passed in by onDataPass: 1 means next, -1 means previous, 0 means record the
     * answer, and 100 or more carries a question number multiplied by 100.
     */
    private int data, length;
    private int[] questionNumbers;
    private boolean isExpPresent, isTimed;
    private boolean timerHasStarted = false;
    private CourseDBHelper myDbHelper;
    TransactionManager transact;
    SessionManager session;
    String ans, answerSelected;

    /**
     * Fill cursors for the populate methods, so each list grows only up to noQuestion entries even
     * if a method runs twice.
     */
    int populate, populateRight, populateStatus, questionPositionRight;
    /**
     * One-based current question; list indices are number - 1, and the pager item is number - 1 as
     * well.
     */
    public int number = 1;
    /**
     * Counts of neighbouring rows, above and below a found row, that share its passage key;
     * setPassagePositions resets them between its two passes.
     */
    int psgUp = 0;
    int psgDown = 0;

    /**
     * LinkedHashSet keeps insertion order, so randomise can clear and refill it from the shuffled
     * list without losing that order.
     */
    Set<Integer> questionIndicesSet = new LinkedHashSet<>();
    HashMap<Integer, Integer> questionIndicesMap = new HashMap<>();
    List<Integer> questionIndicesList, controlQuestionIndicesList;
    ArrayList<String> rightAnswer = new ArrayList<>();
    ArrayList<String> yourAnswer = new ArrayList<>();
    ArrayList<Integer> matched = new ArrayList<>();
    ArrayList<Integer> unmatched = new ArrayList<>();
    ArrayList<Integer> status = new ArrayList<>();

    /**
     * Question columns loaded by database_calls, one list per column key, and copied into
     * packageBundle under the same keys.
     */
    private ArrayList<String> questions = new ArrayList<>(), as = new ArrayList<>(), bs = new ArrayList<>(),
            cs = new ArrayList<>(), ds = new ArrayList<>(), anss = new ArrayList<>(),
            imgs = new ArrayList<>(), exps = new ArrayList<>(), questionImages = new ArrayList<>(),
            expImages = new ArrayList<>(), passages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam);
        // Holds the current orientation, allowing only a sensor flip within it, for the whole
        // exam; every exit to results calls unlockRotation.
        lockRotation();

        session = new SessionManager(this);
        transact = new TransactionManager(this);

        transact.allowRewardPermission(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setCourseTitle(courseTitle = extras.getString("courseTitle"));
            setCourseTag(courseTag = extras.getString("courseTag"));
            setMode(mode = extras.getString("mode"));
            setNoQuestion(noQuestion = extras.getInt("noQuestion"));
            isTimed = extras.getBoolean("isTimed");
            setTime(time = extras.getInt("time"));
            setExpStatus(isExpPresent = extras.getBoolean("isExpPresent"));
            if (getMode().equals("P_UmeExam")) {
                setSection(section = extras.getString("section"));
            }

        }
        mToolbar = findViewById(R.id.tool_bar_shadow);
        timerLayout = findViewById(R.id.timerLayout);
        courseTextView = findViewById(R.id.courseTextView);
        timerView = findViewById(R.id.timerView);
        timerProgress = findViewById(R.id.timerProgress);
        questionPager = findViewById(R.id.qPager);
        questionPager.setOnPageChangeListener(this);

        setSupportActionBar(mToolbar);


        //Recreate saved Data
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

        courseTextView.setText(getCourseTitle());
        // Only the "UE" and "GP" codes get a display name; any other code leaves sectionName null,
        // which the concatenation prints as "null".
        if (getMode().equals("P_UmeExam")) {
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


        if (!isTimed) {
            timerLayout.setVisibility(View.GONE);
            timerProgress.setVisibility(View.GONE);
        } else {
            if (!timerHasStarted) {
                // Resumes from a saved countDown when one is positive, otherwise starts at time
                // seconds in milliseconds, e.g. time 3600 gives 3,600,000 ms; the 1 ms interval
                // refreshes the label and bar on every tick.
                countDownTimer = new CountDownTimer(countDown > 0 ? countDown : getTime() * 1000, 1) {
                    public void onTick(long millisUntilFinished) {
                        countDown = millisUntilFinished;
                        convTime();
                        timerView.setText(hrStr + ":" + mnStr + ":" + secStr);
                        workProgress();
                    }

                    // Time running out behaves like ending the exam: score what is there, open
                    // results, release rotation.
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
        // Ending from the menu skips the unanswered-question prompt that checkIfComplete shows.
        if (id == R.id.action_end) {
            if (isTimed) {
                countDownTimer.cancel();
            }
            scoreTest();
            proceedToResults();
            unlockRotation();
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
            builder.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //Start of Test

    //Database Calls
    public void database_calls() {
        // Must run before any getSome or getAll call, since those helpers read through myDbHelper,
        // which is created here.
        myDbHelper = new CourseDBHelper(this);

        try {
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            // A failed copy or create is turned into an Error, which stops the load instead of
            // continuing without questions.
            throw new Error("Unable to create database");
        }

        try {
            myDbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        // length bounds the row indices 0 to length - 1 that fillSetWithQuestions and
        // setPassagePositions read.
        length = myDbHelper.getMax(getCourseTag());

        Map<String, ArrayList<String>> allItems = myDbHelper.getAllQuestionItems(getCourseTag());
        questions = allItems.get("field2");
        as = allItems.get("field3");
        bs = allItems.get("field4");
        cs = allItems.get("field5");
        ds = allItems.get("field6");
        anss = allItems.get("field7");
        imgs = allItems.get("field9");
        exps = allItems.get("field10");
        questionImages = allItems.get("field12");
        expImages = allItems.get("field13");
        // The passage column key is capitalised, "Field15", unlike the others, and packageBundle
        // uses the same spelling.
        if (getMode().equals("P_UmeExam")) {
            passages = allItems.get("Field15");
        }
    }

    /**
     * Order matters: rows must be loaded before filtering, the shuffled list is copied into
     * controlQuestionIndicesList before passages move so the pre-move order is kept, and the map
     * is built last from the final order. Example: a final order of [7, 2, 5] gives the map {0:7,
     * 1:2, 2:5}.
     */
    public void randomise() {
        database_calls();
        fillSetWithQuestions();
        setNoQuestion(noQuestion);
        questionIndicesList = new ArrayList<>(questionIndicesSet);
        Collections.shuffle(questionIndicesList);
        controlQuestionIndicesList = new ArrayList<>(questionIndicesList);
        if (getMode().equals("P_UmeExam") && getSection().equals("UE")) {
            String[] passageKeys = getPassages();
            setPassagePositions(passageKeys[0], passageKeys[1]);
        }

        // setPassagePositions may reorder and drop entries, so the set is rebuilt from the list to
        // follow its final order.
        questionIndicesSet.clear();
        questionIndicesSet.addAll(questionIndicesList);

        for (int x : questionIndicesSet) {
            questionIndicesMap.put(key, x);
            key++;
        }

    }

    /**
     * "Blank" is the unanswered marker that checkIfComplete looks for.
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

    public void populateRights() {
        while (populateRight < getNoQuestion()) {
            // Reads, for each position in order, the row that questionIndicesMap assigns to it, so
            // rightAnswer follows page order, not row order.
            ans = myDbHelper.getAll(questionIndicesMap.get(questionPositionRight), 6, getCourseTag());
            rightAnswer.add(ans);
            questionPositionRight++;
            populateRight++;
        }

    }

    /**
     * Relies on onDataPass having set answerSelected just before, for the page given by number.
     */
    public void answer() {
        yourAnswer.set(number - 1, answerSelected);
    }

    public String getAnswer() {
        return yourAnswer.get(number - 1);
    }

    public void compareStatus() {
        // Status ignores letter case here, while scoreTest compares with exact equals.
        if (yourAnswer.get(number - 1).equalsIgnoreCase(rightAnswer.get(number - 1))) {
            status.set(number - 1, 1);
        } else {
            status.set(number - 1, 0);
        }
    }

    /**
     * Example: rightAnswer [A, B, C] and yourAnswer [A, Blank, C] give score 2.0, matched [0, 2]
     * and unmatched [1].
     */
    public void scoreTest() {
        while (scoreIndex < getNoQuestion()) {
            if (rightAnswer.get(scoreIndex).equals(yourAnswer.get(scoreIndex))) {
                score = score + 1.00;
                Log.e("SCORE", "" + score);
                matched.add(scoreIndex);
            } else {
                unmatched.add(scoreIndex);
            }
            scoreIndex++;
        }
    }

    public void checkIfComplete() {
        // Any position still holding "Blank" triggers a confirmation; otherwise the exam ends at
        // once, just as the Yeah button would end it.
        if (yourAnswer.contains("Blank")) {
            Log.e(null, number + " after shown");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                    AlertDialog ad = builder.create();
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
    public void OnItemClicked() {
        // On the last question a "next" code finishes the exam instead of moving on.
        if (getData() == 1) {
            if (number < getNoQuestion()) {
                number++;
                setUpQuesToGo(number);
            } else {
                checkIfComplete();
            }
        }

        // There is no lower bound check here; going back from question 1 makes number 0.
        if (getData() == -1) {
            number--;
            setUpQuesToGo(number);
        }

        if (getData() == 0) {
            answer();
            compareStatus();
        }
        // Runs after every code; it only acts on values of 100 and above, which match none of the
        // branches above.
        jumper();
    }

    //Extra Methods
    public void lockRotation() {
        // Uses SENSOR_ variants, so the device can still turn upside down within the locked
        // orientation.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public void unlockRotation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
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
        Log.e("number is: ", "" + num);
        // Smooth scroll to page num - 1; onPageSelected then sets number again from the pager.
        questionPager.setCurrentItem(num - 1, true);
    }
    //end of extra methods

    //Timer Methods
    public void convTime() {
        long hr, mn, sec, rem;

        // Example: countDown 3,725,000 ms is 3725 s, giving hr 1, rem 125, mn 2, sec 5, shown as
        // "01:02:05". Values of 10 or more get no padding, so 100 hours shows three digits.
        hr = (countDown / 1000) / 3600;
        rem = (countDown / 1000) % 3600;
        mn = rem / 60;
        sec = rem % 60;

        //Make it String
        hrStr = (hr < 10 ? "0" : "") + hr;
        mnStr = (mn < 10 ? "0" : "") + mn;
        secStr = (sec < 10 ? "0" : "") + sec;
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

    public void setExpStatus(boolean isExpPresent) {
        this.isExpPresent = isExpPresent;
    }

    public boolean getExpStatus() {
        return isExpPresent;
    }

    public void workProgress() {
        // Max is the full duration in milliseconds and progress is the remaining milliseconds cast
        // to int, so the bar shrinks from full to empty.
        timerProgress.setProgress(time * 1000);
        timerProgress.setMax(time * 1000);
        timerProgress.setProgress((int) countDown);
    }
    //End of Timer Methods

    public void fillSetWithQuestions() {
        // In P_UmeExam mode only rows whose Field14 value equals the chosen section are kept;
        // other modes keep every row from 0 to length - 1.
        for (int x = 0; x < length; x++) {
            if (getMode().equals("P_UmeExam")) {
                if (getSection().equals(myDbHelper.getSome(x, "Field14", getCourseTag()))) {
                    questionIndicesSet.add(x);
                }
            } else {
                questionIndicesSet.add(x);
            }
        }

    }

    private int[] questionNumbers() {
        // Labels 1 to noQuestion for the pager adapter, e.g. noQuestion 3 gives [1, 2, 3].
        int[] qNo = new int[getNoQuestion()];
        for (int i = 0; i < getNoQuestion(); i++) {
            qNo[i] = i + 1;
        }
        return qNo;
    }

    public String[] getPassages() {
        // Gathers the Field16 values of the shuffled rows, skipping "-", which marks a row with no
        // passage.
        List<String> nums = new ArrayList<>();
        for (int y = 0; y < questionIndicesList.size(); y++) {
            String num = myDbHelper.getSome(questionIndicesList.get(y), "Field16", getCourseTag());
            if (!num.equals("-")) {
                nums.add(num);
            }
        }
        int x = 1;
        String[] numbers = new String[2];
        numbers[0] = nums.get(0);
        // The first key is the first value in shuffled order; the second is the next value that
        // differs from it. Example: [P3, P3, P1, P3] gives {P3, P1}.
        while (nums.get(0).equals(nums.get(x))) {
            x = x + 1;
            Log.e("this is x ", "" + x);
        }
        numbers[1] = nums.get(x);
        Log.e("these are exs ", numbers[0] + "," + numbers[1]);
        return numbers;
    }

    /**
     * Moves each passage's block of rows into a fixed run of positions in ascending row order,
     * then drops rows from other passages.
     */
    private void setPassagePositions(String firstPassageKey, String secondPassageKey) {
        for (int y = 0; y < questionIndicesList.size(); y++) {
            Log.e("PS", "first" + y);
            // Only the first shuffled row with the key is used; its neighbours by row index, not
            // by position, form the block.
            if (myDbHelper.getSome(questionIndicesList.get(y), "Field16", getCourseTag()).equals(firstPassageKey)) {
                for (int x = 1; x < questionIndicesList.size(); x++) {
                    if (questionIndicesList.get(y) - x < 0) {
                        Log.e("wrong", "break");
                        break;
                    }
                    if (myDbHelper.getSome(questionIndicesList.get(y) - x, "Field16", getCourseTag()).equals(firstPassageKey)) {
                        psgUp++;
                        Log.e("PSGUP", psgUp + " lemme see first a");
                        Log.e("PSgdn", psgDown + " lemme see first a");
                    } else {
                        break;
                    }
                }
                for (int x = 1; x < questionIndicesList.size(); x++) {
                    if (questionIndicesList.get(y) + x >= length) {
                        Log.e("wrong", "break");
                        break;
                    }
                    if (myDbHelper.getSome(questionIndicesList.get(y) + x, "Field16", getCourseTag()).equals(firstPassageKey)) {
                        psgDown++;
                        Log.e("PSgup", psgUp + " lemme see second a");
                        Log.e("PSgdn", psgDown + " lemme see second a");
                    } else {
                        break;
                    }
                }
                // Worked case: rows 10, 11 and 12 share the key and row 11 is found first, so
                // psgUp 1, psgDown 1, noOfSimilar 3. Count 0 puts row 12 at position 2, count 1
                // puts row 11 at position 1, and count 2 puts row 10 at position 0. indexOf finds
                // each row wherever earlier swaps have moved it.
                int noOfSimilar = psgUp + psgDown + 1;
                for (int count = 0; count < noOfSimilar; count++) {
                    int shouldBePosition = noOfSimilar - count - 1;
                    Collections.swap(questionIndicesList,
                            questionIndicesList.indexOf(controlQuestionIndicesList.get(y) + noOfSimilar - psgUp - count - 1),
                            shouldBePosition);
                }
                break;
            }
        }
        psgUp = 0;
        psgDown = 0;
        controlQuestionIndicesList.clear();
        // The control list is refreshed because the second pass reads
        // controlQuestionIndicesList.get(y) as the row at position y in the list as the first pass
        // left it.
        controlQuestionIndicesList = new ArrayList<>(questionIndicesList);
        for (int y = 0; y < questionIndicesList.size(); y++) {
            Log.e("PS", "second");
            if (myDbHelper.getSome(questionIndicesList.get(y), "Field16", getCourseTag()).equals(secondPassageKey)) {
                for (int x = 1; x < questionIndicesList.size(); x++) {
                    if (questionIndicesList.get(y) - x < 0) {
                        Log.e("wrong", "break");
                        break;
                    }
                    if (myDbHelper.getSome(questionIndicesList.get(y) - x, "Field16", getCourseTag()).equals(secondPassageKey)) {
                        psgUp++;
                        Log.e("PSGUP", psgUp + " lemme see first b");
                        Log.e("PSgdn", psgDown + " lemme see first b");
                    } else {
                        break;
                    }
                }
                for (int x = 1; x < questionIndicesList.size(); x++) {
                    if (questionIndicesList.get(y) + x >= length) {
                        Log.e("wrong", "break");
                        break;
                    }
                    if (myDbHelper.getSome(questionIndicesList.get(y) + x, "Field16", getCourseTag()).equals(secondPassageKey)) {
                        psgDown++;
                        Log.e("PSgup", psgUp + " lemme see second b");
                        Log.e("PSgdn", psgDown + " lemme see second b");
                    } else {
                        break;
                    }
                }
                int noOfSimilar = psgUp + psgDown + 1;
                for (int count = 0; count < noOfSimilar; count++) {
                    // Same placement as the first pass but offset by 25, so this block starts at
                    // position 25.
                    int shouldBePosition = noOfSimilar - count - 1 + 25;
                    Collections.swap(questionIndicesList,
                            questionIndicesList.indexOf(controlQuestionIndicesList.get(y) + noOfSimilar - psgUp - count - 1),
                            shouldBePosition);
                }
                break;
            }
        }
        // Scans only the first noQuestion positions. Removing a row shifts later rows up, so y
        // steps back and the row that moved into y is checked too.
        for (int y = 0; y < getNoQuestion(); y++) {
            String num = myDbHelper.getSome(questionIndicesList.get(y), "Field16", getCourseTag());
            if (!(num.equals(firstPassageKey) || num.equals(secondPassageKey) || num.equals("-"))) {
                questionIndicesList.remove(y);
                y--;
            }
        }
    }


    // Values of 100 and above carry the question number to jump to
    public void jumper() {
        if (getData() >= 100) {
            // Integer division recovers the question number, e.g. 1200 / 100 = 12, which shows
            // page 11.
            number = getData() / 100;
            setUpQuesToGo(number);
        }
    }

    public boolean isQuestionBundleReady() {
        // Builds a full bundle only to test whether database_calls has already filled the question
        // column.
        ArrayList<String> questions = packageBundle().getStringArrayList("field2");
        return questions != null && !questions.isEmpty();
    }

    public Bundle getPrePackagedBundle() {
        // The bundle restored in onCreate; saving it again when questions are not loaded yet keeps
        // the data through another recreation.
        return packagedQuestionDataBundle;
    }


    /**
     * Passed to QuestionPagerAdapter, so pages see the current number, mode and question count.
     */
    public Bundle packageMetadataBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("number", number);
        bundle.putString("courseTitle", getCourseTitle());
        bundle.putString("courseTag", getCourseTag());
        bundle.putString("mode", getMode());
        bundle.putBoolean("isExpPresent", getExpStatus());
        bundle.putInt("noQuestion", getNoQuestion());
        return bundle;
    }

    public Bundle packageBundle() {
        Bundle bundle = new Bundle();
        bundle.putAll(packageMetadataBundle());
        // The map is stored with the columns so the rows can be matched to their page positions.
        bundle.putSerializable("questionIndicesMap", questionIndicesMap);
        bundle.putStringArrayList("field2", questions);
        bundle.putStringArrayList("field3", as);
        bundle.putStringArrayList("field4", bs);
        bundle.putStringArrayList("field5", cs);
        bundle.putStringArrayList("field6", ds);
        bundle.putStringArrayList("field7", anss);
        bundle.putStringArrayList("field9", imgs);
        bundle.putStringArrayList("field10", exps);
        bundle.putStringArrayList("field12", questionImages);
        bundle.putStringArrayList("field13", expImages);

        if (getMode().equals("P_UmeExam")) {
            bundle.putStringArrayList("Field15", passages);
        }
        return bundle;
    }

    private void proceedToResults() {
        Intent i = new Intent(this, ResultActivity.class);
        i.putExtra("noQuestion", getNoQuestion());
        i.putExtra("courseTitle", getCourseTitle());
        i.putExtra("courseTag", getCourseTag());
        i.putExtra("isExpPresent", getExpStatus());
        i.putExtra("score", score);
        i.putExtra("mode", getMode());
        // ResultActivity receives the raw state, not the matched list.
        i.putExtra("section", getSection());
        i.putExtra("unmatched", unmatched);
        i.putExtra("yourAnswer", yourAnswer);
        i.putExtra("status", status);
        i.putExtra("questionIndicesMap", questionIndicesMap);
        if (isTimed) {
            i.putExtra("totalTime", BaseUtils.getDigitalTimeStamp(getTime()));
            // Elapsed seconds are time minus the remaining whole seconds, e.g. time 600 and
            // countDown 245,500 ms give 600 - 245 = 355.
            i.putExtra("elapsedTime", BaseUtils.getDigitalTimeStamp(getTime() - (countDown / 1000)));
        } else {
            i.putExtra("totalTime", "Not Timed");
            i.putExtra("elapsedTime", "Not Timed");
        }

        startActivity(i);
        // Finishing here means back navigation cannot return to the exam.
        finish();
    }

    //PageChangeListener implemented stuff
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Keeps number in sync when the user swipes instead of tapping a button.
            number = questionPager.getCurrentItem() + 1;
        } catch (Exception e) {
            Log.e("Current number", number + "");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //Exit Methods
    @Override
    public void onBackPressed() {
        // Blocks back navigation; leaving goes through the quit dialog or the end of the exam.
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
        // A fully loaded session saves fresh data; if recreation happens before loading ends, the
        // earlier restored bundle is passed on instead.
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
    public void onDestroy() {
        loadTask.cancel(true);
        if (isTimed) {
            countDownTimer.cancel();
        }
        // Dismisses the spinner so it does not outlive its activity window.
        loadTask.mPD.dismiss();
        super.onDestroy();
    }

    public class LoadTask extends AsyncTask<Void, Void, Void[]> {

        /**
         * Built from the outer activity, so it belongs to this activity's window.
         */
        ProgressDialog mPD = new ProgressDialog(ExamActivity.this);

        @Override
        protected void onPreExecute() {

            mPD.setMessage("Loading Questions");
            // Not cancelable, so the user cannot reach the pager before loading ends.
            mPD.setCancelable(false);
            mPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            try {
                mPD.show();
            } catch (Exception e) {

            }


        }

        @Override
        protected Void[] doInBackground(Void... params) {

            // An empty map means a fresh session: shuffle and fill the answer, status and
            // right-answer lists. A restored map already has them, so only the columns are
            // reloaded.
            if (questionIndicesMap.isEmpty()) {
                randomise();
                populateAnswers();
                populateStatus();
                populateRights();
            } else {
                database_calls();
            }

            questionNumbers = questionNumbers();
            if (isTimed) {
                // Setting this after onCreate has run does not affect its check, which happens
                // before loading starts.
                timerHasStarted = true;
                countDownTimer.start();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result[]) {
            // Built only after doInBackground has set questionNumbers, since the adapter needs the
            // page labels.
            qAdapter = new QuestionPagerAdapter(getFragmentManager(), packageMetadataBundle(), questionNumbers);
            try {
                questionPager.setAdapter(qAdapter);
            } catch (Exception e) {
            }
            questionPager.setPageTransformer(true, new BaseUtils.ZoomOutPageTransformer());
            try {
                // Closing the spinner after the adapter is attached shows questions as soon as the
                // dialog goes.
                mPD.cancel();
            } catch (Exception e) {
            }


        }


    }
}
