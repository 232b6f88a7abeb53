/*
 * Shows one multiple-choice question from the course database at the "coursePath" argument and
 * scores the user's single answer. onCreateView reads the arguments and opens
 * CustomCourseDBHelper. It then picks a random row index, limited to the "diff" difficulty when
 * that is non-zero, loads that row through database_calls and wires the buttons. A posted task
 * enables the four answer buttons after DELAY milliseconds. A click records the letter, advances
 * number, locks all buttons, colours the result, adds one to score on a match, then reports score
 * and number to the host through OnDataPass before calling OnItemClicked.
 */
package com.caltalin.u_learn.view.custom;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.view.QuestionImageActivity;
import com.caltalin.u_learn.view.ui.FloatingActionButton;

import java.util.HashSet;
import java.util.Set;

/**
 * Fragment for answering questions
 */

public class CustomClassFragment extends Fragment{
    /**
     * Question number shown in the header; set from the "number" argument and incremented once per
     * answer, so the value passed on is the next question's number.
     */
    public int number = 1;
    /**
     * Running score carried in through the "score" argument; each correct answer adds 1.0.
     */
    double score = 0.0;
    int selectedDifficulty, ques, questionDifficulty;
    String ans, answerSelected;
    String coursePath;
    private TextView questionNoTextView, questionTextView;
    private int noQuestions;
    private FloatingActionButton enlargeButton;
    private Button aButton, bButton, cButton, dButton;
    private ImageView questionImageView;
    private byte[] questionImage;
    private RelativeLayout imageFrame;
    private int imgPresence;
    /**
     * Delay in milliseconds before the posted task enables the answer buttons.
     */
    private static int DELAY = 1600;

    private CustomCourseDBHelper customDBHelper;
    private OnDataPass dataPasser;
    private OnItemClickedListener mListener = null;


    public interface OnItemClickedListener {
        void OnItemClicked();
    }

    public interface OnDataPass {
        public void onDataPass(double data, int num);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement both callback interfaces; this cast is caught and
            // rethrown with a clearer message, while the OnDataPass cast below fails with the bare
            // ClassCastException.
            mListener = (OnItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClickedListener");
        }

        dataPasser = (OnDataPass) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_class_fragment, container, false);

        imageFrame = view.findViewById(R.id.imageFrame);
        questionNoTextView = view.findViewById(R.id.questionNoTextView);
        questionImageView = view.findViewById(R.id.questionDiagramImageView);
        questionTextView = view.findViewById(R.id.questionTextView);
        enlargeButton = view.findViewById(R.id.enlargeButton);
        aButton = view.findViewById(R.id.aButton);
        bButton = view.findViewById(R.id.bButton);
        cButton = view.findViewById(R.id.cButton);
        dButton = view.findViewById(R.id.dButton);

        // All four values come from the arguments bundle, so the fragment must be created with
        // arguments set; a "diff" of 0 means any difficulty.
        number = getArguments().getInt("number");
        coursePath = getArguments().getString("coursePath");
        score = getArguments().getDouble("score");
        selectedDifficulty = getArguments().getInt("diff");

        // The helper must exist before useQualifiersNormal runs, because that method queries each
        // row's difficulty through it.
        customDBHelper = new CustomCourseDBHelper(getActivity(), getCoursePath());
        noQuestions = customDBHelper.getMax();

        if (selectedDifficulty == 0)
        {
            // Math.random() is in [0, 1), so with noQuestions 20 this yields an index from 0 to
            // 19.
            ques = (int) (Math.random() * noQuestions);
        } else {
            useQualifiersNormal(selectedDifficulty);
        }

        // Runs after ques is chosen and the views are found, since it reads row ques and writes
        // into those views.
        database_calls();

        // An image flag of 1 or 3 reveals the image frame and decodes the stored bytes into it.
        if (imgPresence == 1 || imgPresence == 3) {
            imageFrame.setVisibility(View.VISIBLE);
            questionImageView.setAdjustViewBounds(true);
            questionImageView.setImageBitmap(BaseUtils.convertByteArrayToBitmap(questionImage));
        }

