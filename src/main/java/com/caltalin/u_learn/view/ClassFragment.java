/*
 * Shows one multiple-choice question from a course database and scores the tap on one of its four
 * answers. onCreateView reads the fragment arguments and picks a question index, either at random
 * or by redrawing until section, passage and difficulty filters match. database_calls then loads
 * that row's text, choices, answer letter and image flag into the views. Each answer button locks
 * all four buttons, compares its letter with ans, adds one to score when they match or else marks
 * the correct button, and reports score and the advanced number to the host activity.
 */
package com.caltalin.u_learn.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.CourseDBHelper;
import com.caltalin.u_learn.view.ui.FloatingActionButton;

import java.io.IOException;
import java.security.Policy;
import java.util.HashSet;
import java.util.Set;

public class ClassFragment extends Fragment {
    private TextView questionTextView, questionNoTextView;
    private Button aButton, bButton, cButton, dButton;
    private ImageView questionDiagramImageView;
    private RelativeLayout imageFrame;
    private FloatingActionButton enlargeButton;
    private OnDataPass dataPasser;
    /**
     * answerSelected holds the letter of the tapped button, ans the correct letter read from
     * column 6, and courseTag selects the course table for every query.
     */
    String answerSelected, courseTag, ans;
    private String questionImage, mode, section, passage, selectedSection;
    /**
     * img is the image flag from column 8; the values 1 and 3 make the image frame visible.
     */
    private int noQuestions, img;
    private boolean confirmNext, noPassage;
    /**
     * ques is the row index passed to every query; diff comes from the arguments, where 0 means no
     * difficulty filter, while difficulty is read back from the database.
     */
    int ques, difficulty, diff;
    /**
     * Milliseconds to wait before the answer buttons are enabled.
     */
    int delay = 1600;


    /**
     * Replaced by the "number" argument in onCreateView, shown as "Question N", and incremented
     * once per answer.
     */
    public int number = 1;
    double score = 0;

    /**
     * The host activity receives the running score and the next question number through this after
     * every answer.
     */
    public interface OnDataPass {
        void onDataPass(double score, int number);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement both interfaces; this cast is rethrown with a readable
            // message.
            mListener = (OnItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemClickedListener");
        }
        // This cast is not caught, so a host without OnDataPass fails here with a plain
        // ClassCastException.
        dataPasser = (OnDataPass) activity;
    }

    /**
     * Called with null after each answer, once the score has been passed on.
     */
    public interface OnItemClickedListener {
        void OnItemClicked(Policy.Parameters parameters);
    }
    private ClassFragment.OnItemClickedListener mListener = null;

