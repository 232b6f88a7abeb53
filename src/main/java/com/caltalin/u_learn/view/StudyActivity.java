package com.caltalin.u_learn.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.adapters.QuestionPagerAdapter;
import com.caltalin.u_learn.adapters.SearchQuestionArrayAdapter;
import com.caltalin.u_learn.managers.CourseDBHelper;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.model.SearchQuestionStrings;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemedActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class StudyActivity extends ThemedActivity implements
        StudyFragment.OnItemClickedListener,
        StudyFragment.OnDataPass, ViewPager.OnPageChangeListener {

    private TextView courseTextView,maxNoTextView;
    private EditText jumpEditText;
    private String courseTitle, courseTag, mode;
    private Bundle packagedQuestionDataBundle;
    public int number = 1;
    public int data;
    private int length;
    private int[] prices;
    private boolean isExpPresent;
    private Toolbar mToolbar;
    private ViewPager questionPager;
    private QuestionPagerAdapter qAdapter;
    private int[] questionNumbers;
    private LoadTask loadTask;
    private GooglePlayGamesSignInListener mListener = null;
    private CourseDBHelper myDbHelper;


    public void resolutionRequested(TransactionManager purchase) {
        this.mListener = purchase;
    }


    private class LoadTask extends AsyncTask<Integer, Integer, Integer> {
        ProgressDialog mPD;

        LoadTask() {
            mPD = new ProgressDialog(StudyActivity.this);
        }

        @Override
        protected void onPreExecute() {
            mPD.setMessage("Loading Questions");
            mPD.setCancelable(false);
            mPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            try {
                mPD.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            database_calls();
            questionNumbers = questionNumbers();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            qAdapter = new QuestionPagerAdapter(getFragmentManager(), packageMetadataBundle(), questionNumbers);
            try {
                questionPager.setAdapter(qAdapter);
            } catch (Exception e) {
            }
            questionPager.setPageTransformer(true, new BaseUtils.ZoomOutPageTransformer());
            maxNoTextView.setText("of "+getMax());
            try {
                mPD.cancel();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            courseTitle = extras.getString("courseTitle");
            courseTag = extras.getString("courseTag");
            isExpPresent = extras.getBoolean("isExpPresent");
            mode = extras.getString("mode");
            prices = extras.getIntArray("prices");
        }

        mToolbar = findViewById(R.id.tool_bar_shadow);
        courseTextView=findViewById(R.id.courseTextView);
        jumpEditText=findViewById(R.id.jumpEditText);
        maxNoTextView=findViewById(R.id.maxNoTextView);
        searchListView = findViewById(R.id.search_list_view);
        questionPager = findViewById(R.id.qPager);
        questionPager.setOnPageChangeListener(this);


        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        if (savedInstanceState != null) {
            packagedQuestionDataBundle = savedInstanceState.getBundle("package");
        }

        loadTask = new LoadTask();
        loadTask.execute();


        courseTextView.setText(getCourseTitle());
        maxNoTextView.setText("of "+getMax());
        jumpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try{
                    number=Integer.parseInt(jumpEditText.getText().toString());
                    if (number >= 1 && number <= getMax()) {
                        setUpQuesToGo(number);
                    } else {
                        Toast.makeText(StudyActivity.this,"Please input a number between 0 and "+getMax(),Toast.LENGTH_SHORT).show();
                    }
                }
                catch( NumberFormatException e)
                {
                    Toast.makeText(StudyActivity.this,"Please input a number",Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        });
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getCourseTitle() {
        return this.courseTitle;
    }

    public void setCourseTag(String courseTag) {
        this.courseTag = courseTag;
    }

    public String getCourseTag() {
        return this.courseTag;
    }

    public int[] getPrices() {
        return this.prices;
    }

    public int getData() {
        return this.data;
    }

    public void setMax(int max) {
        this.length = max;
    }

    public int getMax() {
        return this.length;
    }


    public void setExpStatus(boolean isExpPresent) {
        this.isExpPresent = isExpPresent;
    }

    public boolean getExpStatus() {
        return this.isExpPresent;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return this.mode;
    }

    public void database_calls() {

        myDbHelper = new CourseDBHelper(this);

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

        length = myDbHelper.getMax(getCourseTag());

        Map<String, ArrayList<String>> allItems = myDbHelper
                .getAllQuestionItems(getCourseTag());

        // Retrieving all questions

        questions = allItems.get("field2");

        // Retrieving all choiceA

        choiceA = allItems.get("field3");

        // Retrieving all choiceB

        choiceB = allItems.get("field4");

        // Retrieving all choiceC

        choiceC = allItems.get("field5");

        // Retrieving all choiceD

        choiceD = allItems.get("field6");

        // Retrieving all answers

        anss = allItems.get("field7");

        // Retrieving all ans images

        imgs = allItems.get("field9");

        // Retrieving all exps

        exps = allItems.get("field10");
        // Retrieving all question images

        questionImages = allItems.get("field12");

        // Retrieving all exp Images

        expImages = allItems.get("field13");

        // Retrieving all passages

        if (getMode().equals("P_UmeStudy")) {
            passages = allItems.get("Field15");
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Listener of click event on a particular question area
     */

    @Override
    public void OnItemClicked() {
        if (getData() == 1) {
            number++;
            setUpQuesToGo(number);
        } else if (getData() == -1) {
            number--;
            setUpQuesToGo(number);
        }
    }


    /**
     * Get direction of the clicked question button
     */

    @Override
    public void onDataPass(int data) {
        this.data = data;
    }

    // Declaring variables

    private ArrayList<SearchQuestionStrings> myList = new ArrayList<SearchQuestionStrings>();

    private ArrayList<String> questions = new ArrayList<String>(), choiceA = new ArrayList<String>(),
            choiceB = new ArrayList<String>(), choiceC = new ArrayList<String>(),
            choiceD = new ArrayList<String>(), anss = new ArrayList<String>(), imgs = new ArrayList<String>(),
            exps = new ArrayList<String>(), questionImages = new ArrayList<String>(),
            expImages = new ArrayList<String>(), passages = new ArrayList<String>();

    /**
     * Search
     */

    SearchQuestionArrayAdapter sAdapter = null;
    private ListView searchListView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_question, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // SEARCHING
        switch (item.getItemId()) {
            case R.id.action_search:

                ActionBar actionBar = getSupportActionBar();
                actionBar.setCustomView(R.layout.search_layout);
                final EditText search = actionBar.getCustomView().findViewById(R.id.question_search);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                        | ActionBar.DISPLAY_SHOW_HOME);


                initiateSearchAdapter();

                search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence cs, int start,
                                              int before, int count) {
                        if (!search.getText().toString().isEmpty())
                            searchListView.setVisibility(View.VISIBLE);
                        // When user changed the Text
                        StudyActivity.this.sAdapter.getFilter().filter(cs);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            number = questionPager.getCurrentItem() + 1;
        } catch (Exception e) {
        }
    }

    /**
     * Search Manager
     */

    public void initiateSearchAdapter() {
        // Initiate SearchQuestion ArrayList

        myList.clear();
        for (int i = 0; i < questions.size(); i++) {
            myList.add(new SearchQuestionStrings("Q." + (i + 1), questions.get(i)));
        }

        sAdapter = new SearchQuestionArrayAdapter(this,
                R.layout.search_list_item, myList);

        // Adapter for the search result list
        searchListView.setAdapter(sAdapter);
        searchListView.setTextFilterEnabled(true);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SearchQuestionStrings searchQuestion = (SearchQuestionStrings) parent
                        .getItemAtPosition(position);
                String numberString = searchQuestion.getNo().replace("Q.", "");
                int number = Integer.parseInt(numberString);
                searchListView.setVisibility(View.GONE);
                setUpQuesToGo(number);

            }

        });
    }

    private void setUpQuesToGo(int num) {
        questionPager.setCurrentItem(num - 1, true);
    }

    public boolean isQuestionBundleReady() {
        ArrayList<String> questions = packageBundle().getStringArrayList("field2");
        return questions != null && !questions.isEmpty();
    }

    public Bundle getPrePackagedBundle() {
        return packagedQuestionDataBundle;
    }

    public Bundle packageMetadataBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("number", number);
        bundle.putString("courseTitle", getCourseTitle());
        bundle.putString("courseTag", getCourseTag());
        bundle.putString("mode", getMode());
        bundle.putBoolean("isExpPresent", getExpStatus());
        bundle.putIntArray("prices", getPrices());
        bundle.putInt("max", getMax());
        return bundle;
    }

    public Bundle packageBundle() {
        Bundle bundle = new Bundle();
        bundle.putAll(packageMetadataBundle());
        bundle.putStringArrayList("field2", questions);
        bundle.putStringArrayList("field3", choiceA);
        bundle.putStringArrayList("field4", choiceB);
        bundle.putStringArrayList("field5", choiceC);
        bundle.putStringArrayList("field6", choiceD);
        bundle.putStringArrayList("field7", anss);
        bundle.putStringArrayList("field9", imgs);
        bundle.putStringArrayList("field10", exps);
        bundle.putStringArrayList("field12", questionImages);
        bundle.putStringArrayList("field13", expImages);

        if (getMode().equals("P_UmeStudy")) {
            bundle.putStringArrayList("Field15", passages);
        }

        return bundle;
    }

    private int[] questionNumbers() {
        int[] qNo = new int[getMax()];
        for (int i = 0; i < getMax(); i++)
            qNo[i] = i + 1;
        return qNo;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isQuestionBundleReady())
            outState.putBundle("package", packageBundle());
        else
            outState.putBundle("package", getPrePackagedBundle());
        super.onSaveInstanceState(outState);
    }

    // Google Play Games Service handling starts here
    private static final int RC_SIGN_IN = 9001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            mListener.onActivityResultResolution(requestCode, resultCode, data);
        }
    }
    // Google Play Games Service handling ends here

    @Override
    public void onDestroy() {
        loadTask.cancel(true);
        loadTask.mPD.dismiss();
        super.onDestroy();
    }


    public interface GooglePlayGamesSignInListener {
        public void onActivityResultResolution(int requestCode, int resultCode, Intent data);
    }

}
