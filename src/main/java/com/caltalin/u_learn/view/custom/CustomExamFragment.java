/*
 * Shows one multiple-choice exam question in a fragment, with its text, four options, an optional
 * image, a passage dialog and a scrollable row of jump buttons. When the host activity creates it,
 * the fragment reads the question data from a bundle the host supplies, picks this question's row
 * with a position-to-index map and fills the views. Each user action goes back to the host as an
 * integer code plus the current answer letter through OnDataPass, and is always followed by an
 * OnItemClicked call. The code is 0 for an answer change, -1 for previous, 1 for next and the
 * question number times 100 for a jump. The host must be a CustomExamActivity that implements both
 * listener interfaces.
 */
package com.caltalin.u_learn.view.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.UserInstallManager;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.QuestionImageActivity;
import com.caltalin.u_learn.view.ui.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomExamFragment extends Fragment {
    private OnDataPass dataPasser; // To pass back to parent activity

    private HorizontalScrollView jumpScrolls;
    private LinearLayout jump;
    private String coursePath;
    private TextView questionNoTextView;
    /**
     * Declared as Button, but the four option fields hold RadioButtons inside answerGroup, whose
     * checked id decides the answer letter.
     */
    private Button aRadioButton, bRadioButton, cRadioButton, dRadioButton, passageButton, nextButton, prevButton;
    private String gottenAns;
    private byte[] questionImage;
    private TextView questionTextView;
    private RadioGroup answerGroup;
    private ImageView questionImageView;
    private FloatingActionButton enlargeButton;
    /**
     * The 1-based question number this fragment shows. It is taken from the "numberPosition"
     * argument and drives the title, the answer guard and disabling Previous.
     */
    private int number = 1;
    /**
     * Used only as the loop counter in createJumperButtons. Each button keeps its own number in
     * its tag, so click listeners never read this field.
     */
    private int btn = 1;
    /**
     * The row in the bundle's parallel lists that holds this question. It can differ from number -
     * 1 because it is looked up in "questionIndicesMap".
     */
    private int questionIndex; // Current question index
    private int noQuestion;
    /**
     * Stays null until an option is checked, so Previous, Next and the jump buttons pass null for
     * a question that has not been answered.
     */
    private String answerSelected;
    private String passage;
    private String mode;
    private CustomExamActivity hostActivity;
    private RelativeLayout imageFrame;
    private Bundle hostBundle;

    private int imgPresence;
    /**
     * Starts false, so the jump bar is hidden until the menu action toggles it.
     */
    private boolean jumpVisible = false;

    //Animation of jump area
    private Animation slide_down;
    private Animation slide_up;
    private OnItemClickedListener mListener = null;
    UserInstallManager install;

    /**
     * The position is stored in the arguments and read back in onActivityCreated as the question
     * number, so it should be 1-based. For example, 3 gives the title "Question 3".
     */
    public static final CustomExamFragment newInstance(int pos){
        CustomExamFragment fragment = new CustomExamFragment();
        Bundle args = new Bundle();
        args.putInt("numberPosition", pos);
        fragment.setArguments(args);
        return fragment;
    }

    public static interface OnItemClickedListener {
        public void OnItemClicked();
    }

    public static interface OnDataPass {
        public void onDataPass(int data, String answer);
    }

    @Override
    public void onAttach(Activity activity) { // Attach to any activity calling it
        super.onAttach(activity);
        try {
            mListener = (OnItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClickedListener");
        }
        dataPasser = (OnDataPass) activity; // Binding data
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast ties the fragment to CustomExamActivity. onActivityCreated depends on it for
        // the question bundle and the current-number check.
        hostActivity = (CustomExamActivity) getActivity(); // Activity which hosts the fragment
        setHasOptionsMenu(true);
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_exam_fragment, container, false);
        jumpScrolls = v.findViewById(R.id.jumpScroll);
        jump = v.findViewById(R.id.jump);

        imageFrame = v.findViewById(R.id.imageFrame);
        nextButton = v.findViewById(R.id.nextButton);
        prevButton = v.findViewById(R.id.prevButton);
        passageButton = v.findViewById(R.id.passageButton);
        enlargeButton = v.findViewById(R.id.enlargeButton);
        questionNoTextView = v.findViewById(R.id.questionNoTextView); // Question number display
        questionImageView = v.findViewById(R.id.questionImageView); // Image area
        questionTextView = v.findViewById(R.id.questionTextView); // Question area
        aRadioButton = v.findViewById(R.id.aRadioButton);
        bRadioButton = v.findViewById(R.id.bRadioButton);
        cRadioButton = v.findViewById(R.id.cRadioButton);
        dRadioButton = v.findViewById(R.id.dRadioButton);
        answerGroup = v.findViewById(R.id.answerGroup);
        return v;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the host's freshly packaged bundle when its question data is ready, and falls back
        // to the prepackaged one otherwise. The "number" key is then written into whichever bundle
        // was returned.
        hostBundle = hostActivity.isQuestionBundleReady() ? hostActivity.packageBundle() : hostActivity.getPrePackagedBundle();
        hostBundle.putInt("number", getArguments().getInt("numberPosition"));

        number = hostBundle.getInt("number");

        // The map is keyed by zero-based position. Question 3 looks up key 2, and the value is the
        // row used for every "field" list in database_calls.
        questionIndex = ((HashMap<Integer, Integer>) hostBundle.getSerializable("questionIndicesMap")).get(number - 1);

        gottenAns = hostBundle.getString("answer");
        coursePath = hostBundle.getString("coursePath");
        mode = hostBundle.getString("mode");
        noQuestion = hostBundle.getInt("noQuestion");

        // Must run after questionIndex is set, because it indexes the lists with it. It also sets
        // imgPresence and questionImage, which the image block and showCaseTour read later.
        database_calls();
        createJumperButtons();

        // In P_UmeExam mode, show passage button if a passage exists
        if ((mode.equals("P_UmeExam"))) {
            if (!passage.equals("-")) {
                passageButton.setVisibility(View.VISIBLE);
            }
        }

        // Animations for jump
        slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

        //Initialize position of jumper
        if (!jumpVisible) {
            jumpScrolls.setVisibility(View.GONE);
        } else {
            jumpScrolls.setVisibility(View.VISIBLE);
        }

        // Inserting Image
        if (imgPresence == 1 || imgPresence == 3) {
            imageFrame.setVisibility(View.VISIBLE);
            questionImageView.setAdjustViewBounds(true);
            questionImageView.setImageBitmap(BaseUtils.convertByteArrayToBitmap(questionImage));
        }

        // Disable going back from the first question
        if (number <= 1) {
            prevButton.setEnabled(false);
        }

        // Runs after database_calls so that imgPresence is known. When an image is shown, the tour
        // highlights the image view instead of the question text.
        showCaseTour(questionTextView, questionImageView);

        aRadioButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "radioButton"));
        bRadioButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "radioButton"));
        cRadioButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "radioButton"));
        dRadioButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "radioButton"));

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextAction();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                previousAction();
            }
        });

        passageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Question " + number);
                builder.setMessage(Html.fromHtml(passage));

                builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog ad = builder.create();
                        ad.cancel();
                    }
                });

                builder.show();
            }

        });

        enlargeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent enlargeImageRequest = new Intent(getActivity(), QuestionImageActivity.class);
                enlargeImageRequest.putExtra("drawableBmp", questionImage);
                startActivity(enlargeImageRequest);
            }

        });

        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reports the change only when this fragment's number equals the host's current
                // number, so a checked change in any other instance of this fragment is ignored. A
                // cleared group (checkedId of -1) falls to the default case and sends "BLANK".
                if (number == hostActivity.getCurrentNumber()) {
                    switch (checkedId) {
                        case R.id.aRadioButton:
                            answerSelected = "a";
                            break;

                        case R.id.bRadioButton:
                            answerSelected = "b";
                            break;

                        case R.id.cRadioButton:
                            answerSelected = "c";
                            break;

                        case R.id.dRadioButton:
                            answerSelected = "d";
                            break;

                        default:
                            answerSelected = "BLANK";
                            break;
                    }
                    // Code 0 sends the answer without asking the host to move.
                    passData(0, answerSelected);
                    mListener.OnItemClicked();
                }
            }
        });

    }

    // Shift to the previous question
    private void previousAction() {
        passData(-1, answerSelected); // Tell activity to go back once
        mListener.OnItemClicked(); // Notify host activity
    }

    // Shift to the next question
    private void nextAction() {
        passData(1, answerSelected); // Tell activity to go forward once
        mListener.OnItemClicked(); // Notify host activity
    }

    // Load question data from the host bundle
    public void database_calls() {
        setCoursePath(coursePath);

        String passingQuestion, op1, op2, op3, op4; // Temporary values

        passingQuestion = hostBundle.getStringArrayList("field2").get(questionIndex);
        op1 = hostBundle.getStringArrayList("field3").get(questionIndex);
        op2 = hostBundle.getStringArrayList("field4").get(questionIndex);
        op3 = hostBundle.getStringArrayList("field5").get(questionIndex);
        op4 = hostBundle.getStringArrayList("field6").get(questionIndex);
        imgPresence = hostBundle.getIntegerArrayList("field9").get(questionIndex); // Check if has image
        questionImage = (byte[]) ((ArrayList) hostBundle.getSerializable("field12")).get(questionIndex); // Image bytes

        questionNoTextView.setText("Question " + number); // Shows current question number

        questionTextView.setText(Html.fromHtml(passingQuestion));
        aRadioButton.setText(Html.fromHtml(" A: " + op1));
        bRadioButton.setText(Html.fromHtml(" B: " + op2));
        cRadioButton.setText(Html.fromHtml(" C: " + op3));
        dRadioButton.setText(Html.fromHtml(" D: " + op4));
    }

    /**
     * Every navigation and answer event goes through here to the host's OnDataPass callback.
     */
    public void passData(int data, String answerSelected) {
        dataPasser.onDataPass(data, answerSelected);
    }

    // Dynamically create question jumpers
    private void createJumperButtons() {
        for (btn = 1; btn < (noQuestion + 1); btn++) {
            final Button jumperButton = new Button(getActivity()); // Create new jump button object

            jumperButton.setBackgroundColor(getResources().getColor(R.color.white)); // Set button color to white
            jumperButton.setTag(btn); // Set tag to track current button index
            jumperButton.setText(btn + "");
            jumperButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    passData((Integer) jumperButton.getTag() * 100, answerSelected); // Hand the selected button's index to the activity
                    mListener.OnItemClicked();
                }
            });

            // Setup parameters for layouting
            int shiftPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.min_height));

            // Set margins
            params.setMargins(shiftPixel, shiftPixel, shiftPixel, shiftPixel); // Left, top, right, bottom
            jump.addView(jumperButton, params); // Add to main layout
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.exam, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_jump is handled here, by toggling the jump bar. Every other item goes to the
        // superclass and its result is returned.
        boolean val = true;
        int id = item.getItemId();
        if (id == R.id.action_jump) {
            // When showing, the bar is made visible before the slide-down starts. When hiding, the
            // slide-up starts before the bar is set to GONE.
            if (!jumpVisible) {
                jumpVisible = true;
                jumpScrolls.setVisibility(View.VISIBLE);
                jumpScrolls.startAnimation(slide_down);
            } else {
                jumpScrolls.startAnimation(slide_up);
                jumpScrolls.setVisibility(View.GONE);
                jumpVisible = false;
            }
        } else val = super.onOptionsItemSelected(item);
        return val;
    }

    public void setCoursePath(String coursePath) {
        this.coursePath = coursePath;
    }

    public String getCoursePath() {
        return coursePath;
    }

    // Display first time use swipe function instructions
    public void showCaseTour(View target, View supplementaryTarget) {
        install = new UserInstallManager(getActivity().getApplicationContext());
        if (install.isFirstUseExam()) {
            ShowcaseView showcaseView = new ShowcaseView.Builder(getActivity())
                .setTarget(new ViewTarget(imgPresence == 1 || imgPresence == 3 ? supplementaryTarget : target)) // Shift view
                .setContentTitle("New Swipe Feature!")
                .setContentText("Swipe on the page to switch between questions")
                .setShowcaseDrawer(new BaseUtils.CustomShowcaseView(getResources())) // Use custom drawer
                .build();
            showcaseView.setStyle(R.style.CustomShowcaseTheme);
            showcaseView.setButtonText("Got It");
            install.changeExamUsage();
        }
    }
}
