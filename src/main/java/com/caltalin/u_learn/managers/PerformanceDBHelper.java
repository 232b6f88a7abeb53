/*
 * Stores quiz performance per course in one SQLite database. A shared course list table holds
 * codes and titles, and each course has its own performance table, named from the title given to
 * the two-argument constructor. onCreate builds only the course list. addCourse creates a course's
 * table with CREATE TABLE IF NOT EXISTS, so it must run for that course before addPerformance or
 * any read of that table. The one-argument constructor leaves the table name null, which fits only
 * the course list methods and deleteDatabase. Rows are read back by column position and wrapped
 * into CoursePerformanceItem through an Intent.
 */
package com.caltalin.u_learn.managers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.caltalin.u_learn.model.CoursePerformanceItem;

import java.util.ArrayList;

public class PerformanceDBHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "performanceDBName";


    // Table names
    private static String COURSES_TABLE = "coursesTable1";
    private String PERF_COURSE_TABLE_NAME;


    // Table Columns names
    public static String KEY_PERF_COURSE_CODE = "perfCode";
    public static String KEY_PERF_COURSE_TITLE = "perfTitle";
    /**
     * Auto-increment key of each performance table; it is column 0 in the rows read by
     * getLastPerformance and getPerformance.
     */
    private static String KEY_PERF_ID = "perfId";
    public static String KEY_PERF_MODE = "perfMode";
    public static String KEY_PERF_SCORE = "perfScore";
    public static String KEY_PERF_CUMM_SCORE = "perfCummScore";
    public static String KEY_PERF_TOTAL_QUESTIONS = "totalQue";
    public static String KEY_PERF_CORRECT_ATTEMPTS = "corrAtt";
    public static String  KEY_PERF_TOTAL_TIME = "perfTotalTime";
    public static String KEY_PERF_ELAPSED_TIME = "perfElapsedTime";
    public static String KEY_PERF_DATE = "perfDate";

    /**
     * Kept so that deleteDatabase can remove the database file through the Context.
     */
    private final Context mContext;
    SQLiteDatabase db;

    public PerformanceDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    public PerformanceDBHelper(Context context, String tableTitle) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
        // The name is double-quoted so that spaces are allowed. For example, tableTitle "Math 101"
        // gives the table name "Math 101performance".
        PERF_COURSE_TABLE_NAME = "\"" + tableTitle + "performance\"";
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because perfCode is the key, a second addCourse with the same code does not add a course
        // row, since insert returns -1 instead of throwing.
        String CREATE_COURSE_LIST_TABLE = "CREATE TABLE " + COURSES_TABLE + "("
                + KEY_PERF_COURSE_CODE + " TEXT PRIMARY KEY," + KEY_PERF_COURSE_TITLE + " TEXT)";
        db.execSQL(CREATE_COURSE_LIST_TABLE);
        Log.e(null, "created");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + PERF_COURSE_TABLE_NAME);
        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    //Add new Course and create its performance table
    public void addCourse(String code, String title) {

        SQLiteDatabase db = this.getWritableDatabase();
        // The performance table is created before the course row is inserted. IF NOT EXISTS makes
        // a repeat call neither fail nor clear rows already stored.
        db.execSQL(getPerformanceScoreTableSchema());

        ContentValues values = new ContentValues();
        values.put(KEY_PERF_COURSE_CODE, code);
        values.put(KEY_PERF_COURSE_TITLE, title);

        db.insert(COURSES_TABLE, null, values);
        db.close();

    }

    // Add new course performance;
    public void addPerformance(CoursePerformanceItem cpi) {
        SQLiteDatabase db = this.getWritableDatabase();
        // perfId is left out so that SQLite assigns the next id. The table name column is not
        // stored.
        ContentValues values = new ContentValues();
        values.put(KEY_PERF_COURSE_TITLE, cpi.getPerfCourseTitle());
        values.put(KEY_PERF_MODE, cpi.getPerfMode());
        values.put(KEY_PERF_SCORE, cpi.getPerfScore());
        values.put(KEY_PERF_CUMM_SCORE, cpi.getPerfCummScore());
        values.put(KEY_PERF_TOTAL_QUESTIONS, cpi.getPerfTotalQuestions());
        values.put(KEY_PERF_CORRECT_ATTEMPTS, cpi.getPerfCorrectAttempts());
        values.put(KEY_PERF_TOTAL_TIME,cpi.getPerfTotalTime());
        values.put(KEY_PERF_ELAPSED_TIME, cpi.getPerfElapsedTime());
        values.put(KEY_PERF_DATE, cpi.getPerfDate());
        // The insert needs the table that addCourse created. If the table is missing, insert logs
        // the error and returns -1 instead of throwing.
        db.insert(PERF_COURSE_TABLE_NAME, null, values);
        Log.e(null, "inserted");
        db.close();
    }


    //Get course list ;
    public ArrayList<String> getCourseList() {
        // Column 0 is perfCode, so this returns course codes sorted by title, not by code.
        String selectQuery = "SELECT * FROM " + COURSES_TABLE + " ORDER BY " + KEY_PERF_COURSE_TITLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        ArrayList<String> coursesArray = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                coursesArray.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        return coursesArray;
    }

    //Get course title list ;
    public ArrayList<String> getCourseTitleList() {
        // The query and ordering match getCourseList but column 1 is read, so the two lists line
        // up by index: the i-th title belongs to the i-th code.
        String selectQuery = "SELECT * FROM " + COURSES_TABLE + " ORDER BY " + KEY_PERF_COURSE_TITLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        ArrayList<String> coursesArray = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                coursesArray.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        return coursesArray;
    }

    //Get last performance
    public CoursePerformanceItem getLastPerformance() {
        String selectQuery = "SELECT * FROM " + PERF_COURSE_TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // On an empty table moveToLast returns false, and the reads below then throw, so at least
        // one performance row must exist.
        cursor.moveToLast();

        CoursePerformanceItem lastPerformance;

        Intent i = new Intent();
        // The indexes follow the schema: 1 title, 2 mode, 3 score, 4 cumulative score, 5 total
        // questions, 6 correct attempts, 7 total time, 8 elapsed time, 9 date. perfId is not in
        // the Intent and is set afterwards.
        CoursePerformanceItem.packageIntent(i, cursor.getString(1), PERF_COURSE_TABLE_NAME, cursor.getString(2), cursor.getInt(3),
                cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7), cursor.getString(8), cursor.getString(9));
        lastPerformance = new CoursePerformanceItem(i);
        lastPerformance.setPerfId(cursor.getInt(0));
        return  lastPerformance;
    }

    //Get last performance Id
    public int getLastPerformanceId() {
        String selectQuery = "SELECT " + KEY_PERF_ID + " FROM " + PERF_COURSE_TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToLast();

        return cursor.getInt(0);
    }

    //Get Last cumulative score;
    public int getCummScore() {
        // Returns the cumulative score from the last row, or 0 on an empty table because
        // moveToLast returns false. For example, rows holding 10 then 25 give 25.
        String selectQuery = "SELECT " + KEY_PERF_CUMM_SCORE + " FROM " + PERF_COURSE_TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        //retrieving values from last row of the scores table
        int cummScore = cursor.moveToLast() ? cursor.getInt(0) : 0;
        cursor.close();

        return cummScore;
    }


    //get Performance
    public CoursePerformanceItem getPerformance(int num){

        String selectQuery = "SELECT * FROM " + PERF_COURSE_TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // num is a zero-based position in query order. For a value outside 0 to count-1,
        // moveToPosition returns false and the reads then throw.
        cursor.moveToPosition(num);

        Intent i = new Intent();
        CoursePerformanceItem.packageIntent(i, cursor.getString(1), PERF_COURSE_TABLE_NAME, cursor.getString(2), cursor.getInt(3),
                cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7), cursor.getString(8), cursor.getString(9));
        CoursePerformanceItem cpi = new CoursePerformanceItem(i);
        cpi.setPerfId(cursor.getInt(0));

        return cpi;
    }

    // Deleting Course performance
    public void deleteCoursePerformances() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table, so addPerformance can insert again without
        // calling addCourse.
        db.delete(PERF_COURSE_TABLE_NAME, null, null);
        db.close();
    }

    // Deleting database
    public void deleteDatabase() {
        // The open connection is closed before the file is deleted. This removes the course list
        // and every course's performance table together.
        this.close();
        mContext.deleteDatabase(DATABASE_NAME);
    }

    private String getPerformanceScoreTableSchema() {

        return "CREATE TABLE IF NOT EXISTS " + PERF_COURSE_TABLE_NAME + "(" +
                KEY_PERF_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                KEY_PERF_COURSE_TITLE + " TEXT," +
                KEY_PERF_MODE + " TEXT," +
                KEY_PERF_SCORE + " INTEGER," +
                KEY_PERF_CUMM_SCORE + " INTEGER," +
                KEY_PERF_TOTAL_QUESTIONS + " INTEGER," +
                KEY_PERF_CORRECT_ATTEMPTS + " INTEGER," +
                KEY_PERF_TOTAL_TIME + " TEXT," +
                KEY_PERF_ELAPSED_TIME + " TEXT," +
                KEY_PERF_DATE + " TEXT)";
    }

}
