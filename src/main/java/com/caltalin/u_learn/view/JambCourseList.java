/*
 * Shows six exam-course buttons and starts ModeActivity for whichever one is tapped. One onClick
 * handles all buttons by view id. It fills the title, tag and isExpPresent fields through their
 * setters, then copies them into the intent's extras. Courses with isExpPresent true also pass a
 * two-int prices array. The fields serve only as scratch state between a setter and the putExtra
 * that reads it back in the same click.
 */
package com.caltalin.u_learn.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.adapters.CoursePagerAdapter;
import com.caltalin.u_learn.utils.ThemedActivity;
import com.caltalin.u_learn.view.ui.SlidingTabLayout;

public class JambCourseList extends ThemedActivity implements View.OnClickListener {

    /**
     * Each of these is set in onClick just before it is read into an extra, so none carries
     * meaning outside a single click.
     */
    private String courseTitle;
    private String courseTag;
    private boolean isExpPresent;
    CoursePagerAdapter adapter;
    Toolbar toolbar;
    ViewPager pager;
    SlidingTabLayout tabs;
    private Button jengButton;
    private Button jmatButton;
    private Button jgovButton;
    private Button jecoButton;
    private Button jlitButton;
    private Button jchmButton;

    /**
     * Starts as a two-element array of zeros. setPrices replaces the reference instead of editing
     * it, so the field keeps the last array set by an earlier click in this activity instance.
     */
    private int[] prices = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jamb_course_list);
        toolbar = findViewById(R.id.tool_bar_shadow);
        setSupportActionBar(toolbar);
        // Shows the up arrow in the toolbar set as action bar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        jengButton = findViewById(R.id.jengButton);
        jmatButton = findViewById(R.id.jmatButton);
        jgovButton = findViewById(R.id.jgovButton);
        jecoButton = findViewById(R.id.jecoButton);
        jlitButton = findViewById(R.id.jlitButton);
        jchmButton = findViewById(R.id.jchmButton);

        // Listeners must run after the findViewById calls above, or the button fields are still
        // null.
        Listeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_profile) {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers this activity as the single click listener for all six buttons, so onClick must
     * tell them apart by view id.
     */
    private void Listeners() {
        jengButton.setOnClickListener(this);
        jmatButton.setOnClickListener(this);
        jgovButton.setOnClickListener(this);
        jecoButton.setOnClickListener(this);
        jlitButton.setOnClickListener(this);
        jchmButton.setOnClickListener(this);
    }

    private String getCourseTitle() {
        return courseTitle;
    }

    private void setCourseTitle(String course) {
        courseTitle = course;
    }

    private String getCourseTag() {
        return courseTag;
    }

    private void setCourseTag(String course) {
        courseTag = course;
    }

    private void setExpStatus(boolean isExpPresent) {
        this.isExpPresent = isExpPresent;
    }

    private boolean getExpStatus() {
        return isExpPresent;
    }

    private int[] getPrices() {
        return prices;
    }

    /**
     * The array is stored as passed, not copied; every branch hands in a new array literal, so no
     * two clicks share one.
     */
    private void setPrices(int[] prices) {
        this.prices = prices;
    }

    @Override
    public void onClick(View v) {
        // One intent is built per click. ModeActivity must read the extras under the same keys
        // used below: courseTitle, courseTag, isExpPresent and, for some courses, prices.
        Intent intent = new Intent(this, ModeActivity.class);
        // A view id not listed below builds the intent but never starts it.
        switch (v.getId()){
            // English and Mathematics set isExpPresent false and add no prices extra.
            case R.id.jengButton:
                setCourseTitle("Use of English");
                setCourseTag("JAMB_ENGLISH_BETA");
                setExpStatus(false);
                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            case R.id.jmatButton:
                setCourseTitle("Mathematics");
                setCourseTag("JAMB_MATHS_BETA");
                setExpStatus(false);
                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            case R.id.jgovButton:
                setCourseTitle("Government");
                setCourseTag("JAMB_GOVT_BETA");
                // Government, Economics and Literature set isExpPresent true and pass a fresh
                // prices array: {1, 10} here and for Economics, {1, 100} for Literature.
                setExpStatus(true);
                setPrices(new int[] {
                        1,
                        10
                });
                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                intent.putExtra("prices", getPrices());
                startActivity(intent);
                break;
            case R.id.jecoButton:
                setCourseTitle("Economics");
                setCourseTag("JAMB_ECONOMICS_BETA");
                setExpStatus(true);
                setPrices(new int[] {
                        1,
                        10
                });
                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                intent.putExtra("prices", getPrices());
                startActivity(intent);
                break;
            case R.id.jlitButton:
                setCourseTitle("Literature in English");
                setCourseTag("JAMB_LITERATURE");
                setExpStatus(true);
                setPrices(new int[] {
                        1,
                        100
                });
                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                intent.putExtra("prices", getPrices());
                startActivity(intent);
                break;
            case R.id.jchmButton:
                setCourseTitle("Chemistry");
                setCourseTag("JAMB_CHEMISTRY_BETA");
                // Chemistry sets isExpPresent false but still adds prices. That extra is whatever
                // the field holds: {0, 0} if no priced course was tapped first, or for example {1,
                // 100} right after a Literature click.
                setExpStatus(false);
                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                intent.putExtra("prices", getPrices());
                startActivity(intent);
                break;
        }
    }
}
