/*
 * Shows one numbered question of an exam inside a pager-style host and reports navigation and
 * answer choices back to that host. The question number comes from the fragment arguments, and the
 * question data comes from a Bundle that the host activity supplies in onActivityCreated. The
 * number is mapped to a row index, and database_calls fills the views from parallel string lists
 * at that row. The host must implement OnItemClickedListener and OnDataPass. Every user action is
 * sent through passData with a code (0 answer, -1 previous, 1 next, n*100 jump) and then followed
 * by OnItemClicked(null).
 */
package com.caltalin.u_learn.view;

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

import java.security.Policy;
import java.util.HashMap;

public class P_umeExamFragment extends Fragment{

    public String selectedYear,explanation,passage,year;
    String courseTag,ans,gottenAns,answerSelected;
    private String questionImage;
    /**
     * number is 1-based and defaults to 1 until onActivityCreated reads it; btn is the loop
     * counter that createJumperButtons resets and advances.
     */
    public int diff,noQuestion,questionIndex,imgPresence,number=1,btn=1;
    private RelativeLayout imageFrame;
    private ImageView questionImageView;
    private TextView questionTextView,questionNoTextView;
    private HorizontalScrollView jumpScrolls;
    private LinearLayout jump;
    private Button aRadioButton, bRadioButton, cRadioButton,dRadioButton,passageButton,prevButton,nextButton;
    private RadioGroup answerGroup;
    private Bundle hostBundle;
    private P_umeExamActivity hostActivity;
    /**
     * Starts false, so the jump strip is hidden until the options menu turns it on; once set true
     * it is never cleared in this class.
     */
    private boolean jumpVisible=false;
    private com.caltalin.u_learn.view.ui.FloatingActionButton enlargeButton;

    OnItemClickedListener mListener = null;
    private UserInstallManager install;

    Animation slide_down,slide_up;

    private OnDataPass dataPasser;

