/*
 * Builds a review screen for a finished quiz, with one button per question placed two to a table
 * row. Each button shows a right or wrong icon taken from the status list in the launching intent.
 * Tapping a button stores its position, answer and database index in fields, then showAlerts runs
 * database_calls to load that question's text, options, answer, explanation and image names into
 * more fields before building the dialog, so the load must come first. A long press records the
 * question's database index from the touch listener and opens a report screen. The explanation and
 * its image are shown only when the course is bought or the user is premium, and a one-time hint
 * points at the first button.
 */
package com.caltalin.u_learn.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.CourseDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.managers.UserInstallManager;
import com.caltalin.u_learn.utils.ThemedActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CorrectionActivity extends ThemedActivity {

    /*region Declarations*/

    TableLayout table;
    /**
     * Row being filled by markAll; a new one is made on each odd button number, so each row holds
     * two buttons.
     */
    TableRow tr;
    private Toolbar mToolbar;
    private String courseTitle, courseTag,
                mode, questionImage, expImage,
                selectedYear, section;
    private TextView courseTextView;
    /**
     * pos is the zero-based button position used in dialog titles, originalIndex is the
     * long-pressed question's database index, img says which images exist, and ques is the
     * database index loaded by database_calls.
     */
    private int pos = 0, originalIndex,
                noQuestion, img, ques;
    private CourseDBHelper myDbHelper;
    private String qu, optionA, optionB,
                optionC, optionD, exp, ans, yourAns;
    private boolean isExpPresent;
    private SessionManager session;
    private UserInstallManager install;
    private GestureDetector mGestureDetector;
    private TransactionManager transact;
    /**
     * One-based counter for markAll that also becomes each button's tag; it is separate from the
     * Button parameter named btn in marks.
     */
    private int btn = 1;
    /**
     * status holds 1 for a right answer and any other value for a wrong one, indexed by button tag
     * minus one.
     */
    ArrayList<Integer> status = new ArrayList<>(),
            unmatched = new ArrayList<>();
    ArrayList<String> yourAnswer = new ArrayList<>();
    /**
     * Maps a zero-based button position to the question index passed to getAll.
     */
    HashMap<Integer,Integer> questionIndicesMap = new HashMap<>();
    /**
     * Holds the first button so showCaseTour can point at it once markAll has run.
     */
    WeakReference<Button> ButtonReference;

    /*endregion*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corrections);

        /*region Widgets/Pointers*/

        mToolbar = findViewById(R.id.tool_bar_shadow);
        courseTextView = findViewById(R.id.courseTextView);
        table = findViewById(R.id.corTable);

        /*endregion*/

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*region Received Extras*/

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Every later step reads these values, so the launching intent must supply them, including
        // mode.
        if (extras != null){
            status = extras.getIntegerArrayList("status");
            courseTitle = extras.getString("courseTitle");
            courseTag = extras.getString("courseTag");
            yourAnswer = extras.getStringArrayList("yourAnswer");
            mode = extras.getString("mode");
            section = extras.getString("section");
            isExpPresent = extras.getBoolean("isExpPresent");
            unmatched = extras.getIntegerArrayList("unmatched");
            noQuestion = extras.getInt("noQuestion");
            // Read through getSerializableExtra and cast without a check, since a Bundle has no
            // typed HashMap getter.
            questionIndicesMap = (HashMap<Integer, Integer>) intent.getSerializableExtra("questionIndicesMap");

            // Only past-exam mode carries a year, which is appended to the title.
            if (mode.equals("P_Ume")){
                selectedYear = extras.getString("selectedYear");
            }
        }

        /*endregion*/

        session = new SessionManager(this);
        transact = new TransactionManager(this);
        // The wallet is set up here because showAlerts later asks whether the course is purchased.
        transact.setupWallet();

        /*region Listener*/

        mGestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener(){
                    @Override
                    public void onLongPress(MotionEvent e){

                        Intent i = new Intent(CorrectionActivity.this, ReportActivity.class);
                        // Sent one-based, so originalIndex 4 is reported as "5".
                        i.putExtra("no", ""+(originalIndex+1));
                        i.putExtra("courseTitle", getCourseTitle());
                        i.putExtra("courseTag", getCourseTag());
                        startActivity(i);
                        Log.e(null, "No there");
                    }
                });

        /*endregion*/

        courseTextView.setText(getCourseTitle());
        if (mode.equals("P_Ume")){
            courseTextView.setText(getCourseTitle() + " " + selectedYear);
        }
        // Only the section codes UE and GP are turned into full names for the title.
        if (mode.equals("P_UmeExam")){
            String sec = null;
            switch (getSection()){
                case "UE":
                    sec = "Use of English";
                    break;
                case "GP":
                    sec = "General Paper";
                    break;
            }
            courseTextView.setText(getCourseTitle() + " (" + sec + ")");
        }

        // Must run before showCaseTour, because it sets ButtonReference.
        markAll();

        showCaseTour(ButtonReference.get());
    }

    /**
     * Gives a question button its right or wrong icon, plus click and touch handlers that read the
     * button's one-based tag.
     */
    public void marks(final Button btn){

        /*region Scale Drawables*/

        Drawable rightImg = getResources().getDrawable(R.drawable.right);
        Drawable wrongImg = getResources().getDrawable(R.drawable.wrong);
        // setCompoundDrawables draws using each drawable's own bounds, so both icons are sized to
        // 60 by 60 pixels first.
        rightImg.setBounds(0, 0, 60, 60);
        wrongImg.setBounds(0, 0, 60, 60);

        /*endregion*/

        if (status.get(((int) btn.getTag())-1) == 1) {

            // Right answer is 1
            btn.setCompoundDrawables(rightImg, null, null, null);

        }else{

            // Any other status is a wrong answer
            btn.setCompoundDrawables(wrongImg, null, null, null);
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is one-based, so "Question 3" reads index 2 of yourAnswer and of the
                // map.
                int index = ((int)btn.getTag()) - 1;
                setQuestionPosition(index);
                yourAns = yourAnswer.get(index);
                ques = questionIndicesMap.get(index);
                showAlerts();
            }
        });

        // Records the index on every touch and passes the event to the gesture detector; its
        // result tells Android whether the event was used.
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                setOriginalIndex(btn);
                return mGestureDetector.onTouchEvent(event);
            }
        });

    }

    /**
     * Turns the button's one-based tag into a database index through questionIndicesMap, for the
     * long-press report.
     */
    private void setOriginalIndex(Button button){
        Log.e(null, "me here");
        int index = ((int) button.getTag()) - 1;
        originalIndex = questionIndicesMap.get(index);
    }

    /**
     * Adds noQuestion buttons, numbered from 1. For example, with 5 questions, rows are made for
     * buttons 1, 3 and 5, so the last row holds one button.
     */
    public void markAll(){
        btn = 1;
        while (btn < noQuestion + 1){
            final Button jb = new Button(this);
            jb.setText("Question " + btn);
            jb.setTag(btn);
            jb.setBackgroundDrawable(getResources().getDrawable
                    (R.drawable.button_states6));

            marks(jb);

            if (btn == 1){
                ButtonReference = new WeakReference<Button>(jb);
            }
            if (btn % 2 == 1){
                tr = new TableRow(this);
                table.addView(tr);
            }

            // Turns 2.5 dp into pixels for the current screen density.
            int margin =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    2.5f, getResources().getDisplayMetrics());

            // Zero width with weight 1 makes the two buttons in a row share the width equally.
            TableRow.LayoutParams btnLayout = new TableRow.LayoutParams(
                    0, WindowManager.LayoutParams.WRAP_CONTENT, 1.0f);
            btnLayout.setMargins(margin, margin, margin, margin);
            tr.addView(jb, btnLayout);

            btn++;
        }
    }

    /**
     * Reloads the selected question from the database, then builds its dialog. The text always
     * includes the question, the options, the user's answer and the right answer, and a lock
     * message takes the explanation's place when the user lacks access.
     */
    public void showAlerts(){
        database_calls(); // Run database calls to get questions from DB
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Question " + (pos+1));

        /*region Message and Explanation*/

        if (isExpPresent) {

            // Explanation exists but the course is neither bought nor premium, so a lock message
            // replaces it.
            if (!transact.isNonConsumableItemPurchased(getCourseTag()) && !session.isUserPremium()){
                builder.setMessage(Html.fromHtml(qu + "<br/><br/>A: " + optionA + "<br/>B: "
                        + optionB + "<br/>C: " + optionC + "<br/>D: " + optionD +
                        "<br/><br/> YOUR ANSWER: " + yourAns + "<br/> RIGHT ANSWER: " + ans +
                        "<br/><br/><u>Explanation</u><br/> Kindly unlock this feature to access it"));
            }else{
                builder.setMessage(Html.fromHtml(qu + "<br/><br/>A: " + optionA + "<br/>B: "
                        + optionB + "<br/>C: " + optionC + "<br/>D: " + optionD +
                        "<br/><br/> YOUR ANSWER: " + yourAns + "<br/> RIGHT ANSWER: " + ans +
                        "<br/><br/><u>Explanation</u><br/> " + exp));
            }

        }else{
            builder.setMessage(Html.fromHtml(qu + "<br/><br/>A: " + optionA + "<br/>B: "
                    + optionB + "<br/>C: " + optionC + "<br/>D: " + optionD +
                    "<br/><br/> YOUR ANSWER: " + yourAns + "<br/> RIGHT ANSWER: " + ans));
        }

        /*endregion*/

        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog ad = builder.create();
                ad.cancel();
            }
        });

        /*region Question Image Maybe*/

        if (img == 1 || img == 3) {
            // img values 1 and 3 mean a question image exists.
            builder.setPositiveButton("Question Image", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Finds the drawable by resource name with getIdentifier, using the image name
                    // read from column 11.
                    String url = "@drawable/" + questionImage;
                    ImageView questionImageView = new ImageView(CorrectionActivity.this);
                    questionImageView.setAdjustViewBounds(true);
                    questionImageView.setImageResource(getResources()
                            .getIdentifier(url, null, getPackageName()));

                    AlertDialog.Builder builder = new AlertDialog.Builder(CorrectionActivity.this);
                    builder.setTitle("Question " + (pos + 1) + " Image");
                    builder.setView(questionImageView);
                    builder.setPositiveButton("Enlarge Image", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(CorrectionActivity.this, QuestionImageActivity.class);
                            i.putExtra("drawable", questionImage);
                            startActivity(i);
                        }
                    });
                    builder.setNeutralButton("Return", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Return calls showAlerts, which reloads the question from the
                            // database and rebuilds the main dialog.
                            showAlerts();
                        }
                    });
                    builder.show();
                }
            });
        }

        /*endregion*/

        /*region Explanation Image Maybe*/

        if (transact.isNonConsumableItemPurchased(getCourseTag()) || session.isUserPremium()){
            // img values 2 and 3 mean an explanation image exists, offered only to users who have
            // access.
            if (img == 2 || img == 3) {
                builder.setNegativeButton("Explanation Image", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String url = "@drawable/" + expImage;
                        ImageView expImageView = new ImageView(CorrectionActivity.this);
                        expImageView.setAdjustViewBounds(true);
                        expImageView.setImageResource(getResources()
                                .getIdentifier(url, null, getPackageName()));

                        AlertDialog.Builder builder = new AlertDialog.Builder(CorrectionActivity.this);
                        builder.setTitle("Question " + (pos + 1) + " Explanation");
                        builder.setView(expImageView);
                        builder.setPositiveButton("Enlarge Image", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(CorrectionActivity.this, QuestionImageActivity.class);
                                i.putExtra("drawable", expImage);
                                startActivity(i);
                            }
                        });
                        builder.setNeutralButton("Return", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showAlerts();
                            }
                        });
                        builder.show();
                    }
                });
            }
        }

        /*endregion*/

        builder.show();

    }

    /**
     * Opens a new CourseDBHelper and reads each column of row ques for the current course tag into
     * fields, then closes the helper. It is called again each time a dialog is shown.
     */
    public void database_calls(){
        setCourseTag(courseTag);

        /*region Database fetching*/

        myDbHelper = new CourseDBHelper(this);
        try {
            // An IOException here is rethrown as an Error, which ends the app instead of showing a
            // dialog with no data.
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            myDbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        // getAll takes the question index, a column number and the course tag; columns 1 to 6 hold
        // the question, the four options and the answer.
        qu = myDbHelper.getAll(ques, 1, getCourseTag()); // Question
        optionA = myDbHelper.getAll(ques, 2, getCourseTag()); // Option A
        optionB = myDbHelper.getAll(ques, 3, getCourseTag()); // Option B
        optionC = myDbHelper.getAll(ques, 4, getCourseTag()); // Option C
        optionD = myDbHelper.getAll(ques, 5, getCourseTag()); // Option D
        ans = myDbHelper.getAll(ques, 6, getCourseTag()); // Answer
        // Column 8 must hold an integer string, or parseInt throws NumberFormatException.
        img = Integer.parseInt(myDbHelper.getAll(ques, 8, getCourseTag())); // Which images exist
        exp = myDbHelper.getAll(ques, 9, getCourseTag()); // Explain
        questionImage = myDbHelper.getAll(ques, 11, getCourseTag());
        expImage = myDbHelper.getAll(ques, 12, getCourseTag());
        // Closed once all fields are read, because the fields already hold every value the dialogs
        // need.
        myDbHelper.close();

        /*endregion*/

    }

    /*region String Methods*/

    private String getCourseTitle(){
        return courseTitle;
    }

    private void setCourseTag(String courseTag){
        this.courseTag = courseTag;
    }

    private String getCourseTag(){
        return courseTag;
    }

    private String getSection(){
        return section;
    }

    /*endregion*/

    private void setQuestionPosition(int pos){
        this.pos = pos;
    }

    /*region Showcase Methods*/

    private void showCaseTour(View target){
        // Shows the long-press hint on the target only when UserInstallManager reports a first use
        // of this screen.
        install = new UserInstallManager(getApplicationContext());
        if (install.isFirstUseCorr()){

            final ShowcaseView showcaseView = new ShowcaseView.Builder(this)
                    .withNewStyleShowcase()
                    .setTarget(new ViewTarget(target))
                    .setContentTitle("Report Errors Easier!")
                    .setContentText("Long press each button to report errors noticed in questions")
                    .build();

            showcaseView.setStyle(R.style.CustomShowcaseTheme);
            showcaseView.setButtonText("Got It");
            // Called only after the hint is built, so the first-use flag is updated only when the
            // hint has been shown.
            install.changeCorrUsage();
        }
    }

    /*endregion*/

}
