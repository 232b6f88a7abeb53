/*
 * Runs a timed or untimed question session for a custom course and hands the outcome to
 * CustomResultActivity. onCreate reads the course settings from the launching intent, restores
 * saved progress, builds an optional countdown and starts LoadTask. LoadTask either draws a fresh
 * shuffled order of database rows and fills one answer, status and right-answer entry per
 * question, or, when an order was restored, only reloads the row data. After that, the pager gets
 * its adapter. Question fragments report through onDataPass followed by OnItemClicked, which
 * moves, records an answer or jumps; the menu, the last question or the timer ends the session by
 * scoring and starting the results screen.
 */
package com.caltalin.u_learn.view.custom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemedActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomExamActivity extends ThemedActivity implements CustomExamFragment.OnItemClickedListener, CustomExamFragment.OnDataPass, ViewPager.OnPageChangeListener {

    /**
     * mode is compared with "Exam" and "P_UmeExam"; hrStr, mnStr and secStr are filled by convTime
     * on each timer tick.
     */
    private String courseTitle, coursePath, mode, mnStr, hrStr, secStr;
    /**
     * timerHasStarted is set in LoadTask just before the countdown starts; onCreate builds a
     * countdown only while it is false.
     */
    private boolean isExpPresent, isTimed, timerHasStarted = false;
    private TextView courseTextView, timerView;
    private Toolbar mToolbar;
    /**
     * 1-based position of the current question; the answer lists use index number-1 and the pager
     * uses item number-1.
     */
    public int number = 1;
    /**
     * Milliseconds left on the countdown, updated every tick and saved across recreation; a value
     * of 0 makes onCreate start from the full time.
     */
    private long countDown;
    /**
     * time is in seconds. scoringIndex is a field, so a later scoreTest call resumes after the
     * questions already scored instead of counting them twice.
     */
    private int time, noQuestion, scoringIndex;
    private LinearLayout timerLayout;
    private ProgressBar timerProgress;
    TransactionManager transact;
    String picked, answerSelected, ans;
    private static CountDownTimer countDownTimer;
    private LoadTask loadTask;
    private CustomCourseDBHelper customDBHelper;
    private ViewPager questionPager;
    private QuestionPagerAdapter qAdapter;
    SessionManager session;
    /**
     * key is the next position written in randomise; data is the last code from onDataPass: 1
     * next, -1 previous, 0 record answer, 100 or more jump.
     */
    private int key, data;
    private Bundle packagedQuestionDataBundle;
    /**
     * A LinkedHashSet keeps insertion order, so refilling it from the shuffled list keeps the
     * shuffled order when it is iterated.
     */
    Set<Integer> questionIndexSet = new LinkedHashSet<>();
    /**
     * Maps a 0-based question position to a database row index; a non-empty map after restore
     * makes LoadTask skip reshuffling.
     */
    HashMap<Integer, Integer> questionIndicesMap= new HashMap<>();
    List<Integer> questionIndicesList, controlQuestionIndicesList;
    int questionPositionRight;
    /**
     * Progress counters for the populate methods; being fields, each fill stops at noQuestion and
     * adds no duplicates if run again.
     */
    int populate, populateRight, populateStatus;


    /**
     * Holds "Blank" for each unanswered question until answer overwrites it; checkIfComplete looks
     * for that marker.
     */
    ArrayList<String> yourAnswer = new ArrayList<>();
    ArrayList<String> rightAnswer = new ArrayList<>();
    ArrayList<Integer> matched = new ArrayList<>();
    ArrayList<Integer> unmatched = new ArrayList<>();
    /**
     * 1 when the recorded answer matches the right one ignoring case, otherwise 0, one entry per
     * position.
     */
    ArrayList<Integer> status = new ArrayList<>();
    /**
     * Count of exact matches found by scoreTest, sent to the results screen.
     */
    private double score;
    /**
     * Row count from getMax; fillSetWithQuestions adds rows 0 to length-1.
     */
    private int length;
    /**
     * Column lists indexed by database row, not by position; questionIndicesMap translates a
     * position into the row to read.
     */
    private ArrayList<Object> questions = new ArrayList<>();
    private ArrayList<Object> optionAList = new ArrayList<>();
    private ArrayList<Object> optionBList = new ArrayList<>();
    private ArrayList<Object> optionCList = new ArrayList<>();
    private ArrayList<Object> optionDList = new ArrayList<>();
    private ArrayList<Object> anss = new ArrayList<>();
    private ArrayList<Object> imgs = new ArrayList<>();
    private ArrayList<Object> exps = new ArrayList<>();
    private ArrayList<Object> questionImages = new ArrayList<>();
    private ArrayList<Object> expImages = new ArrayList<>();
    /**
     * Sent in the package only when mode is "P_UmeExam".
     */
    private ArrayList<Object> passages = new ArrayList<>();

    /**
     * Page labels 1 to noQuestion handed to the pager adapter.
     */
    private int[] questionNumbers;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);

        //lock original orientation for consistent orientation at rotation
        lockRotation();

        session = new SessionManager(this);
        transact = new TransactionManager(this);
        //grant reward permission
        transact.allowRewardPermission(true);
        // Without extras, noQuestion stays 0 and isTimed false, so no questions are filled and no
        // timer is built.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            courseTitle = extras.getString("courseTitle");
            coursePath = extras.getString("coursePath");
            mode = extras.getString("mode");
            noQuestion = extras.getInt("noQuestion");
            isTimed = extras.getBoolean("isTimed");
            time = extras.getInt("time");
            isExpPresent = extras.getBoolean("isExpPresent");
        }

        //Cache views
        mToolbar = findViewById(R.id.tool_bar_shadow);
        timerLayout = findViewById(R.id.timerLayout);
        courseTextView = findViewById(R.id.courseTextView);
        timerView = findViewById(R.id.timerView);
        timerProgress = findViewById(R.id.timerProgress);

        questionPager = findViewById(R.id.qPager);
        //set listener for the pager
        questionPager.setOnPageChangeListener(this);


        setSupportActionBar(mToolbar);

        //Restore saved state if the activity was recreated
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

        //fill in course title
        courseTextView.setText(getCourseTitle());

        if (!isTimed) {
            timerLayout.setVisibility(View.GONE);
            timerProgress.setVisibility(View.GONE);
        }else if(!timerHasStarted){
            
            //countdown timer, over the time left if the activity was recreated
            countDownTimer = new CountDownTimer(countDown > 0 ? countDown : getTime() * 1000, 1) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countDown = millisUntilFinished;
                    convTime();
                    // Shown as hours:minutes:seconds, each padded to two digits by convTime.
                    timerView.setText(hrStr + ":" + mnStr + ":" + secStr);

                    workProgress();
                }

                @Override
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean boo;
        int id = item.getItemId();


        // Ending from the menu scores at once, also without the blank-answer prompt.
        if (id == R.id.action_end) {
            if (isTimed) {
                countDownTimer.cancel();
            }
            scoreTest();
            proceedToResults();
            unlockRotation();

            boo = true;
        }else if (id == R.id.action_quit) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Quit?");
            builder.setMessage("Do you really want to quit this Session?");
            builder.setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog ad = builder.create();
                    ad.cancel();

                }

            });
            builder.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Quitting finishes without scoring or opening the results screen.
                    finish();
                }

            });
            builder.show();
            boo = true;
        } else{

            boo = super.onOptionsItemSelected(item);
        }

        return boo;
    }

    /**
     * Opens the course database at coursePath and loads every column list; this also sets
     * customDBHelper, which populateRights reads from.
     */
    public void database_calls(){

        customDBHelper = new CustomCourseDBHelper(this, getCoursePath());

        //get question length of database
        length = customDBHelper.getMax();

        //Retrieve data from database

        Map<String, ArrayList<Object>> allItems = customDBHelper.getAllQuestionItems();
        questions = allItems.get("field2");
        optionAList = allItems.get("field3");
        optionBList = allItems.get("field4");
        optionCList = allItems.get("field5");
        optionDList = allItems.get("field6");
        anss = allItems.get("field7");
        imgs = allItems.get("field9");
        exps = allItems.get("field10");
        questionImages = allItems.get("field12");
        expImages = allItems.get("field13");
    }

    /**
     * Builds the random order: with length 5 the set {0..4} may shuffle to [3,0,4,1,2], giving the
     * map {0→3, 1→0, 2→4, 3→1, 4→2}.
     */
    public void randomise(){

        database_calls();

        //Add every question index to the set
        fillSetWithQuestions();

        // In "Exam" mode noQuestion is passed back through setNoQuestion unchanged; in other modes
        // it also keeps the intent value.
        if (getMode().equals("Exam")) {

            //adjust number of questions based on user choice
            setNoQuestion(noQuestion);
        }

        //Create list from set
        questionIndicesList = new ArrayList<>(questionIndexSet);
        Collections.shuffle(questionIndicesList);

        controlQuestionIndicesList = new ArrayList<>(questionIndicesList);

        //Refill the set with the randomised list
        questionIndexSet.clear();
        questionIndexSet.addAll(questionIndicesList);

        // key starts at 0, so map keys are consecutive positions in shuffled order; every row gets
        // a key, though only the first noQuestion are used.
        Iterator<Integer> it = questionIndexSet.iterator();
        while (it.hasNext()) {

            questionIndicesMap.put(key, it.next());
            key++;
        }



    }

    /**
     * One "Blank" per question, so answer can set by index later.
     */
    private void populateAnswers(){

        while (populate < getNoQuestion()) {

            yourAnswer.add("Blank");
            populate++;
        }
    }

    private void populateStatus(){

        while (populateStatus < getNoQuestion()) {

            status.add(0);
            populateStatus++;
        }
    }
    
    /**
     * Reads the "field7" value of the row mapped to each position; positions up to noQuestion must
     * exist in the map, so noQuestion may not exceed length.
     */
    private void populateRights(){

        while (populateRight < getNoQuestion() ) {

            ans = customDBHelper.getSingleQuestionItem(questionIndicesMap.get(questionPositionRight), "field7");
            rightAnswer.add(ans);
            questionPositionRight++;
            populateRight++;
        }
    }

    /**
     * Needs populateAnswers to have run, and number between 1 and noQuestion.
     */
    private void answer(){

        yourAnswer.set(number-1, answerSelected);


    }

    private String getAnswer(){

        return  yourAnswer.get(number -1);
    }

    /**
     * Case-insensitive; with right answer "B", a recorded "b" gives status 1.
     */
    private void compareStatus(){

        if(yourAnswer.get(number-1).equalsIgnoreCase(rightAnswer.get(number-1))){

            status.set(number-1, 1);
        }else{
            status.set(number-1, 0);
        }
    }

    /**
     * Case-sensitive comparison; with right [A,B,C] and yours [A,Blank,D], score becomes 1,
     * matched [0], unmatched [1,2].
     */
    private void scoreTest(){

        while (scoringIndex < getNoQuestion()) {

            if (rightAnswer.get(scoringIndex).equals(yourAnswer.get(scoringIndex))) {
                score += 1;
                Log.e("SCORE", score + "");
                matched.add(scoringIndex);
            } else {
                unmatched.add(scoringIndex);
            }

            scoringIndex++;
        }
    }

    /**
     * Any "Blank" left asks for confirmation first; "Nope" keeps the session open with the timer
     * still running.
     */
    private void checkIfComplete(){

        if(yourAnswer.contains("Blank")) {
            Log.e(null, number + " after shown");
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Proceed?");
            builder.setMessage("Not all questions have been answered, are you sure you still want to proceed?");
            builder.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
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
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog ad = builder.create();
                    ad.cancel();

                }

            });
            builder.show();
        }else{

            if (isTimed) {
                countDownTimer.cancel();
            }
            scoreTest();
            proceedToResults();
            unlockRotation();
        }


    }

    public int getData(){

        return data;
    }

    @Override
    public void onDataPass(int data, String answerSelected) {
        this.data = data;
        this.answerSelected = answerSelected;
    }

    @Override
    public void OnItemClicked() {


        if(getData() == 1){

            if(number < getNoQuestion()) {

                number++;
                setUpQuesToGo(number);


            }else{
                checkIfComplete();
            }
        }

        if(getData() == -1){

            number--;
            setUpQuesToGo(number);
        }

        if(getData() == 0){

            answer();
            compareStatus();

        }

        // Runs after every click but only acts on codes of 100 or more.
        jumper();
    }

    /**
     * Keeps the current orientation family while allowing the sensor to flip it, e.g. landscape
     * stays landscape either way round.
     */
    private void lockRotation() {
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Restored just before leaving for the results screen.
     */
    private void unlockRotation(){

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }


    private String getMode(){
        return  mode;
    }

    private int getTime() {
        return time;
    }

    public int getCurrentNumber(){
        return number;
    }

    /**
     * Converts the 1-based number to a pager item; onPageSelected then reads the position back
     * into number.
     */
    private void setUpQuesToGo(int num) {
        Log.e("number is: ", num+"");
        questionPager.setCurrentItem(num-1, true);

    }

    /**
     * Splits countDown into padded parts: 3725000 ms is 3725 s, so hr 1, secRem 125, min 2, sec 5,
     * giving "01", "02", "05".
     */
    private void convTime(){

        long sec;
        long min;
        long hr = countDown / 1000 / 3600;
        long secRem = (countDown / 1000) % 3600;
        min = secRem / 60;
        sec = secRem % 60;

        hrStr =  (hr < 10 ? "0" : "") +hr;
        mnStr = (min < 10 ? "0" : "") +min;
        secStr = (sec < 10 ? "0" : "") +sec;
    }



    private void  setNoQuestion(int  noQuestion){

        this.noQuestion = noQuestion;
    }

    private int getNoQuestion(){
        return noQuestion;
    }

    private String getCourseTitle() {
        return  courseTitle;
    }

    private String getCoursePath(){
        return  coursePath;
    }

    private boolean getExpStatus() {
        return isExpPresent;
    }

    /**
     * The bar's maximum is the full time in ms and its progress the remaining ms, so it empties as
     * time runs out.
     */
    private void workProgress() {

        //update the progress bar with the remaining time
        timerProgress.setProgress(time*1000);
        timerProgress.setMax(time * 1000);
        timerProgress.setProgress((int) countDown);
    }

    /**
     * Adds every row index once; the set ignores repeats.
     */
    private void fillSetWithQuestions(){

        for (int y=0; y < length; y++) {

            questionIndexSet.add(y);
        }
    }

    /**
     * For noQuestion 3 this returns {1, 2, 3}.
     */
    private int[] questionNumbers(){
        int[] qNo = new int[getNoQuestion()];

        for (int i = 0; i < getNoQuestion(); i++) {
            qNo[i] = i+1;

        }

        return qNo;
    }

    /**
     * Integer division gives the target question: a code of 250 jumps to question 2, pager item 1.
     */
    public void jumper(){

        if(getData() >=100){

            number = (getData()/100);
            setUpQuesToGo(number);
        }
    }


    /**
     * Builds the whole package and treats it as ready only when the "field2" list is non-empty,
     * which needs database_calls to have run.
     */
    public boolean isQuestionBundleReady(){

        Bundle overallQuestionDataBundle = packageBundle();

        // This is one of the many identifier(s) of the question array list.
        ArrayList<String> testBundle = overallQuestionDataBundle.getStringArrayList("field2");

        // Ready when the question list is present and not empty
        return testBundle != null && !testBundle.isEmpty();

    }

    /**
     * The package restored in onCreate, used when saving before the questions were reloaded so the
     * package is carried over again.
     */
    public Bundle getPrePackagedBundle(){

        return  packagedQuestionDataBundle;
    }

    /**
     * The same values go to the pager adapter in onPostExecute.
     */
    public Bundle packageMetadataBundle(){
        // Put the exam metadata on to the bundle with appropriate identifiers
        Bundle overallQuestionsMetadataBundle = new Bundle();
        overallQuestionsMetadataBundle.putInt("number", number);
        overallQuestionsMetadataBundle.putString("courseTitle", getCourseTitle());
        overallQuestionsMetadataBundle.putString("coursePath", getCoursePath());
        overallQuestionsMetadataBundle.putString("mode", getMode());
        overallQuestionsMetadataBundle.putBoolean("isExpPresent", getExpStatus());
        overallQuestionsMetadataBundle.putInt("noQuestion", getNoQuestion());

        return  overallQuestionsMetadataBundle;
    }

    /**
     * Combines metadata, the position map and every column list under the same keys the database
     * map uses.
     */
    public Bundle packageBundle(){

        Bundle overallQuestionDataBundle = new Bundle();

        overallQuestionDataBundle.putAll(packageMetadataBundle());
        overallQuestionDataBundle.putSerializable("questionIndicesMap", questionIndicesMap);
        overallQuestionDataBundle.putSerializable("field2", questions);
        overallQuestionDataBundle.putSerializable("field3", optionAList);
        overallQuestionDataBundle.putSerializable("field4", optionBList);
        overallQuestionDataBundle.putSerializable("field5", optionCList);
        overallQuestionDataBundle.putSerializable("field6", optionDList);
        overallQuestionDataBundle.putSerializable("field7", anss);
        overallQuestionDataBundle.putSerializable("field9", imgs);
        overallQuestionDataBundle.putSerializable("field10", exps);
        overallQuestionDataBundle.putSerializable("field12", questionImages);
        overallQuestionDataBundle.putSerializable("field13", expImages);

        if(getMode().equals("P_UmeExam")){
            // Stored under "Field15" with a capital F.
            overallQuestionDataBundle.putSerializable("Field15", passages);
        }

        return  overallQuestionDataBundle;
    }

    /**
     * Elapsed time is time minus remaining seconds: time 600 with countDown 150000 ms gives 450 s.
     * finish keeps this screen from being returned to.
     */
    private void proceedToResults(){


        Intent i = new Intent(CustomExamActivity.this, CustomResultActivity.class);
        i.putExtra("noQuestion", getNoQuestion());
        i.putExtra("courseTitle", getCourseTitle());
        i.putExtra("coursePath", getCoursePath());
        i.putExtra("mode", getMode());
        i.putExtra("isExpPresent", getExpStatus());
        i.putExtra("score", score);
        i.putExtra("unmatched", unmatched);
        i.putExtra("yourAnswer", yourAnswer);
        i.putExtra("status", status);
        i.putExtra("questionIndicesMap", questionIndicesMap);
        if(isTimed) {
            i.putExtra("totalTime", BaseUtils.getDigitalTimeStamp(getTime()));
            i.putExtra("elapsedTime", BaseUtils.getDigitalTimeStamp(getTime() - countDown / 1000));
        }else{
            i.putExtra("totalTime", "Not Timed");
            i.putExtra("elapsedTime", "Not Timed");
        }
        startActivity(i);
        finish();
    }


    /**
     * Back is blocked so a session ends only by the menu, the last question or the timer.
     */
    @Override
    public void onBackPressed() {
        Snackbar.make(courseTextView, "You cannot go back at this stage", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Saves answers, grading lists, position map and remaining time so onCreate can resume the
     * same order.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        //Save some variables and adapter fragments if activity was stopped/destroyed
        outState.putInt("number", number);
        outState.putSerializable("questionIndicesMap", questionIndicesMap);
        outState.putStringArrayList("yourAnswer", yourAnswer);
        outState.putStringArrayList("rightAnswer", rightAnswer);
        outState.putIntegerArrayList("matched", matched);
        outState.putIntegerArrayList("unmatched", unmatched);
        outState.putIntegerArrayList("status", status);
        outState.putLong("countDown", countDown);


        // Repackages from the loaded lists when they exist, otherwise carries forward the package
        // saved earlier.
        if(isQuestionBundleReady()) {

            Log.e("Mode", "Packaged");
            outState.putBundle("package", packageBundle());
        }else{

            Log.e("Mode", "Pre packaged");
            outState.putBundle("package", getPrePackagedBundle());
        }

        super.onSaveInstanceState(outState);
    }


    /**
     * Loads questions off the main thread behind a non-cancelable spinner, then sets up the pager.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void[]> {

        ProgressDialog mPD = new ProgressDialog(CustomExamActivity.this);

        @Override
        protected void onPreExecute() {
            mPD.setMessage("Loading Questions");
            mPD.setCancelable(false);
            mPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            // Exceptions from showing the spinner are caught and ignored.
            try{
                mPD.show();
            }catch (Exception e){

            }
        }

        @Override
        protected Void[] doInBackground(Void... params) {


            if (questionIndicesMap.isEmpty()) {

                randomise();
                populateAnswers();
                populateStatus();
                populateRights();
            } else {

                database_calls();
            }

            questionNumbers = questionNumbers();

            // Start Timer
            if (isTimed) {

                timerHasStarted = true;
                countDownTimer.start();
            }





            return null;
        }

        @Override
        protected void onPostExecute(Void[] feed) {

            qAdapter = new QuestionPagerAdapter(getFragmentManager(), packageMetadataBundle() ,questionNumbers);

            try{
                questionPager.setAdapter(qAdapter);
            }catch (Exception e){

            }


            questionPager.setPageTransformer(true, new BaseUtils.ZoomOutPageTransformer());


            try{
                mPD.cancel();
            }catch (Exception e){

            }

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            //Capture current and new page of the viewpager while scrolling
            number = (questionPager.getCurrentItem()) + 1;
        }catch (Exception e){

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        loadTask.cancel(true);
        loadTask.mPD.dismiss();
        if (isTimed) {
            countDownTimer.cancel();
        }
        super.onDestroy();

    }
}
