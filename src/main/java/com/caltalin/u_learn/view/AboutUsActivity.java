package com.caltalin.u_learn.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.utils.ThemedActivity;

public class AboutUsActivity extends ThemedActivity {

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        mToolbar = findViewById(R.id.tool_bar_shadow);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
