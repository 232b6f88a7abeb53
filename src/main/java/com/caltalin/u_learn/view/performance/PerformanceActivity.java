/*
 * Hosts the course-performance screens in one container: a summary list first, then, when a course
 * is picked, that course's details in place of it. The summary reports the pick through
 * onCourseSelected, and the details report their heading through onTitleChanged. A back-stack
 * listener puts the generic title back once the details are popped.
 */
package com.caltalin.u_learn.view.performance;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.utils.ThemedActivity;

public class PerformanceActivity extends ThemedActivity implements
        PerformanceSummaryFragment.OnCoursePerfSelectedListener,
        PerformanceDetailsFragment.OnTitleChangedListener {

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance);

        mToolbar = findViewById(R.id.tool_bar_shadow);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Performance");

        // Both fragments are support fragments, so they go through the support FragmentManager.
        // On recreation the manager restores them itself.
        if (savedInstanceState == null) {
            // Only the first creation adds the summary; adding it again after recreation would put
            // a second copy on top of the restored one.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.performance_container, PerformanceSummaryFragment.newInstance())
                    .commit();
        }

        // Back from the details puts the summary's title back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The summary was added without addToBackStack, so a count of zero means it alone
                // is showing.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    getSupportActionBar().setTitle("Performance");
                }
            }
        });
    }

    /**
     * Single pane only: the details replace the summary in the one container.
     */
    public boolean isInTwoPaneMode() {
        return false;
    }

    @Override
    public void onCourseSelected(String code) {
        // Each pick pushes one back-stack entry; Back pops it, which brings the summary back and
        // fires the listener registered in onCreate.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.performance_container, PerformanceDetailsFragment.newInstance(code))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onTitleChanged(String title) {
        // Set by the details fragment; the title stays until Back empties the stack.
        getSupportActionBar().setTitle(title);
    }
}
