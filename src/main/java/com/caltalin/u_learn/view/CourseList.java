package com.caltalin.u_learn.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.adapters.CoursePagerAdapter;
import com.caltalin.u_learn.utils.ThemedActivity;
import com.caltalin.u_learn.view.ui.SlidingTabLayout;

public class CourseList extends ThemedActivity {

    CoursePagerAdapter adapter;
    Toolbar toolbar;
    ViewPager pager;
    SlidingTabLayout tabs;
    CharSequence Titles[] = {"First Semester", "Second Semester"};
    int Numboftabs = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        toolbar = findViewById(R.id.tool_bar_shadow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter gets the support FragmentManager, as CoursePagerAdapter holds support fragments.
        adapter = new CoursePagerAdapter(getSupportFragmentManager(), Titles, Numboftabs);

        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);

        // setViewPager reads the adapter's titles, so it must run after setAdapter above.
        tabs = findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabs.setViewPager(pager);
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
}
