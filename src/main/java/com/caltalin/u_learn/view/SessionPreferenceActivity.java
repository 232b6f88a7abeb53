/*
 * Lets the user set up a study session before it starts: how many questions, whether it is timed
 * (per session or per question), and, in "P_Ume" mode only, which year to draw from. The launching
 * intent supplies the mode and course, which decide the limits and step sizes. Tapping one of
 * three option spans selects it, dims and blurs the other two, and rebinds the shared up and down
 * buttons to change that option's value. On start, the timing choice is turned into flags and a
 * duration, and the settings are sent as extras to the session activity that matches the mode. A
 * background task loads the course's stored question count, which limits exam-style sessions.
 */
package com.caltalin.u_learn.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.CourseDBHelper;
import com.caltalin.u_learn.utils.BaseUtils;

import java.io.IOException;

public class SessionPreferenceActivity extends AppCompatActivity {

    /**
     * Upper bound for the question count in every mode. It is only checked before a step, so the
     * count stops at the first step that reaches or passes it.
     */
    private static final int MAX_QUESTIONS=100;
    /**
     * Serves as both the starting question count and the step size for non-class modes, giving 25,
     * 50, 75, 100.
     */
    private static final int MIN_EXAM=25;
    /**
     * Serves as both the starting question count and the step size for "Class" and "P_UmeClass",
     * giving 10, 20, ..., 100.
     */
    private static final int MIN_CLASS=10;
    /**
     * Session-wide time is kept between MIN_MINUTES and MAX_MINUTES. MIN_MINUTES is also the step
     * size, so from the default of 60 the value moves 60→75→90→105→120 going up and 60→45→30→15
     * going down.
     */
    private static final int MAX_MINUTES=120;
    private static final int MIN_MINUTES=15;
    /**
     * Per-question time runs from MIN_SECONDS to MAX_SECONDS in steps of secondsIncrements: 10,
     * 20, ..., 60.
     */
    private static final int MAX_SECONDS=60;
    private static final int MIN_SECONDS=10;
    private static final int DEFAULT_MINUTES=60;

    /**
     * Written on the background thread by SetMaxQuestionsTask and read through getMax(). It stays
     * 0 until that task has finished.
     */
    private int maxNumberOfQuestionsFromDatabase;


    private FrameLayout timeView;
    private RelativeLayout numQuestionsSpan,timeSpan,yearSpan;
    private ImageView numQuestionsView,timeAllView,timeEachView,yearView;
    /**
     * Original images restored by unSetBlur. The index used by performSelection is 0 for
     * numQuestionsView, 1 for timeAllView, 2 for timeEachView and 3 for yearView.
     */
    private int [] imgDrawables={R.drawable.startup_02,R.drawable.startup_04,R.drawable.startup_05,R.drawable.startup_03};
    private Button multiUpButton,multiDownButton,startButton,cancelButton;
    private TextView numQuestionsTextView,timeTextView,yearTextView,instructionTextView;

    private String mode;
    private String courseTitle;
    private String courseTag;
    private String section;
    private boolean isTimed;
    private boolean isEachTimed;
    private int time;
    private boolean isAllTimed;
    private int numOfQuestions;
    private int numQuestionsIncrement;
    /**
     * Index of the selected option span: 0 is questions, 1 is time and 2 is year. The initial 3
     * means nothing is selected yet, so the up and down buttons have no listeners until a span is
     * tapped.
     */
    private int selectedIndex=3;
    private String instDefault;
    private String instNoQstns;
    private String instTime;
    private String instYear;
    /**
     * Session length in minutes, used when tMode is ALL. confirmTiming converts it to seconds.
     */
    private int minutes=DEFAULT_MINUTES;
    private int seconds;
    private int year;
    private int secondsIncrements;
    private boolean isExpPresent;




    /**
     * OFF means untimed, ALL means one timer for the whole session, and EACH means a timer for
     * every question (class modes only).
     */
    private enum TimeMode {OFF,EACH,ALL};

