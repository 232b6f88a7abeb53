/*
 * Provides read access to a prebuilt question database by copying it byte for byte into the app's
 * database path. The source is the bundled asset, or a file of the same name in the files dir when
 * the session's stored update version is above LAST_UPDATE_VERSION. createDataBase must run before
 * the query methods so that the copied file is in place, and the constructor sets the shared
 * static DB_PATH that those steps write and open. Each query method runs a full-table query on the
 * helper's readable database, picks values by column index or name, and closes its cursor before
 * returning.
 */
package com.caltalin.u_learn.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CourseDBHelper extends SQLiteOpenHelper {

    // Paths for all databases
    private static String DB_PATH;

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
    public static final String KEY_PASSAGE = "Field15";

    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade when it opens a file whose stored version
     * is lower than this.
     */
    private static final int DATABASEVERSION = 1;

    // All database names here, append the "DB_" and store all paths
    public static String DB_NAME = "database_v1.0.1.db";
    // A stored update version above this one means an updated database in the files dir is used
    private static long LAST_UPDATE_VERSION = 0L;

    private SQLiteDatabase myDataBase;
    private final Context myContext;
    private SessionManager session;

    public CourseDBHelper(Context mContext) {
        super(mContext, DB_NAME, null, DATABASEVERSION);
        this.myContext = mContext;
        session = new SessionManager(mContext);
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
    }

    /**
     * Copies the source over DB_PATH whether or not a file already exists, so every call replaces
     * the current contents. When checkDataBase reports no file, getReadableDatabase runs first so
     * the helper creates the database directory and file before the copy overwrites it. In that
     * branch an IOException is rethrown as an Error; in the other branch it propagates as
     * IOException.
     */
    public void createDataBase() throws IOException {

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
     * Opening with CREATE_IF_NECESSARY creates a missing file instead of failing, so false comes
     * only from an SQLiteException, which is swallowed. The handle is closed at once because only
     * the outcome is used.
     */
    private boolean checkDataBase(){
        SQLiteDatabase checkDB  = null;

        try{
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);

        }catch (SQLiteException e){

        }

        if(checkDB != null)
            checkDB.close();

        return checkDB != null;
    }

    private void copyDataBase() throws IOException{

        InputStream myInput;

        // A stored version above LAST_UPDATE_VERSION (0) selects the copy in the files dir,
        // otherwise the asset is read; for example a stored version of 3 reads the files-dir copy
        // and 0 reads the asset.
        if(session.getDBUpdateVersion() > LAST_UPDATE_VERSION)
            myInput = new FileInputStream(new File(myContext.getFilesDir(), DB_NAME));
        else
            myInput = myContext.getAssets().open(DB_NAME);

        Log.e("InputStream", myInput.toString());

        String outFileName = DB_PATH;
        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;

        // read returns -1 at end of stream and ends the loop; each pass writes only the bytes
        // actually read, so a short last chunk is not padded to 1024.
        while ((length = myInput.read(buffer)) > 0)
            myOutput.write(buffer, 0, length);

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + DB_NAME);

    }

    /**
     * Opens a handle in myDataBase that is separate from the one the query methods get through
     * getReadableDatabase; close releases both.
     */
    public void openDataBase() throws SQLException{

        myDataBase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);

    }

    @Override
    public synchronized void close() {
        if(myDataBase != null)
            myDataBase.close();

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Loads the given column index of every row into a list and returns the entry at position row,
     * so the whole table is scanned even for a single value. An empty table returns null, and a
     * row at or past the row count throws IndexOutOfBoundsException. For example, row 2 with
     * column 1 returns the second column of the third row.
     */
    public String getAll(int row, int column, String Table_Name){
        String tableField = null;

        // Select all table rows
        String selectQuery = "SELECT * FROM " + Table_Name;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // An ArrayList to store data from the cursor
        ArrayList<String> courseBook = new ArrayList<>();

        // Loop to do the reading from the cursor
        if(c.moveToFirst()){
            do{
                // Add the fields into an arraylist to access them intermittently
                courseBook.add(c.getString(column));
            }while(c.moveToNext());
            c.close();

            tableField = courseBook.get(row);

        }else {

            c.close();

        }

        return tableField;
    }

    /**
     * Selecting only columnName makes it column 0; row is a zero-based position in query order.
     */
    public String getSome(int row, String columnName, String Table_Name){

        // Select all table rows
        String selectQuery = "SELECT " + columnName + " FROM " + Table_Name;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        c.moveToFirst();

        c.moveToPosition(row);

        String value = c.getString(0);

        c.close();

        return value;
    }

    /**
     * Html.fromHtml(...).toString() drops markup tags from each value. An empty table yields null,
     * not an empty list.
     */
    public ArrayList<String> getList(int column, String Table_Name){

        // Select all table rows
        String selectQuery = "SELECT * FROM " + Table_Name;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // An ArrayList to store data from the cursor
        ArrayList<String> courseBook = new ArrayList<>();

        // Loop to do the reading from the cursor
        if(c.moveToFirst()){
            do{
                // Add the fields into an arraylist to access them intermittently
                courseBook.add(Html.fromHtml(c.getString(column)).toString());
            }while(c.moveToNext());
            c.close();

        }else{

            c.close();
            courseBook = null;
        }

        return courseBook;

    }

    /**
     * Columns 0 and 7 are not collected, and positions 1–6 and 8–12 rely on the table's physical
     * column order, while the passage is found by name. An exception in a row is ignored, so that
     * row's later fields are skipped and the lists can end up with different lengths. Returns null
     * for an empty table.
     */
    public Map<String, ArrayList<String>> getAllQuestionItems(String Table_Name){

        // Select all table rows
        String selectQuery = "SELECT * FROM " + Table_Name;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // An ArrayList to store data from the cursor
        ArrayList<String> mainQuestion = new ArrayList<>();
        ArrayList<String> aOption = new ArrayList<>();
        ArrayList<String> bOption = new ArrayList<>();
        ArrayList<String> cOption = new ArrayList<>();
        ArrayList<String> dOption = new ArrayList<>();
        ArrayList<String> answer = new ArrayList<>();
        ArrayList<String> imgPresence = new ArrayList<>();
        ArrayList<String> explanation = new ArrayList<>();
        ArrayList<String> questionYear = new ArrayList<>();
        ArrayList<String> questionImage = new ArrayList<>();
        ArrayList<String> explanationImage = new ArrayList<>();
        // Passage column (Field15)
        ArrayList<String> passage = new ArrayList<>();

        // Create another Array of lists to contain all those lists
        Map<String, ArrayList<String>> innerList = null;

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
                    imgPresence.add(c.getString(8));
                    explanation.add(c.getString(9));
                    questionYear.add(c.getString(10));
                    questionImage.add(c.getString(11));
                    explanationImage.add(c.getString(12));
                    passage.add(c.getString(c.getColumnIndex(KEY_PASSAGE)));
                }catch(Exception ignored){}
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
            innerList.put(KEY_COURSE_YEAR, questionYear);
            innerList.put(KEY_QUES_IMAGE, questionImage);
            innerList.put(KEY_EXP_IMAGE, explanationImage);
            innerList.put(KEY_PASSAGE, passage);


        }else{
            // Release the cursor from db access
            c.close();
        }

        return innerList;

    }

    // Function to get the maximum rows in the particular table

    public int getMax(String Table_Name){

        // Select all table rows
        String selectQuery = "SELECT * FROM " + Table_Name;

        int max = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);
        c.moveToFirst();
        // getCount gives the table's row count, or zero when the table is empty.
        max = c.getCount();
        c.close();
        return max;
    }
}
