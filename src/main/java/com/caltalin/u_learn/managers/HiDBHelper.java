/*
 * Keeps a high-score table in a local SQLite database and offers insert, lookup by id, top-score
 * lists, count and delete over it. SQLiteOpenHelper runs onCreate the first time the database is
 * opened, and runs onUpgrade when the stored version is below 3, which drops and rebuilds the
 * table and discards every score. Rows map to HiScorer by column position: id, name, course,
 * score.
 */
package com.caltalin.u_learn.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltalin.u_learn.model.HiScorer;

import java.util.ArrayList;
import java.util.List;

public class HiDBHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "HiScore";

    // Scores table name
    private static final String TABLE_SCORE = "Score";

    // Scores Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_COURSE = "course";
    private static final String KEY_SCORE = "score";


    public HiDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are created in the order id, name, course, score, and the cursor reads in
        // getScore, getAllScores and getSome use indexes 0 to 3 in that order. AUTOINCREMENT stops
        // SQLite from reusing the id of a deleted row.
        String CREATE_HISCORE_TABLE = "CREATE TABLE " + TABLE_SCORE + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_NAME + " TEXT,"
                + KEY_COURSE + " TEXT," + KEY_SCORE + " INTEGER)";
        db.execSQL(CREATE_HISCORE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCORE);

        // Create tables again
        onCreate(db);
    }


    // All CRUD Operations

    // Adding new score
    public void addScore(HiScorer scorer) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, scorer.getName());
        values.put(KEY_COURSE, scorer.getCourse());
        values.put(KEY_SCORE, scorer.getScore());

        db.insert(TABLE_SCORE, null, values);
        // The connection is closed after the single insert, so the next call to
        // getWritableDatabase or getReadableDatabase reopens it.
        db.close();
    }

    // Get single score
    public HiScorer getScore(int id) {
        SQLiteDatabase db = getReadableDatabase();

        // The id is bound through the ? placeholder, and because id is the primary key the cursor
        // holds at most one row.
        Cursor cursor = db.query(TABLE_SCORE, new String[]{KEY_ID,
                        KEY_NAME, KEY_COURSE, KEY_SCORE}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        // Returns null when no row has that id, so callers must check the result.
        if (cursor == null || !cursor.moveToFirst())
            return null;

        // Id and score come back as text and are parsed; an INTEGER column reads as plain decimal
        // digits, so parseInt accepts it.
        HiScorer scorer = new HiScorer(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2), Integer.parseInt(cursor.getString(3)));

        return scorer;
    }

    // Get All scores
    public List<HiScorer> getAllScores() {
        // Holds at most the ten highest scores, highest first; equal scores come in no fixed
        // order, and an empty table gives an empty list.
        List<HiScorer> scoreList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SCORE + " ORDER BY " + KEY_SCORE + " DESC " + " LIMIT 10";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                HiScorer scorer = new HiScorer();
                scorer.setID(Integer.parseInt(cursor.getString(0)));
                scorer.setName(cursor.getString(1));
                scorer.setCourse(cursor.getString(2));
                scorer.setScore(Integer.parseInt(cursor.getString(3)));
                // Adding score to list
                scoreList.add(scorer);
            } while (cursor.moveToNext());
        }
        return scoreList;
    }

    /**
     * Copies up to the 25 highest-scoring rows into a text grid and returns the cell at
     * [row][column], where columns 0 to 3 are id, name, course and score. On an empty table it
     * returns null. Otherwise row must be below the number of rows returned and column below 4, or
     * the array access throws. Example: with three scores stored, getSome(0, 3) returns the top
     * score as text.
     */
    public String getSome(int row, int column){
        String someString = null;
        String selectQuery = "SELECT  * FROM " + TABLE_SCORE + " ORDER BY " + KEY_SCORE + " DESC " + " LIMIT 25";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String[][] scoreRows = new String[cursor.getCount()][4];

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            int rowIndex = 0;
            do {
                for(int i = 0; i < 4; i++){
                    scoreRows[rowIndex][i] = cursor.getString(i);
                }
                rowIndex++;
            } while (cursor.moveToNext());
            someString = scoreRows[row][column];
        }
        return someString;
    }

    // Getting scores Count
    public int getScoresCount() {
        // Counts by fetching every row and reading the cursor's row count.
        String countQuery = "SELECT  * FROM " + TABLE_SCORE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        return cursor.getCount();
    }

    // Deleting single score
    public void deleteScore(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SCORE, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row but keeps the table, and AUTOINCREMENT ids carry
        // on after the highest one ever used.
        db.delete(TABLE_SCORE, null, null);
        db.close();
    }
}
