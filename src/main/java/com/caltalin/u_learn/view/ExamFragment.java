/*
 * Shows one multiple-choice exam question per fragment instance. newInstance creates it with a
 * 1-based position, and onActivityCreated turns that position into an index through the host's
 * question map. It then reads that question's text, options, answer and image from parallel string
 * lists in the host's bundle. The host activity must be an ExamActivity that implements both
 * OnItemClickedListener and OnDataPass, because onAttach and onCreate cast it. Every user action
 * (checking an option, pressing previous or next, or tapping a jump button) goes out through
 * passData as an integer code plus the current answer letter, followed by OnItemClicked. A
 * toggleable strip of numbered jump buttons and a first-use showcase tour are also set up here.
 */
package com.caltalin.u_learn.view;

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
import com.caltalin.u_learn.view.ui.FloatingActionButton;

import java.util.HashMap;

public class ExamFragment extends Fragment {
    private String courseTag;
    /**
     * 1-based position of this question in the exam; onActivityCreated replaces it with the value
     * from the fragment arguments, so the default only matters before then.
     */
    private int number = 1;
    /**
     * Index into the bundle's parallel field lists, looked up from the bundle's question map, so
     * it need not equal number - 1.
     */
    private int questionIndex;
    private RadioGroup answerGroup;
    /**
     * Letter last chosen in this fragment instance, or "BLANK" for an unknown checked id; it stays
     * null until the group reports a change, and that null is what previous, next and jump then
     * send.
     */
    private String answerSelected;
    private Button prevButton;
    private Button nextButton;
    private Button passageButton;
    private Button aRadioButton;
    private Button bRadioButton;
    private Button cRadioButton;
    private Button dRadioButton;
    private TextView questionTextView;
    private TextView questionNoTextView;
    private FloatingActionButton enlargeButton;
    private RelativeLayout imageFrame;
    private LinearLayout jump;
    /**
     * Previously stored answer letter read from the host bundle, used only by setSelected to
     * re-check the matching option.
     */
    private String gottenAns;
    private String ans;
    private String explanation;
    /**
     * Loop counter for createJumperButtons, kept as a field and reset to 1 at each call.
     */
    private int btn = 1;
    private Bundle hostBundle;
    private int noQuestion;
    private String passage;
    private HorizontalScrollView jumpScrolls;
    private ExamActivity hostActivity;
    private Animation slide_down;
    private Animation slide_up;
    private boolean jumpVisible = false;
    private OnDataPass dataPasser;
    private OnItemClickedListener mListener = null;
    /**
     * Parsed from field9; the values 1 and 3 make the image frame visible and point the tour at
     * the image.
     */
    private int imgPresence;
    private String questionImage;
    private ImageView questionImageView;
    HashMap<Integer, Integer> questionIndicesMap = new HashMap<Integer, Integer>();
    private String mode;
    UserInstallManager install;

    public interface OnItemClickedListener {
        void OnItemClicked();
    }