    private CourseDBHelper myDbHelper;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_class_fragment,
                container, false);

        // Buttons & TextView for QUESTION

        imageFrame = rootView.findViewById(R.id.imageFrame);
        questionNoTextView = rootView.findViewById(R.id.questionNoTextView);
        questionDiagramImageView = rootView.findViewById(R.id.questionDiagramImageView);
        questionTextView = rootView.findViewById(R.id.questionTextView);
        enlargeButton = rootView.findViewById(R.id.enlargeButton);
        aButton = rootView.findViewById(R.id.aButton);
        bButton = rootView.findViewById(R.id.bButton);
        cButton = rootView.findViewById(R.id.cButton);
        dButton = rootView.findViewById(R.id.dButton);

        //Using data base
        myDbHelper = new CourseDBHelper(getActivity());

        try {
            // A failed create is turned into an Error, so the fragment cannot continue without a
            // database.
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            myDbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        // Get arguments
        number = getArguments().getInt("number");
        courseTag = getArguments().getString("courseTag");
        mode = getArguments().getString("mode");
        score = getArguments().getDouble("score");
        diff = getArguments().getInt("diff");
        selectedSection = getArguments().getString("section");

        //Now we can get the num of questions in the selected course
        noQuestions = myDbHelper.getMax(getCourseTag());

        // For P_UmeClass mode we need questions from the selected section with no passage
        if(mode.equals("P_UmeClass")) {
            if(diff == 0) {
                Set<Integer> tried = new HashSet<>();
                do {
                    // Example: Math.random() gives 0.4567, times 1000 is 456, and 456 % 120
                    // questions gives index 96.
                    ques = (int) (Math.random() * 1000) % noQuestions;
                    tried.add(ques);
                    section = myDbHelper.getSome(ques, "Field14", getCourseTag());
                    passage = myDbHelper.getSome(ques, "Field15", getCourseTag());
                    Log.e("section", selectedSection);
                    // A passage value of "-" marks a question that has no passage, and only such
                    // questions from the chosen section are accepted.
                    noPassage = (passage.equals("-"));
                    confirmNext = (noPassage && selectedSection.equals(section));

                } while (!confirmNext && tried.size() < noQuestions); // ends once every question was tried
            }

            else
                useQualifiersPume(diff);
        }

        // For Class mode we just find a random question
        if(mode.equals("Class")) {
            if(diff == 0)
                ques = (int) (Math.random() * 1000) % noQuestions;

            else
                useQualifiersNormal(diff);
        }

        // Must run after ques is chosen, because it reads every displayed column for that index.
        database_calls();

        if(img == 1 || img == 3) {
            //we have an image
            imageFrame.setVisibility(View.VISIBLE);
            // The image name from column 11 is resolved to a drawable resource id by name within
            // the app package.
            String drawable = "@drawable/" + questionImage;
            questionDiagramImageView.setAdjustViewBounds(true);
            questionDiagramImageView.setImageResource(getResources().getIdentifier(drawable, null, getActivity()
                    .getPackageName()));

        }

        // The Handler posts to the thread that creates it, here the UI thread, so the buttons are
        // enabled after delay ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                aButton.setEnabled(true);
                bButton.setEnabled(true);
                cButton.setEnabled(true);
                dButton.setEnabled(true);
            }
        }, delay);

        enlargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the image's drawable name, not a resource id, to the full-screen viewer.
                Intent myIntent = new Intent(getActivity(), QuestionImageActivity.class);
                myIntent.putExtra("drawable", questionImage);
                startActivity(myIntent);
            }
        });

        // QUESTION answer as an ITEM when is selected
        aButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAnswer("a");
                // Incremented before passData, so the activity receives the number of the next
                // question.
                number++;
                // All four buttons stop responding, so only the first tap on this question is
                // scored.
                aButton.setClickable(false);
                bButton.setClickable(false);
                cButton.setClickable(false);
                dButton.setClickable(false);
                // A wrong pick turns this button red and highlightCorrect turns the right one
                // green.
                if (getAnswer().equals(ans)) {
                    aButton.setBackgroundResource(R.drawable.answer_button_correct);
                    score+=1;
                } else {
                    aButton.setBackgroundResource(R.drawable.answer_button_wrong);
                    highlightCorrect();
                }
                passData(score, number);
                // Signals the host only after the score has been passed.
                mListener.OnItemClicked(null);
            }
        });

        bButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAnswer("b");
                number++;
                aButton.setClickable(false);
                bButton.setClickable(false);
                cButton.setClickable(false);
                dButton.setClickable(false);
                if (getAnswer().equals(ans)) {
                    bButton.setBackgroundResource(R.drawable.answer_button_correct);
                    score+=1;
                } else {
                    bButton.setBackgroundResource(R.drawable.answer_button_wrong);
                    highlightCorrect();
                }
                passData(score, number);
                mListener.OnItemClicked(null);
            }
        });

        cButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAnswer("c");
                number++;
                aButton.setClickable(false);
                bButton.setClickable(false);
                cButton.setClickable(false);
                dButton.setClickable(false);
                if (getAnswer().equals(ans)) {
                    cButton.setBackgroundResource(R.drawable.answer_button_correct);
                    score+=1;
                } else {
                    cButton.setBackgroundResource(R.drawable.answer_button_wrong);
                    highlightCorrect();
                }
                passData(score, number);
                mListener.OnItemClicked(null);
            }
        });

        dButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAnswer("d");
                number++;
                aButton.setClickable(false);
                bButton.setClickable(false);
                cButton.setClickable(false);
                dButton.setClickable(false);
                if (getAnswer().equals(ans)) {
                    dButton.setBackgroundResource(R.drawable.answer_button_correct);
                    score+=1;
                } else {
                    dButton.setBackgroundResource(R.drawable.answer_button_wrong);
                    highlightCorrect();
                }
                passData(score, number);
                mListener.OnItemClicked(null);
            }
        });

        return rootView;
    }

    /**
     * Closes the helper opened in onCreateView and opens a fresh one, reads the selected row by
     * column index, closes it again, and fills the views.
     */
    public void database_calls() {
        // Set the course tag
        setCourseTag(courseTag);
        // Using data base
        myDbHelper.close();
        myDbHelper = new CourseDBHelper(getActivity());
        try {
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            myDbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        // Read the selected question's columns from the db
        myDbHelper.getAll(ques, 0, getCourseTag());
        String question = myDbHelper.getAll(ques, 1, getCourseTag());
        String choiceA = myDbHelper.getAll(ques, 2, getCourseTag());
        String choiceB = myDbHelper.getAll(ques, 3, getCourseTag());
        String choiceC = myDbHelper.getAll(ques, 4, getCourseTag());
        String choiceD = myDbHelper.getAll(ques, 5, getCourseTag());
        ans = myDbHelper.getAll(ques, 6, getCourseTag());
        // Columns 7 and 8 must hold integer text, or parseInt throws NumberFormatException.
        difficulty = Integer.parseInt(myDbHelper.getAll(ques, 7, getCourseTag()));
        img = Integer.parseInt(myDbHelper.getAll(ques, 8, getCourseTag()));
        questionImage = myDbHelper.getAll(ques, 11, getCourseTag());
        // The helper is closed here because every value the views need is already held in locals
        // or fields.
        myDbHelper.close();
        // Fill the text views with information taken from the database
        questionNoTextView.setText("Question " + number);
        // For the question field
        questionTextView.setText(Html.fromHtml(question));
        // For buttons
        aButton.setText(Html.fromHtml("A: " + choiceA));
        bButton.setText(Html.fromHtml("B: " + choiceB));
        cButton.setText(Html.fromHtml("C: " + choiceC));
        dButton.setText(Html.fromHtml("D: " + choiceD));
    }

    // Use difficulty qualifiers for quiz mode Pume
    public void useQualifiersPume(int level) {
        // The set counts distinct indices drawn, so the loop stops after a match or once the
        // number of distinct draws equals noQuestions; with no match, ques keeps the last index
        // drawn.
        Set<Integer> tried = new HashSet<>();
        // A candidate is accepted only if its difficulty equals level, its passage is "-" and its
        // section equals selectedSection.
        do {
            ques = (int) (Math.random() * 1000) % noQuestions;
            tried.add(ques);
            difficulty = Integer.parseInt(myDbHelper.getSome(ques, "Field8", getCourseTag()));
            section = myDbHelper.getSome(ques, "Field14", getCourseTag());
            passage = myDbHelper.getSome(ques, "Field15", getCourseTag());
        } while ((difficulty != level || !passage.equals("-") || !selectedSection.equals(section)) && tried.size() < noQuestions);

    }
    // Use difficulty qualifiers for normal quiz mode
    public void useQualifiersNormal(int level) {
        // Same bounded redraw as useQualifiersPume but filtering on difficulty alone, for Class
        // mode.
        Set<Integer> tried = new HashSet<>();
        do {
            ques = (int) (Math.random() * 1000) % noQuestions;
            tried.add(ques);
            difficulty = Integer.parseInt(myDbHelper.getSome(ques, "field8", getCourseTag()));
        } while (difficulty != level && tried.size() < noQuestions);

    }

    // Pass score and question number to the activity
    public void passData(double score, int number) {
        // Forwards to the activity captured in onAttach.
        dataPasser.onDataPass(score, number);
    }

    // getter & setter for answerSelected
    public void setAnswer(String answer) {
        answerSelected = answer;
    }

    public String getAnswer() {
        return answerSelected;
    }

    // getter & setter for courseTag
    public void setCourseTag(String course_tag) {
        courseTag = course_tag;
    }

    public String getCourseTag() {
        return courseTag;
    }

    public void highlightCorrect() {
        // Used after a wrong answer; an ans other than "a" to "d" leaves every button unchanged.
        switch (ans) {
            case "a":
                aButton.setBackgroundResource(R.drawable.answer_button_correct);
                break;
            case "b":
                bButton.setBackgroundResource(R.drawable.answer_button_correct);
                break;
            case "c":
                cButton.setBackgroundResource(R.drawable.answer_button_correct);
                break;
            case "d":
                dButton.setBackgroundResource(R.drawable.answer_button_correct);
                break;
        }
    }
}
