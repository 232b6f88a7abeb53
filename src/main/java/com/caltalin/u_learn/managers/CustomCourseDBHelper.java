/*
 * Manages one SQLite file per custom course, with a Details table holding the course row (id 1)
 * and a Questions table of multiple-choice items. Built with the two-argument constructor, the
 * helper creates both tables on first open and serves authoring: questions are inserted, updated,
 * read and deleted either by field1 id or by cursor position. Built with the import constructor
 * and isImported true, onCreate creates nothing, and createDataBase copies the file at
 * IMPORTED_DB_PATH over the resolved database path. Most write methods close the helper's database
 * after each operation, so the next get...Database call reopens it. exportToExternalStorage copies
 * a database file into the app's external files directory.
 */
package com.caltalin.u_learn.managers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.model.CustomQuestionItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomCourseDBHelper extends SQLiteOpenHelper {

    // Paths for the default database
    private String DATABASE_PATH;
    // Paths for the imported database
    private String IMPORTED_DB_PATH;

    // Database name matches
    private String DATABASE_NAME;

    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade when an opened file stores a lower
     * version.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * addCustomCourse always writes id 1 and updateCustomCourse targets id 1, so these methods
     * keep the course in a single row.
     */
    private static final String TABLE_DETAILS = "Details";

    private static final String KEY_COURSE_ID = "id";
    private static final String KEY_COURSE_TITLE = "title";
    private static final String KEY_AUTHOR = "author";
    private static final String KEY_AUTHOR_EMAIL = "email";
    /**
     * security, explained and explocked are stored as the text "true" or "false" and read back
     * with Boolean.parseBoolean.
     */
    private static final String KEY_SECURITY = "security";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_NUMBER_QUESTIONS = "noquestions";
    private static final String KEY_EXP_LOCKED = "explocked";
    private static final String KEY_PATH = "path";
    private static final String KEY_EXPLAINED = "explained";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_LAST_TIMESTAMP = "lasttimestamp";

    private static final String TABLE_QUESTIONS = "Questions";

    // All column fields
    public static final String KEY_QUESTION_ID = "field1";
    public static final String KEY_QUESTION = "field2";
    public static final String KEY_A_OPTION = "field3";
    public static final String KEY_B_OPTION = "field4";
    public static final String KEY_C_OPTION = "field5";
    public static final String KEY_D_OPTION = "field6";
    public static final String KEY_ANSWER = "field7";
    public static final String KEY_DIFFICULTY = "field8";
    public static final String KEY_IMAGE_PRES = "field9";
    public static final String KEY_EXPLANATION = "field10";
    public static final String KEY_COURSE_YEAR = "field11";
    public static final String KEY_QUES_IMAGE = "field12";
    public static final String KEY_EXP_IMAGE = "field13";


    /**
     * Set only by openDataBase and kept apart from the helper-managed connection that the other
     * methods use; close releases both.
     */
    private SQLiteDatabase myImportedDataBase;
    private final Context mContext;
    /**
     * When true, onCreate skips table creation because the copied file brings its own tables.
     */
    private boolean isImported;

    /**
     * Row id returned by the latest addCustomQuestion on this instance: -1 if that insert failed,
     * 0 before any insert.
     */
    private long lastQuestionId;

    // Constructor for creating a new database
    public CustomCourseDBHelper(Context context, String DataBaseName) {
        // Call the super constructor
        super(context, DataBaseName, null, DATABASE_VERSION);
        // This constructor leaves DATABASE_PATH and IMPORTED_DB_PATH null and isImported false.
        // onCreate therefore builds both tables, while openDataBase, checkDataBase and
        // createDataBase have no path to work with.
        this.mContext = context;
        DATABASE_NAME = DataBaseName;
    }

    // Constructor for importing a custom database
    public CustomCourseDBHelper(Context context, String DataBaseName, String importedDatabasePath, boolean isImported){
        // Call the super constructor and pass database name to parent class.
        super(context, DataBaseName,null, DATABASE_VERSION);
        this.mContext = context;
        this.isImported = isImported;
        // Fill in the fields
        // Get and store the path of the database
        DATABASE_NAME = DataBaseName;
        // getDatabasePath resolves the name inside the app's databases directory; copyDataBase
        // writes the imported bytes here and the helper later opens the same name.
        DATABASE_PATH = mContext.getDatabasePath(DATABASE_NAME).getPath();
        Log.e("Guessed", DATABASE_PATH);
        IMPORTED_DB_PATH = importedDatabasePath;
    }

    // Open the database and leave it open until we're done with our accessing it.
    public void openDataBase() throws SQLException {
        myImportedDataBase = SQLiteDatabase.openDatabase(DATABASE_PATH, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    @Override
    public synchronized void close() {
        // Close the database when we're done with it
        if(myImportedDataBase != null)
            myImportedDataBase.close();

        super.close();
    }

    /**
     * Runs only when the helper creates a new file. During an import, the empty file created here
     * is overwritten by copyDataBase, so no tables are needed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        if(!isImported){
            // Create the details table
            // Create the questions table
            db.execSQL(customCourseTableSetup());
            db.execSQL(customQuestionsTableSetup());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops only Details and then reruns onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DETAILS);
        onCreate(db);
    }

    // Function to add a custom course
    public void addCustomCourse(CustomCourseItem course){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // The fixed id 1 is what updateCustomCourse matches. A second insert with the same id
        // breaks the primary key, and db.insert returns -1 without throwing.
        values.put(KEY_COURSE_ID, 1);
        values.put(KEY_COURSE_TITLE, course.getTitle()); // get title
        values.put(KEY_AUTHOR, course.getAuthor());
        values.put(KEY_AUTHOR_EMAIL, course.getEmail());
        values.put(KEY_SECURITY, Boolean.valueOf(course.getSecurity()).toString());
        values.put(KEY_PASSWORD, course.getPassword());
        values.put(KEY_NUMBER_QUESTIONS, course.getNoQuestions());
        values.put(KEY_EXPLAINED, Boolean.valueOf(course.getExpStatus()).toString());
        values.put(KEY_PATH, course.getPath());
        values.put(KEY_EXP_LOCKED, Boolean.valueOf(course.getExpLockStatus()).toString());
        values.put(KEY_TIMESTAMP, course.getTimeStamp());
        values.put(KEY_LAST_TIMESTAMP, course.getLastTimeStamp());

        db.insert(TABLE_DETAILS, null, values);

        db.close();

    }

    // Function to add a question
    public void addCustomQuestion(CustomQuestionItem question){
        SQLiteDatabase db = this.getWritableDatabase();

        // field1 is left out so that AUTOINCREMENT assigns it; insert returns that id, or -1 on
        // failure.
        ContentValues values = new ContentValues();
        values.put(KEY_QUESTION, question.getQuestion());
        values.put(KEY_A_OPTION, question.getAOption());
        values.put(KEY_B_OPTION, question.getBOption());
        values.put(KEY_C_OPTION, question.getCOption());
        values.put(KEY_D_OPTION, question.getDOption());
        values.put(KEY_ANSWER, question.getAnswer());
        values.put(KEY_DIFFICULTY, question.getDifficulty());
        values.put(KEY_IMAGE_PRES, question.getImgPresence());
        values.put(KEY_EXPLANATION, question.getExplanation());
        values.put(KEY_COURSE_YEAR, question.getCourseYear());
        values.put(KEY_QUES_IMAGE, question.getQuestionImage());
        values.put(KEY_EXP_IMAGE, question.getExplanationImage());

        // this is the index of added question
        lastQuestionId = db.insert(TABLE_QUESTIONS, null, values);

        // Closing ends the helper's shared connection; the next call reopens it through
        // getWritableDatabase or getReadableDatabase.
        db.close();
    }

    // Function to get number of questions in the course
    public int getCourseQuestionCount(){

        // Select all table rows
        String selectQuery = "SELECT  * FROM " + TABLE_QUESTIONS;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // getCount runs the query to the end, so this equals the number of question rows, the same
        // value getMax returns.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // Function to delete a course
    @Deprecated
    public void deleteCourse(String path){

        SQLiteDatabase db = this.getWritableDatabase();

        // Removes every Details row whose path equals the argument; the value is bound as a
        // parameter rather than concatenated into the SQL.
        db.delete(TABLE_DETAILS, KEY_PATH + " = ?", new String[] {String.valueOf(path)});

        db.close();

    }

    // Function to delete a question
    public void deleteQuestion(int id){

        SQLiteDatabase db = this.getWritableDatabase();

        // id is a field1 value, as returned by getAllIDs or getLastQuestionId, not a cursor
        // position; an unknown id deletes nothing.
        db.delete(TABLE_QUESTIONS, KEY_QUESTION_ID + " = ?", new String[] {String.valueOf(id)});

        db.close();
    }

    // Function to update a course
    public void updateCustomCourse(CustomCourseItem course){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_COURSE_ID, 1);
        values.put(KEY_COURSE_TITLE, course.getTitle()); // get title
        values.put(KEY_AUTHOR, course.getAuthor());
        values.put(KEY_AUTHOR_EMAIL, course.getEmail());
        values.put(KEY_SECURITY, Boolean.valueOf(course.getSecurity()).toString());
        values.put(KEY_PASSWORD, course.getPassword());
        values.put(KEY_NUMBER_QUESTIONS, course.getNoQuestions());
        values.put(KEY_EXPLAINED, Boolean.valueOf(course.getExpStatus()).toString());
        values.put(KEY_PATH, course.getPath());
        values.put(KEY_EXP_LOCKED, Boolean.valueOf(course.getExpLockStatus()).toString());
        values.put(KEY_TIMESTAMP, course.getTimeStamp());
        values.put(KEY_LAST_TIMESTAMP, course.getLastTimeStamp());

        // Only the row with id 1 changes, matching the id addCustomCourse writes; if that row is
        // missing, nothing is updated.
        db.update(TABLE_DETAILS, values, KEY_COURSE_ID + " = ?", new String[] {String.valueOf(1)});

        db.close();

    }

    // Function to update a single question
    public void updateQuestion(int id, CustomQuestionItem cqi){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_QUESTION, cqi.getQuestion());
        values.put(KEY_A_OPTION, cqi.getAOption());
        values.put(KEY_B_OPTION, cqi.getBOption());
        values.put(KEY_C_OPTION, cqi.getCOption());
        values.put(KEY_D_OPTION, cqi.getDOption());
        values.put(KEY_ANSWER, cqi.getAnswer());
        values.put(KEY_DIFFICULTY, cqi.getDifficulty());
        values.put(KEY_IMAGE_PRES, cqi.getImgPresence());
        values.put(KEY_EXPLANATION, cqi.getExplanation());
        values.put(KEY_COURSE_YEAR, cqi.getCourseYear());
        values.put(KEY_QUES_IMAGE, cqi.getQuestionImage());
        values.put(KEY_EXP_IMAGE, cqi.getExplanationImage());

        // Matches by field1 id and replaces all twelve content columns, so every field of cqi must
        // hold the intended value.
        db.update(TABLE_QUESTIONS, values, KEY_QUESTION_ID + " = ?", new String[] {String.valueOf(id)});

        db.close();
    }

    // Function to delete the whole database
    public void deleteDatabase(){
        // First, close the database
        close();
        // And delete it
        mContext.deleteDatabase(DATABASE_NAME);
    }

    // Function to get single course details
    public CustomCourseItem getCustomCourse(){

        // Select all table rows
        String selectQuery = "SELECT * FROM " + TABLE_DETAILS;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // Reads the first Details row by positions 1 to 11, which follow the column order of
        // customCourseTableSetup: title, author, email, security, password, question count,
        // explained, path, explocked, timestamp, last timestamp. On an empty table the cursor sits
        // past the end and getString throws. The question count is read as text and converted with
        // Integer.parseInt.
        cursor.moveToFirst();

        Intent intent = new Intent();

        CustomCourseItem.packageIntent(intent, cursor.getString(1), cursor.getString(2),
                cursor.getString(3), Boolean.parseBoolean(cursor.getString(4)),
                cursor.getString(5), Integer.parseInt(cursor.getString(6)),
                Boolean.parseBoolean(cursor.getString(7)), cursor.getString(8),
                Boolean.parseBoolean(cursor.getString(9)), cursor.getString(10),
                cursor.getString(11));

        cursor.close();

        return new CustomCourseItem(intent);
    }

    // Get single question from course
    public CustomQuestionItem getCustomQuestion(int pos){

        // Select all table rows
        String selectQuery = "SELECT * FROM " + TABLE_QUESTIONS;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // pos is a position in query order, not a field1 id, and the two differ after deletes;
        // with ids 1, 2 and 3 and id 2 deleted, pos 1 returns the question with id 3. Positions 7
        // and 8 are read as ints and 11 and 12 as blobs, matching the INTEGER and BLOB columns of
        // the questions table.
        cursor.moveToPosition(pos);

        Intent intent = new Intent();

        CustomQuestionItem.packageIntent(intent, cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                cursor.getInt(7), cursor.getInt(8), cursor.getString(9),
                cursor.getString(10), cursor.getBlob(11), cursor.getBlob(12));

        cursor.close();

        return new CustomQuestionItem(intent);
    }

    // Get last question index added
    public long getLastQuestionId(){
        return lastQuestionId;
    }

    // Get single question item
    public String getSingleQuestionItem(int row, String columnName){

        // Select all table rows
        String selectQuery = "SELECT " + columnName + " FROM " + TABLE_QUESTIONS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        c.moveToFirst();

        // row is a zero-based position in query order, and selecting only columnName makes it
        // column 0. columnName is inserted into the SQL text as is, so it must be an existing
        // column name.
        c.moveToPosition(row);

        String rowItem = c.getString(0);

        c.close();

        return rowItem;
    }

    // Get single question image (blob)
    public byte[] getSingleQuestionBlob(int row, String columnName){

        // Select all table rows
        String selectQuery = "SELECT " + columnName + " FROM " + TABLE_QUESTIONS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        c.moveToFirst();

        c.moveToPosition(row);

        // getBlob returns the stored bytes of an image column such as KEY_QUES_IMAGE.
        byte[] rowItem = c.getBlob(0);

        c.close();

        return rowItem;
    }

    public List<Integer> getAllIDs(){

        List<Integer> allIDs = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_QUESTIONS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Column 0 is field1, so the list holds question ids in query order. Entry i is
                // the id of the row that getCustomQuestion(i) reads, which lets a position be
                // turned into the id that deleteQuestion and updateQuestion expect.
                allIDs.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }

        cursor.close();
        // closing connection
        db.close();

        // returning ID list
        return allIDs;
    }

    // Function to retrieve the entire ArrayList in the specific table
    public Map<String, ArrayList<Object>> getAllQuestionItems(){

        // Select all table rows
        String selectQuery = "SELECT * FROM " + TABLE_QUESTIONS;

        // Collects ten question columns into lists that share row order and are keyed by the field
        // constants; difficulty (7) and course year (10) are left out. The lists hold Object
        // because image presence is stored as Integer and the two images as byte arrays. Returns
        // null when Questions is empty.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // An ArrayList to store data from the cursor
        ArrayList<Object> mainQuestion = new ArrayList<>();
        ArrayList<Object> aOption = new ArrayList<>();
        ArrayList<Object> bOption = new ArrayList<>();
        ArrayList<Object> cOption = new ArrayList<>();
        ArrayList<Object> dOption = new ArrayList<>();
        ArrayList<Object> answer = new ArrayList<>();
        ArrayList<Object> imgPresence = new ArrayList<>();
        ArrayList<Object> explanation = new ArrayList<>();
        ArrayList<Object> questionImage = new ArrayList<>();
        ArrayList<Object> explanationImage = new ArrayList<>();

        // Create another Array of lists to contain all those lists
        Map<String, ArrayList<Object>> innerList = null;

        // Loop to do the reading from the cursor
        if(c.moveToFirst()){
            do{
                // Add the fields into an arraylist to access them intermittently
                try {
                    mainQuestion.add(c.getString(1));
                    aOption.add(c.getString(2));
                    bOption.add(c.getString(3));
                    cOption.add(c.getString(4));
                    dOption.add(c.getString(5));
                    answer.add(c.getString(6));
                    imgPresence.add(c.getInt(8));
                    explanation.add(c.getString(9));
                    questionImage.add(c.getBlob(11));
                    explanationImage.add(c.getBlob(12));
                }catch(Exception e){

                    // A row that throws is logged, and its remaining fields are skipped, so the
                    // lists can end up with different lengths.
                    Log.e("ERROR IN DB", e.toString());
                }
            }while(c.moveToNext());
            c.close();

            // Instantiate another map for that main list
            innerList = new HashMap<>();

            // Put each element into each map
            innerList.put(KEY_QUESTION, mainQuestion);
            innerList.put(KEY_A_OPTION, aOption);
            innerList.put(KEY_B_OPTION, bOption);
            innerList.put(KEY_C_OPTION, cOption);
            innerList.put(KEY_D_OPTION, dOption);
            innerList.put(KEY_ANSWER, answer);
            innerList.put(KEY_IMAGE_PRES, imgPresence);
            innerList.put(KEY_EXPLANATION, explanation);
            innerList.put(KEY_QUES_IMAGE, questionImage);
            innerList.put(KEY_EXP_IMAGE, explanationImage);


        }else{
            // Release the cursor from db access
            c.close();
        }

        return innerList;

    }

    // Export our db externally
    @SuppressWarnings("deprecation")
    public boolean exportToExternalStorage(String title, String path, String fileExt){
        // path is a database name resolved with getDatabasePath, not a full path. The copy is
        // named title + fileExt in the external files directory and replaces any file of that
        // name. Returns true only when the database file exists and the transfer finishes without
        // an exception; a missing database returns false without creating the output.
        boolean finishedExport = false;
        File dbFile, exportDir, backup;

        // The internal database file to be exported
        dbFile = new File(mContext.getDatabasePath(path).getPath());
        // Output files are in the app's external files dir
        exportDir = mContext.getExternalFilesDir(null);
        backup = new File(exportDir, title + fileExt);

        Log.e(null, "input: " + mContext.getDatabasePath(path).getPath());
        Log.e(null, "output: " + backup.getAbsolutePath());

        // If the db exists
        if(dbFile.exists()){
            try {
                FileChannel source = new FileInputStream(dbFile).getChannel();
                FileChannel destination = new FileOutputStream(backup).getChannel();
                // Copies up to source.size() bytes into the destination, starting at offset 0.
                destination.transferFrom(source, 0, source.size());
                source.close();
                destination.close();
                finishedExport = true;
            } catch (Exception e) {
                Log.e(null, "Happened: " + e);
            }
        }

        return finishedExport;
    }

    // Function to get the number of rows in a table
    public int getMax(){
        // Select all table rows
        String selectQuery = "SELECT * FROM " + TABLE_QUESTIONS;

        int max;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);
        c.moveToFirst();
        // Same row count as getCourseQuestionCount.
        max = c.getCount();
        c.close();
        return max;
    }

    // SETUP SCRIPTS

    // Function to set up the TABLE_DETAILS table
    private String customCourseTableSetup(){

        // The column order here sets the positions getCustomCourse reads, so adding or reordering
        // columns shifts those indexes.
        return "CREATE TABLE " + TABLE_DETAILS + "(" +
                KEY_COURSE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                KEY_COURSE_TITLE + " TEXT," +
                KEY_AUTHOR + " TEXT," +
                KEY_AUTHOR_EMAIL + " TEXT," +
                KEY_SECURITY + " TEXT," +
                KEY_PASSWORD + " TEXT," +
                KEY_NUMBER_QUESTIONS + " INTEGER," +
                KEY_EXPLAINED + " TEXT," +
                KEY_PATH + " TEXT," +
                KEY_EXP_LOCKED + " TEXT," +
                KEY_TIMESTAMP + " TEXT," +
                KEY_LAST_TIMESTAMP + " TEXT" +
                ")";
    }

    // Function to set up the TABLE_QUESTIONS table
    private String customQuestionsTableSetup(){
        // field1 is an AUTOINCREMENT key, so SQLite does not reuse the ids of deleted questions
        // and ids can have gaps. Positions 7 and 8 are the INTEGER columns and 11 and 12 the BLOB
        // columns that the readers fetch with getInt and getBlob.
        return "CREATE TABLE " + TABLE_QUESTIONS + "(" +
                KEY_QUESTION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                KEY_QUESTION + " TEXT," +
                KEY_A_OPTION + " TEXT," +
                KEY_B_OPTION + " TEXT," +
                KEY_C_OPTION + " TEXT," +
                KEY_D_OPTION + " TEXT," +
                KEY_ANSWER + " TEXT," +
                KEY_DIFFICULTY + " INTEGER," +
                KEY_IMAGE_PRES + " INTEGER," +
                KEY_EXPLANATION + " TEXT," +
                KEY_COURSE_YEAR + " TEXT," +
                KEY_QUES_IMAGE + " BLOB," +
                KEY_EXP_IMAGE + " BLOB" +
                ")";
    }


    /**
     * Copies IMPORTED_DB_PATH over DATABASE_PATH on every call. When no file is found,
     * getReadableDatabase first has the helper create the directory and file, and with isImported
     * true onCreate adds nothing, before the copy replaces the file. An IOException in that branch
     * becomes an Error; in the other branch it propagates as IOException.
     */
    public void createDataBase() throws IOException{

        boolean dbExist = checkDataBase();

        if(dbExist)
            copyDataBase();
        else{
            this.getReadableDatabase();

            try {
                copyDataBase();
            }catch (IOException e){
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Because of CREATE_IF_NECESSARY, a missing file is created, so false means only that opening
     * threw an SQLiteException, which is logged.
     */
    private boolean checkDataBase(){
        SQLiteDatabase checkDB  = null;

        try{
            checkDB = SQLiteDatabase.openDatabase(DATABASE_PATH, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);

        }catch (SQLiteException e){
            Log.e("That place: ", "Sumtin wong");
        }

        if(checkDB != null)
            checkDB.close();

        return checkDB != null;
    }

    private void copyDataBase() throws IOException {

        // A missing source throws FileNotFoundException before the destination stream is opened,
        // so the file at DATABASE_PATH is left untouched.
        InputStream myInput = new FileInputStream(IMPORTED_DB_PATH);

        Log.e("InputStream", myInput.toString());

        String outFileName = DATABASE_PATH;
        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;

        // read returns -1 at end of stream, and each pass writes only the bytes actually read.
        while ((length = myInput.read(buffer)) > 0)
            myOutput.write(buffer, 0, length);

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
}
