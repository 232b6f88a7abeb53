/*
 * A menu screen that opens one of four calculator screens. onCreate inflates the layout, installs
 * the toolbar as the action bar with an up arrow, and registers the activity itself as the click
 * listener of all four buttons. onClick then maps the clicked view's id to the screen it starts.
 */
package com.caltalin.u_learn.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.utils.ThemedActivity;
import com.caltalin.u_learn.view.casual.GPACalculator;
import com.caltalin.u_learn.view.casual.MatrixCalculator;
import com.caltalin.u_learn.view.casual.QuickSolveActivity;
import com.caltalin.u_learn.view.casual.SimultaneousSolver;

public class ToolsActivity extends ThemedActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private Button gpaButton;
    private Button matrixButton;
    private Button quickSolveButton;
    private Button simultaneousButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        mToolbar = findViewById(R.id.tool_bar_shadow);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar installed on the line above, so this call must
        // come after setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gpaButton = findViewById(R.id.gpaButton);
        matrixButton = findViewById(R.id.matrixButton);
        quickSolveButton = findViewById(R.id.quickSolveButton);
        simultaneousButton = findViewById(R.id.simultaneousButton);

        // One shared listener serves all buttons, so onClick has to tell them apart by view id.
        gpaButton.setOnClickListener(this);
        matrixButton.setOnClickListener(this);
        quickSolveButton.setOnClickListener(this);
        simultaneousButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for any id not matched below, so a view wired to this listener that is not
        // one of the four buttons starts nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.gpaButton:
                intent = new Intent(this, GPACalculator.class);
                break;
            case R.id.matrixButton:
                intent = new Intent(this, MatrixCalculator.class);
                break;
            case R.id.quickSolveButton:
                intent = new Intent(this, QuickSolveActivity.class);
                break;
            case R.id.simultaneousButton:
                intent = new Intent(this, SimultaneousSolver.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
