/*
 * Solves systems of two, three or four linear equations in w, x, y and z by Cramer's rule. It
 * reads coefficients from a grid of text fields and writes the solution into one text view. A
 * spinner picks the size: showBoxes records its label in equationType and shows or hides the
 * matching fields, and the button's click handler uses that label to pick one of three
 * getAndCalculate methods. Each of those parses the needed fields into the numbered value fields
 * and computes the determinant, then for each unknown swaps that coefficient column with column 5,
 * takes the determinant again and swaps back. switchColumn and restoreColumn share the temp
 * fields, so they must be called in matched pairs.
 */
package com.caltalin.u_learn.view.casual;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.utils.ThemedActivity;

/**
 * Letters a to d name the rows, one equation each, and digits 1 to 4 name the coefficient columns
 * for w, x, y and z; column 5 holds each row's right-hand side, as the determinant formulas and
 * the column swaps below assume.
 */
public class SimultaneousSolver extends ThemedActivity {

    private Toolbar mToolbar;

    /**
     * det is the coefficient determinant; deta to detd are the determinants with column 1 to 4
     * replaced by column 5, so each unknown is its numerator divided by det.
     */
    private double det, deta, detb, detc, detd;
    /**
     * Input fields in the grid layout described above, plus showDet, which shows either a
     * placeholder or the solution.
     */
    private TextView a1, b1, c1, d1, a2, b2, c2, d2, a3, b3, c3, d3, a4, b4, c4, d4, a5, b5, c5, d5, showDet;
    /**
     * Parsed numbers that the determinant methods read; they are changed in place while a column
     * is swapped, so they hold the user's grid only between a restoreColumn and the next
     * switchColumn.
     */
    private double a1Value, b1Value, c1Value, d1Value, a2Value, b2Value, c2Value, d2Value, a3Value, b3Value, c3Value, d3Value, a4Value, b4Value, c4Value, d4Value, a5Value, b5Value, c5Value, d5Value;
    /**
     * Original column values saved by switchColumn and written back by restoreColumn, one slot per
     * cell.
     */
    private double tempa1, tempb1, tempc1, tempd1, tempa2, tempb2, tempc2, tempd2, tempa3, tempb3, tempc3, tempd3, tempa4, tempb4, tempc4, tempd4;

    private Button getDet;
    private TextView varplus1, varplus2, varplus3, varplus4, varplus5;
    private TableRow tableRow3, tableRow4;

