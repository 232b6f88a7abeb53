/*
 * Lets the user set up a custom Class or Exam session (question count, timing mode and a year
 * option) and then launches CustomClassActivity or CustomExamActivity with those choices as Intent
 * extras. onCreate reads the mode, course title, path and explanation flag from the incoming
 * extras, wires the three selectable spans, and starts a background task that stores the course's
 * question count from its database. Tapping a span calls performSelection, which rebinds the
 * shared up and down buttons to that span's handlers and blurs the other spans. Those handlers
 * change the shared fields tMode, minutes, seconds and numOfQuestions. confirmTiming turns these
 * into isTimed, isEachTimed and time just before launch.
 */
package com.caltalin.u_learn.view.custom;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.utils.BaseUtils;

public class CustomSessionPreferenceActivity extends AppCompatActivity {

    /**
     * Whole-session limits in minutes. MIN_MINUTES is also the step size, so from the default of
     * 60 the up button goes 75, 90, 105, 120 and the down button goes 45, 30, 15.
     */
    private static final int DEFAULT_MINUTES = 60;
    private static final int MAX_MINUTES = 120;
    private static final int MIN_MINUTES = 15;
    /**
     * Per-question limits in seconds. The value moves by secondsIncrements (10), so it runs
     * through 10, 20 and so on up to 60.
     */
    private static final int MAX_SECONDS = 60;
    private static final int MIN_SECONDS = 10;

    /**
     * Starting count and step size for the question number in Class and Exam modes. MAX_QUESTIONS
     * caps both modes, so Exam goes 25, 50, 75, 100.
     */
    private static final int MIN_CLASS = 10;
    private static final int MIN_EXAM = 25;
    private static final int MAX_QUESTIONS = 100;

    private RelativeLayout numQuestionsSpan;
    private RelativeLayout timeSpan;
    private RelativeLayout yearSpan;
    private FrameLayout timeView;

    private Button multiUpButton;
    private Button multiDownButton;

    private Button startButton;
    private Button cancelButton;

    private TextView numQuestionsTextView;
    private TextView timeTextView;
    private TextView yearTextView;

    private TextView instructionTextView;

    private ImageView numQuestionsView;
    private ImageView timeAllView;
    private ImageView timeEachView;
    private ImageView yearView;


    private String mode;
    private String courseTitle;
    private String coursePath;
    private boolean isExpPresent;
    private boolean isTimed;
    private boolean isEachTimed;

    private String instDefault;
    private String instNoQstns;
    private String instTime;
    private String instYear;


    /**
     * Active span: 0 is questions, 1 is time, 2 is year. It starts at 3 so that the first tap on
     * any span counts as a change and runs performSelection.
     */
    private int selectedIndex;
    /**
     * Original images that unSetBlur puts back, indexed as performSelection passes them: 0 for
     * numQuestionsView, 1 and 2 for timeAllView and timeEachView, 3 for yearView.
     */
    private int[] imgDrawables = {
            R.drawable.startup_02,
            R.drawable.startup_04,
            R.drawable.startup_05,
            R.drawable.startup_03
    };

    /**
     * Only confirmTiming sets time. It holds total seconds for ALL, seconds per question for EACH,
     * and otherwise keeps its default of 0.
     */
    private int numOfQuestions;
    private int time;
    private int minutes=DEFAULT_MINUTES;
    private int seconds;
    private int numQuestionsIncrement;
    private int secondsIncrements;
    /**
     * Question count read from the course database on a background thread. It holds 0 until
     * SetMaxQuestionsTask has run.
     */
    private int maxNumberOfQuestionsFromDatabase;



    /**
     * Timing choice cycled by taps on timeView: OFF goes to ALL, ALL goes to EACH only in Class
     * mode, and then it returns to OFF.
     */
    private enum TimeMode {OFF, EACH, ALL};

