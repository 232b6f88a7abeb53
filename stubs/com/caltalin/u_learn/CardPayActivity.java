// Stand-in for the app's CardPayActivity, the card payment screen of an outside billing service (Paystack)
// that this device does not reach. It says card payment is not available and answers unpaid:
// setResult(RESULT_CANCELED) and finish. Its callers (BankActivity, TransactionManager.goPremium) start it
// for a result with the extras "product" (String) and "price" (int), and on RESULT_OK read the same two
// extras back. Only test code may set answerPaid, to make it answer paid (RESULT_OK with those extras as it
// was given them); no main code sets it, and this class never does.
package com.caltalin.u_learn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

public class CardPayActivity extends AppCompatActivity {

    public static final String EXTRA_PRODUCT = "product";
    public static final String EXTRA_PRICE = "price";

    public static final String NOT_AVAILABLE_MESSAGE = "Card payment is not available on this device.";

    /** Test hook only: when true, the screen answers paid. Never set by main code. */
    public static volatile boolean answerPaid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setText(NOT_AVAILABLE_MESSAGE);
        setContentView(message);

        Intent request = getIntent();
        if (answerPaid) {
            Intent answer = new Intent();
            answer.putExtra(EXTRA_PRODUCT, request.getStringExtra(EXTRA_PRODUCT));
            answer.putExtra(EXTRA_PRICE, request.getIntExtra(EXTRA_PRICE, 0));
            setResult(RESULT_OK, answer);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
