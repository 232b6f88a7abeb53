/*
 * Shows the result of a finished class or exam session: it reads the score, timing and, for exams,
 * correction data from the launching intent, turns the score into a whole percent and a letter
 * grade, and fills the result screen. When the grade is shown it also saves the result to the
 * correct count, the high-score store and the per-course performance store, guarded by the static
 * hasGradeShown flag so this happens once per result. Depending on mode it may show a like or
 * rating prompt and a first-use reward. Its buttons pass the course details on to a new session,
 * the course list, sharing or the correction screen.
 */
package com.caltalin.u_learn.view.custom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.HiDBHelper;
import com.caltalin.u_learn.managers.PerformanceDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.managers.UserInstallManager;
import com.caltalin.u_learn.model.CoursePerformanceItem;
import com.caltalin.u_learn.model.HiScorer;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemedActivity;
import com.caltalin.u_learn.view.FaceBookShareDialog;
import com.caltalin.u_learn.view.ui.RoundImageView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * This activity class displays result to students which they've done classes or exams. Also, Custom theme implementation.
 *
 */
public class CustomResultActivity extends ThemedActivity {
    SessionManager session;
    TransactionManager transact;
    UserInstallManager install;
    private RoundImageView profileImageView;
    private TextView nameTextView;
    private ImageView gradeView;
    private TextView gradeTextView;
    private TextView percentTextView;
    private TextView courseTextView;
    private TextView infoTextView;
    private TextView timeTextView;
    private Button yesButton;
    private Button noButton;
    private Button correctionButton;
    private ImageView share;

    private HiDBHelper myHiDbHelper;
    private PerformanceDBHelper pDbHelper;
    private String section;
    private String grade;
    private String nameS;
    private String courseS;
    private int scoreS;
    private String totalTime;
    private String elapsedTime;
    private int noQuestion;
    private String selectedYear;
    private String courseTitle;
    private String coursePath;
    private String mode;
    private int scorePercent;
    private double score;

    private boolean isExpPresent;
    /**
     * Static, so it outlives a single instance: it tells showGrade whether the current result has
     * already been stored, and each path that leaves for a new result clears it so the next result
     * is stored.
     */
    private static boolean hasGradeShown = false;

    /**
     * Set from mode in onCreate before handleRewards runs, and read again in onDestroy; it stays
     * CLASS if mode matches neither value.
     */
    private Type type = Type.CLASS;

    //For correction purpose
    ArrayList<Integer> unmatched = new ArrayList<Integer>(); //correct but not answered and wrongly  answered questions index
    ArrayList<String> yourAnswer = new ArrayList<String>(); //students answers
    ArrayList<Integer> status = new ArrayList<Integer>();  //status after student s answered the question (e.g. bookmark(true), incorrectly answered(1), not answered(0), correctly answered(2))
    HashMap<Integer, Integer> questionIndicesMap = new HashMap<Integer, Integer>(); //question indices for Exams

    //for facebook sharing purpose
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        // A new result is stored once; a recreated one was stored already
        if (savedInstanceState == null) {
            hasGradeShown = false;
        }

        FacebookSdk.sdkInitialize(this);