    private Spinner equationSpinner;
    /**
     * Label of the selected spinner entry, set only in showBoxes; every branch in this class
     * compares it with exact strings such as "2 X 2", so a label spelled any other way matches no
     * branch.
     */
    private String equationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simultaneous_solver);

        mToolbar = findViewById(R.id.tool_bar_shadow);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        a1 = findViewById(R.id.a1);
        b1 = findViewById(R.id.b1);
        c1 = findViewById(R.id.c1);
        d1 = findViewById(R.id.d1);
        a2 = findViewById(R.id.a2);
        b2 = findViewById(R.id.b2);
        c2 = findViewById(R.id.c2);
        d2 = findViewById(R.id.d2);
        a3 = findViewById(R.id.a3);
        b3 = findViewById(R.id.b3);
        c3 = findViewById(R.id.c3);
        d3 = findViewById(R.id.d3);
        a4 = findViewById(R.id.a4);
        b4 = findViewById(R.id.b4);
        c4 = findViewById(R.id.c4);
        d4 = findViewById(R.id.d4);
        a5 = findViewById(R.id.a5);
        b5 = findViewById(R.id.b5);
        c5 = findViewById(R.id.c5);
        d5 = findViewById(R.id.d5);

        varplus1 = findViewById(R.id.varplus1);
        varplus2 = findViewById(R.id.varplus2);
        varplus3 = findViewById(R.id.varplus3);
        varplus4 = findViewById(R.id.varplus4);
        varplus5 = findViewById(R.id.varplus5);
        tableRow3 = findViewById(R.id.tableRow3);
        tableRow4 = findViewById(R.id.tableRow4);
        showDet = findViewById(R.id.showDet);
        getDet = findViewById(R.id.getDet);

        equationSpinner = findViewById(R.id.equationSpinner);
        // Called before the listeners are attached so equationType is already set when the button
        // can be clicked, since the click handler calls equals on it.
        showBoxes();


        // Re-reads the label and re-lays the grid whenever the size changes; text already typed
        // into fields that become hidden stays there but is not parsed for the smaller size.
        equationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                showBoxes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A label matching none of the three sizes leaves the display unchanged.
        getDet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (equationType.equals("2 X 2")) {
                    getAndCalculate2x2();
                } else if (equationType.equals("3 X 3")) {
                    getAndCalculate3x3();
                } else if (equationType.equals("4 X 4")) {
                    getAndCalculate4x4();
                }
            }
        });
    }

    /**
     * Calls super and returns true without adding items here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Returning false means no selected menu item is handled by this class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Cramer's rule for two equations. Example: a1=2, a2=3, a5=8 and b1=1, b2=4, b5=9 give det =
     * 2*4 - 3*1 = 5. With column 1 swapped, deta = 8*4 - 3*9 = 5, and with column 2 swapped, detb
     * = 2*9 - 8*1 = 10, so the view shows w = 1.0 and x = 2.0.
     */
    private void getAndCalculate2x2() {
        // Any exception, including NumberFormatException from parseDouble on empty or non-numeric
        // text, ends in the same toast; values parsed before the failing field stay in their
        // fields, but nothing is computed or shown.
        try {
            a1Value = Double.parseDouble(a1.getText().toString());
            a2Value = Double.parseDouble(a2.getText().toString());
            a5Value = Double.parseDouble(a5.getText().toString());

            b1Value = Double.parseDouble(b1.getText().toString());
            b2Value = Double.parseDouble(b2.getText().toString());
            b5Value = Double.parseDouble(b5.getText().toString());

            // det must be taken first, while every column still holds the typed values.
            det = calculateAndDisplay2X2();

            // Each swap is undone before the next, so every numerator replaces exactly one column;
            // without restoreColumn(1), the column 2 swap would start from a grid whose column 5
            // already holds column 1.
            switchColumn(1);
            deta = calculateAndDisplay2X2();
            // Logs det and deta at error level with a null tag.
            Log.e(null, "det: " + det + " det a " + deta);
            restoreColumn(1);

            switchColumn(2);
            detb = calculateAndDisplay2X2();
            restoreColumn(2);

            // Only an exact zero determinant is reported as having no unique solution; any other
            // value, however small, is used as the divisor.
            showDet.setText(det == 0 ? "No unique solution" : "w = " + (deta / det) + ",\n x = " + (detb / det));
        } catch (Exception e) {
            Toast.makeText(this, "Some fields are empty", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same flow for three equations: row c and column 3 are added, and detc gives y. With
     * equationType "3 X 3", switchColumn and restoreColumn also move the row c cell, so all three
     * rows take part in each swap.
     */
    private void getAndCalculate3x3() {
        try {
            a1Value = Double.parseDouble(a1.getText().toString());
            a2Value = Double.parseDouble(a2.getText().toString());
            a3Value = Double.parseDouble(a3.getText().toString());
            a5Value = Double.parseDouble(a5.getText().toString());

            b1Value = Double.parseDouble(b1.getText().toString());
            b2Value = Double.parseDouble(b2.getText().toString());
            b3Value = Double.parseDouble(b3.getText().toString());
            b5Value = Double.parseDouble(b5.getText().toString());

            c1Value = Double.parseDouble(c1.getText().toString());
            c2Value = Double.parseDouble(c2.getText().toString());
            c3Value = Double.parseDouble(c3.getText().toString());
            c5Value = Double.parseDouble(c5.getText().toString());


            det = calculateAndDisplay3X3();

            switchColumn(1);
            deta = calculateAndDisplay3X3();
            Log.e(null, "det: " + det + " det a " + deta);
            restoreColumn(1);

            switchColumn(2);
            detb = calculateAndDisplay3X3();
            restoreColumn(2);

            switchColumn(3);
            detc = calculateAndDisplay3X3();
            restoreColumn(3);

            // Joining a double into a string uses Java's default double format, so whole results
            // print as 1.0 and other quotients print with full double precision.
            showDet.setText(det == 0 ? "No unique solution" : "w = " + (deta / det) + ",\n x = " + (detb / det) + ",\n y = " + (detc / det));
        } catch (Exception e) {
            Toast.makeText(this, "Some fields are empty", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Four-equation version: all twenty fields are parsed, and detd from the column 4 swap gives
     * z.
     */
    private void getAndCalculate4x4() {
        try {
            a1Value = Double.parseDouble(a1.getText().toString());
            a2Value = Double.parseDouble(a2.getText().toString());
            a3Value = Double.parseDouble(a3.getText().toString());
            a4Value = Double.parseDouble(a4.getText().toString());
            a5Value = Double.parseDouble(a5.getText().toString());

            b1Value = Double.parseDouble(b1.getText().toString());
            b2Value = Double.parseDouble(b2.getText().toString());
            b3Value = Double.parseDouble(b3.getText().toString());
            b4Value = Double.parseDouble(b4.getText().toString());
            b5Value = Double.parseDouble(b5.getText().toString());

            c1Value = Double.parseDouble(c1.getText().toString());
            c2Value = Double.parseDouble(c2.getText().toString());
            c3Value = Double.parseDouble(c3.getText().toString());
            c4Value = Double.parseDouble(c4.getText().toString());
            c5Value = Double.parseDouble(c5.getText().toString());

            d1Value = Double.parseDouble(d1.getText().toString());
            d2Value = Double.parseDouble(d2.getText().toString());
            d3Value = Double.parseDouble(d3.getText().toString());
            d4Value = Double.parseDouble(d4.getText().toString());
            d5Value = Double.parseDouble(d5.getText().toString());

            det = calculateAndDisplay4X4();

            switchColumn(1);
            deta = calculateAndDisplay4X4();
            Log.e(null, "det: " + det + " det a " + deta);
            restoreColumn(1);

            switchColumn(2);
            detb = calculateAndDisplay4X4();
            restoreColumn(2);

            switchColumn(3);
            detc = calculateAndDisplay4X4();
            restoreColumn(3);

            switchColumn(4);
            detd = calculateAndDisplay4X4();
            restoreColumn(4);

            showDet.setText(det == 0 ? "No unique solution" : "w = " + (deta / det) + ",\n x = " + (detb / det) + ",\n y = " + (detc / det) + ",\n z = " + (detd / det));
        } catch (Exception e) {
            Toast.makeText(this, "Some fields are empty", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Determinant of rows a and b over columns 1 and 2. It takes no arguments and reads the
     * fields, so it returns the determinant of whatever the current swap state holds.
     */
    public double calculateAndDisplay2X2() {
        double sdet = (a1Value * b2Value) - (a2Value * b1Value);
        return sdet;
    }

    /**
     * Cofactor expansion down column 1: a1, b1 and c1 are each multiplied by the 2x2 minor of the
     * other two rows in columns 2 and 3, with signs +, -, +. Example: the identity grid
     * (a1=b2=c3=1, all else 0) gives 1*(1*1 - 0) - 0 + 0 = 1.
     */
    public double calculateAndDisplay3X3() {
        double sdet = a1Value * (b2Value * c3Value - b3Value * c2Value)
                - b1Value * (a2Value * c3Value - a3Value * c2Value)
                + c1Value * (a2Value * b3Value - b2Value * a3Value);
        return sdet;
    }

    /**
     * Cofactor expansion along row a: each of a1 to a4 is multiplied by the 3x3 minor of rows b, c
     * and d without that column, with signs alternating +, -, +, -. Each minor is itself expanded
     * along row b into 2x2 minors of rows c and d. Like the smaller versions, it works only on the
     * fields.
     */
    private double calculateAndDisplay4X4() {

        double sdet = (a1Value * ((b2Value * (c3Value * d4Value - c4Value * d3Value))
                - (b3Value * (c2Value * d4Value - c4Value * d2Value))
                + (b4Value * (c2Value * d3Value - c3Value * d2Value))))
                - (a2Value * ((b1Value * (c3Value * d4Value - c4Value * d3Value))
                - (b3Value * (c1Value * d4Value - c4Value * d1Value))
                + (b4Value * (c1Value * d3Value - c3Value * d1Value))))
                + (a3Value * ((b1Value * (c2Value * d4Value - c4Value * d2Value))
                - (b2Value * (c1Value * d4Value - c4Value * d1Value))
                + (b4Value * (c1Value * d2Value - c2Value * d1Value))))
                - (a4Value * ((b1Value * (c2Value * d3Value - c3Value * d2Value))
                - (b2Value * (c1Value * d3Value - c3Value * d1Value))
                + (b3Value * (c1Value * d2Value - c2Value * d1Value))));

        return sdet;
    }

    /**
     * Swaps coefficient column caseNo with column 5 across the rows in use: rows a and b always,
     * row c for "3 X 3" and "4 X 4", and row d only for "4 X 4". The original column values go to
     * the temp fields. A caseNo outside 1 to 4 matches no case and changes nothing. Example: with
     * a1=2 and a5=8, case 1 leaves a1=8, a5=2 and tempa1=2.
     */
    private void switchColumn(int caseNo) {
        switch (caseNo) {
            case 1:
                tempa1 = a1Value;
                a1Value = a5Value;
                a5Value = tempa1;
                tempb1 = b1Value;
                b1Value = b5Value;
                b5Value = tempb1;
                // Rows beyond the selected size are not swapped, so their cells keep whatever they
                // held and play no part in the smaller determinant.
                if (equationType.equals("3 X 3")) {
                    tempc1 = c1Value;
                    c1Value = c5Value;
                    c5Value = tempc1;
                }
                if (equationType.equals("4 X 4")) {
                    tempc1 = c1Value;
                    c1Value = c5Value;
                    c5Value = tempc1;
                    tempd1 = d1Value;
                    d1Value = d5Value;
                    d5Value = tempd1;
                }
                break;

            case 2:
                tempa2 = a2Value;
                a2Value = a5Value;
                a5Value = tempa2;
                tempb2 = b2Value;
                b2Value = b5Value;
                b5Value = tempb2;
                if (equationType.equals("3 X 3")) {
                    tempc2 = c2Value;
                    c2Value = c5Value;
                    c5Value = tempc2;
                }
                if (equationType.equals("4 X 4")) {
                    tempc2 = c2Value;
                    c2Value = c5Value;
                    c5Value = tempc2;
                    tempd2 = d2Value;
                    d2Value = d5Value;
                    d5Value = tempd2;
                }
                break;

            case 3:
                tempa3 = a3Value;
                a3Value = a5Value;
                a5Value = tempa3;
                tempb3 = b3Value;
                b3Value = b5Value;
                b5Value = tempb3;
                if (equationType.equals("3 X 3")) {
                    tempc3 = c3Value;
                    c3Value = c5Value;
                    c5Value = tempc3;
                }
                if (equationType.equals("4 X 4")) {
                    tempc3 = c3Value;
                    c3Value = c5Value;
                    c5Value = tempc3;
                    tempd3 = d3Value;
                    d3Value = d5Value;
                    d5Value = tempd3;
                }
                break;


            case 4:
                tempa4 = a4Value;
                a4Value = a5Value;
                a5Value = tempa4;
                tempb4 = b4Value;
                b4Value = b5Value;
                b5Value = tempb4;
                if (equationType.equals("3 X 3")) {
                    tempc4 = c4Value;
                    c4Value = c5Value;
                    c5Value = tempc4;
                }
                if (equationType.equals("4 X 4")) {
                    tempc4 = c4Value;
                    c4Value = c5Value;
                    c5Value = tempc4;
                    tempd4 = d4Value;
                    d4Value = d5Value;
                    d5Value = tempd4;
                }
                break;
        }
    }

    /**
     * Undoes switchColumn for the same caseNo. The right-hand value now sits in column caseNo, so
     * it is copied back to column 5, and the saved temp returns to column caseNo. This relies on
     * equationType not changing between the two calls; otherwise rows that were never swapped
     * would be written from old temp values. Continuing the example, a5 becomes 8 again and a1
     * becomes 2.
     */
    private void restoreColumn(int caseNo) {
        switch (caseNo) {
            case 1:
                a5Value = a1Value;
                a1Value = tempa1;
                b5Value = b1Value;
                b1Value = tempb1;
                if (equationType.equals("3 X 3")) {
                    c5Value = c1Value;
                    c1Value = tempc1;
                }
                if (equationType.equals("4 X 4")) {
                    c5Value = c1Value;
                    c1Value = tempc1;
                    d5Value = d1Value;
                    d1Value = tempd1;
                }
                break;

            case 2:
                a5Value = a2Value;
                a2Value = tempa2;
                b5Value = b2Value;
                b2Value = tempb2;
                if (equationType.equals("3 X 3")) {
                    c5Value = c2Value;
                    c2Value = tempc2;
                }
                if (equationType.equals("4 X 4")) {
                    c5Value = c2Value;
                    c2Value = tempc2;
                    d5Value = d2Value;
                    d2Value = tempd2;
                }
                break;

            case 3:
                a5Value = a3Value;
                a3Value = tempa3;
                b5Value = b3Value;
                b3Value = tempb3;
                if (equationType.equals("3 X 3")) {
                    c5Value = c3Value;
                    c3Value = tempc3;
                }
                if (equationType.equals("4 X 4")) {
                    c5Value = c3Value;
                    c3Value = tempc3;
                    d5Value = d3Value;
                    d3Value = tempd3;
                }
                break;


            case 4:
                a5Value = a4Value;
                a4Value = tempa4;
                b5Value = b4Value;
                b4Value = tempb4;
                if (equationType.equals("3 X 3")) {
                    c5Value = c4Value;
                    c4Value = tempc4;
                }
                if (equationType.equals("4 X 4")) {
                    c5Value = c4Value;
                    c4Value = tempc4;
                    d5Value = d4Value;
                    d4Value = tempd4;
                }
                break;
        }
    }

    /**
     * Reads the spinner's current label into equationType, sets visibility for the chosen size,
     * then resets showDet to a placeholder naming the unknowns. Each branch sets only the views it
     * names, so any other view keeps the visibility left by an earlier selection or by the layout.
     */
    public void showBoxes() {
        equationType = equationSpinner.getSelectedItem().toString();
        if (equationType.equals("2 X 2")) {
            a3.setVisibility(View.GONE);
            a4.setVisibility(View.GONE);
            b3.setVisibility(View.GONE);
            b4.setVisibility(View.GONE);
            varplus1.setVisibility(View.GONE);
            varplus2.setVisibility(View.GONE);
            varplus3.setVisibility(View.GONE);
            varplus4.setVisibility(View.GONE);
            tableRow3.setVisibility(View.GONE);
            tableRow4.setVisibility(View.GONE);
            showDet.setText("w = ?, x = ?");
        } else if (equationType.equals("3 X 3")) {
            a4.setVisibility(View.GONE);
            b4.setVisibility(View.GONE);
            c4.setVisibility(View.GONE);
            tableRow4.setVisibility(View.GONE);
            varplus2.setVisibility(View.GONE);
            varplus4.setVisibility(View.GONE);
            varplus5.setVisibility(View.GONE);
            a3.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            varplus1.setVisibility(View.VISIBLE);
            varplus3.setVisibility(View.VISIBLE);
            tableRow3.setVisibility(View.VISIBLE);
            showDet.setText("w = ?, x = ?, y = ?");
        } else if (equationType.equals("4 X 4")) {
            a3.setVisibility(View.VISIBLE);
            a4.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            c4.setVisibility(View.VISIBLE);
            varplus1.setVisibility(View.VISIBLE);
            varplus2.setVisibility(View.VISIBLE);
            varplus3.setVisibility(View.VISIBLE);
            varplus4.setVisibility(View.VISIBLE);
            varplus5.setVisibility(View.VISIBLE);
            tableRow3.setVisibility(View.VISIBLE);
            tableRow4.setVisibility(View.VISIBLE);
            showDet.setText("w = ?, x = ?, y = ?, z = ?");
        }

    }


}
