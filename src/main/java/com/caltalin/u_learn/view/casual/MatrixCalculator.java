/*
 * Computes the determinant of a 2x2, 3x3 or 4x4 matrix typed into a grid of text fields. The
 * spinner's label ("2 X 2", "3 X 3" or "4 X 4") is stored in matrixType by showBoxes, which also
 * hides the cells outside that size. getAndCalculate uses the same label to parse only the needed
 * cells into the double fields. The matching calculateAndDisplay method then reads those fields,
 * stores the result in det and returns it for display. showBoxes must run before getAndCalculate,
 * because matrixType is only set there.
 */
package com.caltalin.u_learn.view.casual;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.utils.ThemedActivity;

public class MatrixCalculator extends ThemedActivity{

    private TextView a1;
    private TextView a2;
    private TextView a3;
    private TextView a4;
    private TextView b1;
    private TextView b2;
    private TextView b3;
    private TextView b4;
    private TextView c1;
    private TextView c2;
    private TextView c3;
    private TextView c4;
    private TextView d1;
    private TextView d2;
    private TextView d3;
    private TextView d4;
    private TextView showDet;
    private Spinner matrixSpinner;
    private Button getDet;
    private TableRow tableRow3;
    private TableRow tableRow4;
    /**
     * Parsed cell values. Each calculation refreshes only the values its size needs; the others
     * keep older values, but the smaller formulas never read them.
     */
    private double a1Value;
    private double a2Value;
    private double a3Value;
    private double a4Value;
    private double b1Value;
    private double b2Value;
    private double b3Value;
    private double b4Value;
    private double c1Value;
    private double c2Value;
    private double c3Value;
    private double c4Value;
    private double d1Value;
    private double d2Value;
    private double d3Value;
    private double d4Value;
    private double det;
    private String matrixType;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.matrix_calculator);

        mToolbar = findViewById(R.id.tool_bar_shadow);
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
        showDet = findViewById(R.id.showDet);
        getDet = findViewById(R.id.getDet);
        matrixSpinner = findViewById(R.id.matrixSpinner);
        tableRow3 = findViewById(R.id.tableRow3);
        tableRow4 = findViewById(R.id.tableRow4);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Called once at creation so that matrixType is set before the user can press the button.
        showBoxes();

        matrixSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showBoxes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        getDet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAndCalculate();
            }
        });

    }

    /**
     * Each branch changes only some cells: "3 X 3" hides the fourth-row and fourth-column views
     * and re-shows the third ones, and "4 X 4" shows them all. A label matching no branch leaves
     * visibility as it is.
     */
    public void showBoxes(){
        matrixType = matrixSpinner.getSelectedItem().toString();

        if(matrixType.equals("2 X 2")){
            a3.setVisibility(View.GONE);
            a4.setVisibility(View.GONE);
            b3.setVisibility(View.GONE);
            b4.setVisibility(View.GONE);
            tableRow3.setVisibility(View.GONE);
            tableRow4.setVisibility(View.GONE);

        }else if(matrixType.equals("3 X 3")) {
            a4.setVisibility(View.GONE);
            b4.setVisibility(View.GONE);
            c4.setVisibility(View.GONE);
            tableRow4.setVisibility(View.GONE);

            a3.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            tableRow3.setVisibility(View.VISIBLE);

        }else if(matrixType.equals("4 X 4")){
            a3.setVisibility(View.VISIBLE);
            a4.setVisibility(View.VISIBLE);
            b3.setVisibility(View.VISIBLE);
            b4.setVisibility(View.VISIBLE);
            c4.setVisibility(View.VISIBLE);
            tableRow3.setVisibility(View.VISIBLE);
            tableRow4.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Any parse failure, such as empty or non-numeric text, is caught and shown as a toast,
     * leaving showDet unchanged. Cells are parsed in order, so a failure part-way leaves the
     * earlier value fields already updated.
     */
    public void getAndCalculate(){
        try {
            if (matrixType.equals("2 X 2")) {
                a1Value = Double.parseDouble(a1.getText().toString());
                a2Value = Double.parseDouble(a2.getText().toString());
                b1Value = Double.parseDouble(b1.getText().toString());
                b2Value = Double.parseDouble(b2.getText().toString());
                // Concatenating with "" turns the double into text, for example 5.0 becomes "5.0".
                showDet.setText(calculateAndDisplay2X2() + "");
            } else if (matrixType.equals("3 X 3")){
                a1Value = Double.parseDouble(a1.getText().toString());
                a2Value = Double.parseDouble(a2.getText().toString());
                a3Value = Double.parseDouble(a3.getText().toString());
                b1Value = Double.parseDouble(b1.getText().toString());
                b2Value = Double.parseDouble(b2.getText().toString());
                b3Value = Double.parseDouble(b3.getText().toString());
                c1Value = Double.parseDouble(c1.getText().toString());
                c2Value = Double.parseDouble(c2.getText().toString());
                c3Value = Double.parseDouble(c3.getText().toString());
                showDet.setText(calculateAndDisplay3X3() + "");
            } else if (matrixType.equals("4 X 4")){
                a1Value = Double.parseDouble(a1.getText().toString());
                a2Value = Double.parseDouble(a2.getText().toString());
                a3Value = Double.parseDouble(a3.getText().toString());
                a4Value = Double.parseDouble(a4.getText().toString());
                b1Value = Double.parseDouble(b1.getText().toString());
                b2Value = Double.parseDouble(b2.getText().toString());
                b3Value = Double.parseDouble(b3.getText().toString());
                b4Value = Double.parseDouble(b4.getText().toString());
                c1Value = Double.parseDouble(c1.getText().toString());
                c2Value = Double.parseDouble(c2.getText().toString());
                c3Value = Double.parseDouble(c3.getText().toString());
                c4Value = Double.parseDouble(c4.getText().toString());
                d1Value = Double.parseDouble(d1.getText().toString());
                d2Value = Double.parseDouble(d2.getText().toString());
                d3Value = Double.parseDouble(d3.getText().toString());
                d4Value = Double.parseDouble(d4.getText().toString());
                showDet.setText(calculateAndDisplay4X4() + "");
            }
        }catch(Exception e){
            Toast.makeText(this, "Some fields are empty", Toast.LENGTH_SHORT).show();
        }
    }

    public double calculateAndDisplay2X2(){
        // Example: a1Value=1, a2Value=2, b1Value=3, b2Value=4 gives 1*4 - 2*3 = -2, shown as
        // "-2.0".
        det = (a1Value*b2Value) - (a2Value*b1Value);
        return det;
    }

    public double calculateAndDisplay3X3(){
        // Expands along a1Value, b1Value and c1Value with signs +, -, +, each times the 2x2
        // determinant of the other two letters' 2 and 3 values. Example: a1Value=b2Value=c3Value=1
        // and the rest 0 gives 1*(1*1-0) = 1.
        det = (a1Value*((b2Value*c3Value) - (b3Value*c2Value))) - b1Value*((a2Value*c3Value) - (a3Value*c2Value)) + c1Value*((a2Value*b3Value) - (b2Value*a3Value));
        return det;
    }

    public double calculateAndDisplay4X4(){
        // Expands along a1Value to a4Value with alternating signs. Each term is multiplied by the
        // 3x3 determinant of the b, c and d values whose digits differ from that term's digit,
        // which is itself expanded along the b values. Example: a1Value=b2Value=c3Value=d4Value=1
        // and the rest 0 gives 1*(1*(1*1-0)) = 1.
        det = a1Value*(b2Value*(c3Value*d4Value - c4Value*d3Value) - b3Value*(c2Value*d4Value - c4Value*d2Value) + b4Value*(c2Value*d3Value - c3Value*d2Value)) -
              a2Value*(b1Value*(c3Value*d4Value - c4Value*d3Value) - b3Value*(c1Value*d4Value - c4Value*d1Value) + b4Value*(c1Value*d3Value - c3Value*d1Value)) +
              a3Value*(b1Value*(c2Value*d4Value - c4Value*d2Value) - b2Value*(c1Value*d4Value - c4Value*d1Value) + b4Value*(c1Value*d2Value - c2Value*d1Value)) -
              a4Value*(b1Value*(c2Value*d3Value - c3Value*d2Value) - b2Value*(c1Value*d3Value - c3Value*d1Value) + b3Value*(c1Value*d2Value - c2Value*d1Value));

        return det;
    }
}
