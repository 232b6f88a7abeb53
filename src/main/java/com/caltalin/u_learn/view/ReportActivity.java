/*
 * Lets the user report a problem with a quiz question by email. The course title and question
 * number come from the intent extras "courseTitle" and "no". When Send is clicked, three
 * checkboxes and a notes field build the message body. The subject joins the app's version name,
 * the course title and the question number, and the mail goes out through a system chooser.
 */
package com.caltalin.u_learn.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.caltalin.u_learn.R;

public class ReportActivity extends Activity {

	/**
	 * The message fields are rebuilt on every click, so each send reflects the current checkbox
	 * and notes state.
	 */
	private String courseTitle, no, que, ans, exp, note, emailBody;
	private CheckBox wrongQue, wrongAns, wrongExp;
	private EditText notes;
	private Button sendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			courseTitle = extras.getString("courseTitle");
			no = extras.getString("no");
		}

		wrongQue = findViewById(R.id.wrongQue);
		wrongAns = findViewById(R.id.wrongAns);
		wrongExp = findViewById(R.id.wrongExp);
		notes = findViewById(R.id.notes);
		sendBtn = findViewById(R.id.sendBtn);

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An unchecked box adds an empty string, so the body always has four
				// newline-separated lines; with only the answer box checked and the note "typo",
				// the body is "\nThere's an issue with the answer\n\ntypo".
				if (wrongQue.isChecked()) {
					que = "There's an issue with the question";
				}
				else {
					que = "";
				}
				if (wrongAns.isChecked()) {
					ans = "There's an issue with the answer";
				}
				else {
					ans = "";
				}
				if (wrongExp.isChecked()) {
					exp = "There's an issue with the explanation";
				}
				else {
					exp = "";
				}
				note = notes.getText().toString();

				emailBody = que + "\n" + ans +"\n" + exp + "\n" + note;

				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 MIME type limits the chooser to apps that handle email
				// messages.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"corrections@support.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, "U-Learn version "+getVersion()+", " + getCourseTitle() +", question " +no);
				i.putExtra(Intent.EXTRA_TEXT   , emailBody);
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(ReportActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}

			// Reads this app's own versionName from PackageManager; flag 0 requests no extra
			// package details.
			private String getVersion() {
				PackageInfo pInfo = null;
				try {
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				return pInfo.versionName;
			}
		});
	}

	/**
	 * The subject reads the title through getCourseTitle at click time, so a title set after
	 * onCreate replaces the extra in later emails.
	 */
	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getCourseTitle() {
		return courseTitle;
	}
}
