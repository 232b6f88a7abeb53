/*
 * Shows one multiple-choice question inside StudyActivity, taken from per-question lists in a
 * bundle the host supplies and indexed by the position passed in the fragment arguments. Setup
 * runs in order: onAttach casts the host to the two callback interfaces, onCreate builds the
 * preferences and managers, onCreateView finds the views, and onActivityCreated loads the question
 * and wires every listener. Prev and Next do not redraw this fragment; they report a step of -1 or
 * +1 to the host through OnDataPass and then fire OnItemClicked. Explanations are gated by a
 * purchase or premium check. The options menu can report an error or copy the question into one of
 * the user's custom topics, whose database paths are kept in the "customCourseTitles" preferences.
 */
package com.caltalin.u_learn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.caltalin.u_learn.view.custom.AddCustomCourseActivity;
import com.caltalin.u_learn.view.custom.CustomCourseList;
import com.caltalin.u_learn.view.ui.FloatingActionButton;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class StudyFragment extends Fragment{

    private TransactionManager transact;
    private UserInstallManager install;
    private SessionManager session;
    private Button nextButton;
    private Button prevButton;
    private Button expButton;
    private Button passageButton;
    private TextView questionTextView;
    private TextView aTextView;
    private TextView bTextView;
    private TextView cTextView;
    private TextView dTextView;
    private TextView questionNoTextView;
    private ImageView questionImageView;
    private String questionText;
    private String choiceA;
    private String choiceB;
    private String choiceC;
    private String choiceD;
    private String ans;
    private String explanation;
    private boolean isExpPresent;
    private String questionImage;
    private String expImage;
    private String courseTitle;
    private String courseTag;
    private String passage;
    private String mode;
    private Bundle hostBundle;
    private OnDataPass dataPasser;
    private RelativeLayout imageFrame;
    private FloatingActionButton enlargeButton;
    private StudyActivity hostActivity;
    private Drawable imgQuestionDrawable;
    private Drawable imgExplanationDrawable;
    private OnItemClickedListener mListener = null;
    /**
     * One-based question position; every per-question list is read at index number - 1, so
     * position 1 reads element 0.
     */
    public int number = 1;
    /**
     * Image flag for the current question: 1 or 3 shows the question image, and 2 or 3 offers an
     * explanation image.
     */
    public int imgPresence;


    /**
     * Total question count, read from the bundle's "max" key in database_calls; Next is disabled
     * once number reaches it.
     */
    private int length;
    /**
     * Read only when explanations exist; the purchase call reads elements 0 and 1, so it needs at
     * least two entries.
     */
    private int[] prices;

    //launch request for adding custom topic
    private static int ADD_NEW_TOPIC_REQUEST = 0;
    private CustomCourseAdapter cAdapter;
    private SharedPreferences customPrefs;
    private SharedPreferences.Editor editor;
    /**
     * Equal to the framework's private-mode value of 0; used when opening the custom-course
     * preferences file.
     */
    private static int MODE_PRIVATE = 0;
    /**
     * Text form of number, set in database_calls and sent to ReportActivity as the "no" extra.
     */
    private String questionNumber;

    /**
     * Stores the position under "numberPosition"; onActivityCreated later copies it into the host
     * bundle under "number".
     */
    public static final StudyFragment newInstance(int n)
    {
        StudyFragment sf = new StudyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("numberPosition", n);
        sf.setArguments(bundle);
        return sf;
    }

    /**
     * The host receives -1 from previousAction or +1 from nextAction.
     */
    public interface OnDataPass {
        public void onDataPass(int data);
    }

    /**
     * Fired after each navigation step, once the step has been passed to the host.
     */
    public interface OnItemClickedListener{
        public void OnItemClicked();
    }

    /**
     * The host must implement both interfaces; the OnDataPass cast is not wrapped, so a host
     * lacking it fails with a plain ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (StudyFragment.OnItemClickedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClickedListener");
        }

        dataPasser = (StudyFragment.OnDataPass) activity;
    }

    /**
     * The host is cast to StudyActivity here, so this fragment only works inside that activity;
     * the managers are built before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customPrefs = getActivity().getSharedPreferences("customCourseTitles",MODE_PRIVATE);
        hostActivity = (StudyActivity)getActivity();
        session = new SessionManager(hostActivity);
        transact = new TransactionManager(hostActivity);
        setHasOptionsMenu(true);
    }

    /**
     * Only looks up views; their content is filled in onActivityCreated, once the host's question
     * bundle can be read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_study_fragment, container, false);

        //Initialise imageFrame
        imageFrame = view.findViewById(R.id.imageFrame);

        // Initialise Views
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

    /**
     * Builds a debug string of every key except "android:view_state"; a bundle holding only
     * number=3 gives "Bundle{ number => 3;\n }Bundle".
     */
    public String b2s(Bundle bundle) {
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            if(!key.equals("android:view_state")) string += " " + key + " => " + bundle.get(key) + ";\n";
        }
        string += " }Bundle";
        return string;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses a freshly packaged bundle when the host reports one ready, otherwise the
        // prepackaged one, then overwrites "number" with this fragment's own position.
        hostBundle = hostActivity.isQuestionBundleReady() ? hostActivity.packageBundle() : hostActivity.getPrePackagedBundle();
        hostBundle.putInt("number", getArguments().getInt("numberPosition"));

        number = hostBundle.getInt("number");
        Log.e("init", ""+number);
        mode = hostBundle.getString("mode");
        courseTitle = hostBundle.getString("courseTitle");
        courseTag = hostBundle.getString("courseTag");
        isExpPresent = hostBundle.getBoolean("isExpPresent");

        // When explanations are absent, prices stays null, and the explanation button that uses it
        // is disabled further down.
        if(isExpPresent){
            prices = hostBundle.getIntArray("prices");
        }


        //-------------------Database Calls--------------
        database_calls();

        //-------------------Control Next and Prev Buttons--------------
        if (number<= 1){
            // The first question has no predecessor, so Prev is turned off for any number of 1 or
            // less.
            prevButton.setEnabled(false);
        }

        // getMax only holds a value after database_calls has run, so this check must follow it;
        // with max 40, question 40 disables Next.
        if (number>= getMax()){
            nextButton.setEnabled(false);
        }

        if (!isExpPresent){
            expButton.setEnabled(false);
        }

        // passage is only loaded in P_UmeStudy mode, so the mode is checked before the passage is
        // touched; a "-" passage means there is none.
        if (getMode().equals("P_UmeStudy")){
            if (!passage.equals("-")){
                passageButton.setVisibility(View.VISIBLE);
            }
        }

        //for image-question databases
        if (imgPresence == 1 || imgPresence == 3){
            // The image is looked up by resource name; an unknown name gives identifier 0,
            // getDrawable then throws, and the catch shows the olog drawable instead.
            imageFrame.setVisibility(View.VISIBLE);
            String url = "@drawable/"+questionImage;
            questionImageView.setAdjustViewBounds(true);
            try{
                imgQuestionDrawable = getResources().getDrawable(getResources().getIdentifier(url, null, getActivity().getPackageName()));
                questionImageView.setImageDrawable(imgQuestionDrawable);
            } catch (Exception e){
                imgQuestionDrawable = getResources().getDrawable(R.drawable.olog);
                questionImageView.setImageDrawable(imgQuestionDrawable);
            }
        }

        // The correct choice is shown green and bold italic; an answer other than lowercase a to d
        // highlights nothing.
        switch (ans){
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

        // The tour points at the image when one is shown, otherwise at the question text.
        showCaseTour(questionTextView, questionImageView);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousAction();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        expButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explanations open at once if the course tag is owned or the user is premium;
                // otherwise a purchase dialog is offered, and a successful payment only shows a
                // toast, so the user must tap again to see the explanation.
                if(!transact.isNonConsumableItemPurchased(getCourseTag())&& !session.isUserPremium()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Purchase Explanations?");
                    builder.setMessage("It appears that you haven't purchased explanations for this course, would you like to buy them now?");
                    builder.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Course title and tag identify the item, and the two price entries
                            // are passed as given.
                            transact.purchase(getCourseTitle(), getCourseTag(), "nonConsumable", 0, getPrices()[0], getPrices()[1]);
                            transact.processPayment(new TransactionManager.PaymentListener() {
                                @Override
                                public void onPaymentMade() {
                                    Toast.makeText(getActivity(), "Success! Thanks for buying :)", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onPaymentFailed(String reason) {
                                    Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    builder.setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(), "Please, kindly purchase this feature in order to use it",Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.show();
                }
                else{
                    showExplanation();
                }
            }
        });

        passageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The passage is HTML and rendered through Html.fromHtml, like the question and
                // choices.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Question "+number);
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
            @Override
            public void onClick(View v) {
                // Only the resource name is passed on, not the loaded drawable, so
                // QuestionImageActivity resolves the image itself.
                Intent i = new Intent(getActivity(), QuestionImageActivity.class);
                i.putExtra("drawable", questionImage);
                startActivity(i);
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.study, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else goes to the superclass.
        boolean result = true;
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_report_error) {
            Intent i = new Intent(getActivity(), ReportActivity.class);
            i.putExtra("no", questionNumber);
            i.putExtra("courseTitle", getCourseTitle());
            startActivity(i);
        }
        else if (id == R.id.action_tag_topic){
            // The dialog lists the user's custom topics; tapping one adds this question to that
            // topic's own database.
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
                    CustomCourseItem course = (CustomCourseItem)parent.getItemAtPosition(position);
                    boolean isTagPermitted = true;
                    // A secured topic accepts tags only when its author email equals the logged-in
                    // user's "userEmail".
                    if(course.getSecurity() && !course.getEmail().equals(session.getUserDetails().get("userEmail"))) isTagPermitted = false;
                    if(isTagPermitted){
                        // Each topic keeps its own database at its path; after adding the
                        // question, the count is raised by one and the timestamp refreshed, and
                        // the course record is written back.
                        CustomCourseDBHelper customDBHelper = new CustomCourseDBHelper(getActivity(), course.getPath());
                        customDBHelper.addCustomQuestion(getTaggedQuestionItem());
                        course.setNoQuestions(course.getNoQuestions()+1);
                        course.setLastTimeStamp(BaseUtils.getDefaultTimeStamp());
                        customDBHelper.updateCustomCourse(course);
                        Toast.makeText(getActivity(), "Question Tagged Successfully", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(), "Login as author: "+course.getEmail()+" to tag to this course", Toast.LENGTH_LONG).show();
                    }
                }
            });
            Set<String> mSet = customPrefs.getStringSet("customCourseList",null);
            // When the adapter is empty but saved topic paths exist, the list is rebuilt from
            // those paths.
            if(cAdapter.getCount() == 0 && mSet != null && mSet.size() > 0) refreshListFromSavedSet(mSet, cAdapter);
            // The slot count in the label is worked out once, when the dialog is built.
            builder.setPositiveButton("Add new Topic ("+getFreeSlots()+")", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Slots are checked again at click time, because purchases or pending topics
                    // may have changed them.
                    if(getFreeSlots() > 0){
                        Intent intent = new Intent(getActivity(), AddCustomCourseActivity.class);
                        // Marks one topic as pending so getFreeSlots counts it while the add
                        // screen is open; onActivityResult clears it.
                        CustomCourseList.pendingCourse = 1;
                        startActivityForResult(intent, ADD_NEW_TOPIC_REQUEST);
                    }else{
                        Toast.makeText(getActivity(), "Purchase more slots to tag more Topics", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNeutralButton("Buy Slots", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Buys one unit of the continuous slot item that getFreeSlots reads back; the
                    // two price values are passed as they stand.
                    transact.purchase("Custom Course Slot", "customCourseSlotItem", "continuous", 1, 5,50);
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
        else return super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * Two slots are free by default; with 1 purchased slot, 2 listed topics and 0 pending, 1 + 2 -
     * 2 - 0 = 1 free slot remains. It reads cAdapter, so it must only run after the tag dialog has
     * created it.
     */
    private int getFreeSlots() {
        int purchasedSlots = transact.getContinuousItemUnits("customCourseSlotItem");
        int freeSlots = purchasedSlots+2-cAdapter.getCount()-CustomCourseList.pendingCourse;
        return freeSlots;
    }

    /**
     * Each saved path opens its topic database and adds that topic's course record to the adapter,
     * in the set's iteration order.
     */
    private void refreshListFromSavedSet(Set<String> set, CustomCourseAdapter courseAdapter){
        for(Iterator<String> mIterator = set.iterator(); mIterator.hasNext();){
            String custom = mIterator.next();
            CustomCourseDBHelper dbHelper = new CustomCourseDBHelper(getActivity(), custom);
            CustomCourseItem cci = dbHelper.getCustomCourse();
            courseAdapter.add(cci);
        }
    }
    /**
     * The explanation text is rendered as HTML; when the image flag is 2 or 3, an extra button
     * opens a second dialog with the explanation image, and its Return button calls this method
     * again to reopen the text.
     */
    public void showExplanation(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Explanation");
        builder.setMessage(Html.fromHtml(explanation));
        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog ad = builder.create();
                ad.cancel();
            }
        });
        if(imgPresence == 2 || imgPresence == 3){

            builder.setNegativeButton("Explanation Image", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String url = "@drawable/"+expImage;
                    ImageView expImageView = new ImageView(getActivity());
                    expImageView.setAdjustViewBounds(true);
                    // The image is resolved by name each time the button is pressed.
                    expImageView.setImageResource(getResources().getIdentifier(url, null, getActivity().getPackageName()));

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    builder2.setTitle("Question "+ number +" Explanation");
                    builder2.setView(expImageView);
                    builder2.setPositiveButton("Enlarge Image", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getActivity(), QuestionImageActivity.class);
                            i.putExtra("drawable",expImage);
                            startActivity(i);
                        }
                    });
                    builder2.setNegativeButton("Return", new DialogInterface.OnClickListener() {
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
     * Any result, cancelled or not, clears the pending topic and releases its reserved slot.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CustomCourseList.pendingCourse = 0;
        Activity hostActivity = getActivity();
        if(resultCode == Activity.RESULT_OK && requestCode == ADD_NEW_TOPIC_REQUEST){
            // A new topic is built from the returned intent, created in its own database, given
            // this question, and its count and timestamp are updated.
            CustomCourseItem cci = new CustomCourseItem(data);
            CustomCourseDBHelper customDBHelper = new CustomCourseDBHelper(getActivity(), cci.getPath());
            customDBHelper.addCustomCourse(cci);
            customDBHelper.addCustomQuestion(getTaggedQuestionItem());
            cci.setNoQuestions(cci.getNoQuestions()+1);
            cci.setLastTimeStamp(BaseUtils.getDefaultTimeStamp());
            customDBHelper.updateCustomCourse(cci);
            Toast.makeText(getActivity(), "Question Tagged Successfully", Toast.LENGTH_SHORT).show();
            // The new path is added to the saved set, or to a new ordered set when none exists;
            // clear() removes every other key in this preferences file before the set is stored,
            // and commit writes it at once.
            editor = customPrefs.edit();
            Set<String> mSet = customPrefs.getStringSet("customCourseList",null);
            Set<String> tempSet = new LinkedHashSet<String>();
            if(mSet != null)tempSet = mSet;
            tempSet.add(cci.getPath());
            editor.clear();
            editor.putStringSet("customCourseList", tempSet);
            editor.commit();
        }
    }

    /**
     * Reads the current question from parallel lists: field2 is the question, field3 to field6 the
     * choices A to D, field7 the answer, field9 the image flag, field10 the explanation, field12
     * and field13 the image names, and Field15 (capital F) the passage. A number outside the
     * lists' range throws, and a non-numeric image flag makes parseInt throw.
     */
    public void database_calls(){
        questionNumber = ""+number;
        questionText = hostBundle.getStringArrayList("field2").get(number - 1);
        choiceA = hostBundle.getStringArrayList("field3").get(number - 1);
        choiceB = hostBundle.getStringArrayList("field4").get(number - 1);
        choiceC = hostBundle.getStringArrayList("field5").get(number - 1);
        choiceD = hostBundle.getStringArrayList("field6").get(number - 1);
        ans = hostBundle.getStringArrayList("field7").get(number - 1);
        imgPresence = Integer.parseInt(hostBundle.getStringArrayList("field9").get(number - 1));
        explanation = hostBundle.getStringArrayList("field10").get(number - 1);
        questionImage = hostBundle.getStringArrayList("field12").get(number - 1);
        expImage = hostBundle.getStringArrayList("field13").get(number - 1);

        if (getMode().equals("P_UmeStudy")){
            passage = hostBundle.getStringArrayList("Field15").get(number - 1);
        }

        // Each choice gets its letter prefix before HTML rendering, so "x" is shown as "A: x".
        questionNoTextView.setText("Question "+number);
        questionTextView.setText(Html.fromHtml(questionText));
        aTextView.setText(Html.fromHtml("A: "+choiceA));
        bTextView.setText(Html.fromHtml("B: "+choiceB));
        cTextView.setText(Html.fromHtml("C: "+choiceC));
        dTextView.setText(Html.fromHtml("D: "+choiceD));

        // The count is reset from the bundle on every load, replacing any earlier setMax value.
        length = hostBundle.getInt("max");
    }

    /**
     * Only the step is reported; this fragment's views stay as they are.
     */
    private void previousAction(){
        number --;
        passData(-1);
        mListener.OnItemClicked();
    }

    private void nextAction(){
            number++;
            passData(1);
            mListener.OnItemClicked();

    }

    private CustomQuestionItem getTaggedQuestionItem(){
        if(!transact.isNonConsumableItemPurchased(getCourseTag())&& !session.isUserPremium()){
        }
        Intent i = new Intent();
        // After the answer, the item is given 0, the image flag, an empty string, "0" and two
        // nulls, so no explanation text or explanation image is copied.
        CustomQuestionItem.packageIntent(i, questionText, choiceA, choiceB, choiceC, choiceD, ans, 0, imgPresence, "", "0", null, null);
        CustomQuestionItem cqi = new CustomQuestionItem(i);
        int imgP = cqi.getImgPresence();
        // Subtracting 2 drops the explanation-image part of the flag: 3 becomes 1 and 2 becomes 0,
        // while 0 and 1 stay as they are.
        if(imgP > 1){
            cqi.setImgPresence(imgP-2);
        }

        String s = "@drawable/"+expImage;
        // A flag of 1 only arises here from an original 1 or 3, and those are the flags for which
        // onActivityCreated loaded imgQuestionDrawable, whose bitmap is stored as bytes.
        if(cqi.getImgPresence() == 1){
            cqi.setQuestionImage(BaseUtils.convertBitmapToByteArray(((BitmapDrawable) imgQuestionDrawable).getBitmap()));
        }
        return cqi;
    }

    /**
     * Overrides the count until database_calls next runs.
     */
    public void setMax(int max){
        length = max;
    }

    public int getMax(){
        return length;
    }

    public String getCourseTitle(){
        return courseTitle;
    }

    public String getCourseTag(){
        return courseTag;
    }

    private int[] getPrices(){
        return prices;
    }

    public String getMode(){
        return mode;
    }

    public void passData(int data) {
        dataPasser.onDataPass(data);
    }

    /**
     * Runs only while UserInstallManager reports first use of the study screen, then marks it
     * used, so the swipe tour appears once; when the question image is shown, supplementaryTarget
     * is highlighted instead of target.
     */
    public void showCaseTour(View target, View supplementaryTarget) {

        install = new UserInstallManager(getActivity().getApplicationContext());
        if(install.isFirstUseStudy()) {
            Log.e("hmm", "so far, so good");
            ShowcaseView showcaseView = new ShowcaseView.Builder(getActivity())
                    .setTarget(new ViewTarget((imgPresence == 1 || imgPresence == 3)?supplementaryTarget:target))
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