        //Initialize variables from view
        profileImageView = findViewById(R.id.profileImageView);
        nameTextView = findViewById(R.id.nameTextView);
        gradeView = findViewById(R.id.gradeView);
        gradeTextView = findViewById(R.id.gradeText);
        percentTextView = findViewById(R.id.percentTextView);
        courseTextView = findViewById(R.id.courseTextView);
        infoTextView = findViewById(R.id.infoTextView);
        timeTextView = findViewById(R.id.timeTextView);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        correctionButton = findViewById(R.id.correctionButton);
        share = findViewById(R.id.share);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            noQuestion = extras.getInt("noQuestion");
            courseTitle = extras.getString("courseTitle");
            coursePath = extras.getString("coursePath");
            mode = extras.getString("mode");
            section = extras.getString("section");
            score = extras.getDouble("score");
            totalTime = extras.getString("totalTime");
            elapsedTime = extras.getString("elapsedTime");
            // Correction data arrives only with exams; in Class mode the lists and map keep their
            // empty initial values and the correction button is hidden.
            if (getMode().equals("Exam")) {
                yourAnswer = extras.getStringArrayList("yourAnswer");
                unmatched = extras.getIntegerArrayList("unmatched");
                isExpPresent = extras.getBoolean("isExpPresent");
                status = extras.getIntegerArrayList("status");
                questionIndicesMap = (HashMap<Integer, Integer>) extras.getSerializable("questionIndicesMap");
            }
        }

        //asset handling operations
        Typeface grade_font = Typeface.createFromAsset(getAssets(), "fonts/comicbd.ttf");
        gradeTextView.setTypeface(grade_font); //set external font

        setScore(score);

        //Load session, transaction and installation managers
        session = new SessionManager(this);
        transact = new TransactionManager(this);
        install = new UserInstallManager(this);

        //get profile information
        HashMap<String, String> user = session.getUserDetails();
        String name = user.get("username");
        String photoPath = user.get("photoPath");

        if (getMode().equals("Class")) {
            // Double division followed by truncation toward zero: 2 correct of 3 gives 66.66… and
            // so 66, while 1 of 2 gives exactly 50.
            scorePercent = (int) ((getScore() / getNoQuestion()) * 100);
            correctionButton.setVisibility(View.GONE);
            type = Type.CLASS;

            // Class results may prompt for a Facebook like, while exam results may prompt for a
            // store rating instead.
            likeOnFaceBook();
        } else if (getMode().equals("Exam")) {
            scorePercent = (int) ((getScore() / getNoQuestion()) * 100);
            type = Type.EXAM;

            rateOnPlayStore();
        }

        // Must come after the mode check, because handleRewards decides by type.
        handleRewards();

        if (session.isGoogleSignedIn()) {
            // Runs off the main thread and replaces the profile image only if a bitmap could be
            // decoded from the stored photo path.
            new ReadProfilePhotoTask().execute(photoPath);
        }

        // These three values make up the HiScorer that showGrade saves, so they must be set before
        // showGrade runs.
        nameS = name;
        courseS = getCourseTitle();
        scoreS = scorePercent;

        //Show on UI
        courseTextView.setText(getCourseTitle());
        nameTextView.setText(name);
        percentTextView.setText(scorePercent + "%");
        // The score is truncated for display, so 7.5 of 10 shows as 7/10.
        infoTextView.setText((int) getScore() + "/" + getNoQuestion());
        timeTextView.setText(totalTime + "");

        showGrade();

        //To start share via FaceBook
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(CustomResultActivity.this, FaceBookShareDialog.class);
                i.putExtra("score", score);
                i.putExtra("scorePercent", scorePercent);
                i.putExtra("grade", grade);
                i.putExtra("noQuestions", getNoQuestion());
                i.putExtra("title", getCourseTitle());
                i.putExtra("time", elapsedTime);
                i.putExtra("mode", getMode());
                startActivity(i);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = null;
                if (getMode().equals("Class")) {
                    i = new Intent(CustomResultActivity.this, CustomSessionPreferenceActivity.class);
                } else if (getMode().equals("Exam")) {
                    i = new Intent(CustomResultActivity.this, CustomSessionPreferenceActivity.class);
                }
                i.putExtra("courseTitle", getCourseTitle());
                i.putExtra("coursePath", getCoursePath());
                i.putExtra("mode", getMode());
                i.putExtra("section", getSection());
                i.putExtra("isExpPresent", getExpStatus());
                // Cleared before leaving so the next result activity records its own result.
                hasGradeShown = false;
                startActivity(i);
                CustomResultActivity.this.finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(CustomResultActivity.this, CustomCourseList.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing CustomCourseList in the back
                // stack and closes the activities above it, instead of stacking a new one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                hasGradeShown = false;
                startActivity(i);
                CustomResultActivity.this.finish();
            }
        });

        correctionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(CustomResultActivity.this, CustomCorrectionActivity.class);
                i.putExtra("noQuestion", getNoQuestion());
                i.putExtra("selectedYear", getSelectedYear());
                i.putExtra("courseTitle", getCourseTitle());
                i.putExtra("coursePath", getCoursePath());
                i.putExtra("mode", getMode());
                i.putExtra("isExpPresent", getExpStatus());
                i.putExtra("section", section);
                // The exam's answers, statuses, unmatched indices and question map are passed to
                // the correction screen unchanged.
                i.putExtra("yourAnswer", yourAnswer);
                i.putExtra("status", status);
                i.putExtra("unmatched", unmatched);
                i.putExtra("questionIndicesMap", questionIndicesMap);
                hasGradeShown = false;
                startActivity(i);
                CustomResultActivity.this.finish();
            }
        });
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getScore() {
        return score;
    }

    public String getSelectedYear() {
        return selectedYear;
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

    public String getSection() {
        return section;
    }

    public boolean getExpStatus() {
        return isExpPresent;
    }

    /**
     * Maps scorePercent to a letter by checking upper bounds in ascending order, so 0 to 39 is F,
     * 40 to 44 E, 45 to 49 D, 50 to 59 C, 60 to 69 B and 70 or more A; for example 3 of 4 correct
     * gives 75 and grade A, and exactly 50 gives C.
     */
    public void showGrade() {
        if (scorePercent < 40) {
            grade = "F";
        } else if (scorePercent < 45) {
            grade = "E";
        } else if (scorePercent < 50) {
            grade = "D";
        } else if (scorePercent < 60) {
            grade = "C";
        } else if (scorePercent < 70) {
            grade = "B";
        } else {
            grade = "A";
        }

        gradeTextView.setText(grade);

        // Only the first call for a result writes anything, so a recreated activity in the same
        // process does not count the same result twice.
        if (!hasGradeShown) {
            //Save the correct count, HiScore and performance records once per result
            session.increaseCorrectCount((int) score);
            myHiDbHelper = new HiDBHelper(this);
            myHiDbHelper.addScore(new HiScorer(nameS, courseS, scoreS));
            recordPerformance();
            hasGradeShown = true;
        }
    }

    /**
     * For the first class or first exam result, it passes the reward text, 10 and "silverMedal" to
     * TransactionManager with the grade view as anchor. It changes the matching availability only
     * in the collect callback, so the reward stays available until it is collected.
     */
    private void handleRewards() {
        if (type == Type.CLASS && install.isFirstClassReward()) {
            transact.giveMedalsAndShowCaseView(getResources().getString(R.string.reward_first_class_use),
                    10, "silverMedal", gradeView);

            transact.collectReward(new TransactionManager.RewardCollectedListener() {
                @Override
                public void onRewardCollected() {
                    install.changeClassRewardAvailability();
                }
            });
        }

        if (type == Type.EXAM && install.isFirstExamReward()) {
            transact.giveMedalsAndShowCaseView(getResources().getString(R.string.reward_first_exam_use),
                    10, "silverMedal", gradeView);

            transact.collectReward(new TransactionManager.RewardCollectedListener() {
                @Override
                public void onRewardCollected() {
                    install.changeExamRewardAvailability();
                }
            });
        }
    }

    @SuppressLint("InflateParams")
    private void likeOnFaceBook() {
        if (install.isFacebookLikeOpen()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog ad = builder.create();

            View convertView = getLayoutInflater().inflate(R.layout.dialog_facebook_feedback, null);
            ad.setView(convertView);

            Button likeButton = convertView.findViewById(R.id.like_view);
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(BaseUtils.getFacebookPageURL(CustomResultActivity.this)));
                    startActivity(i);
                    ad.cancel();
                    install.changeFaceBookLikeOpen();
                }
            });

            ad.setButton(AlertDialog.BUTTON_POSITIVE, "Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            });

            ad.setButton(AlertDialog.BUTTON_NEUTRAL, "Don't Show Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    install.changeFaceBookLikeOpen();
                }
            });

            // On the first class result the dialog is always shown and the first-use state is
            // changed. After that, nextInt(5) returns 0 to 4, so matching 4 shows it on about one
            // result in five.
            if (install.isFirstUseClassRes()) {
                ad.show();
                install.changeClassResultUsage();
            } else {
                if (new Random().nextInt(5) == 4) {
                    ad.show();
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void rateOnPlayStore() {
        if (install.isOpenStarRating()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog ad = builder.create();

            View convertView = getLayoutInflater().inflate(R.layout.dialog_rating_feedback, null);
            RatingBar rating = convertView.findViewById(R.id.ratingBar1);

            ad.setView(convertView);
            // Any rating change, whatever its value, opens the app's store page and closes the
            // dialog; it does not call changeStarRatingOpen, so only Don't Show Again stops this
            // prompt.
            rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.caltalin.u_learn"));
                    startActivity(i);
                    ad.cancel();
                }
            });

            ad.setButton(AlertDialog.BUTTON_POSITIVE, "Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            });

            ad.setButton(AlertDialog.BUTTON_NEUTRAL, "Don't Show Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    install.changeStarRatingOpen();
                }
            });

            // Follows the same first-use, then one-in-five rule as the like prompt, keyed on the
            // exam result usage.
            if (install.isFirstUseExamRes()) {
                ad.show();
                install.changeExamResultUsage();
            } else {
                if (new Random().nextInt(5) == 4) {
                    ad.show();
                }
            }

        }
    }

    /**
     * Adds this result to the course's performance history with a running total. If the course
     * path is already listed, the stored cumulative score is added to this percent; otherwise the
     * course is registered and the total starts at this percent. For example, a stored total of
     * 150 and a 75% result give 225.
     */
    private void recordPerformance() {
        pDbHelper = new PerformanceDBHelper(CustomResultActivity.this, getCoursePath());

        int cummScore = 0;

        if (!pDbHelper.getCourseList().isEmpty()) {
            if (pDbHelper.getCourseList().contains(getCoursePath())) {
                cummScore = pDbHelper.getCummScore();
            } else {
                pDbHelper.addCourse(getCoursePath(), getCourseTitle());
            }
        } else {
            pDbHelper.addCourse(getCoursePath(), getCourseTitle());
        }

        // The Intent only carries the values: packageIntent fills it and the CoursePerformanceItem
        // constructor reads them back.
        Intent i = new Intent();

        CoursePerformanceItem.packageIntent(i, getCourseTitle(), getCoursePath(),
                getMode(), scorePercent, scorePercent + cummScore,
                getNoQuestion(), (int) getScore(),
                totalTime, elapsedTime, BaseUtils.getDefaultTimeStamp());

        pDbHelper.addPerformance(new CoursePerformanceItem(i));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Puts the static flag into the saved bundle as well, so it can be read back on restore.
        savedInstanceState.putBoolean("hasGradeShown", hasGradeShown);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag into the static field, defaulting to false when the key is absent.
        hasGradeShown = savedInstanceState.getBoolean("hasGradeShown", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back leaves this result, so the next result is stored afresh.
        hasGradeShown = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Covers class results where likeOnFaceBook did not reach changeClassResultUsage, for
        // example when isFacebookLikeOpen returned false, so the first-use state still advances
        // once this screen closes; the exam check below does the same for rateOnPlayStore.
        if (install.isFirstUseClassRes() && type == Type.CLASS) {
            install.changeClassResultUsage();
        }

        if (install.isFirstUseExamRes() && type == Type.EXAM) {
            install.changeExamResultUsage();
        }
    }

    /**
     * Reads from a local file path, not a network address, and returns the decoded bitmap or null.
     */
    private class ReadProfilePhotoTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bmp = null;
            // Try-with-resources closes the stream even when decoding throws; any failure to open
            // or decode, including a null or missing path, is caught and leaves bmp null.
            try (FileInputStream in = new FileInputStream(urls[0])) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves whatever image the view already shows.
            if (result != null) {
                profileImageView.setImageBitmap(result);
            }
        }
    }

    private enum Type {
        CLASS, EXAM
    }
}
