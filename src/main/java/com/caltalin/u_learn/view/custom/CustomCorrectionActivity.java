/*
 * Reviews a finished quiz as a grid of numbered buttons, each marked right or wrong from the
 * "status" extra. onCreate reads the result lists and index map from the launching intent, builds
 * the grid through markAll, then shows a first-use tour on the first button. Tapping a button maps
 * its 1-based tag to a database row through questionIndicesMap, loads that row in database_calls
 * and shows a dialog with the question, options, both answers and, when enabled, the explanation.
 * A long press opens ReportActivity for that button's question.
 */
package com.caltalin.u_learn.view.custom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.managers.UserInstallManager;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemedActivity;
import com.caltalin.u_learn.view.QuestionImageActivity;
import com.caltalin.u_learn.view.ReportActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CustomCorrectionActivity extends ThemedActivity {
    /**
     * pos is the 0-based grid position of the tapped button, used for dialog titles; noQuestion
     * sets how many buttons are built.
     */
    private int pos = 0, noQuestion;
    public int paymentStatusUni;
    private String qu, optionA, optionB, optionC, optionD, ans, courseTitle, coursePath, section, mode, exp;
    /**
     * btn doubles as markAll's loop counter, so after the grid is built it holds noQuestion + 1.
     */
    private int img, btn = 1;
    private TextView courseTextView;
    String chosenAnswer;
    private boolean isExpPresent;
    /**
     * Database row of the question being viewed or reported, taken from questionIndicesMap; kept
     * apart from pos because the map may send a grid position to any row.
     */
    private int actualQuestionIndex;
    private Toolbar mToolbar;
    private TransactionManager transact;
    private CustomCourseDBHelper customDBHelper;
    private UserInstallManager install;
    /**
     * Holds the first grid button, set in markAll, as the tour target.
     */
    WeakReference<Button> ButtonReference;
    public int paymentStatusPume;
    private byte[] questionImage, expImage;
    /**
     * status and yourAnswer are indexed by 0-based grid position, matching tag - 1.
     */
    ArrayList<Integer> status = new ArrayList<>();
    ArrayList<Integer> unmatched = new ArrayList<>();
    ArrayList<String> yourAnswer = new ArrayList<>();
    /**
     * Maps grid position (tag - 1) to database row index.
     */
    HashMap<Integer, Integer> questionIndicesMap = new HashMap<>();
    private SessionManager session;
    private GestureDetector mGestureDetector;
    TableLayout table;
    TableRow tr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corrections);

        mToolbar = findViewById(R.id.tool_bar_shadow);
        courseTextView = findViewById(R.id.courseTextView);
        table = findViewById(R.id.corTable);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // If the intent carries no extras, the lists keep their empty defaults and noQuestion
            // stays 0.
            status = extras.getIntegerArrayList("status");
            courseTitle = extras.getString("courseTitle");
            coursePath = extras.getString("coursePath");
            yourAnswer = extras.getStringArrayList("yourAnswer");
            mode = extras.getString("mode");
            section = extras.getString("section");
            isExpPresent = extras.getBoolean("isExpPresent");
            unmatched = extras.getIntegerArrayList("unmatched");
            noQuestion = extras.getInt("noQuestion");
            questionIndicesMap = (HashMap<Integer, Integer>) intent.getSerializableExtra("questionIndicesMap");
        }

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionManager(CustomCorrectionActivity.this);
        transact = new TransactionManager(CustomCorrectionActivity.this);
        transact.setupWallet();

        //Intercept gesture to report correction
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // actualQuestionIndex here was set by the pressed button's touch listener, so the
                // report refers to that button's question; the "no" extra is that row index plus
                // one as a string, e.g. row 7 becomes "8".
                Intent i = new Intent(CustomCorrectionActivity.this, ReportActivity.class);
                i.putExtra("no", ("" + (actualQuestionIndex + 1)));
                i.putExtra("courseTitle", getCourseTitle());
                i.putExtra("coursePath", getCoursePath());
                startActivity(i);
                Log.e(null, "No there");
            }
        });

        courseTextView.setText(getCourseTitle());
        // markAll must run before the tour because it is what sets ButtonReference.
        markAll();

        //Show Tour to users
        showCaseTour(ButtonReference.get());
    }

    //Styles buttons according to correctness
    public void marks(final Button btn) {
        Drawable rightImg = getResources().getDrawable(R.drawable.right);
        Drawable wrongImg = getResources().getDrawable(R.drawable.wrong);

        // setCompoundDrawables draws only with bounds set, so both icons are sized to 60 by 60
        // pixels.
        rightImg.setBounds(0, 0, 60, 60);
        wrongImg.setBounds(0, 0, 60, 60);

        // Tags are 1-based, so button 1 reads status index 0; a status of 1 shows the right icon
        // and any other value the wrong icon.
        if (status.get(((int) btn.getTag()) - 1) == 1)
            btn.setCompoundDrawables(rightImg, null, null, null);
        else
            btn.setCompoundDrawables(wrongImg, null, null, null);

        //Listen for clicks and change index
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos, chosenAnswer and actualQuestionIndex must all be set before showAlerts,
                // which loads and displays them.
                int index = ((int) btn.getTag()) - 1;

                setQuestionPosition(index);
                chosenAnswer = yourAnswer.get(index);
                actualQuestionIndex = questionIndicesMap.get(index);

                showAlerts();
            }
        });

        //Listen for long press and get ready for correction reporting
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Setting the row index on every touch event, before the detector runs, means a
                // later long press already knows which button was pressed.
                setOriginalIndex(btn);
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    //Set index for long press
    private void setOriginalIndex(Button button) {
        Log.e(null, "me here");
        int index = ((int) button.getTag()) - 1;

        actualQuestionIndex = questionIndicesMap.get(index);
    }

    public void markAll() {
        // Builds noQuestion buttons numbered from 1; an odd number starts a new TableRow, so
        // buttons 1 and 2 share a row and 3 and 4 the next, giving two columns.
        for (btn = 1; btn < noQuestion + 1; btn++) {
            Button jb = new Button(this);
            jb.setText("Question " + btn);
            jb.setTag(btn);
            jb.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_states6));
            marks(jb);

            if (btn == 1)
                ButtonReference = new WeakReference<>(jb);

            if (btn % 2 == 1) {
                tr = new TableRow(this);
                table.addView(tr);
            }

            // Converts 2.5 dp to pixels for the display density and truncates; at density 2.0 that
            // is 5 px, at 1.5 it is 3.75 and becomes 3.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getResources().getDisplayMetrics());
            // Width 0 with weight 1 splits each row's width evenly between its buttons.
            TableRow.LayoutParams btnLayout = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
            btnLayout.setMargins(margin, margin, margin, margin);

            tr.addView(jb, btnLayout);
        }
    }

    public void showAlerts() {
        // Refreshes every question field from actualQuestionIndex before the message is composed.
        database_calls();
        final AlertDialog.Builder builder = new AlertDialog.Builder(CustomCorrectionActivity.this);
        // The title shows the grid position, not the database row.
        builder.setTitle("Question " + (pos + 1));

        // Explanation text is appended only when the "isExpPresent" extra was true.
        if (isExpPresent)
            builder.setMessage(Html.fromHtml(qu + "<br/><br/>A: " + optionA + "<br/>B: " + optionB + "<br/>C: " + optionC + "<br/>D: " + optionD + "<br/><br/> YOUR ANSWER: " + chosenAnswer + "<br/> RIGHT ANSWER: " + ans + "<br/><br/><u>Explanation</u><br/> " + exp));
        else if (!isExpPresent)
            builder.setMessage(Html.fromHtml(qu + "<br/><br/>A: " + optionA + "<br/>B: " + optionB + "<br/>C: " + optionC + "<br/>D: " + optionD + "<br/><br/> YOUR ANSWER: " + chosenAnswer + "<br/> RIGHT ANSWER: " + ans));

        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog ad = builder.create();
                ad.cancel();
            }
        });

        // An image flag of 1 or 3 adds a button that opens a second dialog with the decoded
        // question image.
        if (img == 1 || img == 3) {
            builder.setPositiveButton("Question Image", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ImageView questionImageView = new ImageView(CustomCorrectionActivity.this);
                    questionImageView.setAdjustViewBounds(true);
                    questionImageView.setImageBitmap(BaseUtils.convertByteArrayToBitmap(questionImage));

                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomCorrectionActivity.this);
                    builder.setTitle("Question " + (pos + 1) + " Image");
                    builder.setView(questionImageView);
                    builder.setPositiveButton("Enlarge Image", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(CustomCorrectionActivity.this, QuestionImageActivity.class);
                            i.putExtra("drawableBmp", questionImage);
                            startActivity(i);
                        }
                    });

                    builder.setNeutralButton("Return", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Return rebuilds the review dialog for the same question, since pos
                            // and actualQuestionIndex are unchanged.
                            showAlerts();
                        }
                    });

                    builder.show();
                }
            });
        }

        // The explanation image button is offered only in "Exam" mode and only for image flag 2 or
        // 3; mode must be non-null for this comparison.
        if (mode.equals("Exam")) {
            if (img == 2 || img == 3) {
                builder.setNegativeButton("Explanation Image", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ImageView expImageView = new ImageView(CustomCorrectionActivity.this);
                        expImageView.setAdjustViewBounds(true);
                        expImageView.setImageBitmap(BaseUtils.convertByteArrayToBitmap(expImage));

                        AlertDialog.Builder builder = new AlertDialog.Builder(CustomCorrectionActivity.this);
                        builder.setTitle("Question " + (pos + 1) + " Explanation");
                        builder.setView(expImageView);
                        builder.setPositiveButton("Enlarge Image", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(CustomCorrectionActivity.this, QuestionImageActivity.class);
                                i.putExtra("drawableBmp", expImage);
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
        builder.show();
    }

    /**
     * Opens a helper for coursePath and reads row actualQuestionIndex: field2 question, field3 to
     * field6 options, field7 answer, field9 image flag, field10 explanation, field12 question
     * image and field13 explanation image. parseInt throws NumberFormatException if field9 is not
     * integer text.
     */
    public void database_calls() {
        setCoursePath(coursePath);
        customDBHelper = new CustomCourseDBHelper(CustomCorrectionActivity.this, getCoursePath());
        qu = customDBHelper.getSingleQuestionItem(actualQuestionIndex, "field2");
        optionA = customDBHelper.getSingleQuestionItem(actualQuestionIndex, "field3");
        optionB = customDBHelper.getSingleQuestionItem(actualQuestionIndex, "field4");
        optionC = customDBHelper.getSingleQuestionItem(actualQuestionIndex, "field5");
        optionD = customDBHelper.getSingleQuestionItem(actualQuestionIndex, "field6");
        ans = customDBHelper.getSingleQuestionItem(actualQuestionIndex, "field7");
        img = Integer.parseInt(customDBHelper.getSingleQuestionItem(actualQuestionIndex, "field9"));
        exp = customDBHelper.getSingleQuestionItem(actualQuestionIndex, "field10");
        questionImage = customDBHelper.getSingleQuestionBlob(actualQuestionIndex, "field12");
        expImage = customDBHelper.getSingleQuestionBlob(actualQuestionIndex, "field13");
    }

    private String getCourseTitle() {
        return courseTitle;
    }

    private void setCoursePath(String coursePath) {
        this.coursePath = coursePath;
    }

    private String getCoursePath() {
        return coursePath;
    }

    private void setQuestionPosition(int pos) {
        this.pos = pos;
    }

    private int getQuestionPosition() {
        return pos;
    }

    //Display showcase view for first time users
    private void showCaseTour(View target) {
        install = new UserInstallManager(getApplicationContext());
        // The tour is built only while isFirstUseCorr reports true, and changeCorrUsage is called
        // right after it is built.
        if (install.isFirstUseCorr()) {
            ShowcaseView showcaseView = new ShowcaseView.Builder(this)
                    .withNewStyleShowcase()
                    .setTarget(new ViewTarget(target))
                    .setContentTitle("Report Errors Easier!")
                    .setContentText("Long press each button to report errors noticed in questions. The errors would be reported to the e-mail address of the original author")
                    .build();
            showcaseView.setStyle(R.style.CustomShowcaseTheme);
            showcaseView.setButtonText("Got It");
            install.changeCorrUsage();
        }
    }
}
