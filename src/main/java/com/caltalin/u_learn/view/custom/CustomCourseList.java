/*
 * Shows the user's own courses, each kept in a separate database file whose name is stored in a
 * string set in shared preferences. The list is rebuilt from that set by opening each database and
 * sorting the courses by their timestamp. Adding, editing and deleting go through child activities
 * or dialogs, and each one writes the name set back. Opening the screen with an extra or a data
 * URI imports a course file: its metadata is read from a scratch copy, then it is copied under its
 * own name after slot and version checks. Free slots come from purchased units plus a default,
 * minus listed and pending courses.
 */
package com.caltalin.u_learn.view.custom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.adapters.CustomCourseAdapter;
import com.caltalin.u_learn.managers.CustomCourseDBHelper;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.utils.ThemedActivity;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

@SuppressLint("InflateParams")
public class CustomCourseList extends ThemedActivity {
    /**
     * Preferences file that holds only the course name set in the shown code, so clearing its
     * editor removes nothing else written here.
     */
    public static final String TITLE_PREFS = "customCourseTitles";
    /**
     * Key of the stored set; each entry is a course's path value, used both as the set member and
     * to open that course's database.
     */
    public static final String TITLE_PREF_LIST = "customCourseList";
    public static final String CUSTOM_COURSE_SLOT_TITLE = "Custom Course Slot";
    /**
     * Item id for slot purchases, and the key used to count purchased units in getFreeSlots.
     */
    public static final String CUSTOM_COURSE_SLOT_ITEM = "customCourseSlotItem";
    /**
     * Results with RC_SIGN_IN are forwarded to mListener rather than handled here.
     */
    private static final int ADD_CUSTOM_COURSE_REQUEST = 0,
            EDIT_CUSTOM_COURSE_REQUEST = 1,
            RC_SIGN_IN = 9001;
    /**
     * Slots the user has without buying any; getFreeSlots adds them to the purchased units.
     */
    public static final int DEFAULT_FREE_SLOTS = 2;
    /**
     * Static, so every instance shares it; it is 1 while the add screen is open and reset on any
     * activity result. Example: no purchases, one course listed and one add pending gives 2 + 0 -
     * 1 - 1 = 0 free, so a second tap is refused.
     */
    public static int pendingCourse = 0;
    /**
     * Makes loadOnImport run only on the first onResume of this instance, so one intent is not
     * imported twice.
     */
    private boolean importChecked = false;
    private Toolbar mToolbar;
    private CustomCourseAdapter cAdapter;
    private ListView cListView;
    private FloatingActionButton addButton;
    private TextView addCourseTextView;
    SharedPreferences customPrefs;
    SharedPreferences.Editor editor;
    /**
     * Long-press options; the position in this list is the case number in the option click switch.
     */
    private List<String> optionsList = new ArrayList<>();

    /**
     * Working copy of the stored name set; it is replaced by the stored set, when one exists,
     * before being changed and written back.
     */
    private Set<String> allTitles = new LinkedHashSet<>();

    /**
     * Pattern of course timestamps, used to sort the list by creation time.
     */
    public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private CustomCourseDBHelper customDBHelper;
    private TransactionManager transact;
    TextView footerView;

    /* USED FOR ACTIVITY ROUNDTRIPS */
    private GooglePlayGamesSignInListener mListener = null;


    /**
     * Receives results of sign-in screens that return to this activity under RC_SIGN_IN.
     */
    public interface GooglePlayGamesSignInListener
    {
        void onActivityResultResolution(int requestCode, int resultCode, Intent data);
    }

    /**
     * Must be called before an RC_SIGN_IN result arrives, because onActivityResult calls the
     * stored listener directly.
     */
    public void resolutionRequested(TransactionManager transactionManager){
        this.mListener = transactionManager;
    }

