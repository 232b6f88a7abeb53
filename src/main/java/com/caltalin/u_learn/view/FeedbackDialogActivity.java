/*
 * Shows the rating feedback layout as this activity's content, with no further logic.
 */
package com.caltalin.u_learn.view;

import android.app.Activity;
import android.os.Bundle;

import com.caltalin.u_learn.R;

public class FeedbackDialogActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating_feedback);
    }
}