        // The Handler binds to the current thread's looper, so the enabling runs on the UI thread
        // DELAY ms after the view is built.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                aButton.setEnabled(true);
                bButton.setEnabled(true);
                cButton.setEnabled(true);
                dButton.setEnabled(true);
            }
        }, DELAY);

        enlargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), QuestionImageActivity.class);
                // The raw image bytes go to QuestionImageActivity under the "drawableBmp" extra.
                i.putExtra("drawableBmp", questionImage);
                startActivity(i);
            }
        });

        aButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnswer("a");
                // Incremented before passData, so answering Question 3 passes 4 to the host.
                number++;
                // Locking all four buttons stops a second tap from scoring or reporting the same
                // question again.
                aButton.setClickable(false);
                bButton.setClickable(false);
                cButton.setClickable(false);
                dButton.setClickable(false);
                // The comparison is exact and case-sensitive against the stored answer, so only an
                // identical lowercase letter such as "a" counts.
                if (getAnswer().equals(ans)) {
                    aButton.setBackgroundResource(R.drawable.answer_button_correct);
                    score++;
                }
                else {
                    aButton.setBackgroundResource(R.drawable.answer_button_wrong);
                    highlightCorrect();
                }
                // Score and number reach the host before OnItemClicked fires, so the host can act
                // on the updated values.
                passData(score, number);
                mListener.OnItemClicked();
            }
        });

        // Same steps as the A button with the letter b; the C and D listeners below differ only in
        // letter and button.
        bButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnswer("b");
                number++;
                aButton.setClickable(false);
                bButton.setClickable(false);
                cButton.setClickable(false);
                dButton.setClickable(false);
                if (getAnswer().equals(ans)) {
                    bButton.setBackgroundResource(R.drawable.answer_button_correct);
                    score++;
                }
                else {
                    bButton.setBackgroundResource(R.drawable.answer_button_wrong);
                    highlightCorrect();
                }
                passData(score, number);
                mListener.OnItemClicked();
            }
        });

        cButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnswer("c");
                number++;
                aButton.setClickable(false);
                bButton.setClickable(false);
                cButton.setClickable(false);
                dButton.setClickable(false);
                if (getAnswer().equals(ans)) {
                    cButton.setBackgroundResource(R.drawable.answer_button_correct);
                    score++;
                }
                else {
                    cButton.setBackgroundResource(R.drawable.answer_button_wrong);
                    highlightCorrect();
                }
                passData(score, number);
                mListener.OnItemClicked();
            }
        });

        dButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnswer("d");
                number++;
                aButton.setClickable(false);
                bButton.setClickable(false);
                cButton.setClickable(false);
                dButton.setClickable(false);
                if (getAnswer().equals(ans)) {
                    dButton.setBackgroundResource(R.drawable.answer_button_correct);
                    score++;
                }
                else {
                    dButton.setBackgroundResource(R.drawable.answer_button_wrong);
                    highlightCorrect();
                }
                passData(score, number);
                mListener.OnItemClicked();
            }
        });

        return view;
    }

    /**
     * Reads row ques: field2 is the question, field3 to field6 the four options, field7 the answer
     * letter, field8 the difficulty, field9 the image flag and field12 the image blob; all text is
     * rendered as HTML. parseInt throws NumberFormatException if field8 or field9 is not integer
     * text.
     */
    public void database_calls(){
        customDBHelper = new CustomCourseDBHelper(getActivity(), getCoursePath());
        String qu = customDBHelper.getSingleQuestionItem(ques, "field2");
        String answerA = customDBHelper.getSingleQuestionItem(ques, "field3");
        String answerB = customDBHelper.getSingleQuestionItem(ques, "field4");
        String answerC = customDBHelper.getSingleQuestionItem(ques, "field5");
        String answerD = customDBHelper.getSingleQuestionItem(ques, "field6");
        ans = customDBHelper.getSingleQuestionItem(ques, "field7");
        questionDifficulty = Integer.parseInt(customDBHelper.getSingleQuestionItem(ques, "field8"));
        imgPresence = Integer.parseInt(customDBHelper.getSingleQuestionItem(ques, "field9"));
        questionImage = customDBHelper.getSingleQuestionBlob(ques, "field12");

        questionNoTextView.setText("Question " + number);
        questionTextView.setText(Html.fromHtml(qu));
        aButton.setText(Html.fromHtml("A: " + answerA));
        bButton.setText(Html.fromHtml("B: " + answerB));
        cButton.setText(Html.fromHtml("C: " + answerC));
        dButton.setText(Html.fromHtml("D: " + answerD));
    }

    /**
     * Draws random indices, repeats allowed, until one has the requested difficulty or the set of
     * distinct tried indices reaches noQuestions. If no row matches, ques keeps the last drawn
     * index, whose difficulty differs. Example: with noQuestions 3 and no row of difficulty 2, the
     * loop ends only once 0, 1 and 2 have each been drawn at least once.
     */
    public void useQualifiersNormal(int difficulty)
    {
        Set<Integer> tried = new HashSet<>();
        do {
            ques = (int) (Math.random() * noQuestions);
            tried.add(ques);
            questionDifficulty = Integer.parseInt(customDBHelper.getSingleQuestionItem(ques, "field8"));
        } while (questionDifficulty != difficulty && tried.size() < noQuestions); // ends once every question was tried
    }

    public void passData(double score, int number) {
        dataPasser.onDataPass(score, number);
    }

    public void setAnswer(String answer) {
        answerSelected = answer;
    }

    public String getAnswer() {
        return answerSelected;
    }

    public String getCoursePath() {
        return coursePath;
    }

    /**
     * Gives the stored answer's button the answer_button_correct background; an answer outside "a"
     * to "d" marks nothing.
     */
    public void highlightCorrect() {
        switch (ans) {
            case "a" : aButton.setBackgroundResource(R.drawable.answer_button_correct);
                break;
            case "b" : bButton.setBackgroundResource(R.drawable.answer_button_correct);
                break;
            case "c" : cButton.setBackgroundResource(R.drawable.answer_button_correct);
                break;
            case "d" : dButton.setBackgroundResource(R.drawable.answer_button_correct);
                break;
            default:
                break;
        }
    }
}