    /**
     * The position is stored in the arguments under "numberPosition" so it is restored with the
     * fragment; onActivityCreated copies it into the host bundle as "number".
     */
    public static final ExamFragment newInstance(int pos) {
        ExamFragment fragment = new ExamFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("numberPosition", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface OnDataPass {
        /**
         * data carries the action code: 0 for an answer change, 1 for next, -1 for previous, and
         * the question number times 100 for a jump, e.g. 700 for button 7.
         */
        void onDataPass(int data, String answer);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without OnItemClickedListener fails here with a message naming the activity;
            // the OnDataPass cast below is not wrapped and fails with a plain ClassCastException.
            mListener = (OnItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClickedListener");
        }
        dataPasser = (OnDataPass) activity;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for onActivityCreated, which needs the host's bundle and current number; the cast
        // throws if the host is not an ExamActivity.
        hostActivity = (ExamActivity) getActivity();
        setHasOptionsMenu(true); // to show the options menu
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.activity_exam_fragment, container, false);

        jumpScrolls = v.findViewById(R.id.jumpScroll);
        jump = v.findViewById(R.id.jump);
        imageFrame = v.findViewById(R.id.imageFrame);
        nextButton = v.findViewById(R.id.nextButton);
        prevButton = v.findViewById(R.id.prevButton);
        passageButton = v.findViewById(R.id.passageButton);
        enlargeButton = v.findViewById(R.id.enlargeButton);
        questionNoTextView = v.findViewById(R.id.questionNoTextView);
        questionImageView = v.findViewById(R.id.questionImageView);
        questionTextView = v.findViewById(R.id.questionTextView);
        aRadioButton = v.findViewById(R.id.aRadioButton);
        bRadioButton = v.findViewById(R.id.bRadioButton);
        cRadioButton = v.findViewById(R.id.cRadioButton);
        dRadioButton = v.findViewById(R.id.dRadioButton);
        answerGroup = v.findViewById(R.id.answerGroup);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Takes a freshly packaged bundle once the host reports its questions ready, otherwise the
        // pre-packaged one; the next line then writes this fragment's number into whichever bundle
        // was returned.
        hostBundle = hostActivity.isQuestionBundleReady() ? hostActivity.packageBundle() : hostActivity.getPrePackagedBundle();
        hostBundle.putInt("number", getArguments().getInt("numberPosition"));
        number = hostBundle.getInt("number");
        HashMap<Integer, Integer> questionMap = (HashMap<Integer, Integer>) hostBundle.getSerializable("questionIndicesMap");
        // The map is keyed from 0, so question 1 reads key 0; a missing key makes the unboxing
        // throw a NullPointerException.
        questionIndex = questionMap.get(number-1);

        gottenAns = hostBundle.getString("answer");
        courseTag = hostBundle.getString("courseTag");
        mode = hostBundle.getString("mode");
        noQuestion = hostBundle.getInt("noQuestion");

        // Must run before the passage check and image setup below, because it fills passage,
        // imgPresence and questionImage.
        database_calls();
        createJumperButtons();

        // mode is tested first, so passage, which is only read in that mode, is not dereferenced
        // in other modes.
        if(mode.equals("P_UmeExam") && !passage.equals("-")){
            passageButton.setVisibility(View.VISIBLE);
        }

        slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

        if(!jumpVisible){
            jumpScrolls.setVisibility(View.GONE);
        } else {
            jumpScrolls.setVisibility(View.VISIBLE);
        }

        // The drawable is found by name: a questionImage of "x" resolves "@drawable/x" in the app
        // package, and getIdentifier returns 0 when no such drawable exists.
        if(imgPresence == 1 || imgPresence == 3){
            imageFrame.setVisibility(View.VISIBLE);
            String url = "@drawable/"+questionImage;
            questionImageView.setAdjustViewBounds(true);
            questionImageView.setImageResource(getResources().getIdentifier(url, null, getActivity().getPackageName()));
        }

        // Question 1 has nothing before it, so previous is disabled there; next is never disabled
        // in this code.
        if(number<=1){
            prevButton.setEnabled(false);
        }

        // Runs after database_calls so that imgPresence is known when the tour target is chosen.
        showCaseTour(questionTextView, questionImageView);


        // Each option's background comes from the current theme's "radioButton" drawable.
        aRadioButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "radioButton"));
        bRadioButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "radioButton"));
        cRadioButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "radioButton"));
        dRadioButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "radioButton"));


        //////////////////////BUTTON ACTIONS//////////////////
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousAction();
            }
        });
        passageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Question " + number);
                builder.setMessage(Html.fromHtml(passage));
                builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alertDialog = builder.create();
                        alertDialog.cancel();
                    }
                });
                builder.show();
            }
        });
        enlargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the drawable name, not a resource id, to QuestionImageActivity under
                // "drawable".
                Intent intent = new Intent(getActivity(), QuestionImageActivity.class);
                intent.putExtra("drawable", questionImage);
                startActivity(intent);
            }
        });
        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the fragment whose number matches the host's current number reports
                // changes, so checks made in fragments at other positions, for example through
                // setSelected, send nothing.
                if(number == hostActivity.getCurrentNumber()){
                    switch(checkedId){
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
                        // Any other id, such as -1 when the group is cleared, records "BLANK".
                        default:
                            answerSelected = "BLANK";
                            break;
                    }
                    // Code 0 marks an answer change rather than navigation.
                    passData(0, answerSelected);
                    mListener.OnItemClicked();
                }
            }
        });
    }
    private void previousAction(){
        // -1 asks for the previous question and carries the current selection, which is null if
        // nothing was checked in this instance.
        passData(-1, answerSelected);
        mListener.OnItemClicked();

    }

    private void nextAction(){
        passData(1, answerSelected);
        mListener.OnItemClicked();

    }

    /**
     * Checks the option matching the stored answer; any value other than a to d leaves the group
     * unchanged. The check fires the change listener, which reports only when this fragment's
     * number is current.
     */
    public void setSelected(){

        if(gottenAns.equals("a")){
            answerGroup.check(R.id.aRadioButton);
        } else if (gottenAns.equals("b")) {
            answerGroup.check(R.id.bRadioButton);
        } else if (gottenAns.equals("c")) {
            answerGroup.check(R.id.cRadioButton);
        } else if (gottenAns.equals("d")) {
            answerGroup.check(R.id.dRadioButton);
        }
    }
    /**
     * Reads the question at questionIndex from the parallel lists "field2" to "field12" in the
     * host bundle and fills the views. Every list must hold an entry at that index, and field9
     * must be an integer string or parseInt throws. It needs hostBundle, mode and the inflated
     * views, so it runs from onActivityCreated.
     */
    public void database_calls(){
        setCourseTag(courseTag);
        String question;
        String ansa;
        String ansb;
        String ansc;
        String ansd;

        question =  hostBundle.getStringArrayList("field2").get(questionIndex);
        ansa =  hostBundle.getStringArrayList("field3").get(questionIndex);
        ansb =  hostBundle.getStringArrayList("field4").get(questionIndex);
        ansc =  hostBundle.getStringArrayList("field5").get(questionIndex);
        ansd =  hostBundle.getStringArrayList("field6").get(questionIndex);
        ans =  hostBundle.getStringArrayList("field7").get(questionIndex);
        imgPresence = Integer.parseInt(hostBundle.getStringArrayList("field9").get(questionIndex));
        explanation =  hostBundle.getStringArrayList("field10").get(questionIndex);
        questionImage =  hostBundle.getStringArrayList("field12").get(questionIndex);

        // The passage list is read only in P_UmeExam mode, so passage stays null otherwise.
        if(mode.equals("P_UmeExam")) {
            passage = hostBundle.getStringArrayList("Field15").get(questionIndex);
        }
        questionNoTextView.setText("Question " + number);
        questionTextView.setText(Html.fromHtml(question));
        // Each option label is prefixed, e.g. " A: " plus the option text, before the HTML is
        // parsed.
        aRadioButton.setText(Html.fromHtml(" A: "+ansa));
        bRadioButton.setText(Html.fromHtml(" B: "+ansb));
        cRadioButton.setText(Html.fromHtml(" C: "+ansc));
        dRadioButton.setText(Html.fromHtml(" D: "+ansd));

    }
    public void passData(int data, String answerSelected){
       dataPasser.onDataPass(data, answerSelected);
    }

    private void createJumperButtons(){
        // Adds one button per question, numbered 1 to noQuestion; with noQuestion 0 the strip
        // stays empty.
        btn = 1;

        while(btn < noQuestion+1){
            final Button jumpButton = new Button(getActivity());
            jumpButton.setBackgroundColor(getResources().getColor(R.color.white));
            jumpButton.setTag(btn);
            jumpButton.setText("" + btn);
            jumpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The jump code is the button number times 100, e.g. tag 12 sends 1200, which
                    // keeps it apart from the codes -1, 0 and 1.
                    passData((int) jumpButton.getTag()*100, answerSelected);
                    mListener.OnItemClicked();
                }
            });
            // Converts a 3 dp margin to pixels; at a display density of 2 this gives 6 px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,(int) getResources().getDimension(R.dimen.min_height));
            params.setMargins(px,px,px,px);
            jump.addView(jumpButton,params);
            btn++;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.exam, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;

        if (item.getItemId() == R.id.action_jump) {
            // When showing, the strip is made visible before slide_down starts; when hiding,
            // slide_up starts and the strip is set to GONE straight after.
            if(!jumpVisible){
                jumpVisible = true;
                jumpScrolls.setVisibility(View.VISIBLE);
                jumpScrolls.startAnimation(slide_down);
            } else {
                jumpScrolls.startAnimation(slide_up);
                jumpScrolls.setVisibility(View.GONE);
                jumpVisible = false;
            }
        }else{
            // Other items go to the default handling and its result is returned; action_jump
            // always returns true.
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    public void setCourseTag(String courseTag){
        this.courseTag = courseTag;
    }

    public String getCourseTag(){
        return courseTag;
    }

    /**
     * Shows the swipe tour only while UserInstallManager reports first use of the exam screen. It
     * targets the image instead of the question text when the image frame is shown, then calls
     * changeExamUsage on the same manager.
     */
    public void showCaseTour(View defaultTarget, View imageTarget){
        View target = defaultTarget;
        install = new UserInstallManager(getActivity().getApplicationContext());

        if(install.isFirstUseExam()) {

            if (imgPresence == 1 || imgPresence == 3) {
                target = imageTarget;
            }
            ShowcaseView showcaseView = new ShowcaseView.Builder(getActivity())
                    .setTarget(new ViewTarget(target))
                    .setContentTitle("New Swipe Feature!")
                    .setContentText("Swipe anywhere to switch between questions")
                    .setShowcaseDrawer(new BaseUtils.CustomShowcaseView(getResources()))
                    .build();

            showcaseView.setStyle(R.style.CustomShowcaseTheme);
            showcaseView.setButtonText("Got It");

            install.changeExamUsage();
        }
    }
}
