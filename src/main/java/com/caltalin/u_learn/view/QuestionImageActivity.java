/*
 * Shows one question image in a zoomable TouchImageView, taking either a bundled drawable named in
 * the intent or image bytes passed in the intent.
 */
package com.caltalin.u_learn.view;

import android.app.Activity;
import android.os.Bundle;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.view.ui.TouchImageView;

public class QuestionImageActivity extends Activity {

	private static String DRAWABLE_KEY = "drawable";
	private static String BITMAP_KEY = "drawableBmp";
	boolean isCustomCourse;
	String imageDrawable;
	byte[] imageBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_image);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// The presence of the drawable key selects the resource path; otherwise the bytes
			// under the bitmap key are used and the course is treated as custom.
			if (extras.containsKey(DRAWABLE_KEY)) {
				imageDrawable = extras.getString(DRAWABLE_KEY);
			}
			else {
				isCustomCourse = true;
				imageBitmap = extras.getByteArray(BITMAP_KEY);
			}
		}
		TouchImageView mImageView = findViewById(R.id.customImageView);
		if (!isCustomCourse)  {
			// The drawable name is resolved by resource name; for name q1 this looks up
			// "@drawable/q1" in this app's package.
			String url = "@drawable/"+imageDrawable;
			mImageView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(url, null, getPackageName())));
		}
		else {
			mImageView.setImageBitmap(BaseUtils.convertByteArrayToBitmap(imageBitmap));
		}
	}
}
