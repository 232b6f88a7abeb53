/*
 * Lets the user pick an institution, a department and a level from the course table named
 * "GENERAL" and hands the choice back to the calling activity as a result Intent. On creation,
 * database_calls runs on an AsyncTask to open the helper and read the entry count and the
 * institution list; the list is deduplicated and fed to the first spinner. Each spinner selection
 * starts a background thread that rescans every GENERAL position to build the next spinner's list,
 * then posts the adapter back to the UI thread. The chosen values live in selectedInst,
 * selectedDept and selectedLvl, which the listeners and the button handlers share. The single-load
 * button returns the department and level; the multiple-load button first shows a checklist of
 * that department's courses at that level and also returns the checked positions.
 */
package com.caltalin.u_learn.view.casual;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.GPACourseListDBHelper;
import com.caltalin.u_learn.utils.ThemeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoadCourseActivity extends AppCompatActivity {

    /**
     * Number of levels offered when no GENERAL position matches the selected institution and
     * department; with 4 the level spinner shows 100, 200, 300 and 400.
     */
    private static int DEFAULT_DURATION = 4;
    private LinearLayout layout;
    private Spinner instSpinner;
    private Spinner deptSpinner;
    private Spinner lvlSpinner;
    private Button loadMultipleButton;
    private Button loadSingleButton;
    private Button cancelButton;
    /**
     * Institution value at each position as read by database_calls, repeats included. insts is the
     * same list with duplicates removed in first-seen order. depts and durs hold the strings the
     * department and level spinners currently show, so the listeners can map a position back to a
     * value.
     */
    List<String> rawInstsList = new ArrayList<>();
    List<String> insts = new ArrayList<>();
    List<String> depts = new ArrayList<>();
    List<String> durs = new ArrayList<>();

    /**
     * Positions checked in the multiple-load dialog, added just before the result Intent is built.
     */
    ArrayList<Integer> loadSelectedCourses = new ArrayList<>();

    private String selectedInst;
    private String selectedDept;
    private String selectedLvl;

    private GPACourseListDBHelper myDbHelper;
    /**
     * Entry count the helper reports for "GENERAL"; it bounds every positional lookup loop.
     */
    private int max;
    private int noOfYears;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_course);

        layout = findViewById(R.id.layout);
        LinearLayout headerGroup = findViewById(R.id.headerGroup);
        loadSingleButton = findViewById(R.id.loadButton);
        loadMultipleButton = findViewById(R.id.loadSelectButton);
        cancelButton = findViewById(R.id.cancelButton);
        instSpinner = findViewById(R.id.instSpinner);
        deptSpinner = findViewById(R.id.deptSpinner);
        lvlSpinner = findViewById(R.id.lvlSpinner);

        headerGroup.setBackgroundColor(ThemeUtils.getColorPrimaryByTheme(this));

        // Each spinner stays disabled until its adapter is set, so the user cannot select from an
        // empty list.
        instSpinner.setEnabled(false);
        deptSpinner.setEnabled(false);
        lvlSpinner.setEnabled(false);

        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                database_calls();
                // Deduplicates while keeping first-seen order; for example ["A","B","A"] becomes
                // ["A","B"].
                for (String inst : rawInstsList) {
                    if (!insts.contains(inst)) {
                        insts.add(inst);
                    }
                }
                return insts;
            }

            // Runs on the UI thread, so the spinner may be touched here. Setting the adapter makes
            // the spinner select its first entry, which fires the institution listener and starts
            // the department load.
            protected void onPostExecute(List<String> ins) {
                setInstAdapter(ins);
                instSpinner.setEnabled(true);
            }
        }.execute();

        // Listeners are registered before the task finishes. The institution spinner has no
        // adapter yet, so its listener cannot fire before onPostExecute.
        setupListeners();
    }

    private void setupListeners() {
        instSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes insts, the same list handed to the adapter.
                selectedInst = insts.get(position);
                Log.e(null, "Loaded twice");
                Toast.makeText(LoadCourseActivity.this, "Loaded successfully", Toast.LENGTH_SHORT).show();
                // Each institution change restarts the cascade: the department list is rebuilt,
                // and its own first selection then rebuilds the levels.
                setDeptAdapter();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        deptSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDept = depts.get(position);
                setLvlAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        lvlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedLvl = durs.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loadSingleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSingleClicked();
            }
        });

        loadMultipleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMultipleClicked();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClicked();
            }
        });
    }

    private void setInstAdapter(List<String> ins) {
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ins);
        instSpinner.setAdapter(adapter);
    }

    /**
     * The institution is captured at call time and the scan runs off the UI thread because it
     * makes one database lookup per position. If another institution is picked before this thread
     * finishes, the captured value no longer equals selectedInst and the result is dropped, so an
     * older, slower thread cannot replace a newer list. The scan itself reads selectedInst
     * directly.
     */
    private void setDeptAdapter() {
        final String inst = selectedInst;
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> instDepts = getDeptsFromInst();
                final ArrayAdapter adapter = new ArrayAdapter<>(LoadCourseActivity.this, android.R.layout.simple_spinner_dropdown_item, instDepts);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!inst.equals(selectedInst)) return;
                        // depts is swapped on the UI thread together with the adapter, so
                        // depts.get(position) in the listener indexes the list actually shown.
                        depts = instDepts;
                        deptSpinner.setAdapter(adapter);
                        deptSpinner.setEnabled(true);
                    }
                });
            }
        });
        mThread.start();
    }

    /**
     * Same pattern as setDeptAdapter: the captured department drops the result if the selection
     * changed meanwhile.
     */
    private void setLvlAdapter() {
        final String dept = selectedDept;
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int dur = getDurationFromDept();
                final List<String> levels = new ArrayList<>();
                // One label per year, in steps of 100; a duration of 3 gives "100", "200", "300".
                for (int i = 0; i < dur; i++) {
                    levels.add("" + (i + 1) * 100);
                }
                final ArrayAdapter adapter = new ArrayAdapter<>(LoadCourseActivity.this, android.R.layout.simple_spinner_dropdown_item, levels);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!dept.equals(selectedDept)) return;
                        durs = levels;
                        lvlSpinner.setAdapter(adapter);
                        lvlSpinner.setEnabled(true);
                        loadSingleButton.setEnabled(true);
                        loadMultipleButton.setEnabled(true);
                        cancelButton.setEnabled(true);
                    }
                });
            }
        });
        mThread.start();
    }

    /**
     * Linear scan over positions 0 to max-1 that collects the department at every position whose
     * institution matches. A department listed at several such positions is added once per
     * position.
     */
    private List<String> getDeptsFromInst() {
        List<String> depts = new ArrayList<>();
        for (int i = 0; i < getMax(); i++) {
            if (selectedInst.equals(getInstAtPosition(i))) {
                depts.add(getDeptAtPosition(i));
            }
        }
        return depts;
    }

    /**
     * Returns the duration at the first position matching both institution and department and also
     * stores it in noOfYears. A value that is not an integer makes parseInt throw.
     */
    private int getDurationFromDept() {
        for (int i = 0; i < getMax(); i++) {
            if (selectedInst.equals(getInstAtPosition(i)) && selectedDept.equals(getDeptAtPosition(i))) {
                noOfYears = Integer.parseInt(getDurationAtPosition(i));
                return noOfYears;
            }
        }
        return DEFAULT_DURATION;
    }

    private int getMax() {
        return max;
    }

    /**
     * Runs on the AsyncTask background thread. createDataBase must succeed before openDataBase,
     * and an IOException from it is rethrown as an Error. The helper stored in myDbHelper serves
     * every later lookup and is closed in onDestroy.
     */
    public void database_calls() {
        myDbHelper = new GPACourseListDBHelper(this);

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

        max = myDbHelper.getMax("GENERAL");
        rawInstsList = myDbHelper.getDataAsList(1, "GENERAL");
    }

    @Override
    protected void onDestroy() {
        // myDbHelper is still null if the activity is destroyed before the background task assigns
        // it.
        if (myDbHelper != null) myDbHelper.close();
        super.onDestroy();
    }

    /**
     * From how the callers use them, Field2, Field3 and Field4 hold institution, department and
     * duration.
     */
    private String getInstAtPosition(int position) {
        return myDbHelper.getSome(position, "Field2", "GENERAL");
    }

    private String getDeptAtPosition(int position) {
        return myDbHelper.getSome(position, "Field3", "GENERAL");
    }

    private String getDurationAtPosition(int position) {
        return myDbHelper.getSome(position, "Field4", "GENERAL");
    }

    /**
     * Returns RESULT_OK with "dept" and "level" extras. The level is a label such as "200", or
     * null if no level was ever selected.
     */
    private void loadSingleClicked() {
        Intent i = new Intent();
        i.putExtra("dept", selectedDept);
        i.putExtra("level", selectedLvl);
        setResult(RESULT_OK, i);
        finish();
    }

    private void cancelClicked() {
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
    }

    /**
     * Same result as the single load, plus "loadSelected": the checked positions within the
     * filtered course list.
     */
    private void loadCourseClicked() {
        Intent i = new Intent();
        i.putIntegerArrayListExtra("loadSelected", loadSelectedCourses);
        i.putExtra("dept", selectedDept);
        i.putExtra("level", selectedLvl);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Keeps, in order, the entries whose Field4 value in the table named by selectedDept equals
     * fLevel. The list is copied first because it is cleared and refilled in place. Copy index i
     * is matched with table position i, so the list must be in position order. Example: [X,Y,Z]
     * with Field4 values "100","200","100" and fLevel "100" leaves [X,Z].
     */
    private void filterListByLevel(List<String> courseList, String fLevel) {
        List<String> rList = new ArrayList<>(courseList);
        courseList.clear();

        for (int i = 0; i < rList.size(); i++) {
            if (myDbHelper.getSome(i, "Field4", selectedDept).equals(fLevel)) {
                courseList.add(rList.get(i));
            }
        }
    }

    /**
     * The department name is used as the table name.
     */
    private List<String> listCourses() {
        List<String> courses = myDbHelper.getDataAsList(1, selectedDept);
        filterListByLevel(courses, selectedLvl);
        return courses;
    }

    /**
     * A non-cancelable progress dialog covers the screen while a worker thread builds the course
     * adapter. The selection dialog is then built and shown on the UI thread. Each listCourses
     * call rereads and refilters the table.
     */
    private void loadMultipleClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(R.layout.load_course_list_view, null);
        builder.setView(convertView);
        builder.setTitle(selectedDept + " " + selectedLvl);
        final ListView selectLoader = convertView.findViewById(R.id.listView1);

        final ProgressDialog mPD = new ProgressDialog(LoadCourseActivity.this);
        mPD.setMessage("Loading Courses");
        mPD.setCancelable(false);
        mPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mPD.show();
        Thread adapterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(LoadCourseActivity.this, android.R.layout.simple_list_item_checked, listCourses());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectLoader.setAdapter(adapter);
                        selectLoader.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        // Every course starts checked at its indexOf position, so the initial
                        // count equals the list size.
                        for (String s : listCourses()) {
                            selectLoader.setItemChecked(listCourses().indexOf(s), true);
                        }
                        // This label is fixed before create(); after the dialog is shown, item
                        // clicks rewrite it through getButton.
                        builder.setPositiveButton("Load " + selectLoader.getCheckedItemCount() + " course(s)", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // getCheckedItemPositions returns a SparseBooleanArray whose get
                                // returns false for positions never touched, so only checked
                                // positions are added.
                                for (int i = 0; i < listCourses().size(); i++) {
                                    if (selectLoader.getCheckedItemPositions().get(i))
                                        loadSelectedCourses.add(i);
                                }
                                loadCourseClicked();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlertDialog ad = builder.create();
                                ad.cancel();
                            }
                        });
                        final AlertDialog ad = builder.create();
                        ad.show();
                        // The progress dialog is dismissed only once the selection dialog is
                        // visible.
                        mPD.cancel();
                        selectLoader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ad.getButton(AlertDialog.BUTTON_POSITIVE).setText("Load " + selectLoader.getCheckedItemCount() + " course(s)");
                            }
                        });
                    }
                });

            }
        });
        adapterThread.start();
    }
}
