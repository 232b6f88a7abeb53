/*
 * Shows the outcome of a finished quiz session on one screen. It reads the score, question count,
 * mode and answer data from the launching intent, turns the score into a truncated percentage and
 * a letter grade, and fills the views. The mode string controls several things: whether the
 * session counts as class or exam, which feedback prompt may appear, whether corrections can be
 * opened, and which first-use reward may be offered. Grading also writes usage counts, a
 * high-score entry and a performance record. A static flag keeps a recreated screen from writing
 * these twice, and every way out of the screen clears that flag first.
 */
package com.caltalin.u_learn.view;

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
import android.util.Log;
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
import com.caltalin.u_learn.view.ui.RoundImageView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ResultActivity extends ThemedActivity {
    SessionManager session;
    TransactionManager transact;
    UserInstallManager install;
    private PerformanceDBHelper pDbHelper;
    private HiDBHelper myHiDbHelper;
    private TextView nameTextView, gradeTextView, infoTextView, courseTextView, percentTextView, timeTextView;
    /**
     * The mode is compared against "Class", "P_UmeClass", "Exam", "P_UmeExam" and "P_Ume";
     * selectedYear is only read for "P_Ume".
     */
    private String courseTitle, mode, nameS, courseS, grade, totalTime, elapsedTime, courseTag, selectedYear, section;
    /**
     * Number of correct answers, kept as a double so the percentage is computed with
     * floating-point division; it is cast to int for display and storage.
     */
    private double score;
    /**
     * classUse and examUse are the stored usage counts; onCreate raises one of them by one and
     * showGrade writes them back.
     */
    private int scorePercent, scoreS, classUse, examUse, noQuestion;
    /**
     * These four answer collections start empty and are only replaced for the exam-type modes;
     * they are handed unchanged to CorrectionActivity.
     */
    ArrayList<Integer> unmatched = new ArrayList<>();
    ArrayList<String> yourAnswer = new ArrayList<>();
    ArrayList<Integer> status = new ArrayList<>();
    HashMap<Integer, Integer> questionIndicesMap = new HashMap<>();
    private Button yesButton, noButton, correctionButton;
    private ImageView gradeView, share;
    private RoundImageView profileImageView;
    private boolean isExpPresent, isRewarded;
    /**
     * Static, so it is shared by every instance in the process and outlives a configuration
     * change; it is also written to the saved state.
     */
    private static boolean hasGradeShown = false;
    /**
     * Stays CLASS when the mode matches none of the known strings.
     */
    private Type type = Type.CLASS;
    CallbackManager callbackManager;

    private enum Type {
        CLASS, EXAM
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        // A new result is stored once; a recreated one was stored already
        if (savedInstanceState == null) {
            hasGradeShown = false;
        }

        FacebookSdk.sdkInitialize(this);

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
            courseTag = extras.getString("courseTag");
            mode = extras.getString("mode");
            section = extras.getString("section");
            score = extras.getDouble("score");
            totalTime = extras.getString("totalTime");
            elapsedTime = extras.getString("elapsedTime");
            // Exam-type modes also carry the answers, their status and the question index map that
            // the correction screen needs.
            if (getMode().equals("Exam") || getMode().equals("P_UmeExam")) {
                yourAnswer = extras.getStringArrayList("yourAnswer");
                unmatched = extras.getIntegerArrayList("unmatched");
                isExpPresent = extras.getBoolean("isExpPresent");
                status = extras.getIntegerArrayList("status");
                // The map arrives as a Serializable extra, so it has to be cast back to its
                // concrete type.
                questionIndicesMap = (HashMap<Integer, Integer>) extras.getSerializable("questionIndicesMap");
            }
            // "P_Ume" carries the same answer data plus the selected year, which is shown next to
            // the course title.
            if (getMode().equals("P_Ume")) {
                yourAnswer = extras.getStringArrayList("yourAnswer");
                unmatched = extras.getIntegerArrayList("unmatched");
                selectedYear = extras.getString("selectedYear");
                isExpPresent = extras.getBoolean("isExpPresent");
                status = extras.getIntegerArrayList("status");
                questionIndicesMap = (HashMap<Integer, Integer>) extras.getSerializable("questionIndicesMap");
            }
        }

        Typeface grade_font = Typeface.createFromAsset(getAssets(), "fonts/comicbd.ttf");
        gradeTextView.setTypeface(grade_font);

        // The getters used from here on return these fields, so the setters must run before any
        // getter is called.
        setNoQuestion(noQuestion);
        setCourseTitle(courseTitle);
        setMode(mode);
        setScore(score);

        session = new SessionManager(this);
        transact = new TransactionManager(this);
        install = new UserInstallManager(this);
        // These counts are incremented in the mode branch below and saved only in showGrade.
        HashMap<String, Integer> use = session.getQuizUsage();
        classUse = use.get("classUse");
        examUse = use.get("examUse");

        HashMap<String, String> user = session.getUserDetails();
        String name = user.get("username");
        String photoPath = user.get("photoPath");

        if (getMode().equals("Class") || getMode().equals("P_UmeClass")) {
            classUse++;
            // Worked example: score 7 over 20 questions gives 0.35 × 100 = 35.0, stored as 35.
            // With 1 over 3 questions it gives 33.33…, truncated to 33.
            scorePercent = (int) ((getScore() / getNoQuestion()) * 100);
            // Class modes receive no answer data, so the corrections button is hidden.
            correctionButton.setVisibility(View.GONE);
            type = Type.CLASS;
            likeOnFaceBook();
        } else if (getMode().equals("Exam") || getMode().equals("P_UmeExam")) {
            examUse++;
            scorePercent = (int) ((getScore() / getNoQuestion()) * 100);
            type = Type.EXAM;
            rateOnPlayStore();
        } else if (getMode().equals("P_Ume")) {
            scorePercent = (int) ((getScore() / getNoQuestion()) * 100);
            type = Type.EXAM;
            rateOnPlayStore();
        }

        // Must come after the mode branch, because the reward checks read type and scorePercent.
        handleRewards();

        if (session.isGoogleSignedIn()) {
            // The photo is decoded on a background thread; the view is only updated if decoding
            // succeeds.
            new ReadProfilePhotoTask().execute(photoPath);
        }

        // Snapshot used by showGrade for the high-score entry.
        nameS = name;
        courseS = getCourseTitle();
        scoreS = scorePercent;

        courseTextView.setText(getCourseTitle());
        if (getMode().equals("P_Ume")) {
            courseTextView.setText(getCourseTitle() + " " + getSelectedYear());
        }
        if (getMode().equals("P_UmeClass") || getMode().equals("P_UmeExam")) {
            String sec = null;
            // Maps the section code to a label, for example "UE" to "Use of English", so the title
            // reads "Title (Use of English)".
            switch (getSection()) {
                case "UE":
                    sec = "Use of English";
                    break;
                case "GP":
                    sec = "General Paper";
                    break;
            }
            courseTextView.setText(getCourseTitle() + " (" + sec + ")");
        }
        nameTextView.setText(name);
        percentTextView.setText(scorePercent + "%");
        // For example "7/20"; the fractional part of score is dropped.
        infoTextView.setText((int) getScore() + "/" + getNoQuestion());
        timeTextView.setText(totalTime + "");

        // Needs scorePercent, session and the name, course and score snapshot to be set, since it
        // stores them on the first call.
        showGrade();

        // The grade sent to the share screen was set by showGrade, which runs before any click is
        // possible.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ResultActivity.this, FaceBookShareDialog.class);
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

        // Every mode branch restarts the same course and mode through SessionPreferenceActivity.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = null;
                if (getMode().equals("Class") || getMode().equals("P_UmeClass")) {
                    i = new Intent(ResultActivity.this, SessionPreferenceActivity.class);
                } else if (getMode().equals("Exam") || getMode().equals("P_UmeExam")) {
                    i = new Intent(ResultActivity.this, SessionPreferenceActivity.class);
                } else if (getMode().equals("P_Ume")) {
                    i = new Intent(ResultActivity.this, SessionPreferenceActivity.class);
                }

                i.putExtra("courseTitle", getCourseTitle());
                i.putExtra("courseTag", getCourseTag());
                i.putExtra("mode", getMode());
                i.putExtra("section", getSection());
                i.putExtra("isExpPresent", getExpStatus());
                // Cleared so the next session's result is stored.
                hasGradeShown = false;
                startActivity(i);
                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ResultActivity.this, HomeActivity.class);
                // CLEAR_TOP brings back an existing HomeActivity and removes the screens above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                hasGradeShown = false;
                startActivity(i);
                finish();
            }
        });

        correctionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The correction screen gets the full answer data plus the year and section it
                // needs to reload the questions.
                Intent i = new Intent(ResultActivity.this, CorrectionActivity.class);

                i.putExtra("noQuestion", getNoQuestion());
                i.putExtra("selectedYear", getSelectedYear());
                i.putExtra("courseTitle", getCourseTitle());
                i.putExtra("courseTag", getCourseTag());
                i.putExtra("mode", getMode());
                i.putExtra("isExpPresent", getExpStatus());
                i.putExtra("section", section);

                i.putExtra("yourAnswer", yourAnswer);
                i.putExtra("status", status);
                i.putExtra("unmatched", unmatched);
                i.putExtra("questionIndicesMap", questionIndicesMap);

                hasGradeShown = false;
                startActivity(i);
                finish();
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

    public String getSection() {
        return section;
    }

    public void setExpStatus(boolean isExpPresent) {
        this.isExpPresent = isExpPresent;
    }

    public boolean getExpStatus() {
        return isExpPresent;
    }

    public void showGrade() {

        // Thresholds: below 40 is F, 40–44 is E, 45–49 is D, 50–59 is C, 60–69 is B, and 70 or
        // more is A. For example, 35 gives F and 65 gives B.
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

        // Usage, high score and performance are stored only once per result
        if (!hasGradeShown) {
            // Saves the counts already incremented in onCreate and adds the integer count of
            // correct answers.
            session.increaseUsage(classUse, examUse);
            session.increaseCorrectCount((int) score);
            myHiDbHelper = new HiDBHelper(this);
            myHiDbHelper.addScore(new HiScorer(nameS, courseS, scoreS));
            // Runs inside the guard, so one result adds exactly one performance row.
            recordPerformance();
            hasGradeShown = true;
        }
    }

    /**
     * Offers a first-use reward for the session type, plus a separate reward for a high score on a
     * long session.
     */
    private void handleRewards() {
        if (type == Type.CLASS && install.isFirstClassReward()) {
            // Passes the reward text, the amount 10 and "silverMedal", with the showcase anchored
            // on gradeView.
            transact.giveMedalsAndShowCaseView(getResources().getString(R.string.reward_first_class_use), 10, "silverMedal", gradeView);
            transact.collectReward(new TransactionManager.RewardCollectedListener() {
                @Override
                public void onRewardCollected() {
                    // Availability only flips once the reward is collected, so an uncollected
                    // reward is offered again on the next result.
                    install.changeClassRewardAvailability();
                }
            });
        }
        if (type == Type.EXAM && install.isFirstExamReward()) {
            transact.giveMedalsAndShowCaseView(getResources().getString(R.string.reward_first_exam_use), 10, "silverMedal", gradeView);
            transact.collectReward(new TransactionManager.RewardCollectedListener() {
                @Override
                public void onRewardCollected() {
                    install.changeExamRewardAvailability();
                }
            });
        }
        // Requires at least 50 questions, at least 80 percent, and this manager's rewarded status
        // to be false. For example, 40 of 50 correct gives 80 and qualifies; 40 of 49 gives 81 but
        // fails the question count.
        if (getNoQuestion() >= 50 && scorePercent >= 80 && !transact.getRewardedStatus()) {
            // Its own manager: one manager keeps one reward listener, and a first-use reward may be shown too
            TransactionManager impressive = new TransactionManager(this);
            impressive.giveMedalsAndShowCaseView(getResources().getString(R.string.reward_impressive_score), 5, "silverMedal", gradeView);
            impressive.collectReward(new TransactionManager.RewardCollectedListener() {
                @Override
                public void onRewardCollected() {

                }
            });
        }
    }

    @SuppressLint("InflateParams")
    private void likeOnFaceBook() {
        // Builds the prompt only while the preference allows it; "Don't Show Again" and a tap on
        // like both turn it off for good.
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
                    i.setData(Uri.parse(BaseUtils.getFacebookPageURL(ResultActivity.this)));
                    startActivity(i);
                    ad.cancel();
                    // Liking the page also stops later prompts.
                    install.changeFaceBookLikeOpen();
                }
            });
            // "Later" only dismisses the dialog, so the prompt can come back on a later result.
            ad.setButton(DialogInterface.BUTTON_POSITIVE, "Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            ad.setButton(DialogInterface.BUTTON_NEUTRAL, "Don't Show Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    install.changeFaceBookLikeOpen();
                }
            });
            // The first class result always shows the prompt and marks that first use. After that,
            // nextInt(5) returns 0–4 and only 4 shows it, a one-in-five chance.
            if (install.isFirstUseClassRes()) {
                ad.show();
                install.changeClassResultUsage();
            } else {
                Random r = new Random();
                int roll = r.nextInt(5);
                if (roll == 4) {
                    ad.show();
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void rateOnPlayStore() {
        // Same flow as the Facebook prompt, but for exam-type results, and it leads to the store
        // page.
        if (install.isOpenStarRating()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog ad = builder.create();
            View convertView = getLayoutInflater().inflate(R.layout.dialog_rating_feedback, null);
            RatingBar rating = convertView.findViewById(R.id.ratingBar1);
            ad.setView(convertView);
            // Any change of the rating bar opens the store page and closes the dialog; the chosen
            // value itself is not used.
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
            ad.setButton(DialogInterface.BUTTON_POSITIVE, "Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            ad.setButton(DialogInterface.BUTTON_NEUTRAL, "Don't Show Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    install.changeStarRatingOpen();
                }
            });
            // The first exam result always shows the prompt; after that it appears on a roll of 4
            // from 0–4.
            if (install.isFirstUseExamRes()) {
                ad.show();
                install.changeExamResultUsage();
            } else {
                Random r = new Random();
                int roll = r.nextInt(5);
                if (roll == 4) {
                    ad.show();
                }
            }
        }
    }

    /**
     * Stores one performance row per graded result, together with a running total of percentages
     * for this course tag.
     */
    private void recordPerformance() {
        pDbHelper = new PerformanceDBHelper(this, getCourseTag());
        int cummScore = 0;
        // A course not yet listed is added and starts from a total of 0; otherwise the stored
        // total is read.
        if (pDbHelper.getCourseList().isEmpty() || !pDbHelper.getCourseList().contains(getCourseTag())) {
            pDbHelper.addCourse(getCourseTag(), getCourseTitle());
        } else {
            cummScore = pDbHelper.getCummScore();
        }

        Intent i = new Intent();
        // The new total is the previous one plus this percentage; for example, 120 plus 35 gives
        // 155.
        CoursePerformanceItem.packageIntent(i, getCourseTitle(), getCourseTag(), this.getMode(), scorePercent, (scorePercent + cummScore), getNoQuestion(), (int) getScore(), totalTime, elapsedTime, BaseUtils.getDefaultTimeStamp());
        pDbHelper.addPerformance(new CoursePerformanceItem(i));

        Log.e("Title", courseTitle);
        Log.e("Tag", courseTag);
        Log.e("Mode", getMode());
        Log.e("Score %", scorePercent + "");
        Log.e("Cumm", (scorePercent + cummScore) + "");
        Log.e("Total Que", getNoQuestion() + "");
        Log.e("Correct", getScore() + "");
        Log.e("Total Time:", totalTime);
        Log.e("Elapsed time:", elapsedTime);
        Log.e("Date:", BaseUtils.getDefaultTimeStamp());
        // Logs the running total divided by the id of the last stored performance, as an average.
        Log.e("Average", ((scorePercent + cummScore) / pDbHelper.getLastPerformanceId()) + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The flag is saved with the instance so it can be restored together with this screen's
        // state.
        savedInstanceState.putBoolean("hasGradeShown", hasGradeShown);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so showGrade has already run using the static value by the
        // time the restored value is set.
        hasGradeShown = savedInstanceState.getBoolean("hasGradeShown", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by the back button also clears the flag, so the next result is recorded.
        hasGradeShown = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the first class or exam result as seen if it is still unset, for example when the
        // prompt was turned off and its dialog never ran.
        if (install.isFirstUseClassRes() && type == Type.CLASS) {
            install.changeClassResultUsage();
        }
        if (install.isFirstUseExamRes() && type == Type.EXAM) {
            install.changeExamResultUsage();
        }
        Log.e("", "destroy");
    }

    /**
     * Decodes the profile photo from a local file path off the main thread, then sets it on the
     * round image view.
     */
    private class ReadProfilePhotoTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bmp = null;
            // Try-with-resources closes the stream. Any exception, such as a missing file, is
            // printed and leaves the result null, so the default image stays.
            try (FileInputStream in = new FileInputStream(urls[0])) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                profileImageView.setImageBitmap(result);
            }
        }
    }
}
