/*
 * Shows the questions of one custom course as a grid of numbered buttons, five per table row,
 * backed by a database helper opened from the "path" argument. The position of each button's label
 * matches the position of a question ID in allIDs. The floating button either appends a default
 * question to the database and grid, or, after delete mode is chosen from the options menu,
 * deletes the toggled questions. The host activity must implement all three nested listener
 * interfaces, which receive selections, refresh requests and count changes. The grid always keeps
 * a row of blank placeholder buttons after the last numbered one, so the next add has a tagged
 * button to fill.
 */
package com.caltalin.u_learn.view.custom;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.model.CustomQuestionItem;

import java.util.ArrayList;
import java.util.List;

public class CustomQuestionListFragment extends Fragment {

    /**
     * Holds the current row; createFiveSpacers adds new buttons to it until the next multiple of
     * five starts a fresh row.
     */
    private TableLayout tableLayout;
    private FloatingActionButton operationButton;
    private TableRow tr;
    /**
     * Database IDs in grid order: index n belongs to the button labelled n+1, so labels can be
     * turned back into IDs.
     */
    private List<Integer> allIDs = new ArrayList<Integer>();
    /**
     * IDs toggled in delete mode, removed by value when a button is deselected.
     */
    private List<Integer> deleteIDs = new ArrayList<Integer>();
    /**
     * count is the number of labelled buttons; foreCount is the running tag index while
     * placeholders are created.
     */
    private int count, foreCount, originalDBCount;
    private CustomCourseDBHelper customDBHelper;
    private boolean inDeleteMode = false;
    private TextView customTitleTextView;
    private QuestionSelectionListener mQuestionSelectionListener = null;
    private FragmentRefreshListener mFragmentRereshListener=null;
    private QuestionCountAlteredListener mQuestionCountAlteredListener=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The "path" argument must be present; it selects the course database the helper opens.
        String path = getArguments().getString("path");
        customDBHelper = new CustomCourseDBHelper(getActivity(), path);
        originalDBCount = customDBHelper.getCourseQuestionCount();
        count = originalDBCount;
        allIDs = customDBHelper.getAllIDs();
    }

    public interface QuestionSelectionListener {
        public void OnQuestionSelected(int questionId, int position);
    }
    public interface FragmentRefreshListener {
        public void OnFragmentRefreshed();
    }
    public interface QuestionCountAlteredListener {
        public void OnQuestionCountAltered();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mQuestionSelectionListener = (QuestionSelectionListener) activity;
            mFragmentRereshListener=(FragmentRefreshListener)activity;
            mQuestionCountAlteredListener=(QuestionCountAlteredListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnQuestionSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            count = savedInstanceState.getInt("count");
            int i = 0;
            while (i < count) {
                Button viewBtn = tableLayout.findViewWithTag("view" + (i + 1));
                viewBtn.setText("" + (i + 1));
                viewBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_question_button));
                setButtonClickListener(viewBtn);
                i++;
                if (i % 5 == 0 && i>0)
                    createFiveSpacers(i);
            }
        } else {
                if (count > 0) {
                    int i = 0;
                    while (i < count) {
                        Button viewBtn = tableLayout.findViewWithTag("view" + (i + 1));
                        viewBtn.setText("" + (i + 1));
                        viewBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_question_button));
                        setButtonClickListener(viewBtn);
                        i++;
                        if (i % 5 == 0 && i>0)
                            createFiveSpacers(i);
                    }
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_questions, container, false);
        tableLayout = view.findViewById(R.id.customQuestionLayout);
        operationButton = view.findViewById(R.id.addButton);
        customTitleTextView=view.findViewById(R.id.customTitleTextView);
        customTitleTextView.setText(customDBHelper.getCustomCourse().getTitle());
        // Creates view1..view5 before onActivityCreated labels them, which it depends on.
        createFiveSpacers(0);
        operationButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_white_24dp));
        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called on every press, in either mode, before any change is
                // made.
                mQuestionCountAlteredListener.OnQuestionCountAltered();
                if (!inDeleteMode) {
                    // The placeholder after the last label always exists. With count 4, view5 is
                    // labelled, count becomes 5 and view6..view10 are added.
                    final Button view = tableLayout.findViewWithTag("view" + (count + 1));
                    view.setText("" + (count + 1));
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_question_button));
                    // Runs before count++ so that its new ID is appended to allIDs at the index
                    // that matches this button's label.
                    createNewQuestion(count+1);
                    setButtonClickListener(view);
                    count++;
                    if (count % 5 == 0)
                        createFiveSpacers(count);
                } else {
                    deleteQuestions();
                }
            }
        });
        return view;
    }

    // Adds five blank placeholder buttons, tagged "view<n>", starting a new table row at each multiple of five.
    private void createFiveSpacers(int start) {
        foreCount = start;
        while (foreCount < start + 5) {
            Button spacer = new Button(getActivity());
            spacer.setTag("view" + (foreCount + 1));
            spacer.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_drawable));
            if (foreCount % 5 == 0) {
                tr = new TableRow(getActivity());
                tableLayout.addView(tr);
            }
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getResources().getDisplayMetrics());
            // Zero width with weight 1 gives the five buttons in a row equal widths.
            TableRow.LayoutParams btnLayout = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            btnLayout.setMargins(margin, margin, margin, margin);
            tr.addView(spacer, btnLayout);
            foreCount++;
        }
    }

    private void setButtonClickListener(final Button btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label "3" gives index 2, which looks up the ID in allIDs and is the position
                // reported to the listener.
                int falseId = Integer.parseInt(btn.getText().toString()) - 1;
                if (!inDeleteMode)
                    mQuestionSelectionListener.OnQuestionSelected(allIDs.get(falseId), falseId);
                else {
                    if (btn.isSelected()) {
                        btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.custom_question_button));
                        // allIDs.get returns an Integer, so remove drops that ID by value and not
                        // by index.
                        deleteIDs.remove(allIDs.get(falseId));
                        btn.setSelected(false);
                    } else {
                        btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_states_nextprev));
                        deleteIDs.add(allIDs.get(falseId));
                        btn.setSelected(true);
                    }
                }
            }
        });
    }

    /**
     * Stores a question with placeholder text, options a to d and answer "a", then records the
     * helper's last inserted ID.
     */
    private void createNewQuestion(int questionNo) {
        Intent i = new Intent();
        CustomQuestionItem.packageIntent(i, "The Question " + questionNo, "Option a", "Option b", "Option c", "Option d", "a", 0, 0, "", "", null, null);
        CustomQuestionItem cqi = new CustomQuestionItem(i);
        customDBHelper.addCustomQuestion(cqi);
        allIDs.add((int) customDBHelper.getLastQuestionId());
    }

    /**
     * Deletes every toggled ID, clears the selection, leaves delete mode and restores the add
     * icon.
     */
    private void deleteQuestions() {
        for (int idToDelete : deleteIDs) {
            customDBHelper.deleteQuestion(idToDelete);
        }
        Toast.makeText(getActivity(), "" + deleteIDs.size() + " questions deleted", Toast.LENGTH_SHORT).show();
        deleteIDs.clear();
        inDeleteMode = false;
        operationButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_white_24dp));
        recreateAfterDelete();
    }

    /**
     * Updates count and asks the activity to refresh only when the database count changed; this
     * method neither rebuilds the grid nor allIDs.
     */
    private void recreateAfterDelete() {
        if (count != customDBHelper.getCourseQuestionCount()){
            count = customDBHelper.getCourseQuestionCount();
            mFragmentRereshListener.OnFragmentRefreshed();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.custom_db, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.action_del_mode) {
            inDeleteMode = true;
            Toast.makeText(getActivity(), "Delete mode is active", Toast.LENGTH_LONG).show();
            operationButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_delete_white_24dp));
        } else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves count so that onActivityCreated can relabel the same number of buttons after
        // re-creation.
        outState.putInt("count", count);
    }
}