    TimeMode tMode = TimeMode.OFF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_session_prefs);

        selectedIndex = 3;

        numQuestionsSpan= findViewById(R.id.num_questions_span);
        timeSpan= findViewById(R.id.time_span);
        yearSpan= findViewById(R.id.year_span);
        timeView= findViewById(R.id.timeView);

        multiUpButton= findViewById(R.id.multi_up_btn);
        multiDownButton= findViewById(R.id.multi_down_btn);

        startButton = findViewById(R.id.startSessionButton);
        cancelButton = findViewById(R.id.cancelSessionButton);

        numQuestionsTextView= findViewById(R.id.num_questions_text);
        timeTextView= findViewById(R.id.time_text);
        yearTextView= findViewById(R.id.year_text);

        instructionTextView = findViewById(R.id.instructionsTextView);

        numQuestionsView = findViewById(R.id.num_questions_view);
        timeAllView = findViewById(R.id.timeAllView);
        timeEachView = findViewById(R.id.timeEachView);
        yearView = findViewById(R.id.year_view);

        // The values read here are used by the handlers below, and all four are passed on in the
        // launch Intent.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mode = extras.getString("mode");
            courseTitle = extras.getString("courseTitle");
            coursePath = extras.getString("coursePath");
            isExpPresent = extras.getBoolean("isExpPresent");
        }

        instDefault=getResources().getString(R.string.instruction_default);
        instNoQstns = getResources().getString(R.string.instruction_no_questions);
        instTime = getResources().getString(R.string.instruction_time);
        instYear = getResources().getString(R.string.instruction_year);

        instructionTextView.setText(instDefault);
        instructionTextView.setMovementMethod(new ScrollingMovementMethod());
        // timeView only reacts to taps while the time span is selected. Each span's listener sets
        // this clickability when tapped.
        timeView.setClickable(false);
        timeSpan.setClickable(true);

        // Class sessions start at 10 questions and step by 10. Exam sessions start at 25 and step
        // by 25. Any mode other than "Class" takes the Exam branch.
        if (mode.equals("Class")){
            numQuestionsIncrement = MIN_CLASS;
            numOfQuestions = MIN_CLASS ;
        }else{
            numQuestionsIncrement = MIN_EXAM;
            numOfQuestions = MIN_EXAM ;
        }
        numQuestionsTextView.setText(""+numOfQuestions);

        // Per-question timing starts at 10 seconds and moves in 10-second steps.
        secondsIncrements = 10;
        seconds = 10;

        // Span taps rerun performSelection only when the selection changes, so repeated taps don't
        // blur or rebind again.
        numQuestionsSpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeView.setClickable(false);
                if (selectedIndex != 0){
                    selectedIndex = 0;
                    performSelection(selectedIndex);}
            }
        });

        timeSpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeView.setClickable(true);
                if (selectedIndex != 1){
                    selectedIndex = 1;
                    performSelection(selectedIndex);}
            }
        });


        yearSpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {timeView.setClickable(false);
                if (selectedIndex != 2){
                    selectedIndex = 2;
                    performSelection(selectedIndex);
                }
            }
        });

        // In Exam mode, ALL goes straight back to OFF, so EACH is reached only in Class mode.
        // timeEachView is made visible on entering EACH and invisible on leaving it.
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tMode ==TimeMode.OFF) {
                    tMode = TimeMode.ALL;
                    timeTextView.setText(minutes+" min");
                } else if (tMode == TimeMode.ALL) {
                    if (mode.equals("Class")) {
                        tMode = TimeMode.EACH;
                        timeTextView.setText(seconds+" sec");
                        timeEachView.setVisibility(View.VISIBLE);
                    }
                    else{
                        tMode = TimeMode.OFF;
                        timeTextView.setText("off");
                    }
                } else {
                    tMode = TimeMode.OFF;
                    timeTextView.setText("off");
                    timeEachView.setVisibility(View.INVISIBLE);
                }

            }
        });

        // confirmTiming must run first so that isTimed, isEachTimed and time match the current
        // tMode. The activity finishes after launching, so Back does not return here.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmTiming();
                Intent i;
                if (mode.equals("Class")){
                 i = new Intent(CustomSessionPreferenceActivity.this , CustomClassActivity.class);
                }else
                {
                    i = new Intent(CustomSessionPreferenceActivity.this , CustomExamActivity.class);
                }

                i.putExtra("isTimed", isTimed);
                i.putExtra("isEachTimed", isEachTimed);
                i.putExtra("courseTitle",courseTitle);
                i.putExtra("coursePath", coursePath);
                // time holds either total session seconds or seconds per question; isEachTimed
                // tells which.
                i.putExtra("time", time);
                i.putExtra("noQuestion", numOfQuestions);
                i.putExtra("isExpPresent", isExpPresent);
                i.putExtra("mode", mode);
                startActivity(i);
                finish();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Started after the extras are read, because the task opens the database at coursePath.
        new SetMaxQuestionsTask().execute();

    }

    // <editor-fold desc="ASYNCS">
    public class SetMaxQuestionsTask extends AsyncTask<Void, Void, Void[]> {
        /**
         * Spinner shown during the database read. It is not cancelable, so it stays until
         * onPostExecute closes it.
         */
        ProgressDialog mPD =new ProgressDialog(CustomSessionPreferenceActivity.this);

        @Override
        protected void onPreExecute() {
            mPD.setMessage("Please Wait...");
            mPD.setCancelable(false);
            mPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Any exception from show is ignored, and the task goes on without the dialog.
            try {
                mPD.show();
            }catch (Exception e){

            }
        }

        @Override
        protected Void[] doInBackground(Void... params) {
            // Runs off the UI thread. The result is stored in maxNumberOfQuestionsFromDatabase
            // rather than returned, and the return value is always null.
            setMaxNumberOfQuestionsFromDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void[] result) {
            mPD.cancel();
        }
    }
    // </editor-fold>

    private void setBlur(TextView[] texts, ImageView... images){

        // The drawing cache yields a bitmap of what the view shows right now. The blurred copy
        // replaces the view's image, which is why unSetBlur must reload the original drawable.
        for (ImageView img: images) {
            img.setDrawingCacheEnabled(true);
            Bitmap bitmap = img.getDrawingCache();
            Bitmap blurredImage = BaseUtils.fastblur(bitmap, 1.0f, 50);
            img.setImageBitmap(blurredImage);
            img.invalidate();
        }

        // Text is blurred by placing a blurred snapshot of it behind it as the background and
        // dimming the text itself to 25% opacity.
        for (TextView text : texts){
            text.setDrawingCacheEnabled(true);
            Bitmap textBitmap = text.getDrawingCache();
            Bitmap blurredText = BaseUtils.fastblur(textBitmap, 1.0f, 50);
            text.setAlpha(.25f);
            text.setBackgroundDrawable(new BitmapDrawable(getResources(), blurredText));
            text.invalidate();

        }
    }

    /**
     * imageIndex runs parallel to image: the i-th view gets imgDrawables[imageIndex[i]], so both
     * arrays need the same length and order.
     */
    private void unSetBlur( int[] imageIndex, TextView[] texts, ImageView... image){

        int index=0;
        for (ImageView img: image) {
            img.setImageResource(this.imgDrawables[imageIndex[index]]);
            img.invalidate();
            index++;
        }

        // Undoes setBlur for text by restoring full opacity and the standard options_text
        // background.
        for (TextView text : texts){
            text.setAlpha(1f);
            text.setBackgroundDrawable(getResources().getDrawable( R.drawable.options_text));
            text.invalidate();
        }
    }

    private void performSelection(int indexSelected){

        // The up and down buttons are shared by all spans, so they are rebound first to act on the
        // newly selected setting.
        assignMultiButtonListeners(indexSelected);

        // Each case clears the blur on the chosen span, blurs the other two and shows that span's
        // instructions. Both time images belong to the time span and are handled together.
        switch (indexSelected){
            case 0:
                int[] imageIndex0 = new int[]{0};
                TextView[] unsetTexts0 = new TextView[]{numQuestionsTextView};
                unSetBlur(imageIndex0,unsetTexts0, numQuestionsView);

                TextView[]blurTexts0 = new TextView[] {timeTextView, yearTextView};
                setBlur(blurTexts0, timeAllView, timeEachView, yearView);


                instructionTextView.setText(instNoQstns);
                break;

            case 1:
                int[] imageIndex1 = new int[]{1,2};
                TextView[] unsetTexts1 = new TextView[]{timeTextView};
                unSetBlur(imageIndex1,unsetTexts1,timeAllView, timeEachView);

                TextView[]blurTexts1 = new TextView[] {numQuestionsTextView, yearTextView};
                setBlur(blurTexts1,numQuestionsView, yearView);

                instructionTextView.setText(instTime);
                break;

            case 2:
                int[] imageIndex2 = new int[]{3};
                TextView[] unsetTexts2 = new TextView[]{yearTextView};
                unSetBlur(imageIndex2,unsetTexts2,yearView);

                TextView[]blurTexts2 = new TextView[] {numQuestionsTextView, timeTextView};
                setBlur(blurTexts2,numQuestionsView, timeAllView, timeEachView);

                instructionTextView.setText(instYear);
                break;

        }

    }

    /**
     * Class mode checks only the 100 cap. Exam mode also undoes the step if it passes the course's
     * question count: with 60 questions in the course, 50 goes to 75, exceeds 60, returns to 50
     * and shows a toast.
     */
    private void numQuestionsSpanMultiUpClickListener(){
        if (mode.equals("Class")) {
            // The check uses the value before the step, so 90 in Class mode still goes up to 100,
            // and only the next tap shows the toast.
            if (numOfQuestions < MAX_QUESTIONS) {
                numOfQuestions += numQuestionsIncrement;
            }else{
                Toast.makeText(this,"Maximum number of questions is 100", Toast.LENGTH_SHORT).show();
            }
        }else{
            if (numOfQuestions < MAX_QUESTIONS ) {
                numOfQuestions += numQuestionsIncrement;
                if(numOfQuestions>getMax() ){
                    numOfQuestions -= numQuestionsIncrement;
                    Toast.makeText(this,"This course has just "+getMax()+" questions", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this,"Maximum number of questions is 100", Toast.LENGTH_SHORT).show();
            }
        }
        numQuestionsTextView.setText(""+numOfQuestions);
    }

    /**
     * Down stops at the mode's starting count. Because counts move in whole steps from that start,
     * the count does not go below it.
     */
    private void numQuestionsSpanMultiDownClickListener(){
        if (mode.equals("Class")) {
            if (numOfQuestions > MIN_CLASS) {
                numOfQuestions -= numQuestionsIncrement;
            } else {
                Toast.makeText(this, "Minimum number of questions for this mode is "+MIN_CLASS, Toast.LENGTH_SHORT).show();
            }
        }else{
            if (numOfQuestions > MIN_EXAM ) {
                numOfQuestions -= numQuestionsIncrement;
            } else {
                Toast.makeText(this, "Minimum number of questions for this mode is "+MIN_EXAM, Toast.LENGTH_SHORT).show();
            }
        }
        numQuestionsTextView.setText(""+numOfQuestions);

    }

    /**
     * Acts only on the value for the current tMode. When timing is OFF, the buttons neither change
     * nor show anything.
     */
    private void timeSpanMultiUpClickListener(){
        if (tMode ==TimeMode.ALL) {
            if (minutes <MAX_MINUTES ) {
                minutes += MIN_MINUTES;
            }else{
                Toast.makeText(this,"Maximum time per session is "+MAX_MINUTES+" minutes", Toast.LENGTH_SHORT).show();
            }
            timeTextView.setText(minutes+" min");
        }else if (tMode == TimeMode.EACH) {
            if (seconds <MAX_SECONDS ) {
                seconds +=secondsIncrements;
            }else{
                Toast.makeText(this,"Maximum time per question is "+MAX_SECONDS+" seconds", Toast.LENGTH_SHORT).show();
            }
            timeTextView.setText(seconds+" sec");        }

    }

    /**
     * Mirrors the up handler. Minutes stop at 15 and seconds stop at 10, checked before the step,
     * so 30 minutes still goes down to 15.
     */
    private void timeSpanMultiDownClickListener(){
        if (tMode ==TimeMode.ALL) {
            if (minutes >MIN_MINUTES ) {
                minutes -= MIN_MINUTES;
            }else{
                Toast.makeText(this,"Minimum time per session is "+MIN_MINUTES+" minutes", Toast.LENGTH_SHORT).show();
            }
            timeTextView.setText(minutes+" min");
        }else if (tMode == TimeMode.EACH) {
            if (seconds >MIN_SECONDS ) {
                seconds -=secondsIncrements;
            }else{
                Toast.makeText(this,"Minimum time per question is "+MIN_SECONDS+" seconds", Toast.LENGTH_SHORT).show();
            }
            timeTextView.setText(seconds+" sec");        }
    }

    /**
     * The year buttons only show a toast; no state changes.
     */
    private void yearSpanMultiUpClickListener(){
        Toast.makeText(this,"Year separation not yet available for this course", Toast.LENGTH_SHORT).show();
    }

    private void yearSpanMultiDownClickListener(){
        Toast.makeText(this,"Year separation not yet available for this course", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called on each selection so the buttons act on the active span. The default branch binds the
     * question handlers.
     */
    private void assignMultiButtonListeners(int index){
        switch (index) {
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
     * Example: ALL with 90 minutes gives time 5400 seconds; EACH with 30 seconds gives time 30 and
     * sets isEachTimed. With OFF, isTimed is false and time keeps its default.
     */
    private void confirmTiming(){
        isTimed = tMode !=TimeMode.OFF;

        if (tMode == TimeMode.ALL){
            time = minutes*(60);
        }

        if (tMode == TimeMode.EACH){
            isEachTimed = true;
            time = seconds;
        }
    }

    /**
     * Runs on the background thread of SetMaxQuestionsTask. It opens the course database at
     * coursePath and stores the maximum the helper reports.
     */
    public void setMaxNumberOfQuestionsFromDatabase(){

        CustomCourseDBHelper myDbHelper = new CustomCourseDBHelper(this, coursePath);
        maxNumberOfQuestionsFromDatabase=myDbHelper.getMax();
    }

    /**
     * Read by the Exam-mode up button to cap the question count.
     */
    public int getMax(){

        return maxNumberOfQuestionsFromDatabase;
    }

}
