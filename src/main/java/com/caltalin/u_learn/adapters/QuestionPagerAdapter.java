/*
 * Supplies one question page per entry in the question-number array and picks the fragment type
 * from the extras bundle. The constructor creates every fragment up front and keys it by question
 * number. getItem looks pages up by position plus one, and saveState drops the per-page saved
 * states.
 */
package com.caltalin.u_learn.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.caltalin.u_learn.view.ExamFragment;
import com.caltalin.u_learn.view.P_umeExamFragment;
import com.caltalin.u_learn.view.StudyFragment;
import com.caltalin.u_learn.view.custom.CustomExamFragment;
import com.caltalin.u_learn.view.custom.CustomStudyFragment;

import java.util.HashMap;

public class QuestionPagerAdapter extends FragmentStatePagerAdapter {
	
	String mode;
	int number;
	HashMap<Integer, Fragment> fragments;
	Bundle bundle;
	int questionNumbers[];
	
	public QuestionPagerAdapter(FragmentManager fm, Bundle extras, int noOfQuestions[]) {
		
		super(fm);
		
		fragments = new HashMap<Integer, Fragment>();
		this.bundle = extras;
		this.questionNumbers = noOfQuestions;
		
		if (!isStudyMode()) {
			
			// selectedYear is checked before coursePath, so a bundle carrying both gets year-based
			// exam pages. Exam versus study depends on whether the mode string contains Study, and
			// the bundle must hold a mode.
			if (isCourseStructuredByYear()) {
				for (int n : noOfQuestions) {
					fragments.put(n, P_umeExamFragment.newInstance(n));
				}
			} else if (!isCourseCustom()) {
				for (int n : noOfQuestions) {
					fragments.put(n, ExamFragment.newInstance(n));
				}
			} else {
				for (int n : noOfQuestions) {
					fragments.put(n, CustomExamFragment.newInstance(n));
				}
			}
		} else {
			
			if (!isCourseCustom()) {
				for (int n : noOfQuestions) {
					fragments.put(n, StudyFragment.newInstance(n));
				}
			} else {
				for (int n : noOfQuestions) {
					fragments.put(n, CustomStudyFragment.newInstance(n));
				}
			}
		}
	}
	

	    
	@Override
	public int getCount() {
		return questionNumbers.length;
	}
	
	@Override
	public Fragment getItem(int pos) {
        // Pages are keyed by question number, so this assumes the numbers run from 1 to the count.
        // Position 0 returns the fragment stored under 1, and a missing key returns null.
        return fragments.get(pos+1);
    }
	
	private boolean isCourseCustom() {
        return bundle.containsKey("coursePath");
	}
	
	private boolean isCourseStructuredByYear() {
        return bundle.containsKey("selectedYear");
	}
	
	private boolean isStudyMode() {
        return bundle.getString("mode").contains("Study");
	}
	
	@Override
	public Parcelable saveState() {
	    Bundle bundle = (Bundle) super.saveState();
	    if (bundle!=null) {
	    	// Nulling the states array keeps the superclass's other saved data but leaves no
	    	// fragment states to restore.
	    	bundle.putParcelableArray("states", null);
	    }
	    return bundle;
	}
	
	
	

}
