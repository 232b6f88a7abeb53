/*
 * Shows up to 25 stored high scores as table rows, each giving a rank with ordinal suffix, a name,
 * a colored score percentage and the course. It also lets the user wipe all stored scores after
 * confirming. showTable reads the count and row values through HiDBHelper and builds one TableRow
 * per entry, using displayColorRange and getDayNumberSuffix to format each row. The clear button's
 * confirmed action deletes the stored rows and empties the table.
 */
package com.caltalin.u_learn.view;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.HiDBHelper;
import com.caltalin.u_learn.utils.ThemedActivity;

public class HighScoreActivity extends ThemedActivity {

    private Button clear;
    private Toolbar mToolbar;
    String no;
    String name;
    String course;
    String score;
    private TableLayout Table;
    private TableRow tr;
    private int tableNo =0, tableLength;
    private HiDBHelper myDbHelper;
    /**
     * Caps how many rows showTable draws, however many scores are stored.
     */
    private static int SCORE_LIMIT_COUNT = 25;
    /**
     * dataPosition is the row index read from the helper, starting at 0. highScorePosition is the
     * displayed rank, starting at 1. showTable resets both before each build.
     */
    int dataPosition, highScorePosition = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highscore);
        
        mToolbar = findViewById(R.id.tool_bar_shadow);
        clear = findViewById(R.id.clear);
        Table = findViewById(R.id.Table);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the clear listener can fire, because showTable creates the myDbHelper
        // that the confirm action uses.
        showTable();

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HighScoreActivity.this);
                builder.setTitle("Clear High Score Data?");
                builder.setMessage("Do you really wanna do this?");

                builder.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears storage and then the views; the table stays empty until showTable
                        // runs again.
                        myDbHelper.deleteAll();
                        Table.removeAllViews();
                    }
                });

                builder.setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog ad = builder.create();
                        ad.cancel();
                    }
                });
                builder.show();

            }
        });

    }



    /**
     * Rebuilds the table. It resets the counters, caps the row count at SCORE_LIMIT_COUNT, then
     * for each row reads four values at dataPosition and adds one formatted TextView. With 30
     * stored scores, tableLength is 25 and rows 0 to 24 are drawn as ranks 1st to 25th. With no
     * scores, the loop body never runs.
     */
    public void showTable(){

        myDbHelper = new HiDBHelper(this);

        // Clearing first keeps repeated calls from stacking duplicate rows.
        Table.removeAllViews();
        dataPosition = 0;
        highScorePosition = 1;
        tableNo = 0;

        tableLength = myDbHelper.getScoresCount();
        if(myDbHelper.getScoresCount() > SCORE_LIMIT_COUNT) {
            tableLength = SCORE_LIMIT_COUNT;
        }

        Log.e(null,"visible!"+tableLength);

        while(tableNo < tableLength) {

            tr = new TableRow(this);
            Table.addView(tr);
            TextView position = new TextView(this);

            // The values fetched with indices 0 to 3 go into no, name, course and score. score
            // must parse as an int below, or Integer.parseInt throws.
            no = myDbHelper.getSome(dataPosition, 0);
            name = myDbHelper.getSome(dataPosition, 1);
            course = myDbHelper.getSome(dataPosition, 2);
            score = myDbHelper.getSome(dataPosition, 3);

            Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/AARDV.TTF");

            // Built as HTML. For rank 2 with a score of 72, this gives "2nd." and the name, then
            // the score in gold at enlarged size followed by "% in ...", then the course in
            // italics on the next line.
            position.setText(Html.fromHtml(highScorePosition+getDayNumberSuffix(highScorePosition)
                    +".&nbsp;   "+name+"<br/>   <font color='"
                    +displayColorRange(Integer. parseInt(score))+"'><big><big>" + score +
                    "% </big></big></font> in ... <br/>" +
                    "<big><i>" + course + "</i></big>"));
            position.setTypeface(custom_font);
            position.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.rules_text));

            tr.addView(position);

            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
            // Width 0 with weight 1 makes the single cell stretch to fill the row.
            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0, ActionBar.LayoutParams.WRAP_CONTENT, 1);

            cellParams.bottomMargin = 20;
            cellParams.topMargin = 20;
            cellParams.leftMargin=20;
            cellParams.rightMargin=20;

            tr.setLayoutParams(rowParams);
            position.setLayoutParams(cellParams);

            ++tableNo;
            ++highScorePosition;   //for suffixes like th, rd, nd, st

            // The only advance this blocks is after the 25th row is read, when the loop ends
            // anyway, since tableLength never exceeds the limit.
            if(dataPosition < (SCORE_LIMIT_COUNT -1))
                ++dataPosition;
        }

    }

    /**
     * Picks a color by lower bound: 85 and above is lime green, 60 to 84 gold, 36 to 59 dark
     * orange, and anything lower, including negatives, red. For example, 72 gives "#ffd700".
     */
    private String displayColorRange(int hiscore){
        String color;
        if(hiscore >= 85)
            color = "#32cd32";  //lime green
        else if(hiscore >= 60)
            color = "#ffd700";  //gold
        else if(hiscore >= 36)
            color = "#ff8c00";  //dark orange
        else
            color = "red";

        return color;
    }


    /**
     * Returns the ordinal suffix (st, nd, rd, th) for the given number.
     */
    private String getDayNumberSuffix(int day) {
        // 11, 12 and 13 are tested before the last-digit switch so they get "th" rather than "st",
        // "nd" or "rd": 12 gives "th", 22 "nd" and 23 "rd". Ranks here stop at 25, so this check
        // covers every teen that arises.
        String suffix;
        if (day >= 11 && day <= 13) {
            suffix = "th";
        } else {
            switch (day % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
                default:
                    suffix = "th";
                    break;
            }
        }
        return suffix;
    }

}
