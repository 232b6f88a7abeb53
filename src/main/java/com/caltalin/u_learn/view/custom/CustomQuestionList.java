/*
 * Lists the questions of a custom course and lets the user edit them. It opens the course database
 * from the "path" intent extra. If the layout has a "placeholder" view it runs in single-pane mode
 * and swaps the list and edit fragments in that one container; otherwise the list and the editor
 * sit in separate containers. Selecting a question builds an edit fragment from the database; a
 * submitted edit is written back under the id saved at selection time. The changes flag and that
 * id survive recreation through the saved state. When the activity finishes, it returns the course
 * details with a recounted question total.
 */
package com.caltalin.u_learn.view.custom;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.model.CustomQuestionItem;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemedActivity;

@TargetApi(13)
public class CustomQuestionList extends ThemedActivity implements CustomQuestionListFragment.QuestionSelectionListener, CustomQuestionListFragment.FragmentRefreshListener, CustomQuestionListFragment.QuestionCountAlteredListener, CustomQuestionEditFragment.QuestionEditListener {
    private CustomQuestionListFragment qListFrag;
    private CustomQuestionEditFragment qEditFrag;
    /**
     * Set when a question is chosen and kept in saved state, but no code here reads it.
     */
    private boolean isQuestionSelected;
    /**
     * Becomes true on any edit or change in question count. It decides whether finish replaces the
     * course's last timestamp.
     */
    private boolean areChangesMade;
    /**
     * The index from the last OnQuestionSelected, used as the target row when OnQuestionEdited
     * saves the question.
     */
    private int editedId;
    private String path;
    private CustomCourseDBHelper customDBHelper;
    private Bundle extras;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_questions);

        extras = getIntent().getExtras();
        path = extras.getString("path");
        mToolbar = findViewById(R.id.tool_bar_shadow);
        setSupportActionBar(mToolbar);

        customDBHelper = new CustomCourseDBHelper(this, path);

        qListFrag = new CustomQuestionListFragment();
        qListFrag.setArguments(extras);

        // If a saved instance exists, restore the fragments and state from it
        if (savedInstanceState != null) {
            // The restored list fragment replaces the new one built above. The new one still
            // carries extras for a first launch.
            qListFrag = (CustomQuestionListFragment) getFragmentManager().getFragment(savedInstanceState, "qListFrag");

            if (savedInstanceState.containsKey("qEditFrag")) {
                qEditFrag = (CustomQuestionEditFragment) getFragmentManager().getFragment(savedInstanceState, "qEditFrag");
            }

            isQuestionSelected = savedInstanceState.getBoolean("selectedStatus");
            areChangesMade = savedInstanceState.getBoolean("areChangesMade");
            editedId = savedInstanceState.getInt("editedId");
        }

        // If activity is not in two pane mode
        if (!isInTwoPaneMode()) {
            // Check if a question is selected for editing
            if (qEditFrag != null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.placeholder, qEditFrag);
                ft.commit();
                getFragmentManager().executePendingTransactions();
            } else {
                Log.e("Frag state: ", "is added");
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.placeholder, qListFrag);
                ft.commit();
                getFragmentManager().executePendingTransactions();
            }
        } else {
            // Only replace fragments if it is the first creation, else if it's saved instances retrieved, just leave the fragments
            if (savedInstanceState == null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.qListFrag, qListFrag);
                ft.commit();
                getFragmentManager().executePendingTransactions();
            }
        }
    }

    @Override
    // Called when user selects question from list
    public void OnQuestionSelected(int index, int falseIndex) {
        isQuestionSelected = true;
        editedId = index;

        // Passing bundle containing info to edit fragment
        Bundle qEditBundle = new Bundle();
        qEditBundle.putSerializable("questionItem", customDBHelper.getCustomQuestion(falseIndex));
        qEditBundle.putBoolean("expStatus", customDBHelper.getCustomCourse().getExpStatus()); // Gets explanation status
        qEditBundle.putInt("questionNo", falseIndex + 1); // +1 to match
        qEditFrag = new CustomQuestionEditFragment();
        qEditFrag.setArguments(qEditBundle);

        if (!isInTwoPaneMode()) {
            // In single pane mode, replace the list with edit fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction().setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out);
            ft.replace(R.id.placeholder, qEditFrag);
            // Only single pane adds to the back stack, so Back pops the editor and shows the list
            // again instead of finishing the activity.
            ft.addToBackStack(null);
            ft.commit();
            getFragmentManager().executePendingTransactions();
        } else {
            // In two pane mode, load edit frag
            FragmentTransaction ft = getFragmentManager().beginTransaction().setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out);
            ft.replace(R.id.qEditFrag, qEditFrag);
            ft.commit();
            getFragmentManager().executePendingTransactions();
        }
    }

    // Handle submitted question from edit fragment
    @Override
    public void OnQuestionEdited(CustomQuestionItem cqi) {
        customDBHelper.updateQuestion(editedId, cqi);
        areChangesMade = true;
        Toast.makeText(this, "Changes effected", Toast.LENGTH_SHORT).show();
    }

    // To recreate activity state with all fragments
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // putFragment needs the fragment to be in the manager, so the edit fragment is saved only
        // when it is added. That is also why onCreate checks containsKey before restoring it.
        getFragmentManager().putFragment(savedInstanceState, "qListFrag", qListFrag);
        if ((qEditFrag != null) && qEditFrag.isAdded())
            getFragmentManager().putFragment(savedInstanceState, "qEditFrag", qEditFrag);
        savedInstanceState.putBoolean("selectedStatus", isQuestionSelected);
        savedInstanceState.putBoolean("areChangesMade", areChangesMade);
        savedInstanceState.putInt("editedId", editedId);
    }

    // Two pane layout has no placeholder view
    private boolean isInTwoPaneMode() {
        // A null result means the layout has no placeholder, which is how two-pane mode is
        // detected.
        return findViewById(R.id.placeholder) == null;
    }

    @Override
    public void finish() {
        // Result data with the course details
        Intent intent = new Intent();
        CustomCourseItem cci = customDBHelper.getCustomCourse();
        cci.setNoQuestions(customDBHelper.getCourseQuestionCount()); // Update course item with latest question count
        CustomCourseItem.packageIntent(intent, cci.getTitle(), cci.getAuthor(), cci.getEmail(), cci.getSecurity(), cci.getPassword(), cci.getNoQuestions(), cci.getExpStatus(), cci.getPath(), cci.getExpLockStatus(), cci.getTimeStamp(), areChangesMade ? BaseUtils.getDefaultTimeStamp() : cci.getLastTimeStamp());
        setResult(RESULT_OK, intent); // Pass back updated course details
        super.finish();
    }

    @Override
    public void OnFragmentRefreshed() {
        qListFrag = new CustomQuestionListFragment();
        qListFrag.setArguments(extras);
        if (!isInTwoPaneMode()) {
            // In single pane mode, replace the placeholder with a new list fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.placeholder, qListFrag);
            ft.commit();
            getFragmentManager().executePendingTransactions();
        } else {
            // In two pane mode, load a new list fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.qListFrag, qListFrag);
            ft.commit();
            getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void OnQuestionCountAltered() {
        areChangesMade = true;
    }

    @Override
    public void onBackPressed() {
        // Popping first lets single pane return from the editor to the list. Only with an empty
        // back stack does Back fall through to finish, which sends the result.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else super.onBackPressed();
    }
}
