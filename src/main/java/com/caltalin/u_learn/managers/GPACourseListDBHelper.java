package com.caltalin.u_learn.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GPACourseListDBHelper extends SQLiteOpenHelper {

    private static String DB_PATH;

    // Table GENERAL: Field1 id, Field2 institution, Field3 department table, Field4 duration in years
    // Department tables: Field1 id, Field2 course, Field3 credit units, Field4 level
    public static final String TABLE_GENERAL = "GENERAL";

    private static final int DATABASEVERSION = 1;

    public static String DB_NAME = "gpa_course_list.db";

    private SQLiteDatabase myDataBase;
    private final Context myContext;

    public GPACourseListDBHelper(Context mContext) {
        super(mContext, DB_NAME, null, DATABASEVERSION);
        this.myContext = mContext;
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
    }

    public void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();

        if(dbExist)
            copyDataBase();

        else{
            this.getReadableDatabase();
            super.close();

            try {
                copyDataBase();
            }catch (IOException e){
                throw new Error("Error copying database");
            }
        }
    }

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

        InputStream myInput = myContext.getAssets().open(DB_NAME);

        String outFileName = DB_PATH;
        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;

        while ((length = myInput.read(buffer)) > 0)
            myOutput.write(buffer, 0, length);

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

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

    // All values of a column (0-based cursor index: 1 is Field2), in row order
    public ArrayList<String> getDataAsList(int column, String Table_Name){

        String selectQuery = "SELECT * FROM " + Table_Name;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        ArrayList<String> data = new ArrayList<>();

        if(c.moveToFirst()){
            do{
                data.add(c.getString(column));
            }while(c.moveToNext());
        }
        c.close();

        return data;
    }

    // The value of the named column in the row at that (0-based) position, null when there is none
    public String getSome(int row, String columnName, String Table_Name){

        String selectQuery = "SELECT " + columnName + " FROM " + Table_Name;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        String value = null;
        if(c.moveToPosition(row))
            value = c.getString(0);

        c.close();

        return value;
    }

    // Number of rows in the table
    public int getMax(String Table_Name){

        String selectQuery = "SELECT * FROM " + Table_Name;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        int max = c.getCount();
        c.close();
        return max;
    }
}
