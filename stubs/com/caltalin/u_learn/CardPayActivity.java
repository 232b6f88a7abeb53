// Stand-in for the app's CardPayActivity, the card payment screen of an outside billing service (Paystack)
// that this device does not reach. It says card payment is not available and answers unpaid:
// setResult(RESULT_CANCELED) and finish. Its callers (BankActivity, TransactionManager.goPremium) start it
// for a result with the extras "product" (String) and "price" (int), and on RESULT_OK read the same two
// extras back; only the tests answer so, in place of this screen.
package com.caltalin.u_learn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

public class CardPayActivity extends AppCompatActivity {

    public static final String NOT_AVAILABLE_MESSAGE = "Card payment is not available on this device.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setText(NOT_AVAILABLE_MESSAGE);
        setContentView(message);

        setResult(RESULT_CANCELED);
        finish();
    }
}
