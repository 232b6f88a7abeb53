/*
 * Runs a GPA calculator screen with two fixed course rows from the layout and extra rows that the
 * user adds or removes at runtime. Each extra row n gets view ids 1000+n, 2000+n and 3000+n, and
 * `no` counts every shown row, so the calculate, save and restore code can find rows again with
 * findViewById. The load menu opens LoadCourseActivity, and its result drives reading courses from
 * the SQLite helper, filtering them by level, and attaching autocomplete adapters. Picking a
 * suggestion fills that row's credit field from the database on a worker thread. The calculate
 * button sums credit times grade points over all rows and shows the GPA in a dialog.
 */
package com.caltalin.u_learn.view.casual;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.GPACourseListDBHelper;
import com.caltalin.u_learn.utils.ThemedActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GPACalculator extends ThemedActivity {

	private FloatingActionButton addButton, removeButton, calculateButton;
	private TableLayout Table;
	private AutoCompleteTextView courseEdit1, courseEdit2;
	private EditText gradeEdit1, creditEdit1, gradeEdit2, creditEdit2;
	/**
	 * Loop counters that the calculate handler resets to 2 on each click, so the dynamic row index
	 * starts after the two fixed rows.
	 */
	private int calc, init, first;
	private String letterGrade, level, tableDept;
	/**
	 * Number of course rows on screen, including the two fixed ones; dynamic rows use the indexes
	 * 2 to no-1.
	 */
	private int no = 2;
	private int enter;
	private List<String> originalCourses;
	/**
	 * Next row index that createDynamicViews builds; it moves apart from `no`, so callers keep the
	 * two in step.
	 */
	private int count = 2;
	/**
	 * Output slot of convertGradeToNum; each call overwrites it, so callers must read it right
	 * after the call.
	 */
	private double grade;
	private int credit, max;

	private GPACourseListDBHelper myDbHelper;
	private ArrayAdapter<String> adapter;
	private List<String> courses = new ArrayList<>();
	private static final int REQUEST_CODE = 1;
	/**
	 * Scratch copies of the dynamic rows' contents; element k belongs to row k+2.
	 */
	private ArrayList<String> enteredCourse = new ArrayList<>();
	private ArrayList<Integer> enteredCredit = new ArrayList<>();
	private ArrayList<Integer> loadSelectedCourses = new ArrayList<>();
	private ArrayList<String> enteredGrade = new ArrayList<>();
	private int creditSum;
	private double creditxGradeSum;

	private TableRow tr;

	private Toolbar mToolbar;

	/**
	 * Binds the layout views and sets the keyboard types: numeric for credits and capitals for
	 * grades. It also installs the add, remove and calculate handlers, which share `no`, `tr` and
	 * the entered lists with the rest of the class.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpa_calculator);
		mToolbar = findViewById(R.id.tool_bar_shadow);
		Table= findViewById(R.id.Table);
		addButton = findViewById(R.id.addButton);
		removeButton = findViewById(R.id.removeButton);
		calculateButton = findViewById(R.id.calculateButton);
		courseEdit1 = findViewById(R.id.courseEdit1);
		creditEdit1 = findViewById(R.id.creditEdit1);
		gradeEdit1 = findViewById(R.id.gradeEdit1);
		courseEdit2 = findViewById(R.id.courseEdit2);
		creditEdit2 = findViewById(R.id.creditEdit2);
		gradeEdit2 = findViewById(R.id.gradeEdit2);

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));
		removeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_white_24dp));
		calculateButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_gpa_cal));
		courseEdit1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		creditEdit1.setInputType(InputType.TYPE_CLASS_NUMBER);
		gradeEdit1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		courseEdit2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		creditEdit2.setInputType(InputType.TYPE_CLASS_NUMBER);
		gradeEdit2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);


		//This is the script for when the add Button is clicked
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The 1000 cap keeps the ids apart: at most row 999 gives course id 1999, below
				// the credit range that starts at 2000.
				if(no < 1000) {
					tr = new TableRow(GPACalculator.this);
					//It will create the course entry dynamically
					TextView spacer = new TextView(GPACalculator.this);

					// The row and a spacer are appended as a pair, so each dynamic entry takes two
					// table children; the remove code relies on this.
					Table.addView(tr);
					Table.addView(spacer);
					TextView number = new TextView(GPACalculator.this);
					AutoCompleteTextView courseEdit = (AutoCompleteTextView) GPACalculator.this.getLayoutInflater().inflate(R.layout.auto_complete_text_view_material, null);
					EditText creditEdit = (EditText) GPACalculator.this.getLayoutInflater().inflate(R.layout.edittext_material, null);
					EditText gradeEdit = (EditText) GPACalculator.this.getLayoutInflater().inflate(R.layout.edittext_material, null);

					// Suggestions are attached only once a department was loaded, because the
					// adapter and the click lookup need the course lists and tableDept.
					if(tableDept != null) {
						setUpCourseAdapters();
						courseEdit.setAdapter(adapter);
						setItemClickListener(courseEdit, creditEdit);
					}

					// Rows are labelled from 1, so with no = 2 the new row reads "3.)".
					number.setText((no + 1) + ".)");

					// These ids are the only link the calculate, save and restore code has to this
					// row's fields.
					courseEdit.setId(1000 + no);
					creditEdit.setId(2000 + no);
					gradeEdit.setId(3000 + no);
					courseEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					creditEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					gradeEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

					tr.addView(number);
					tr.addView(courseEdit);
					tr.addView(creditEdit);
					tr.addView(gradeEdit);

					TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					// The weights 1:5:1:1 split the row width, so the course field gets 5/8 of it
					// and the other columns 1/8 each.
					TableRow.LayoutParams rowParams1 = new TableRow.LayoutParams(
							0,
							TableRow.LayoutParams.WRAP_CONTENT, 1);
					TableRow.LayoutParams rowParams2 = new TableRow.LayoutParams(
							0,
							TableRow.LayoutParams.WRAP_CONTENT, 5);
					TableRow.LayoutParams rowParams3 = new TableRow.LayoutParams(
							0,
							TableRow.LayoutParams.WRAP_CONTENT, 1);
					TableRow.LayoutParams rowParams4 = new TableRow.LayoutParams(
							0,
							TableRow.LayoutParams.WRAP_CONTENT, 1);

					rowParams1.bottomMargin = 3;
					rowParams1.topMargin = 3;
					rowParams1.leftMargin = 2;
					rowParams1.rightMargin = 2;
					rowParams2.bottomMargin = 3;
					rowParams2.topMargin = 3;
					rowParams2.leftMargin = 0;
					rowParams2.rightMargin = 3;
					rowParams3.bottomMargin = 3;
					rowParams3.topMargin = 3;
					rowParams3.leftMargin = 4;
					rowParams3.rightMargin = 4;
					rowParams4.bottomMargin = 3;
					rowParams4.topMargin = 3;
					rowParams4.leftMargin = 3;
					rowParams4.rightMargin = 3;
					tr.setLayoutParams(rowParams);
					number.setLayoutParams(rowParams1);
					courseEdit.setLayoutParams(rowParams2);
					creditEdit.setLayoutParams(rowParams3);
					gradeEdit.setLayoutParams(rowParams4);
					// The increment comes last, so every id and the label above used the old `no`
					// as this row's index.
					no++;
				}
			}
		});

		//This is the code for when someone hits the remove button.
		removeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two fixed rows from the layout are never removed.
				if(no > 2) {
					//Remove the dynamically created course entry fields
					tr = new TableRow(GPACalculator.this);
					// Drops the last appended row and spacer, which are the two children starting
					// at index no*2-1; for example, no = 3 removes children 5 and 6.
					Table.removeViews((no * 2) - 1, 2);
					no--;
				}
			}
		});

		//This is the code that will be run when the calculate gpa button is clicked
		calculateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Reset gpa program
				enteredCourse.clear();
				enteredCredit.clear();
				enteredGrade.clear();
				// Counters and sums are reset so that repeated clicks do not add onto the previous
				// result.
				init = 2;
				calc = 2;
				first = 2;
				creditSum = 0;
				creditxGradeSum = 0;

				//This is the section that will store the dynamically created input fields.(including within a list.)
				while(init < no){
					AutoCompleteTextView courser= findViewById(init + 1000);
					EditText crediter= findViewById(init + 2000);
					EditText grader = findViewById(init + 3000);

					String coursef = courser.getText().toString();
					String creditef = crediter.getText().toString();
					String gradef = grader.getText().toString();

					enteredCourse.add(coursef);
					if(!creditef.equals("")){
						// A credit string too long for an int makes parseInt throw here.
						enteredCredit.add(Integer.parseInt(creditef));
					}else{
						enteredCredit.add(0);
					}
					enteredGrade.add(gradef);

					init++;
				}
				// Total credits of the dynamic rows; index calc-2 maps row calc to its list slot.
				while(calc < no){
					//Section calculates the sum of all the credits that we are running the gpa against.
					creditSum += enteredCredit.get(calc-2);

					calc++;
				}
				while(first < no){
					//Section uses the number credit hours and converts the grade to a number. It also sums this number for the final calculation.
					letterGrade = enteredGrade.get(first-2).toUpperCase();
					credit = enteredCredit.get(first-2);

					//Convert the letter grade to a number.
					convertGradeToNum(letterGrade);
					creditxGradeSum += credit * grade;

					first++;
				}

				//This section totals the two fixed course rows that are not dynamically created.
				String credit11 = creditEdit1.getText().toString();
				if(credit11.equals("")){credit11 = "0";}
				String credit21 = creditEdit2.getText().toString();
				if(credit21.equals("")){credit21 = "0";}
				int creditSum1 = Integer.parseInt(credit11) + Integer.parseInt(credit21);

				String grade1 = gradeEdit1.getText().toString().toUpperCase();
				convertGradeToNum(grade1);
				// The product must be taken before the next convertGradeToNum call overwrites
				// `grade`.
				Double creditxGrade1 = Integer.parseInt(credit11) * grade;
				String grade2 = gradeEdit2.getText().toString().toUpperCase();
				convertGradeToNum(grade2);

				Double creditxGrade2 = Integer.parseInt(credit21) * grade;
				//Adds the above totaled first set to total from other input fields.
				Double creditxGradeSum1 = creditxGrade1 + creditxGrade2;
				int creditSum2 = creditSum + creditSum1;
				Double creditxGradeSum2 = creditxGradeSum + creditxGradeSum1;

				//Does final gpa calculation
				Double GPA2 = creditSum2 == 0 ? 0.0 : (creditxGradeSum2)/(creditSum2);

				AlertDialog.Builder builder = new AlertDialog.Builder(GPACalculator.this);
				builder.setTitle("Your GPA");
				// The course count is `no`, so it includes every shown row, even empty ones.
				builder.setMessage("Number of Courses = "+no+"\nTotal Credit Load = "+creditSum2+"\nGPA = "+GPA2);

				builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						AlertDialog ad = builder.create();
						ad.cancel();
					}
				});

				builder.show();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gpa_calc, menu);
		return true;
	}

	/**
	 * The load item starts LoadCourseActivity for a result, and onActivityResult handles the reply
	 * under REQUEST_CODE.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();

		if (id == R.id.action_load) {
			Intent i = new Intent(GPACalculator.this, LoadCourseActivity.class);
			startActivityForResult(i, REQUEST_CODE);
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}


	//Code for the converting of the letter grades to numbers
	public void convertGradeToNum(String grades) {
		switch (grades) {
			case "A":
				grade = 5;
				break;
			case "B":
				grade = 4;
				break;
			case "C":
				grade = 3;
				break;
			case "D":
				grade = 2;
				break;
			case "E":
				grade = 1;
				break;
			case "F":
				grade = 0;
				break;
			default:
				grade = 0;
				break;
		}
	}

	/**
	 * Builds one dynamic row like the add handler, but indexes it by `count` instead of `no` and
	 * attaches no adapter. It only advances `count`, so the caller adjusts `no`. With
	 * isPrePopulated it fills the fields from the entered lists at slot count-2, so those lists
	 * must already hold that slot.
	 */
	public void createDynamicViews(boolean isPrePopulated) {

		tr = new TableRow(GPACalculator.this);
		//It will create the course entry dynamically
		TextView spacer = new TextView(GPACalculator.this);

		Table.addView(tr);
		Table.addView(spacer);
		TextView number = new TextView(GPACalculator.this);
		AutoCompleteTextView courseEdit = (AutoCompleteTextView) GPACalculator.this.getLayoutInflater().inflate(R.layout.auto_complete_text_view_material, null);
		EditText creditEdit = (EditText) GPACalculator.this.getLayoutInflater().inflate(R.layout.edittext_material, null);
		EditText gradeEdit = (EditText) GPACalculator.this.getLayoutInflater().inflate(R.layout.edittext_material, null);
		

		number.setText((count + 1) + ".)");

		courseEdit.setId(1000 + count);
		creditEdit.setId(2000 + count);
		gradeEdit.setId(3000 + count);
		if (isPrePopulated) {
			courseEdit.setText(enteredCourse.get(count - 2));
			creditEdit.setText("" + String.valueOf(enteredCredit.get(count - 2)));
			gradeEdit.setText(enteredGrade.get(count - 2));
		}
		// setFreezesText makes the course field keep its text in its own saved state.
		courseEdit.setFreezesText(true);
		courseEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		creditEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		gradeEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		tr.addView(number);
		tr.addView(courseEdit);
		tr.addView(creditEdit);
		tr.addView(gradeEdit);

		TableRow.LayoutParams rowParams1 = new TableRow.LayoutParams(
				0,
				TableRow.LayoutParams.WRAP_CONTENT, 1);
		TableRow.LayoutParams rowParams2 = new TableRow.LayoutParams(
				0,
				TableRow.LayoutParams.WRAP_CONTENT, 5);
		TableRow.LayoutParams rowParams3 = new TableRow.LayoutParams(
				0,
				TableRow.LayoutParams.WRAP_CONTENT, 1);
		TableRow.LayoutParams rowParams4 = new TableRow.LayoutParams(
				0,
				TableRow.LayoutParams.WRAP_CONTENT, 1);

		rowParams1.bottomMargin = 3;
		rowParams1.topMargin = 3;
		rowParams1.leftMargin = 2;
		rowParams1.rightMargin = 2;
		rowParams2.bottomMargin = 3;
		rowParams2.topMargin = 3;
		rowParams2.leftMargin = 0;
		rowParams2.rightMargin = 3;
		rowParams3.bottomMargin = 3;
		rowParams3.topMargin = 3;
		rowParams3.leftMargin = 4;
		rowParams3.rightMargin = 4;
		rowParams4.bottomMargin = 3;
		rowParams4.topMargin = 3;
		rowParams4.leftMargin = 3;
		rowParams4.rightMargin = 3;

		number.setLayoutParams(rowParams1);
		courseEdit.setLayoutParams(rowParams2);
		creditEdit.setLayoutParams(rowParams3);
		gradeEdit.setLayoutParams(rowParams4);
		count++;
	}

	/**
	 * Removes the last row and spacer pair repeatedly until only the two fixed rows remain.
	 */
	private void resetDynamicViews() {
		while (no > 2) {
			Table.removeViews((no * 2) - 1, 2);
			no--;
		}
	}

	/**
	 * Reloads the course list from the database, filters it by the current level, and gives that
	 * fresh adapter to every dynamic row. The fixed rows are handled by the callers.
	 */
	private void initiateDynamicAdapters() {
		database_calls();
		filterListByLevel(courses, level);
		setUpCourseAdapters();
		for (int i = 2; i < no; ++i) {
			AutoCompleteTextView courser = findViewById(i + 1000);
			EditText crediter = findViewById(i + 2000);
			courser.setAdapter(adapter);
			setItemClickListener(courser, crediter);
		}
	}

	/**
	 * When a suggestion is picked, its text is looked up in originalCourses, the unfiltered list
	 * whose positions match database rows. The "Field3" value of that row is fetched off the main
	 * thread. edit.post hands the result back to the UI thread, because views may only be changed
	 * there.
	 */
	private void setItemClickListener(final AutoCompleteTextView auto, final EditText edit) {
		auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
				Thread mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						String courseToLoad = (String) parent.getAdapter().getItem(position);
						int index = originalCourses.indexOf(courseToLoad);
						final String creditLoad = myDbHelper.getSome(index, "Field3", tableDept);
						edit.post(new Runnable() {
							@Override
							public void run() {
								edit.setText(creditLoad);
							}
						});
					}
				});
				mThread.start();
			}
		});
	}

	/**
	 * loadSelectedCourses holds positions in the level-filtered `courses` list. The first two go
	 * to the fixed rows and the rest each get a new dynamic row. Credits are found through the
	 * course's position in originalCourses.
	 */
	private void populateLoadedSelectCourses() {
		// After the reset `no` is 2. onActivityResult set `count` to 2, so for i >= 2 the row just
		// built has index i and findViewById(i + 1000) finds it.
		resetDynamicViews();
		filterListByLevel(courses, level);

		int size = loadSelectedCourses.size();
		for (int i = 0; i < size; ++i) {
			if (i == 0) {
				courseEdit1.setText(courses.get(loadSelectedCourses.get(i)));
				int index = originalCourses.indexOf(courses.get(loadSelectedCourses.get(i)));
				creditEdit1.setText(myDbHelper.getSome(index, "Field3", tableDept));
			}

			if (i == 1) {
				courseEdit2.setText(courses.get(loadSelectedCourses.get(i)));
				int index = originalCourses.indexOf(courses.get(loadSelectedCourses.get(i)));
				creditEdit2.setText(myDbHelper.getSome(index, "Field3", tableDept));
			}

			if (i >= 2) {
				createDynamicViews(false);
				// createDynamicViews advances only `count`, so `no` is raised here to keep
				// calculate and save aware of the new row.
				no++;
				AutoCompleteTextView courser = findViewById(i + 1000);
				EditText crediter = findViewById(i + 2000);
				courser.setText(courses.get(loadSelectedCourses.get(i)));
				int index = originalCourses.indexOf(courses.get(loadSelectedCourses.get(i)));
				crediter.setText(myDbHelper.getSome(index, "Field3", tableDept));
			}
		}
	}

	/**
	 * Filters the list in place, so callers keep the same list object. Item i is kept when
	 * database row i's "Field4" equals fLevel. This needs the list in database row order, so it
	 * must run on an unfiltered list. A null fLevel matches nothing and leaves the list empty.
	 */
	private void filterListByLevel(List<String> courseList, String fLevel) {
		String courseLevel;
		List<String> rList = new ArrayList<>(courseList);
		courseList.clear();
		for (int i = 0; i < rList.size(); ++i) {
			courseLevel = myDbHelper.getSome(i, "Field4", tableDept);
			if(courseLevel.equals(fLevel)) {
				courseList.add(rList.get(i));
			}
		}
	}
	/**
	 * Closing the previous helper first means that repeated loads replace the connection instead
	 * of adding one. A failed database creation becomes an Error, and SQLException is rethrown. On
	 * success `courses` is replaced with the unfiltered column-1 list for tableDept.
	 */
	private void database_calls(){
		//Loads the course list from the sqlite database
		if (myDbHelper != null) myDbHelper.close();
		myDbHelper = new GPACourseListDBHelper(GPACalculator.this);
		try {

			myDbHelper.createDataBase();

		} catch (IOException ioe) {

			throw new Error("Unable to create database");

		}

		try {

			myDbHelper.openDataBase();

		}catch(SQLException sqle){

			throw sqle;

		}

		courses = myDbHelper.getDataAsList(1, tableDept);
		max = myDbHelper.getMax(tableDept);
	}

	/**
	 * Copies the dynamic rows' text into the lists because those views are rebuilt from scratch
	 * after recreation. `no`, the department, the level and both course lists are saved alongside.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		//This is the section that will store the dynamically created input fields.(including within a list.)
		enteredCourse.clear();
		enteredCredit.clear();
		enteredGrade.clear();
		enter = 2;
		while(enter < no){
			EditText courser= findViewById(enter + 1000);
			EditText crediter= findViewById(enter + 2000);
			EditText grader = findViewById(enter + 3000);

			String coursef = courser.getText().toString();
			String creditef = crediter.getText().toString();
			String gradef = grader.getText().toString();

			enteredCourse.add(coursef);
			if(!creditef.equals("")){
				enteredCredit.add(Integer.parseInt(creditef));
			}else{
				enteredCredit.add(0);
			}
			enteredGrade.add(gradef);

			enter++;
		}
        savedInstanceState.putInt("no", no);
		savedInstanceState.putStringArrayList("enteredCourse", enteredCourse);
		savedInstanceState.putIntegerArrayList("enteredCredit", enteredCredit);
		savedInstanceState.putStringArrayList("enteredGrade", enteredGrade);
		savedInstanceState.putString("tableDept", tableDept);
		savedInstanceState.putString("level", level);
		savedInstanceState.putStringArrayList("courses", (ArrayList<String>)courses);
		savedInstanceState.putStringArrayList("originalCourses", (ArrayList<String>) originalCourses);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		no = savedInstanceState.getInt("no", 2);
		enteredCourse = savedInstanceState.getStringArrayList("enteredCourse");
		enteredCredit = savedInstanceState.getIntegerArrayList("enteredCredit");
		enteredGrade = savedInstanceState.getStringArrayList("enteredGrade");
		tableDept = savedInstanceState.getString("tableDept");
		level = savedInstanceState.getString("level");
		courses = savedInstanceState.getStringArrayList("courses");
		originalCourses = savedInstanceState.getStringArrayList("originalCourses");

		// The fixed rows get an adapter over the restored `courses`; initiateDynamicAdapters below
		// builds a new one only for the dynamic rows.
		if(tableDept != null) {
			setUpCourseAdapters();
			courseEdit1.setAdapter(adapter);
			setItemClickListener(courseEdit1, creditEdit1);
			courseEdit2.setAdapter(adapter);
			setItemClickListener(courseEdit2, creditEdit2);
		}

		while (count < no) {
			createDynamicViews(true);
		}

		if(tableDept != null) {
			initiateDynamicAdapters();
		}
	}

	@Override
	protected void onDestroy() {
		if (myDbHelper != null) myDbHelper.close();
		super.onDestroy();
	}

	/**
	 * Replaces the shared `adapter` field. Views that were given the earlier adapter keep it.
	 */
	private void setUpCourseAdapters() {
		adapter = new ArrayAdapter<>(GPACalculator.this,
				android.R.layout.simple_spinner_dropdown_item, courses);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				count = 2;
				if (data != null && data.hasExtra("dept")) {
					tableDept = data.getStringExtra("dept");
					level = data.getStringExtra("level");
					database_calls();
					// The copy is taken before filtering, so positions in originalCourses still
					// match database rows.
					originalCourses = new ArrayList<>(courses);
					filterListByLevel(courses, level);
					setUpCourseAdapters();
					courseEdit1.setAdapter(adapter);
					setItemClickListener(courseEdit1, creditEdit1);
					courseEdit2.setAdapter(adapter);
					setItemClickListener(courseEdit2, creditEdit2);
					initiateDynamicAdapters();
				}
				if (data != null && data.hasExtra("loadSelected")) {
					loadSelectedCourses = data.getIntegerArrayListExtra("loadSelected");
					database_calls();
					populateLoadedSelectCourses();
				}
			}
		}
	}
}
