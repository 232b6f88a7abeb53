/*
 * Collects a custom course's title, author, email, lock state with password, explanation
 * availability and explanation lock from a form, and returns them to the calling activity as a
 * result intent. onCreate reads defaults from SessionManager, and when the extras carry
 * "isBeingEdited" as true it also prefills the form from the course passed under "course".
 * Submitting can first show an authorship dialog, then reaches validateAndFinish, which checks
 * title and author and packs the getters' values through CustomCourseItem.packageIntent. Each
 * getter reads the widget's current state at call time, so the result reflects the form as it is
 * at submit.
 */
package com.caltalin.u_learn.view.custom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.utils.ThemedActivity;

import java.util.ArrayList;

public class AddCustomCourseActivity extends ThemedActivity {

    /**
     * Supplies the signed-in user's name and email and whether a Google sign-in is active; these
     * become the default author and email.
     */
    private SessionManager session;

    private RadioButton lockedRadio;
    private RadioButton unlockedRadio;
    private RadioButton avRadio;
    private RadioButton unavRadio;
    private RadioButton expLock;
    private RadioButton expUnlock;
    private RadioGroup expLockRadioGroup;

    private RadioGroup editSecRadioGroup;
    private RadioGroup expAvRadioGroup;
    private EditText editSecPassEditText;
    private EditText titleEditText;
    private EditText authorEditText;

    private Button submitButton;
    private Button cancelButton;

    /**
     * These strings are overwritten by their getters on every call, so each holds only the last
     * value read, not a live copy of the form.
     */
    private String title = "";
    private String author = "";
    private String email = "";
    private String password = "";
    private String path = "";
    private String timeStamp = "";
    private String lastTimeStamp = "";

    /**
     * Stays 0 for a new course; when editing it is copied from the course, and nothing in this
     * form changes it.
     */
    private int noQuestions = 0;

    private boolean isExplained;
    private boolean isExpLocked;
    private boolean isSecured;
    private boolean isSigned;
    /**
     * Set only from the intent extra; when true, course holds the first element of the passed
     * list, and the getters for path and time stamp take their values from it.
     */
    private boolean isBeingEdited = false;

