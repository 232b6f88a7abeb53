/*
 * Shows the details of one custom course taken from the launching Intent, and lets the user start
 * it, edit its metadata, add questions, or send its exported file over Bluetooth. The course lives
 * both in `course` and in the one-element list `courseReference`, which the editor receives.
 * Whenever the course changes, both are replaced and assignDetailsAndListeners rebinds the texts
 * and click handlers. Edit and add-question results come back through onActivityResult, which
 * saves them with CustomCourseDBHelper. Sharing goes export, then a Bluetooth enable request if
 * needed, then performBluetoothSend, and finish reports whether anything was edited.
 */
package com.caltalin.u_learn.view.custom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.utils.ThemedActivity;
import com.caltalin.u_learn.view.ModeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomCourseActivity extends ThemedActivity {


    /**
     * Request codes that onActivityResult uses to tell results apart; the two Bluetooth codes
     * differ only so that, once Bluetooth is enabled, the send resumes with the file extension
     * that was chosen.
     */
    private static final int EDIT_COURSE_REQUEST_CODE = 0;
    private static final int ADD_QUESTIONS_REQUEST_CODE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_ENABLE_BT_ZIP = 3;
    /**
     * Suffixes appended to the course title to name the exported file, e.g. title "Math" gives
     * "Math.ufx" or "Math_ufx.zip".
     */
    private static final String ULEARN_FILE_EXTENSION = ".ufx";
    private static final String ULEARN_ZIP_FILE_EXTENSION = "_ufx.zip";
    private Toolbar mToolbar;
    private TextView courseTitleTextView;
    private TextView authorTextView;
    private TextView authorEmailTextView;
    private TextView noQuestionsTextView;
    private TextView expStatusTextView;
    private TextView editSecTextView;
    private TextView lastDateTextView;
    private TextView dateTextView;
    private Button startButton;
    private Button editButton;
    private Button addQuestionsButton;
    private Button shareButton;
    private TextView shareHelpText;
    /**
     * Only ever set to true in this class, just before the editor or question list is launched,
     * and passed to the editor as the "isBeingEdited" extra.
     */
    private boolean isBeingEdited;
    private CustomCourseDBHelper customDBHelper;
    /**
     * Becomes true after any successful edit or add-questions result; saved across recreation and
     * returned to the caller by finish.
     */
    private boolean wasEdited;
    private CustomCourseItem course;
    private SessionManager session;
    private String currentAuthor;
    private boolean isSignedIn;
    private String currentAuthorEmail;

    /**
     * Package and class of the Bluetooth share activity found by performBluetoothSend, used to
     * target the send intent explicitly.
     */
    private String packageName = null;
    private String className = null;
    private boolean found;
    private BluetoothAdapter mBA;
    ListView btLoader;
    ArrayAdapter<String> adapter;



    /**
     * Holds exactly the current course; the editor receives this whole list as the Serializable
     * "course" extra, so it must be cleared and refilled whenever `course` is replaced.
     */
    private ArrayList<CustomCourseItem> courseReference = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_course);
        Intent intent = getIntent();
        // The course is rebuilt from the launching intent's extras.
        course = new CustomCourseItem(intent);
        courseReference.add(course);

        //Set up toolbar
        mToolbar = findViewById(R.id.tool_bar_shadow);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        courseTitleTextView = findViewById(R.id.courseTitleTextView);
        authorTextView = findViewById(R.id.authorTextView);
        authorEmailTextView = findViewById(R.id.authorEmailTextView);
        noQuestionsTextView = findViewById(R.id.noQuestionsTextView);
        expStatusTextView = findViewById(R.id.expStatusTextView);
        editSecTextView = findViewById(R.id.editSecTextView);
        dateTextView = findViewById(R.id.dateTextView);
        lastDateTextView = findViewById(R.id.lastDateTextView);
        startButton = findViewById(R.id.startButton);
        editButton = findViewById(R.id.editButton);
        shareButton = findViewById(R.id.shareButton);
        addQuestionsButton = findViewById(R.id.addQuestionsButton);
        shareHelpText = findViewById(R.id.shareHelpText);

        // Each button gets the theme's "buttonState" drawable so it matches the active
        // ThemedActivity theme.
        startButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(this, "buttonState"));
        editButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(this, "buttonState"));
        shareButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(this, "buttonState"));
        addQuestionsButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(this, "buttonState"));


        session = new SessionManager(getApplicationContext());
        // The signed-in user's e-mail is compared later with the course e-mail to decide whether a
        // locked course can still be changed behind a password.
        currentAuthor = session.getUserDetails().get("username");
        currentAuthorEmail = session.getUserDetails().get("userEmail");
        isSignedIn = session.isGoogleSignedIn();

        shareHelpText.setText(Html.fromHtml("<u>Having trouble sharing questions?</u>"));


       // Must run after the views are found and the session is read, because it reads
       // currentAuthorEmail and sets every text view.
       assignDetailsAndListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps unreported edits and the latest course when the activity is recreated, instead of
        // falling back to the original intent data.
        savedInstanceState.putBoolean("wasEdited", wasEdited);
        savedInstanceState.putSerializable("course", course);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        wasEdited = savedInstanceState.getBoolean("wasEdited", false);
        course = (CustomCourseItem) savedInstanceState.getSerializable("course");
        // Rebuilds the list so the editor receives the restored course rather than the one added
        // in onCreate.
        courseReference.clear();
        courseReference.add(course);
        assignDetailsAndListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The returned intent carries the updated course: it is rebuilt, written to its database
        // at course.getPath(), mirrored into the list, and the screen is refreshed.
        if(resultCode == RESULT_OK && requestCode == EDIT_COURSE_REQUEST_CODE) {
            wasEdited = true;
            course = new CustomCourseItem(data);
            customDBHelper = new CustomCourseDBHelper(this, course.getPath());
            customDBHelper.updateCustomCourse(course);
            courseReference.clear();
            courseReference.add(course);
            assignDetailsAndListeners();

        }
        // Same steps as the edit result, for changes made in the question list.
        if (resultCode == RESULT_OK && requestCode == ADD_QUESTIONS_REQUEST_CODE) {
            wasEdited = true;
            course = new CustomCourseItem(data);
            customDBHelper = new CustomCourseDBHelper(this, course.getPath());
            customDBHelper.updateCustomCourse(course);
            courseReference.clear();
            courseReference.add(course);
            assignDetailsAndListeners();
        }
        // The user accepted the system's Bluetooth enable prompt; any other result is ignored, so
        // the share just stops.
        if(resultCode == RESULT_OK && requestCode == REQUEST_ENABLE_BT)
        {
            performBluetoothSend(ULEARN_FILE_EXTENSION);
        }
        if(resultCode == RESULT_OK && requestCode == REQUEST_ENABLE_BT_ZIP)
        {
            performBluetoothSend(ULEARN_ZIP_FILE_EXTENSION);
        }
    }

    /**
     * Asks for the course password before changing a locked course; action "edit" opens the
     * editor, and any other value opens the question list. The password check is an exact,
     * case-sensitive string comparison with course.getPassword(), and a mismatch only shows a
     * toast.
     */
    @SuppressLint("InflateParams")
    private void createPasswordRequest(String action){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.request_edit_password, null);
        builder.setTitle("Security Check");
        builder.setView(convertView);
        TextView detailTextView = convertView.findViewById(R.id.detailTextView);
        final EditText passwordEditText = convertView.findViewById(R.id.passwordEditText);
        detailTextView.setText("Please provide the password for the course " + course.getTitle()
                + " by " + course.getEmail());

        if(action.equals("edit")){
            builder.setPositiveButton("EDIT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(passwordEditText.getText().toString().equals(course.getPassword()))
                    {
                        Intent i = new Intent(CustomCourseActivity.this, AddCustomCourseActivity.class);
                        Bundle bunduru = new Bundle();
                        // Same extras as the unprotected edit path, so the editor cannot tell
                        // which path launched it apart from the password step.
                        bunduru.putSerializable("course", courseReference);
                        i.putExtras(bunduru);
                        i.putExtra("isBeingEdited", isBeingEdited);
                        startActivityForResult(i, EDIT_COURSE_REQUEST_CODE);
                    }
                    else
                    {
                        Toast.makeText(CustomCourseActivity.this, "Wrong Password", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else{
            builder.setPositiveButton("ADD QUESTIONS", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if(passwordEditText.getText().toString().equals(course.getPassword()))
                    {
                        Intent i = new Intent(CustomCourseActivity.this, CustomQuestionList.class);
                        // The question list only needs the course path; the updated course comes
                        // back in the result intent.
                        i.putExtra("path", course.getPath());
                        startActivityForResult(i, ADD_QUESTIONS_REQUEST_CODE);
                    }
                    else
                    {
                        Toast.makeText(CustomCourseActivity.this, "Wrong Password", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog ad = builder.create();
                ad.cancel();
            }
        });
        // create an alert dialog
        builder.show();
    }

    /**
     * Fills every text view from `course` and replaces all click handlers, so calling it again
     * after the course changes also re-evaluates whether edits need a password.
     */
    private void assignDetailsAndListeners() {
        courseTitleTextView.setText("Course Title: " + course.getTitle());
        authorTextView.setText("Author: " + course.getAuthor());
        authorEmailTextView.setText("Author's e-mail: " + course.getEmail());
        noQuestionsTextView.setText("Number of Questions: " + course.getNoQuestions());
        expStatusTextView.setText("Explanations: " + (course.getExpStatus() ? "Available" : "Unavailable"));
        // getSecurity() true means the course is locked, shown as "Editable: No".
        editSecTextView.setText("Editable: " + (course.getSecurity() ? "No" : "Yes"));
        dateTextView.setText("Created: " + course.getTimeStamp());
        lastDateTextView.setText("Last Modified: " + course.getLastTimeStamp());

        // By default the edit buttons are enabled only for unlocked courses.
        editButton.setEnabled(!course.getSecurity());
        addQuestionsButton.setEnabled(!course.getSecurity());

        // A locked course whose e-mail matches the signed-in user's e-mail gets its buttons back,
        // guarded by the password dialog. A locked course from someone else keeps both buttons
        // disabled, though the direct-launch handlers below are still attached. An unlocked course
        // launches directly with no password.
        if(course.getSecurity() && course.getEmail().equals(currentAuthorEmail))
        {
            editButton.setEnabled(true);
            addQuestionsButton.setEnabled(true);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isBeingEdited = true;
                    createPasswordRequest("edit");
                }
            });

            addQuestionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isBeingEdited = true;
                    createPasswordRequest("add");
                }
            });
        }
        else{
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isBeingEdited = true;
                    Intent i = new Intent(CustomCourseActivity.this, AddCustomCourseActivity.class);
                    Bundle bunduru = new Bundle();
                    bunduru.putSerializable("course", courseReference);
                    i.putExtras(bunduru);
                    i.putExtra("isBeingEdited", isBeingEdited);
                    startActivityForResult(i, EDIT_COURSE_REQUEST_CODE);
                }
            });

            addQuestionsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isBeingEdited = true;
                    Intent i = new Intent(CustomCourseActivity.this, CustomQuestionList.class);
                    i.putExtra("path", course.getPath());
                    startActivityForResult(i, ADD_QUESTIONS_REQUEST_CODE);
                }
            });

        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ModeActivity receives the course path, question count, title and both
                // explanation flags.
                Intent i = new Intent(CustomCourseActivity.this, ModeActivity.class);
                i.putExtra("coursePath", course.getPath());
                i.putExtra("noQuestions", course.getNoQuestions());
                i.putExtra("courseTitle",course.getTitle());
                i.putExtra("isExpPresent", course.getExpStatus());
                i.putExtra("isExpLocked", course.getExpLockStatus());
                startActivity(i);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plain share button always exports with the .ufx suffix.
                exportAndPrepareBluetoothShare(ULEARN_FILE_EXTENSION);
            }
        });

        shareHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provideShareHelp();
            }
        });

    }

    /**
     * Has the helper copy the course to external storage as title plus ext and toasts the outcome.
     * Only after a successful copy does it check Bluetooth: with no adapter it stops with a toast,
     * with Bluetooth off it asks the system to enable it and continues in onActivityResult, and
     * otherwise it sends at once.
     */
    private void exportAndPrepareBluetoothShare(String ext)
    {
        customDBHelper = new CustomCourseDBHelper(this, course.getPath());
        boolean isCopySuccess = customDBHelper.exportToExternalStorage(course.getTitle(), course.getPath(), ext);

        if(isCopySuccess)
            Toast.makeText(getApplicationContext(), "Copy Successful", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getApplicationContext(), "Copy Failed", Toast.LENGTH_SHORT).show();

        if(isCopySuccess) {
            mBA = BluetoothAdapter.getDefaultAdapter();
            if (mBA == null) {
                // Device does not support Bluetooth
                Toast.makeText(getApplicationContext(), "Device does not support bluetooth " +
                                "Consider using manual transfer of the "
                                +ext+" file from your app data directory",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (!mBA.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The request code records which extension to resume with, because the extension
                // is not otherwise kept while the system prompt is shown.
                startActivityForResult(enableBtIntent, ext.equals(ULEARN_FILE_EXTENSION) ?
                        REQUEST_ENABLE_BT : REQUEST_ENABLE_BT_ZIP);
            } else
                performBluetoothSend(ext);
        }
    }

    /**
     * The help dialog's only action re-exports the course under the zip suffix and runs the same
     * Bluetooth flow.
     */
    private void provideShareHelp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("U-Learn Help Topic");
        builder.setMessage(getResources().getString(R.string.alt_share_help));
        builder.setPositiveButton("Share as .zip file", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exportAndPrepareBluetoothShare(ULEARN_ZIP_FILE_EXTENSION);
            }
        });
        builder.show();
    }

    @SuppressLint("InflateParams")
    private void performBluetoothSend(String ext)
    {
        mBA = BluetoothAdapter.getDefaultAdapter();
        //Create file object from the ulearn file

        mBA.startDiscovery();
        // This path must match the name the export step wrote: the title plus ext inside
        // getExternalFilesDir(null).
        File courseFile = new File(getExternalFilesDir(null), course.getTitle()+ext);

        //Send this file over bluetooth
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // A wildcard MIME type lets every share handler resolve, including the Bluetooth one.
        intent.setType("*/*");

        // On Lollipop and later the file is exposed as a content URI through FileProvider, whose
        // authority must match the provider declared for this app, and the grant flags let the
        // receiving app open it. Older versions use a plain file URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Uri fileURI = FileProvider.getUriForFile(this, "com.caltalin.u_learn.fileprovider",
                    courseFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, fileURI);
        }
        else
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(courseFile));

        PackageManager pm = getPackageManager();
        // The first resolver whose package is one of the two Bluetooth package names is chosen.
        List<ResolveInfo> appsList = pm.queryIntentActivities( intent, 0);

        // If no activity can handle the send, the method returns without any message.
        if (appsList.size() > 0) {

            for (ResolveInfo info : appsList) {
                packageName = info.activityInfo.packageName;
                Log.e("name", packageName);
                if( packageName.equals("com.android.bluetooth")
                        || packageName.equals("com.mediatek.bluetooth") ) {
                    className = info.activityInfo.name;
                    found = true;
                    break;// found
                }
            }

            // Resolvers exist but none belongs to a Bluetooth package.
            if(!found){
                Toast.makeText(this, "Bluetooth not found", Toast.LENGTH_SHORT).show();
                return;
            }

            // An explicit package and class make the intent go straight to the Bluetooth sender.
            intent.setClassName( packageName, className);
            startActivity(intent);
        }
    }

    @Override
    public void finish()
    {
        // Always returns RESULT_OK with the "edited" flag, so the caller can tell whether to
        // reload its course data.
        Intent i = new Intent();
        i.putExtra("edited", wasEdited);
        setResult(RESULT_OK, i);
        super.finish();
    }

}