    TimeMode tMode=TimeMode.OFF;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_prefs);

        numQuestionsSpan=findViewById(R.id.num_questions_span);
        timeSpan=findViewById(R.id.time_span);
        yearSpan=findViewById(R.id.year_span);

        timeView=findViewById(R.id.timeView);


        multiUpButton=findViewById(R.id.multi_up_btn);
        multiDownButton=findViewById(R.id.multi_down_btn);
        startButton=findViewById(R.id.startSessionButton);
        cancelButton=findViewById(R.id.cancelSessionButton);

        numQuestionsTextView=findViewById(R.id.num_questions_text);
        timeTextView=findViewById(R.id.time_text);
        yearTextView=findViewById(R.id.year_text);
        instructionTextView=findViewById(R.id.instructionsTextView);


        numQuestionsView=findViewById(R.id.num_questions_view);
        timeAllView=findViewById(R.id.timeAllView);
        timeEachView=findViewById(R.id.timeEachView);
        yearView=findViewById(R.id.year_view);


        // The mode string read here drives every later branch. Without extras, mode stays null and
        // the mode checks below cannot run.
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            mode=bundle.getString("mode");
            courseTitle=bundle.getString("courseTitle");
            courseTag= bundle.getString("courseTag");
            isExpPresent=bundle.getBoolean("isExpPresent");
            // A section is read only for these two modes. Otherwise it stays null and is passed on
            // as null.
            if (mode.equals("P_UmeClass")||mode.equals("P_UmeExam")){
                section=bundle.getString("section");
            }
        }
        instDefault=getResources().getString(R.string.instruction_default);
        instNoQstns=getResources().getString(R.string.instruction_no_questions);
        instTime=getResources().getString(R.string.instruction_time);
        instYear=getResources().getString(R.string.instruction_year);


        instructionTextView.setText(instDefault);
        instructionTextView.setMovementMethod(new ScrollingMovementMethod());

        // Each tap advances the timing mode in a cycle. Class modes go OFF→ALL→EACH→OFF; other
        // modes go OFF→ALL→OFF. The label shows the current minutes or seconds, and timeEachView
        // is shown only while EACH is active.
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tMode==TimeMode.OFF){
                    tMode=TimeMode.ALL;
                    timeTextView.setText(minutes + " min");
                }else if(tMode==TimeMode.ALL){
                    if (mode.equals("Class")||mode.equals("P_UmeClass")){//class modes can also time each question
                        tMode=TimeMode.EACH;
                        timeTextView.setText(seconds + " sec");
                        timeEachView.setVisibility(View.VISIBLE);
                    }else {
                        tMode=TimeMode.OFF;
                        timeTextView.setText("off");
                    }
                }else {//tMode==EACH
                    tMode=TimeMode.OFF;
                    timeTextView.setText("off");
                    timeEachView.setVisibility(View.INVISIBLE);

                }
            }
        });
        // setOnClickListener makes a view clickable, so clickability has to be turned off after
        // the listener is attached. The time toggle then responds only once the time span is
        // selected.
        timeView.setClickable(false);
        timeSpan.setClickable(true);




        // Class modes start at 10 questions and step by 10; every other mode starts at 25 and
        // steps by 25.
        if(mode.equals("Class")||mode.equals("P_UmeClass")){
            numQuestionsIncrement=MIN_CLASS;
            numOfQuestions=MIN_CLASS;
        }else{
            numQuestionsIncrement=MIN_EXAM;
            numOfQuestions=MIN_EXAM;
        }

        numQuestionsTextView.setText(""+numOfQuestions);

        // Only "P_Ume" starts with a year shown. In other modes year stays 0, and the year buttons
        // just show a toast.
        if (mode.equals("P_Ume")){
            year=2005;
            yearTextView.setText(""+year);
        }


        // The per-question timer starts at its minimum and moves in steps of that same size.
        secondsIncrements=MIN_SECONDS;
        seconds=MIN_SECONDS;




        // Each span listener first sets whether the time toggle can be tapped, so it is enabled
        // only while the time span is selected. Re-tapping the span that is already selected does
        // nothing, so it is not blurred and rebound again.
        numQuestionsSpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeView.setClickable(false);
                if (selectedIndex!=0){
                    selectedIndex=0;
                    performSelection(selectedIndex);
                }
            }
        });
        timeSpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeView.setClickable(true);
                if (selectedIndex!=1){
                    selectedIndex=1;
                    performSelection(selectedIndex);
                }
            }
        });
        yearSpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeView.setClickable(false);
                if (selectedIndex!=2){
                    selectedIndex=2;
                    performSelection(selectedIndex);
                }
            }
        });

        // The target screen depends on the mode: "P_Ume" opens P_umeExamActivity, the two class
        // modes open ClassActivity, and everything else opens ExamActivity.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Must run before the extras are filled, because it sets isTimed, isEachTimed and
                // time.
                confirmTiming();

                Intent intent;
                if (mode.equals("P_Ume")){
                    intent=new Intent(SessionPreferenceActivity.this, P_umeExamActivity.class);
                }else if(mode.equals("Class")||mode.equals("P_UmeClass")){
                    intent=new Intent(SessionPreferenceActivity.this,ClassActivity.class);
                }else {
                    intent=new Intent(SessionPreferenceActivity.this,ExamActivity.class);
                }


                intent.putExtra("isTimed",isTimed);
                intent.putExtra("isEachTimed", isEachTimed);
                intent.putExtra("courseTitle",courseTitle);
                intent.putExtra("courseTag",courseTag);
                intent.putExtra("time",time);
                intent.putExtra("noQuestion",numOfQuestions);
                intent.putExtra("isExpPresent",isExpPresent);
                intent.putExtra("mode",mode);
                // The value is null for modes that did not read a section in onCreate.
                intent.putExtra("section",section);
                // Sent as a string. Outside "P_Ume" it is "0", because year is never set in those
                // modes.
                intent.putExtra("selectedYear",""+year);

                SessionPreferenceActivity.this.startActivity(intent);
                // Finishing here means going back from the session does not return to this screen.
                SessionPreferenceActivity.this.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionPreferenceActivity.this.finish();
            }
        });

        // Started last, after every view and listener is set up. Its spinner blocks input while
        // the course's question count loads.
        new SetMaxQuestionsTask().execute();

    }

    /**
     * Runs setMaxNumberOfQuestionsFromDatabase off the UI thread and shows a non-cancelable
     * spinner until it finishes. The result reaches the activity only through the
     * maxNumberOfQuestionsFromDatabase field, so the task returns nothing.
     */
    public class SetMaxQuestionsTask extends AsyncTask<Void,Void,Void[]>{
        /**
         * Created when the task is constructed. That happens in onCreate on the UI thread, so the
         * dialog is built with the activity as its context.
         */
        ProgressDialog mPD=new ProgressDialog(SessionPreferenceActivity.this);

        @Override
        protected void onPreExecute() {
            mPD.setMessage("Please Wait...");
            mPD.setCancelable(false);
            mPD.setCanceledOnTouchOutside(false);
            mPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            // Any exception from showing or dismissing the dialog is caught and ignored, so a
            // dialog problem cannot stop the count from loading.
            try{
                mPD.show();
            }catch (Exception e){
            }
        }

        @Override
        protected Void[] doInBackground(Void... params) {
            SessionPreferenceActivity.this.setMaxNumberOfQuestionsFromDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void[] result) {
            try{
                mPD.cancel();
            }catch (Exception e){

            }
        }
    }



    /**
     * Blurs each view's current drawing cache with BaseUtils.fastblur. Images get the blurred
     * bitmap in place of their content. Texts are dimmed to a quarter opacity and get the blurred
     * bitmap as their background.
     */
    private void setBlur(TextView[] texts,ImageView... images){

        for(ImageView img:images){
            img.setDrawingCacheEnabled(true);
            Bitmap bitmap=img.getDrawingCache();
            Bitmap bluredImage= BaseUtils.fastblur(bitmap, 1, 50);
            img.setImageBitmap(bluredImage);
            img.invalidate();
        }
        for (TextView text:texts){
            text.setDrawingCacheEnabled(true);
            Bitmap bitmap=text.getDrawingCache();
            Bitmap bluredImage=BaseUtils.fastblur(bitmap,1,50);
            text.setAlpha(0.25f);
            text.setBackgroundDrawable(new BitmapDrawable(getResources(),bluredImage));
            text.invalidate();
        }
    }
    /**
     * imageIndex runs parallel to the image varargs: its i-th entry picks the imgDrawables
     * resource for the i-th image. It must have at least as many entries as there are images.
     */
    private void unSetBlur(int [] imageIndex,TextView [] texts,ImageView... image){
        int index=0;
        for (ImageView img:image){
            // Reloading the resource throws away the blurred bitmap that setBlur put in place.
            img.setImageResource(imgDrawables[imageIndex[index]]);
            img.invalidate();
            index++;
        }

        for (TextView text:texts){
            text.setAlpha(1f);
            text.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_text));
            text.invalidate();
        }
    }
    /**
     * Brings the chosen option's views back to normal and blurs the rest. For example, choosing 1
     * (time) restores timeAllView and timeEachView with resources 1 and 2, blurs numQuestionsView
     * and yearView with their texts, and shows the time instructions. Index 3 has no case here, so
     * nothing changes visually for it.
     */
    private void performSelection(int indexSelected){

        // Done first, so the up and down buttons act on the newly selected option no matter which
        // case below runs.
        assignMultiButtonListeners(indexSelected);
        switch (indexSelected){
            case 0:
                int[] imageIndex0={0};
                TextView [] unsetTexts0={numQuestionsTextView};
                unSetBlur(imageIndex0,unsetTexts0,numQuestionsView);
                TextView [] blurTexts0={timeTextView,yearTextView};
                setBlur(blurTexts0,timeAllView,timeEachView,yearView);
                instructionTextView.setText(instNoQstns);
                break;
            case 1:
                int[] imageIndex1={1,2};
                TextView [] unsetTexts1={timeTextView};
                unSetBlur(imageIndex1,unsetTexts1,timeAllView,timeEachView);
                TextView [] blurTexts1={numQuestionsTextView,yearTextView};
                setBlur(blurTexts1,numQuestionsView,yearView);
                instructionTextView.setText(instTime);
                break;
            case 2:
                int[] imageIndex2={3};
                TextView [] unsetTexts2={yearTextView};
                unSetBlur(imageIndex2,unsetTexts2,yearView);
                TextView [] blurTexts2={numQuestionsTextView,timeTextView};
                setBlur(blurTexts2,numQuestionsView,timeAllView,timeEachView);
                instructionTextView.setText(instYear);
                break;
        }

    }
    /**
     * Class modes are capped only by MAX_QUESTIONS. Other modes are also capped by the course's
     * stored count.
     */
    private void numQuestionsSpanMultiUpClickListener(){

        if(mode.equals("Class")||mode.equals("P_UmeClass")){
            if (numOfQuestions<MAX_QUESTIONS){
                numOfQuestions+=numQuestionsIncrement;
            }else {
                Toast.makeText(SessionPreferenceActivity.this,"Maximum number of questions is " +
                        MAX_QUESTIONS,Toast.LENGTH_SHORT).show();
            }
        }else {
            // A step that would pass the stored count is undone. For example, with 60 stored
            // questions, going from 50 to 75 is reverted to 50 and the toast reports 60. While the
            // count has not loaded, getMax() is 0, so every step is undone.
            if (numOfQuestions<MAX_QUESTIONS){
                //getMax() returns the number of questions stored for this course
                numOfQuestions+=numQuestionsIncrement;
                if (numOfQuestions>getMax()){
                    numOfQuestions-=numQuestionsIncrement;
                    Toast.makeText(SessionPreferenceActivity.this,"This course has just "+getMax()+" questions",Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(SessionPreferenceActivity.this,"Maximum number of questions is " +
                        MAX_QUESTIONS,Toast.LENGTH_SHORT).show();
            }

        }
        numQuestionsTextView.setText(""+numOfQuestions);
    }
    /**
     * Lowers the count by one step while it is above the mode's minimum. Otherwise the count stays
     * as it is and a toast shows the minimum.
     */
    private void numQuestionsSpanMultiDownClickListener(){

        if(mode.equals("Class")||mode.equals("P_UmeClass")){
            if (numOfQuestions>MIN_CLASS){
                numOfQuestions-=numQuestionsIncrement;
            }else {
                Toast.makeText(SessionPreferenceActivity.this,"Minimum number of questions for this mode is " +
                        MIN_CLASS,Toast.LENGTH_SHORT).show();
            }
        }else {
            if (numOfQuestions>MIN_EXAM){
                numOfQuestions-=numQuestionsIncrement;
            }else {
                Toast.makeText(SessionPreferenceActivity.this,"Minimum number of questions for this mode is " +
                        MIN_EXAM,Toast.LENGTH_SHORT).show();
            }

        }
        numQuestionsTextView.setText(""+numOfQuestions);
    }
    /**
     * Acts only in ALL or EACH mode. In OFF nothing changes and the label keeps showing "off".
     */
    private void timeSpanMultiUpClickListener(){

        if (tMode==TimeMode.ALL){
            // The check comes before the step, so minutes can reach MAX_MINUTES exactly but go no
            // further.
            if (minutes<MAX_MINUTES){
                minutes+=MIN_MINUTES;
            }else {
                Toast.makeText(SessionPreferenceActivity.this,"Maximum time per session is " +
                        MAX_MINUTES+" minutes",Toast.LENGTH_SHORT).show();
            }
            timeTextView.setText(minutes+" min");
        }else if (tMode==TimeMode.EACH){
            // Seconds move from 10 to 60 in steps of 10. At 60 the value stays and a toast shows
            // the limit.
            if (seconds<MAX_SECONDS){
                seconds+=secondsIncrements;
            }else {
                Toast.makeText(SessionPreferenceActivity.this,"Maximum time per question is " +
                        MAX_SECONDS+" seconds",Toast.LENGTH_SHORT).show();
            }
            timeTextView.setText(seconds+" sec");
        }


    }
    /**
     * Mirrors timeSpanMultiUpClickListener: ALL lowers minutes by 15 down to 15, EACH lowers
     * seconds by 10 down to 10, and OFF does nothing.
     */
    private void timeSpanMultiDownClickListener(){
        if (tMode==TimeMode.ALL){
            if (minutes>MIN_MINUTES){
                minutes-=MIN_MINUTES;
            }else {
                Toast.makeText(SessionPreferenceActivity.this,"Minimum time per session is "
                        +MIN_MINUTES+" minutes",Toast.LENGTH_SHORT).show();
            }
            timeTextView.setText(minutes+" min");

        }else if (tMode==TimeMode.EACH){
            if (seconds>MIN_SECONDS){
                seconds-=secondsIncrements;
            }else {
                Toast.makeText(SessionPreferenceActivity.this,"Minimum time per question is "
                        +MIN_SECONDS+" seconds",Toast.LENGTH_SHORT).show();
            }
            timeTextView.setText(seconds+" sec");
        }
    }
    /**
     * Year changes are allowed only in "P_Ume" mode. Other modes get a toast and keep year at 0.
     */
    private void yearSpanMultiUpClickListener(){
        if (mode.equals("P_Ume")){
            int max=2012;
            // This one course tag has an earlier latest year than the default upper bound.
            if(courseTag.equals("PUME_ENGPHY")){
                max=2009;
            }
            if (year<max){
                year++;
            }else{
                Toast.makeText(SessionPreferenceActivity.this,"Latest year for this course is "+max,Toast.LENGTH_SHORT).show();
            }
            yearTextView.setText(""+year);
        }else {
            Toast.makeText(SessionPreferenceActivity.this,"Year separation not yet available for this course",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Lowers the year by one while it is above the fixed oldest year. Otherwise a toast shows that
     * bound.
     */
    private void yearSpanMultiDownClickListener(){
        if (mode.equals("P_Ume")){
            int min=2005;
            if (year>min){
                year--;
            }else {
                Toast.makeText(SessionPreferenceActivity.this,"Oldest year for this course is "+min,Toast.LENGTH_SHORT).show();
            }
            yearTextView.setText(""+year);
        }else {
            Toast.makeText(SessionPreferenceActivity.this,"Year separation not yet available for this course",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the up and down listeners on the shared buttons, so only the selected option
     * reacts. Any index other than 1 or 2, including 0 and the unselected 3, binds the
     * question-count handlers.
     */
    private void assignMultiButtonListeners(int indexSelected){

        switch (indexSelected){

            case 0:
                multiUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        numQuestionsSpanMultiUpClickListener();
                    }
                });
                multiDownButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        numQuestionsSpanMultiDownClickListener();
                    }
                });
                break;
            case 1:
                multiUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeSpanMultiUpClickListener();
                    }
                });
                multiDownButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeSpanMultiDownClickListener();
                    }
                });
                break;
            case 2:
                multiUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yearSpanMultiUpClickListener();
                    }
                });
                multiDownButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yearSpanMultiDownClickListener();
                    }
                });
                break;
            default:
                multiUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        numQuestionsSpanMultiUpClickListener();
                    }
                });
                multiDownButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        numQuestionsSpanMultiDownClickListener();
                    }
                });
                break;
        }
    }

    /**
     * Turns the chosen timing mode into the values sent to the session. Each call to this happens
     * just before the activity finishes.
     */
    private void confirmTiming() {

        // isTimed is true for both ALL and EACH.
        isTimed= !(tMode==TimeMode.OFF);
        if (tMode==TimeMode.ALL){
            // Session time is sent in seconds: the default 60 minutes gives 3600. In OFF mode,
            // time keeps its initial 0.
            time=minutes*60;
        }
        if (tMode==TimeMode.EACH){
            isEachTimed=true;
            // In per-question mode, time is the number of seconds for each question, for example
            // 10 to 60. isEachTimed is false in every other mode.
            time=seconds;
        }


    }

    /**
     * Called from SetMaxQuestionsTask on a background thread. The helper's database must be
     * created before it is opened, and the helper is closed once the count has been read.
     */
    public void setMaxNumberOfQuestionsFromDatabase(){
        CourseDBHelper myDbHelper=new CourseDBHelper(this);
        try{
            // A failure to create the database is rethrown as an Error, which is not caught
            // anywhere in this class.
            myDbHelper.createDataBase();
        }catch (IOException e){
            throw new Error("Unable to create database");
        }
        try{
            myDbHelper.openDataBase();
        }catch (SQLException sqle){
            throw sqle;
        }
        // Looks up the stored question count for the current course tag and keeps it for getMax().
        maxNumberOfQuestionsFromDatabase=myDbHelper.getMax(courseTag);
        myDbHelper.close();
    }

    /**
     * Returns 0 until SetMaxQuestionsTask has finished loading the count.
     */
    public int getMax(){
        return maxNumberOfQuestionsFromDatabase;
    }



}
