/*
 * Shows one question of a custom course, chosen by the 1-based position given to newInstance, and
 * lets the user tag that question into another custom course. In onActivityCreated it reads the
 * question bundle from the host CustomStudyActivity and fills the views through database_calls. It
 * then marks the correct option and sets up the navigation, explanation, passage and image
 * buttons. The previous and next buttons do not load data themselves: they change number and tell
 * the host through OnDataPass and then OnItemClickedListener, so the host activity must implement
 * both. Tagging copies the question into the course's CustomCourseDBHelper store, and the paths of
 * new courses are kept in the "customCourseTitles" preferences.
 */
package com.caltalin.u_learn.view.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.adapters.CustomCourseAdapter;
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.managers.UserInstallManager;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.model.CustomQuestionItem;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.view.QuestionImageActivity;
import com.caltalin.u_learn.view.ReportActivity;
import com.caltalin.u_learn.view.ui.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The host must be a CustomStudyActivity, because onCreate casts getActivity() to it, and it must
 * implement OnItemClickedListener and OnDataPass, because onAttach casts it to both.
 */
public class CustomStudyFragment extends Fragment {


    /**
     * number is the 1-based question position and indexes the bundle lists as number-1.
     * imgPresence is an image code: 1 or 3 shows a question image and 2 or 3 offers an explanation
     * image, so 3 means both.
     */
    public int number = 1, imgPresence;
    /**
     * Total number of questions, read from the bundle key "max" in database_calls;
     * onActivityCreated uses it to disable the next button on the last question.
     */
    private int length;
    private String no, ans, questionText,explanation,passage, courseTitle;
    private SessionManager session;
    private boolean isExpPresent,isSecured;
    /**
     * ADD_NEW_TOPIC_REQUEST is the request code checked in onActivityResult. MODE_PRIVATE is 0,
     * the same value as Context.MODE_PRIVATE, and is passed to getSharedPreferences.
     */
    private static int ADD_NEW_TOPIC_REQUEST = 0,MODE_PRIVATE=0;
    String optionA,optionB,optionC,optionD;
    /**
     * Raw image bytes for the current question, turned into bitmaps by
     * BaseUtils.convertByteArrayToBitmap or passed as they are to QuestionImageActivity.
     */
    private byte[] questionImage,expImage;

    private UserInstallManager install;
    private TextView questionNoTextView,questionTextView,aTextView,bTextView,cTextView,dTextView;
    private ImageView questionImageView;
    private RelativeLayout imageFrame;
    private Button expButton;
    private Button prevButton;
    private Button nextButton;
    private Button passageButton;
    private FloatingActionButton enlargeButton;
    private CustomStudyActivity hostActivity;
    private Bundle hostBundle;
    private TransactionManager transact;
    private CustomCourseAdapter cAdapter;
    /**
     * Holds the "customCourseList" string set of course paths, used to fill the tag dialog when
     * the adapter has no courses.
     */
    private SharedPreferences customPrefs;
    private SharedPreferences.Editor editor;
    private OnDataPass dataPasser;

    /**
     * Stores the position in the fragment arguments under "numberPosition", so it is kept across
     * recreation; onActivityCreated copies it into the host bundle as "number".
     */
    public static final CustomStudyFragment newInstance(int pos){
        CustomStudyFragment csf = new CustomStudyFragment();
        Bundle b = new Bundle();
        b.putInt("numberPosition", pos);
        csf.setArguments(b);
        return csf;
    }