    /**
     * Stores the 1-based question position under "numberPosition"; onActivityCreated copies it
     * into the host bundle as "number".
     */
    public static final P_umeExamFragment newInstance(int pos){

        P_umeExamFragment fragment = new P_umeExamFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("numberPosition",pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface OnItemClickedListener{
        /**
         * Callers in this class always pass null, so it only signals that something was clicked.
         */
        void OnItemClicked(Policy.Parameters params);
    }

    /**
     * data carries the navigation code from passData and answer is the current selection, which
     * may still be null if nothing was checked.
     */
    public interface OnDataPass{
        void onDataPass(int data, String answer);
    }

    /**
     * The host activity must implement both listener interfaces; only the first cast gets a
     * descriptive message, and the second fails with a plain ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemClickedListener");
        }
        dataPasser = (OnDataPass)activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here because onActivityCreated and the answer listener need host-specific
        // methods, so the host must be a P_umeExamActivity.
        hostActivity = (P_umeExamActivity)getActivity();
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_exam_fragment, container, false);

        jumpScrolls = view.findViewById(R.id.jumpScroll);
        jump = view.findViewById(R.id.jump);
        imageFrame = view.findViewById(R.id.imageFrame);
        enlargeButton = (com.caltalin.u_learn.view.ui.FloatingActionButton)view.findViewById(R.id.enlargeButton);

        nextButton = view.findViewById(R.id.nextButton);
        prevButton = view.findViewById(R.id.prevButton);
        passageButton = view.findViewById(R.id.passageButton);

        questionNoTextView = view.findViewById(R.id.questionNoTextView);

        questionImageView = view.findViewById(R.id.questionImageView);
        questionTextView = view.findViewById(R.id.questionTextView);

        aRadioButton = view.findViewById(R.id.aRadioButton);
        bRadioButton= view.findViewById(R.id.bRadioButton);
        cRadioButton = view.findViewById(R.id.cRadioButton);
        dRadioButton = view.findViewById(R.id.dRadioButton);
        answerGroup = view.findViewById(R.id.answerGroup);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle){
        super.onActivityCreated(bundle);

        // Uses the freshly packaged bundle when the host reports it ready, otherwise the
        // pre-packaged one. Both branches return the host's object, so the put on the next line
        // writes into it.
        hostBundle =  hostActivity.isQuestionBundleReady() ? hostActivity.packageBundle() : hostActivity.getPrePackagedBundle();
        hostBundle.putInt("number",getArguments().getInt("numberPosition"));
        number = hostBundle.getInt("number");
        HashMap questionIndices = (HashMap)hostBundle.getSerializable("questionIndicesMap");
        // The indices map is keyed by zero-based position while number is 1-based; for example,
        // question 3 reads key 2 to get its row in the field lists.
        questionIndex = (Integer)questionIndices.get(number-1);
        gottenAns = hostBundle.getString("answer");
        courseTag = hostBundle.getString("courseTag");
        selectedYear = hostBundle.getString("selectedYear");
        noQuestion = hostBundle.getInt("noQuestion");

        // Must run after onCreateView, because it writes into the views, and before the passage
        // check, because it assigns passage.
        database_calls();


        // The value "-" means there is no passage, so the button stays hidden; any other value
        // shows it.
        if(!passage.equals("-")){
            passageButton.setVisibility(View.VISIBLE);
        }

        createJumperButtons();

        passageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Question "+number);
                builder.setMessage(Html.fromHtml(passage));
                builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog ad = builder.create();
                        ad.cancel();
                    }
                });
                builder.show();
            }
        });

        enlargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), QuestionImageActivity.class);
                // Passes the drawable name rather than a resource id; the receiving activity
                // resolves it.
                i.putExtra("drawable",questionImage);
                startActivity(i);

            }
        });

        slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slide_up =  AnimationUtils.loadAnimation(getActivity(),R.anim.slide_up);

        if(!jumpVisible)
            jumpScrolls.setVisibility(View.GONE);
        else
            jumpScrolls.setVisibility(View.VISIBLE);


        // imgPresence values 1 and 3 show the image frame; other values leave it as the layout
        // defines it.
        if(imgPresence == 1 || imgPresence == 3) {
            imageFrame.setVisibility(View.VISIBLE);
            String url = "@drawable/"+questionImage;
            questionImageView.setAdjustViewBounds(true);
            // getIdentifier resolves the "@drawable/<name>" form against this app's package and
            // returns 0 when no such drawable exists.
            questionImageView.setImageResource(getResources().getIdentifier(url,null,getActivity().getPackageName()));
        }

        // Question 1 has nothing before it, so its previous button is disabled; no matching check
        // exists for the last question.
        if(number <= 1)
            prevButton.setEnabled(false);

        showCaseTour(questionTextView,questionImageView);

        aRadioButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(),"radioButton"));
        bRadioButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(),"radioButton"));
        cRadioButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(),"radioButton"));
        dRadioButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(),"radioButton"));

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

        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,int checkedId) {
                // Only the fragment whose number equals the host's current number reports a
                // change, so check events on other fragment instances are ignored.
                if(number == hostActivity.getCurrentNumber()) {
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
                        default:
                            // Any id other than the four choices, including -1 after the group is
                            // cleared, is reported as "BLANK".
                            answerSelected = "BLANK";

                    }

                    // Code 0 marks an answer change rather than a navigation step.
                    passData(0,answerSelected);

                    mListener.OnItemClicked(null);
                }

            }
        });

    }

    /**
     * All the field lists are indexed by the same questionIndex, so each must hold at least
     * questionIndex+1 entries or get throws IndexOutOfBoundsException. field9 must hold an integer
     * string, because parseInt rejects anything else.
     */
    public void database_calls() {

        setCourseTag(courseTag);

        String question = hostBundle.getStringArrayList("field2").get(questionIndex);
        String choiceA = hostBundle.getStringArrayList("field3").get(questionIndex);
        String choiceB = hostBundle.getStringArrayList("field4").get(questionIndex);
        String choiceC = hostBundle.getStringArrayList("field5").get(questionIndex);
        String choiceD = hostBundle.getStringArrayList("field6").get(questionIndex);
        ans = hostBundle.getStringArrayList("field7").get(questionIndex);
        imgPresence = Integer.parseInt(hostBundle.getStringArrayList("field9").get(questionIndex));
        explanation = hostBundle.getStringArrayList("field10").get(questionIndex);
        year = hostBundle.getStringArrayList("field11").get(questionIndex);
        questionImage = hostBundle.getStringArrayList("field12").get(questionIndex);
        passage = hostBundle.getStringArrayList("Field15").get(questionIndex);

        questionNoTextView.setText("Question "+number);

        questionTextView.setText(Html.fromHtml(question));
        aRadioButton.setText(Html.fromHtml(" A: "+choiceA));
        bRadioButton.setText(Html.fromHtml(" B: "+choiceB));
        cRadioButton.setText(Html.fromHtml(" C: "+choiceC));
        dRadioButton.setText(Html.fromHtml(" D: "+choiceD));

    }

    public void passData(int data,String answer){
         dataPasser.onDataPass(data,answer);
    }

    private void previousAction(){
        // Sends the last selected answer together with the -1 step, so the host receives the
        // answer at the moment of leaving.
        passData(-1,answerSelected);
        mListener.OnItemClicked(null);
    }

    private void nextAction(){
        passData(1,answerSelected);
        mListener.OnItemClicked(null);
    }

    /**
     * Adds one button per question, labelled 1 through noQuestion inclusive; a noQuestion of 0
     * adds none. Each call appends to the jump layout without clearing it.
     */
    private void createJumperButtons() {
        btn=1;
        while (btn < noQuestion + 1) {
            final Button jumpButton = new Button(getActivity());
            jumpButton.setBackgroundColor(getResources().getColor(R.color.white));
            jumpButton.setTag(btn);
            jumpButton.setText(""+btn);
            jumpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the 1-based target number, multiplied by 100 to separate a
                    // jump from the -1, 0 and 1 codes; for example, button 7 sends 700.
                    passData((Integer) jumpButton.getTag()*100,answerSelected);
                    mListener.OnItemClicked(null);

                }
            });

            float factor = 3.f;
            // Converts 3dp to pixels for the current screen; at a density of 2.0 this gives 6
            // pixels on each side.
            int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP ,factor,getResources().getDisplayMetrics());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.min_height));

            params.setMargins(margin,margin,margin,margin);
            jump.addView(jumpButton,params);
            btn++;
        }

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.exam, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result=true;

        switch(item.getItemId()) {

            case R.id.action_jump:

                // Only opens the strip with the slide-down animation; when the strip is already
                // visible the item does nothing, and slide_up is loaded but never started here.
                if(!jumpVisible){
                    jumpVisible = true;
                    jumpScrolls.startAnimation(slide_down);
                    jumpScrolls.setVisibility(View.VISIBLE);
                }

                break;


            default:
                result=super.onOptionsItemSelected(item);

        }

        return result;
    }

    public void setCourseTag(String courseTag){
        this.courseTag = courseTag;
    }

    public String getCourseTag(){
        return courseTag;
    }

    /**
     * Targets the image when the question shows one (imgPresence 1 or 3), otherwise the question
     * text.
     */
    public void showCaseTour(View target,View supplementaryTarget){

        install = new UserInstallManager(getActivity().getApplicationContext());
        if(install.isFirstUseExam()) {
            ShowcaseView showcaseView = new ShowcaseView.Builder(getActivity())
                    .setTarget((new ViewTarget((imgPresence == 1 || imgPresence == 3) ? supplementaryTarget : target)))
                    .setContentTitle("New Swipe Feature!")
                    .setContentText("Swipe anywhere to switch between questions")
                    .setShowcaseDrawer(new BaseUtils.CustomShowcaseView(getResources()))
                    .build();
            showcaseView.setStyle(R.style.CustomShowcaseTheme);
            showcaseView.setButtonText("Got It");
            // Called right after the tour is built, so the isFirstUseExam check on later questions
            // reads the updated usage state.
            install.changeExamUsage();
        }
    }

}