    private CustomCourseItem course;
    private Toolbar mToolbar;
    private TextView titleEditError;
    private TextView authorEditError;
    private TextView authorEmailTextView;
    private String defaultAuthor;
    private String defaultEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_custom_course);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The flag is read with a false default, so a missing key means a new course; only the
            // first element of the serialized list is used.
            if (extras.getBoolean("isBeingEdited", false)) {
                isBeingEdited = extras.getBoolean("isBeingEdited");
                ArrayList<CustomCourseItem> list = (ArrayList<CustomCourseItem>)
                        extras.getSerializable("course");
                course = list.get(0);
            }
        }


        mToolbar = findViewById(R.id.tool_bar_shadow);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleEditText = findViewById(R.id.titleEditText);
        authorEditText = findViewById(R.id.authorEditText);
        authorEmailTextView = findViewById(R.id.authorEmailText);
        editSecPassEditText = findViewById(R.id.editSecPassEditText);
        editSecRadioGroup = findViewById(R.id.editSecRadioGroup);
        expAvRadioGroup = findViewById(R.id.expAvRadioGroup);
        expLockRadioGroup = findViewById(R.id.expLockRadioGroup);
        lockedRadio = findViewById(R.id.lockedRadio);
        unlockedRadio = findViewById(R.id.unlockedRadio);
        avRadio = findViewById(R.id.avRadio);
        unavRadio = findViewById(R.id.unavRadio);
        expLock = findViewById(R.id.expLock);
        expUnlock = findViewById(R.id.expUnlock);

        submitButton = findViewById(R.id.submitButton);
        cancelButton = findViewById(R.id.cancelButton);

        session = new SessionManager(getApplicationContext());

        defaultAuthor = session.getUserDetails().get("username");
        defaultEmail = session.getUserDetails().get("userEmail");
        isSigned = session.isGoogleSignedIn();

        authorEditText.setText(defaultAuthor);
        // Without a Google sign-in the email stays empty and the locked option is disabled, so a
        // new course cannot be locked.
        if (isSigned) {
            authorEmailTextView.setText(defaultEmail);
        } else {
            lockedRadio.setEnabled(false);
        }


        // Themeing
        submitButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(AddCustomCourseActivity.this, "buttonState"));
        cancelButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(AddCustomCourseActivity.this, "buttonState"));

        // Prefilling runs after the session defaults, so the stored author and email replace them;
        // each radio pair is set from one boolean and its negation.
        if (isBeingEdited) {
            titleEditText.setText(course.getTitle());
            authorEditText.setText(course.getAuthor());
            authorEmailTextView.setText(course.getEmail());
            editSecPassEditText.setText(course.getPassword());
            lockedRadio.setChecked(course.getSecurity());
            unlockedRadio.setChecked(!course.getSecurity());
            avRadio.setChecked(course.getExpStatus());
            unavRadio.setChecked(!(course.getExpStatus()));
            expLock.setChecked(course.getExpLockStatus());
            expUnlock.setChecked(!course.getExpLockStatus());
            noQuestions = course.getNoQuestions();
            // The hint only shows when the email text is empty.
            if (getEmail() == null || getEmail().equals("")) {
                authorEmailTextView.setHint("No email provided");
            }
        }

        // The password field is only shown while locked is selected; choosing unlocked hides it
        // but keeps its text, which getPassword still returns.
        editSecRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener
                () {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.lockedRadio:
                        makeVisible(new View[]{editSecPassEditText});
                        break;
                    case R.id.unlockedRadio:
                        makeGone(new View[]{editSecPassEditText});
                        break;
                    default:
                        break;
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog appears only when editing, the author field still equals the stored
                // author, and that author is not the session user. Example: stored author "Ann",
                // user "Bob", field left as "Ann" gives the dialog; changing the field to "Carl"
                // saves at once.
                if (isBeingEdited) {
                    if (course.getAuthor().equals(getAuthor()) && !course.getAuthor()
                            .equals(defaultAuthor)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder
                                (AddCustomCourseActivity.this);
                        builder.setMessage("By editing this course, would you want to declare " +
                                "yourself as the new author?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Auth data from SessionManager
                                authorEditText.setText(defaultAuthor);
                                if (isSigned) {
                                    authorEmailTextView.setText(defaultEmail);
                                } else {
                                    authorEmailTextView.setText("");
                                }
                                Toast.makeText(AddCustomCourseActivity.this, "Author set as " +
                                        defaultAuthor, Toast.LENGTH_SHORT).show();

                                AlertDialog ad = builder.create();
                                ad.cancel();
                            }
                        });

                        builder.setNegativeButton("Nope, leave it", new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Keeping the old author is refused when the course is locked and
                                // the email field differs from the session email; otherwise the
                                // course is saved unchanged in authorship.
                                if (getSecurity() && !getEmail().equals(defaultEmail)) {
                                    Toast.makeText(AddCustomCourseActivity.this,
                                            "You cannot lock a course that was not created " +
                                                    "by YOUR email account " +
                                                    "\nBad things may happen",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    validateAndFinish();
                                }
                            }
                        });
                        builder.show();
                    } else {
                        validateAndFinish();
                    }

                } else {
                    validateAndFinish();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns no data intent.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    public String getCourseTitle() {
        // Like the other getters, this reads the widget anew and caches the value in its field
        // before returning it.
        title = titleEditText.getText().toString();
        return title;
    }

    public String getAuthor() {
        author = authorEditText.getText().toString();
        return author;
    }

    public String getEmail() {
        email = authorEmailTextView.getText().toString();
        return email;
    }

    public boolean getSecurity() {
        isSecured = lockedRadio.isChecked();
        return isSecured;
    }

    public String getPassword() {
        password = editSecPassEditText.getText().toString();
        return password;
    }

    public int getNoQuestions() {
        return noQuestions;
    }

    public boolean getExpStatus() {
        isExplained = avRadio.isChecked();
        return isExplained;
    }

    /**
     * Editing keeps the stored path so the course keeps its identity; a new course joins title,
     * author and time stamp. Every character that is not an ASCII letter or digit then becomes an
     * underscore. Example: "My Course" and "Ann-B" start the path as "My_CourseAnn_B".
     */
    public String getPath() {
        if (isBeingEdited) { path = course.getPath(); } else {
            path = getCourseTitle() + getAuthor() + getTimeStamp();
        }
        return path.replaceAll("[^a-z0-9A-Z]", "_");
    }

    public boolean getExpLockStatus() {
        isExpLocked = expLock.isChecked();
        return isExpLocked;
    }

    public String getTimeStamp() {
        // Editing keeps the original stamp. For a new course each call asks BaseUtils again, so
        // the stamps inside the path, the time stamp and the last time stamp come from separate
        // calls.
        if (isBeingEdited) { timeStamp = course.getTimeStamp(); } else {
            timeStamp = getLastTimeStamp();
        }

        return timeStamp;
    }

    public String getLastTimeStamp() {
        // Called for both new and edited courses, so an edited course keeps its original stamp but
        // gets a freshly fetched last stamp.
        return BaseUtils.getDefaultTimeStamp();
    }


    /**
     * Hides each view without keeping its space in the layout.
     */
    private void makeGone(View[] views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.GONE);
        }

    }

    /**
     * Shows each given view again.
     */
    private void makeVisible(View[] views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops colons and turns spaces, hyphens and asterisks into underscores; "a b:c-d" becomes
     * "a_bc_d".
     */
    private String removeColonFromString(String oldString) {
        return oldString.replace(":", "").replace(" ", "_").replace("-", "_")
                .replace("*", "_");
    }

    private void validateAndFinish() {
        // The && short-circuits, so when both fields are empty only the title error is set and
        // focused; the author check runs on a later submit.
        if (validateTitle() && validateAuthor()) {
            Intent data = new Intent();
            // Arguments are gathered in this order, so getPath and getTimeStamp each make their
            // own time stamp call before getLastTimeStamp.
            CustomCourseItem.packageIntent(data, getCourseTitle(), getAuthor(), getEmail(),
                    getSecurity(), getPassword(), getNoQuestions(), getExpStatus(), getPath(),
                    getExpLockStatus(), getTimeStamp(), getLastTimeStamp());
            setResult(RESULT_OK, data);

            finish();
        }
    }

    private boolean validateTitle() {
        boolean valid = true;

        // Only an exactly empty title fails; a title of spaces passes.
        if (getCourseTitle().equals("")) {
            titleEditText.setError("You need to title this Course");
            titleEditText.requestFocus();
            valid = false;
        }

        return valid;
    }

    private boolean validateAuthor() {
        boolean valid = true;

        // Same rule as the title: an empty author sets an error and focus, and whitespace passes.
        if (getAuthor().equals("")) {
            authorEditText.setError("This course needs an author");
            authorEditText.requestFocus();
            valid = false;
        }

        return valid;
    }
}