    @Override
    public void onAttach(Activity activity){
        // If the activity does not implement OnItemClickedListener, a ClassCastException with a
        // clearer message is thrown. The OnDataPass cast below has no such wrapper, so it fails
        // with the plain ClassCastException.
        super.onAttach(activity);
        try {
            mListener = (OnItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemClickedListener");
        }
        dataPasser = (OnDataPass) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customPrefs = getActivity().getSharedPreferences("customCourseTitles",MODE_PRIVATE);
        hostActivity = (CustomStudyActivity)getActivity();
        session = new SessionManager(hostActivity);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected would not be invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views here; their content is set in onActivityCreated, because the
        // question data comes from the host activity's bundle.
        View view = inflater.inflate(R.layout.activity_study_fragment, container, false);

        imageFrame = view.findViewById(R.id.imageFrame);
        questionNoTextView = view.findViewById(R.id.questionNoTextView);
        questionImageView = view.findViewById(R.id.questionImageView);
        questionTextView = view.findViewById(R.id.questionTextView);
        aTextView = view.findViewById(R.id.aTextView);
        bTextView = view.findViewById(R.id.bTextView);
        cTextView = view.findViewById(R.id.cTextView);
        dTextView = view.findViewById(R.id.dTextView);
        expButton = view.findViewById(R.id.expButton);
        prevButton = view.findViewById(R.id.prevButton);
        nextButton = view.findViewById(R.id.nextButton);
        passageButton = view.findViewById(R.id.passageButton);
        enlargeButton = view.findViewById(R.id.enlargeButton);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle){
        super.onActivityCreated(bundle);

        // Uses a freshly packaged bundle when the host reports its question data ready, and the
        // prepackaged one otherwise.
        hostBundle = hostActivity.isQuestionBundleReady() ? hostActivity.packageBundle() : hostActivity.getPrePackagedBundle();

        // The argument position is written into the bundle and read straight back, so number and
        // the bundle's "number" always agree.
        hostBundle.putInt("number",getArguments().getInt("numberPosition"));
        number = hostBundle.getInt("number");
        courseTitle = hostBundle.getString("courseTitle");
        isExpPresent = hostBundle.getBoolean("isExpPresent");
        isSecured = hostBundle.getBoolean("security");

        session = new SessionManager(getActivity());
        transact = new TransactionManager(getActivity());
        // Must run before the checks below, because it sets ans, imgPresence, questionImage and
        // length, which all of them read.
        database_calls();
        //in case of first/last in question list
        if(number <= 1){
            prevButton.setEnabled(false);
        }
        // getMax returns the length set in database_calls, so with max 10 and number 10 the next
        // button is disabled.
        if(number >= getMax()){
            nextButton.setEnabled(false);
        }
        //disables explanation button if not present
        if(!isExpPresent){
            expButton.setEnabled(false);
        }
        //sets image view if an image is present
        if(imgPresence ==1 || imgPresence ==3) {
            imageFrame.setVisibility(View.VISIBLE);
            questionImageView.setAdjustViewBounds(true);
            questionImageView.setImageBitmap(BaseUtils.convertByteArrayToBitmap(questionImage));
        }
        //sets the color of the correct answer to GREEN
        switch (ans) {
            case "a":
                aTextView.setTextColor(getResources().getColor(R.color.green));
                aTextView.setTypeface(null, Typeface.BOLD_ITALIC);
                break;
            case "b":
                bTextView.setTextColor(getResources().getColor(R.color.green));
                bTextView.setTypeface(null, Typeface.BOLD_ITALIC);
                break;
            case "c":
                cTextView.setTextColor(getResources().getColor(R.color.green));
                cTextView.setTypeface(null, Typeface.BOLD_ITALIC);
                break;
            case "d":
                dTextView.setTextColor(getResources().getColor(R.color.green));
                dTextView.setTypeface(null, Typeface.BOLD_ITALIC);
                break;
        }
        //shows a tutorial of the new swipe action feature
        showCaseTour(questionTextView, questionImageView);

      //Previous Button Listener
        prevButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                previousAction();
            }
        });
      //Next Button Listener
        nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });
      //Explanation Button Listener
        expButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                showExplanation();
            }
        });
        //passage text listener
        passageButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Question " + number);
                builder.setMessage(Html.fromHtml(passage));
                builder.setNeutralButton("Close", new DialogInterface.OnClickListener()  {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog ad = builder.create();
                        ad.cancel();
                    }
                });
                builder.show();
            }

        });
        //enlarge image button listener
        enlargeButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                // Sends the raw question image bytes under "drawableBmp" for full-screen display.
                Intent i = new Intent(getActivity(), QuestionImageActivity.class);
                i.putExtra("drawableBmp",questionImage);
                startActivity(i);
            }
        });
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.study, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The report screen gets the question number as a string (no) and the course title.
        if (id == R.id.action_report_error) {
            Intent i = new Intent(getActivity(), ReportActivity.class);
            i.putExtra("no", no);
            i.putExtra("courseTitle",getCourseTitle());
            startActivity(i);
        }
        else if(id == R.id.action_tag_topic){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View convertView = getActivity().getLayoutInflater().inflate(R.layout.load_course_list_view, null);

            builder.setView(convertView);
            builder.setTitle("Tag Question to Topic");

            ListView courseList = convertView.findViewById(R.id.listView1);
            cAdapter = new CustomCourseAdapter(getActivity());
            courseList.setAdapter(cAdapter);

            courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CustomCourseItem course = (CustomCourseItem) parent.getItemAtPosition(position);
                    boolean isTagPermitted = true;
                    // A secured course accepts the question only when its author email matches the
                    // logged-in session's "userEmail"; unsecured courses accept it from anyone.
                    if(course.getSecurity() && !course.getEmail().equals(session.getUserDetails().get("userEmail"))) {
                        isTagPermitted = false;
                    }
                    if(isTagPermitted) {
                        // Opens the chosen course's own store by its path, adds the question, then
                        // raises its question count by one and updates its timestamp before saving
                        // the course record.
                        CustomCourseDBHelper customDBHelper = new CustomCourseDBHelper(getActivity(), course.getPath());
                        customDBHelper.addCustomQuestion(getTaggedQuestionItem());
                        course.setNoQuestions(course.getNoQuestions() + 1);
                        course.setLastTimeStamp(BaseUtils.getDefaultTimeStamp());
                        customDBHelper.updateCustomCourse(course);
                        Toast.makeText(getActivity(), "Question Tagged Successfully", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(getActivity(),"Login as author: "+course.getEmail()+" to tag to this course",Toast.LENGTH_LONG).show();
                    }
                }
            });
            Set<String> mSet = customPrefs.getStringSet("customCourseList", null);
            // Fills the list from the saved path set only when the adapter found no courses and
            // the set has entries; the non-empty check is required by refreshListFromSavedSet.
            if(cAdapter.getCount() == 0 && mSet != null && mSet.size() > 0){
                refreshListFromSavedSet(mSet, cAdapter);
            }

            // The slot count in the label is computed once, when the dialog is built, so the click
            // handler checks getFreeSlots again before opening AddCustomCourseActivity.
            builder.setPositiveButton("Add new Topic ("+getFreeSlots()+")", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(getFreeSlots() > 0) {
                        Intent intent = new Intent(getActivity(), AddCustomCourseActivity.class);
                        // Setting pendingCourse to 1 reserves a slot in getFreeSlots while the new
                        // course is being created; onActivityResult resets it to 0.
                        CustomCourseList.pendingCourse = 1;
                        startActivityForResult(intent, ADD_NEW_TOPIC_REQUEST);
                    }
                    else{
                        Toast.makeText(getActivity(),"Purchase more slots to tag more Topics",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            builder.setNeutralButton("Buy Slots", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A successful payment only shows a toast; the new slot count is picked up the
                    // next time getFreeSlots reads getContinuousItemUnits.
                    transact.purchase("Custom Course Slot", "customCourseSlotItem", "continuous", 1, 5, 50);
                    transact.processPayment(new TransactionManager.PaymentListener() {
                        @Override
                        public void onPaymentMade() {
                            Toast.makeText(getActivity(), "Payment Successful", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPaymentFailed(String reason) {
                            Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            builder.show();
        }
        else{
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    /**
     * Two slots are free of charge. With 1 purchased slot, 2 courses in the adapter and no pending
     * course, 1 + 2 - 2 - 0 = 1 free slot. It reads cAdapter, so it can only be called after the
     * tag dialog has created the adapter.
     */
    private int getFreeSlots(){
        int purchasedSlots = transact.getContinuousItemUnits("customCourseSlotItem");
        int freeSlots = purchasedSlots + 2 - cAdapter.getCount() - CustomCourseList.pendingCourse;
        return freeSlots;
    }

    /**
     * Calls next() before hasNext(), so the set must not be empty; the caller checks its size
     * first. Each path is opened as its own CustomCourseDBHelper to load that course's record.
     */
    private void refreshListFromSavedSet(Set<String> set,CustomCourseAdapter courseAdapter){

        Iterator<String> it = set.iterator();
        do{
            CustomCourseDBHelper customDBHelper = new CustomCourseDBHelper(getActivity(),it.next());
            CustomCourseItem cci = customDBHelper.getCustomCourse();
            courseAdapter.add(cci);
        }while (it.hasNext());
    }

    /**
     * Shows the HTML explanation. For image codes 2 and 3 it adds a button that opens a second
     * dialog with the explanation image, whose Return button calls this method again to reopen the
     * text.
     */
    public void showExplanation(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Explanation");
        builder.setMessage(Html.fromHtml(explanation));
        builder.setNeutralButton("Close", new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog ad = builder.create();
                ad.cancel();
            }
        });
        if(imgPresence == 2 || imgPresence == 3 ){
            builder.setNegativeButton("Explanation Image", new DialogInterface.OnClickListener()  {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ImageView expImageView = new ImageView(getActivity());
                    expImageView.setAdjustViewBounds(true);
                    expImageView.setImageBitmap(BaseUtils.convertByteArrayToBitmap(expImage));
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    builder2.setTitle("Question " + number + " Explanation");
                    builder2.setView(expImageView);
                    builder2.setPositiveButton("Enlarge Image", new DialogInterface.OnClickListener()  {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getActivity(), QuestionImageActivity.class);
                            i.putExtra("drawableBmp",expImage);
                            startActivity(i);
                        }
                    });
                    builder2.setNegativeButton("Return", new DialogInterface.OnClickListener()  {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showExplanation();
                        }
                    });
                    builder2.show();
                }
            });
        }

        builder.show();
    }

    /**
     * Reads parallel lists from the host bundle, each indexed by number-1, so question 1 uses
     * index 0. number must lie between 1 and the list size, or get throws
     * IndexOutOfBoundsException. Keys field2 to field7 hold the text, options and answer, field9
     * the image code, field10 the explanation, and field12 and field13 the image bytes.
     */
    public void database_calls(){
        no = ""+number;
        questionText = hostBundle.getStringArrayList("field2").get(number -1);
        optionA = hostBundle.getStringArrayList("field3").get(number-1);
        optionB = hostBundle.getStringArrayList("field4").get(number-1);
        optionC = hostBundle.getStringArrayList("field5").get(number-1);
        optionD = hostBundle.getStringArrayList("field6").get(number-1);
        ans = hostBundle.getStringArrayList("field7").get(number-1);
        imgPresence = hostBundle.getIntegerArrayList("field9").get(number-1);
        explanation = hostBundle.getStringArrayList("field10").get(number -1);
        // The image lists are stored as Serializable ArrayLists of byte arrays and are cast back
        // to them here.
        questionImage = (byte[])((ArrayList) hostBundle.getSerializable("field12")).get(number-1);
        expImage = (byte[])((ArrayList) hostBundle.getSerializable("field13")).get(number-1);

        questionNoTextView.setText("Question "+ number);
        questionTextView.setText(Html.fromHtml(questionText));
        aTextView.setText(Html.fromHtml("A: " + optionA));
        bTextView.setText(Html.fromHtml("B: " + optionB));
        cTextView.setText(Html.fromHtml("C: " + optionC));
        dTextView.setText(Html.fromHtml("D: " + optionD));

        // Resets length from the bundle each time, replacing any value given earlier through
        // setMax.
        length = hostBundle.getInt("max");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared on every result, including a cancelled add, so the slot reserved in the tag
        // dialog is released.
        CustomCourseList.pendingCourse = 0;
        Context context = getActivity();
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_NEW_TOPIC_REQUEST) {
            //IF Question tagged to new topic
            CustomCourseItem cci = new CustomCourseItem(data);
            CustomCourseDBHelper customDBHelper = new CustomCourseDBHelper(getActivity(),cci.getPath());
            customDBHelper.addCustomCourse(cci);
            customDBHelper.addCustomQuestion(getTaggedQuestionItem());
            cci.setNoQuestions(cci.getNoQuestions()+1);
            cci.setLastTimeStamp(BaseUtils.getDefaultTimeStamp());
            customDBHelper.updateCustomCourse(cci);
            Toast.makeText(getActivity(), "Question Tagged Successfully", Toast.LENGTH_SHORT).show();

            editor = customPrefs.edit();
            // A new HashSet copy is edited instead of the set returned by getStringSet.
            // editor.clear() then removes every other key in this preferences file before the
            // updated path set is saved.
            Set<String> mSet = new HashSet<String>(customPrefs.getStringSet("customCourseList",new HashSet<String>()));
            mSet.add(cci.getPath());
            editor.clear();
            editor.putStringSet("customCourseList", mSet);
            editor.commit();
        }
    }


    /**
     * The host gets the new number and a direction of -1 before OnItemClicked is called, so it has
     * the target position when it reacts to the click.
     */
    private void previousAction(){
        number -=1;
        passData(number, -1);
        mListener.OnItemClicked();
    }
    private void nextAction(){
        number +=1;
        passData(number, 1);
        mListener.OnItemClicked();
    }

    /**
     * Builds a copy of the current question for tagging. When the course is secured, the
     * explanation text is replaced by an empty string and the explanation image is dropped. For
     * example, code 3 becomes 1, keeping only the question image, and code 2 becomes 0, keeping no
     * image.
     */
    private CustomQuestionItem getTaggedQuestionItem(){
        Intent i = new Intent();
        CustomQuestionItem.packageIntent(i, questionText, optionA, optionB, optionC, optionD,
                                ans, 0, imgPresence, isSecured ? "" : explanation, "0", null,null);
        CustomQuestionItem cqi = new CustomQuestionItem(i);
        if(isSecured){
            int imgP = cqi.getImgPresence();
            if(imgP > 1){
                cqi.setImgPresence(imgP-2);
            }
        }
        // Attaches image bytes to match the final code: 1 gets the question image, 2 the
        // explanation image when not secured, and 3 the question image plus the explanation image
        // when not secured.
        if(cqi.getImgPresence() == 1){
            cqi.setQuestionImage(questionImage);
        }else{
            if(cqi.getImgPresence() == 2 && !isSecured){
                cqi.setExplanationImage(expImage);
            }else{
                if(cqi.getImgPresence() == 3){
                    cqi.setQuestionImage(questionImage);
                    if(!isSecured){
                        cqi.setExplanationImage(expImage);
                    }
                }
            }
        }
        return cqi;
    }

    /**
     * Changes only the stored length; the next database_calls overwrites it with the bundle's
     * "max".
     */
    public void setMax(int max){
        this.length = max;
    }
    public int getMax(){
        return length;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getCourseTitle() {
        return this.courseTitle;
    }

    /**
     * Forwards the position and direction (-1 for previous, 1 for next) to the host activity's
     * OnDataPass.
     */
    public void passData(int number,int data){
        dataPasser.onDataPass(number, data);
    }

    /**
     * Assigned in onAttach; the navigation actions call it after passData.
     */
    private OnItemClickedListener mListener = null;

    public interface OnItemClickedListener {
        void OnItemClicked();
    }

    public interface OnDataPass {
        public void onDataPass(int number,int data);
    }

    /**
     * Runs the swipe tutorial only while UserInstallManager reports first use of the study screen,
     * then calls changeStudyUsage to record that it was shown.
     */
    public void showCaseTour(View target, View supplementaryTarget){

        install = new UserInstallManager(getActivity().getApplicationContext());

        if(install.isFirstUseStudy()){
            Log.e("hmm", "so far, so good");
            ShowcaseView showcaseView = new ShowcaseView.Builder(getActivity())
                    .setTarget(new ViewTarget(imgPresence ==1 || imgPresence ==3 ? supplementaryTarget : target))
                    .setContentTitle("New Swipe Feature!")
                    .setContentText("Swipe anywhere to switch between questions")
                    .setShowcaseDrawer(new BaseUtils.CustomShowcaseView(getResources()))
                    .build();
            showcaseView.setStyle(R.style.CustomShowcaseTheme);
            showcaseView.setButtonText("Got It");
            install.changeStudyUsage();
        }
    }

}