    /* END SIGN IN ROUND-TRIP */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_course_list);
        mToolbar = findViewById(R.id.tool_bar_shadow);
        cListView = findViewById(R.id.customQuestionList);
        addButton = findViewById(R.id.addButton);
        addCourseTextView = findViewById(R.id.addCourseTextView);

        // Built before the adapter and footer because the footer's click handler and getFreeSlots
        // both use it.
        transact = new TransactionManager(this);

        cAdapter = new CustomCourseAdapter(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cListView.setFooterDividersEnabled(true);
        // Footer row at the end of the list shows the free-slot count and starts a slot purchase
        // when tapped.
        footerView = (TextView) getLayoutInflater().inflate(R.layout.custom_slot_footer_view, null, false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts buying the slot item; processPayment then reports the outcome, and on
                // success the footer is recomputed so the new units show.
                transact.purchase(CUSTOM_COURSE_SLOT_TITLE, CUSTOM_COURSE_SLOT_ITEM, "continuous", 1 ,5,50);
                transact.processPayment(new TransactionManager.PaymentListener() {
                    @Override
                    public void onPaymentMade(){
                        footerView.setText("You have " + getFreeSlots() + " custom course slots left. Tap to purchase more");
                        Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPaymentFailed(String reason){
                        Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });


        footerView.setClickable(true);
        // Footer is added before setAdapter, which older ListView versions require.
        cListView.addFooterView(footerView);
        cListView.setAdapter(cAdapter);
        // Opened here because onResume, which runs after onCreate, reads the name set from it.
        customPrefs = getSharedPreferences(TITLE_PREFS, Context.MODE_PRIVATE);

        optionsList.add("Delete Course");
        addButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count subtracts pendingCourse, so a slot already claimed by an open add
                // screen is not offered twice.
                if(getFreeSlots()>0){
                    Intent i = new Intent(CustomCourseList.this, AddCustomCourseActivity.class);
                    // COUNT THE PENDING COURSE TO MAKE SURE MULTIPLE INTENTS CANT BE LAUNCHED
                    // IF ONLY ONE SLOT IS AVAILABLE
                    pendingCourse = 1;
                    startActivityForResult(i, ADD_CUSTOM_COURSE_REQUEST);
                }
                else{
                    Toast.makeText(getApplicationContext(), "Purchase more slots to add more courses", Toast.LENGTH_SHORT).show();
                }

            }
        });


        cListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomCourseItem course = (CustomCourseItem) parent.getItemAtPosition(position);
                Intent i = new Intent(CustomCourseList.this, CustomCourseActivity.class);
                // Copies every course field into the intent for the course screen; its result
                // comes back under EDIT_CUSTOM_COURSE_REQUEST with an "edited" flag.
                CustomCourseItem.packageIntent(i, course.getTitle(), course.getAuthor(), course.getEmail(), course.getSecurity(),
                        course.getPassword(), course.getNoQuestions(), course.getExpStatus(), course.getPath(), course.getExpLockStatus()
                        , course.getTimeStamp(), course.getLastTimeStamp());
                startActivityForResult(i, EDIT_CUSTOM_COURSE_REQUEST);
            }
        });

        cListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            @SuppressLint("InflateParams")
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                final CustomCourseItem course = (CustomCourseItem) parent.getItemAtPosition(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(CustomCourseList.this);
                // The dialog is kept in a final local so the option click handler can close it.
                final AlertDialog ad = builder.create();
                ad.setCancelable(true);
                View convertView = getLayoutInflater().inflate(R.layout.load_course_list_view, null);
                ad.setView(convertView);
                ListView options = convertView.findViewById(R.id.listView1);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(CustomCourseList.this, android.R.layout.simple_list_item_1, optionsList);
                options.setAdapter(adapter);

                options.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {

                            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                                // Position 0 is "Delete Course"; any other position does nothing,
                                // and the dialog is closed in both cases.
                                switch (pos) {
                                    case 0:
                                        // Passes the long-pressed list position so the matching
                                        // adapter row can be removed.
                                        deleteCustomCourse(course, position);
                                        break;

                                    default:
                                        break;
                                }

                                ad.cancel();
                            }
                        });
                ad.show();
                return true;
            }
        });

        // Asks for storage read access with request code 0; the rationale text says it is needed
        // for incoming shared course files.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this,
                    "In order to receive alerts from incoming shared courses, it's required that you permit access to your device's storage.", 0,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESET COUNT OF PENDING COURSES:
        pendingCourse = 0;

        // A new course is shown, saved into its own database named by its path, and that path is
        // added to the stored set.
        if (resultCode == RESULT_OK && requestCode == ADD_CUSTOM_COURSE_REQUEST) {
            CustomCourseItem cci = new CustomCourseItem(data);
            cAdapter.add(cci);
            addCourseTextView.setVisibility(View.GONE);
            customDBHelper = new CustomCourseDBHelper(this, cci.getPath());
            customDBHelper.addCustomCourse(cci);
            editor = customPrefs.edit();
            Set<String> mSet = customPrefs.getStringSet(TITLE_PREF_LIST, null);
            if (mSet != null) {
                allTitles = mSet;
            }
            // Updated after the adapter add, so the count already includes the new course.
            footerView.setText("You have " + getFreeSlots() + " custom course slots left. Tap to purchase more");
            allTitles.add(cci.getPath());
            // Clearing first and rewriting the whole set leaves the file holding exactly the
            // current names.
            editor.clear();
            editor.putStringSet(TITLE_PREF_LIST, allTitles);
            editor.commit();
        }

        if (resultCode == RESULT_OK && requestCode == EDIT_CUSTOM_COURSE_REQUEST) {
            // The edit screen reports whether anything changed; only then are all databases reread
            // so new data and order show.
            Boolean edited = data.getBooleanExtra("edited", false);

            if (edited) {
                restructureCourseDatabase();
            }

            addCourseTextView.setVisibility(View.GONE);
        }

        // FOR SIGN-IN RESOLUTION RESULTS, GIVE CONTROL BACK TO THE TRANSACTION MANAGER

        if(requestCode == RC_SIGN_IN){
            mListener.onActivityResultResolution(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored set decides which courses exist; the adapter is checked against it.
        Set<String> mSet = customPrefs.getStringSet(TITLE_PREF_LIST, null);

        // First fill: the adapter is empty but saved names exist.
        if (cAdapter.getCount() == 0 && mSet != null && mSet.size() > 0) {
            // THAW THE SAVED TITLES INTO THEIR COURSE ITEMS
            refreshListFromSavedSet(mSet);
            addCourseTextView.setVisibility(View.GONE);
        }

        // After the first fill the counts match, so this rebuild runs only when the set changed
        // while the screen was away.
        if (mSet != null)
            if (mSet.size() != cAdapter.getCount()) {
                cAdapter.clear();
                refreshListFromSavedSet(mSet);
            }

        // CHECK FOR ANY IMPORTS MADE - THIS SHOULD BE AFTER THE LIST LOAD
        // TO EASILY REFRESH THE IMPORTED COURSE ONTO THE LIST IF IT HAS BEEN
        // CHANGED; ONLY ON THE FIRST RESUME, SO THE SAME FILE IS NOT IMPORTED AGAIN
        if (mSet != null) {
            // allTitles must hold the stored names before loadOnImport checks whether an imported
            // course already exists.
            allTitles = mSet;
        }
        if (!importChecked) {
            importChecked = true;
            loadOnImport();
        }

        // Recomputed on every resume because purchases or changes made elsewhere alter the count.
        footerView.setText("You have " + getFreeSlots() + " custom course slots left. Tap to purchase more");
    }

    /**
     * Asks for confirmation, then removes the course's name from the set, its row from the adapter
     * and its database file, and writes the set back.
     */
    private void deleteCustomCourse(final CustomCourseItem course, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomCourseList.this);
        builder.setMessage("Do you really want to delete this course?");
        builder.setPositiveButton("Yeah",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editor = customPrefs.edit();
                        // GET THE PREF LIST OF COURSE NAMES
                        Set<String> mSet = customPrefs.getStringSet(TITLE_PREF_LIST, null);
                        // REMOVE THE TITLE
                        allTitles = mSet;
                        // Names are keyed by path, the same value used to open the database.
                        allTitles.remove(course.getPath());
                        cAdapter.remove(position);

                        if (cAdapter.getCount() == 0) {
                            addCourseTextView.setVisibility(View.VISIBLE);
                        }

                        customDBHelper = new CustomCourseDBHelper(CustomCourseList.this, course.getPath());
                        // Removes the course's data; only the name set and this file record the
                        // course.
                        customDBHelper.deleteDatabase();
                        // Runs after the adapter removal, so the freed slot is already counted.
                        footerView.setText("You have " + getFreeSlots() + " custom course slots left. Tap to purchase more");
                        editor.clear();
                        editor.putStringSet(TITLE_PREF_LIST, allTitles);
                        editor.commit();
                    }
                });
        builder.setNegativeButton("Nope",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels a fresh dialog built from the builder; the shown dialog's
                        // buttons dismiss it on click.
                        AlertDialog ad = builder.create();
                        ad.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Appends courses to the adapter oldest first; it does not clear the adapter, so callers clear
     * it or start from an empty one. Each timestamp becomes a map key, and a repeated key is moved
     * forward by milliseconds so no course is overwritten.
     */
    private void sortCustomCoursesByDate(List<CustomCourseItem> mList) {

        Map<Date, CustomCourseItem> mCci = new HashMap<>();
        for (CustomCourseItem cci : mList) {
            Date mDate = null;
            try {
                mDate = FORMAT.parse(cci.getTimeStamp());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Two courses stamped in the same minute get keys T and T+1 ms, so both stay and the
            // first one read sorts first.
            if (mCci.containsKey(mDate)) {
                mCci.put(addAMills(mDate, mCci), cci);
            } else {
                mCci.put(mDate, cci);
            }
        }

        List<Date> lCci = new ArrayList<>(mCci.keySet());

        Log.e("Dates", lCci.toString());

        // Ascending order, so the earliest timestamp is added at the top.
        Collections.sort(lCci, new Comparator<Date>() {
            @Override
            public int compare(Date lhs, Date rhs) {
                return lhs.compareTo(rhs);
            }

        });

        for (int i = 0; i < lCci.size(); i++) {
            cAdapter.add(mCci.get(lCci.get(i)));
        }
    }

    /**
     * Returns the first millisecond after the given date that is not yet a key, recursing while
     * keys are taken. Example: T and T+1 are taken, so T+2 is returned.
     */
    private Date addAMills(Date date, Map<Date, CustomCourseItem> mCcia) {

        long next = date.getTime() + 1;

        Date nDate = new Date(next);

        if (mCcia.containsKey(nDate)) {
            nDate = addAMills(nDate, mCcia);
        }

        return nDate;
    }

    /**
     * Clears the adapter, then loads each course from the database named in the stored set and
     * adds them sorted. Precondition: the set exists and holds at least one name, since the
     * do-while calls next() before it checks hasNext().
     */
    private void restructureCourseDatabase() {
        cAdapter.clear();
        Set<String> mSet = customPrefs.getStringSet(TITLE_PREF_LIST, null);
        Iterator<String> it = mSet.iterator();
        List<CustomCourseItem> dbList = new ArrayList<>();
        do {
            CustomCourseDBHelper dbHelper = new CustomCourseDBHelper(this, it.next());
            CustomCourseItem cci = dbHelper.getCustomCourse();
            dbList.add(cci);
        } while (it.hasNext());

        sortCustomCoursesByDate(dbList);
    }

    /**
     * Same loading as restructureCourseDatabase but without clearing the adapter, and with the
     * same precondition of a non-empty set.
     */
    private void refreshListFromSavedSet(Set<String> set) {
        Iterator<String> it = set.iterator();
        List<CustomCourseItem> dbList = new ArrayList<>();
        do {
            CustomCourseDBHelper dbHelper = new CustomCourseDBHelper(this, it.next());
            CustomCourseItem cci = dbHelper.getCustomCourse();
            dbList.add(cci);

        } while (it.hasNext());

        sortCustomCoursesByDate(dbList);
    }

    /**
     * Takes the import path from the DB_PATH extra, or else from the intent's data URI. It reads
     * the file's metadata through a scratch copy, checks the stored name, deletes the scratch
     * copy, and then imports, offers a purchase or asks about a version conflict.
     */
    private void loadOnImport() {
        // CHECK FOR AN IMPORTED COURSE FILE
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        String startFile;

        if (extras != null && extras.containsKey("com.caltalin.u_learn.DB_PATH")) {
            startFile = extras.getString("com.caltalin.u_learn.DB_PATH");
        } else {
            Uri data = i.getData();
            if (data == null)
                return;
            else {
                try {
                    URL parsed_url = new URL(data.getScheme(), data.getHost(),
                            data.getPath());


                    // For a file URI, scheme "file", an empty host and path "/sdcard/x.db" give
                    // "file:/sdcard/x.db", which becomes "/sdcard/x.db".
                    startFile = parsed_url.toString()
                            .replace("file:", "");
                    Log.e("Intent path", startFile);
                } catch (Exception ex) {

                    // Any failure while building the path shows its message and stops the import.
                    Toast.makeText(this, "Error:\n" + ex.getMessage().toString(),

                            Toast.LENGTH_LONG).show();

                    return;
                }
            }
        }

        // Opened under a scratch name only to read the course metadata; the scratch copy is
        // deleted on each branch below once the read succeeds or fails.
        customDBHelper = new CustomCourseDBHelper(this, "anything.db", startFile, true);

        openOrCreateDatabase();
        CustomCourseItem iCci;

        try {
            iCci = customDBHelper.getCustomCourse();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Wrong or Corrupted Database File", Toast.LENGTH_LONG).show();
            customDBHelper.deleteDatabase();
            return;
        }

        // The last-change stamp serves as the version, and the path is the name the course will be
        // stored under.
        String importVersionDate = iCci.getLastTimeStamp();
        String originalName = iCci.getPath();

        // The stored name must be a bare file name with no directory part. Example: "quiz.db"
        // passes, but "dir/quiz.db" gives getName "quiz.db", differs, and is rejected.
        if (!isPlainFileName(originalName)) {
            Toast.makeText(getApplicationContext(), "Wrong or Corrupted Database File", Toast.LENGTH_LONG).show();
            customDBHelper.deleteDatabase();
            return;
        }

        customDBHelper.deleteDatabase();
        boolean isCoursePresent;

        if (allTitles != null && allTitles.contains(originalName)) {
            isCoursePresent = true;
        } else {
            isCoursePresent = false;
        }
        // A new course needs a free slot; replacing a course already listed does not.
        if (getFreeSlots() <= 0 && !isCoursePresent) {
            showBuyOrCloseDialog();
        } else if (!isCoursePresent) {
            finalizeCourseImport(originalName, startFile);
        } else {
            CustomCourseDBHelper currentDBHelper = new CustomCourseDBHelper(this, originalName);
            CustomCourseItem currentCci = currentDBHelper.getCustomCourse();
            final String currentVersionDate = currentCci.getLastTimeStamp();

            // Equal last-change stamps mean the same version, which falls to the else branch and
            // is replaced without asking.
            if (allTitles.contains(originalName) && !currentVersionDate.equals(importVersionDate)) {


                // True when the imported stamp is later than the current one; if either stamp
                // fails to parse, the import is treated as older.
                final boolean isNewer = parseDatesAndCompare(currentVersionDate, importVersionDate);

                AlertDialog.Builder updateCheckBuilder = new AlertDialog.Builder(this);
                updateCheckBuilder.setTitle(currentCci.getTitle() + " Version Conflict");

                updateCheckBuilder.setMessage("You're importing " + (isNewer ? " a newer" : " an older")
                        + " version of this course, do you really want to " + (isNewer ? " update" : " downgrade")
                        + " it? \n\nCurrent Version: " + currentVersionDate + "\nImported Version: " + importVersionDate);

                updateCheckBuilder.setCancelable(false);

                // Copied into a final local so the button handler can use it.
                final String importFile = startFile;
                updateCheckBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finalizeCourseImport(originalName, importFile);
                            }
                        });

                updateCheckBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Toast.makeText(CustomCourseList.this, "Course not imported", Toast.LENGTH_SHORT).show();
                                // Declining closes the screen without importing.
                                finish();
                            }
                        });

                updateCheckBuilder.show();

            } else {
                finalizeCourseImport(originalName, startFile);
            }
        }
    }

    /**
     * Copies the file into the database under its own name and adds the name to the stored set,
     * where a name already present is not duplicated. It then rebuilds the list and shows a
     * success dialog whose Close button finishes the activity.
     */
    private void finalizeCourseImport(String originalName, String startFile) {
        customDBHelper = new CustomCourseDBHelper(this, originalName, startFile, true);
        openOrCreateDatabase();

        editor = customPrefs.edit();
        Set<String> mSet = customPrefs.getStringSet(TITLE_PREF_LIST, null);

        // ADD THE TITLE
        if (mSet != null) {
            allTitles = mSet;
        }

        allTitles.add(originalName);

        editor.clear();
        editor.putStringSet(TITLE_PREF_LIST, allTitles);
        editor.commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(CustomCourseList.this);
        builder.setTitle("Success");
        builder.setMessage("Course successfully imported!");
        builder.setCancelable(false);
        builder.setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        finish();
                    }
                });

        // The set now holds at least this name, which meets restructureCourseDatabase's non-empty
        // precondition, and the list shows the import behind the dialog.
        restructureCourseDatabase();
        builder.show();
    }

    /**
     * Examples: "quiz.db" passes; null, "", ".", ".." and "a/quiz.db" fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !name.equals(".") && !name.equals("..")
                && name.equals(new File(name).getName());
    }

    private boolean parseDatesAndCompare(String currentVersionDate, String importVersionDate) {
        // Uses the same pattern as FORMAT, the form the course stamps are compared in.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date1, date2;

        try {
            date1 = simpleDateFormat.parse(currentVersionDate);
            date2 = simpleDateFormat.parse(importVersionDate);
            return date1.before(date2);
        } catch (ParseException e1) {
            e1.printStackTrace();
            Log.e("Date", "nada");
        }
        return false;
    }

    /**
     * Acts on whatever customDBHelper currently holds, so callers set it first. A creation
     * IOException is logged and raised as an Error, and an SQLException from opening is passed on
     * unchanged.
     */
    private void openOrCreateDatabase() {
        try {
            customDBHelper.createDataBase();
        } catch (IOException ioe) {
            Log.e("Error", ioe.toString());
            throw new Error("Unable to create database");
        }

        try {
            customDBHelper.openDataBase();
        } catch (SQLException sqle) {

            throw sqle;
        }
    }

    /**
     * Shown when an import needs a slot and none is free. A successful payment reruns
     * loadOnImport, which reads the same intent and checks slots again; a failed payment or "Nope"
     * finishes the activity.
     */
    private void showBuyOrCloseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomCourseList.this);
        builder.setTitle("NO MORE FREE COURSE SLOTS!");
        builder.setMessage("Sorry, you do not have enough free slots to import this course. Would you like to purchase more slots?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        transact.purchase(CUSTOM_COURSE_SLOT_TITLE,
                                CUSTOM_COURSE_SLOT_ITEM, "continuous", 1, 5, 50);
                        transact.processPayment(new TransactionManager.PaymentListener() {
                            @Override
                            public void onPaymentMade() {
                                // Reruns the whole import, so the new slot count is checked
                                // against the same file.
                                loadOnImport();
                                Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPaymentFailed(String reason) {
                                Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                });

        builder.setNegativeButton("Nope",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Toast.makeText(getApplicationContext(), "Check bluetooth folder for the course file, or resend again when course slots are available", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });

        builder.show();
    }

    /**
     * Purchased units plus the default, minus listed courses and any pending add. Example: 3
     * purchased, 4 listed and none pending gives 3 + 2 - 4 - 0 = 1. Callers treat any value of 0
     * or less as no slot.
     */
    private int getFreeSlots() {
        int purchasedSlots = transact.getContinuousItemUnits(CUSTOM_COURSE_SLOT_ITEM);
        int freeSlots = purchasedSlots + DEFAULT_FREE_SLOTS - cAdapter.getCount() - pendingCourse;
        return freeSlots;
    }
}
