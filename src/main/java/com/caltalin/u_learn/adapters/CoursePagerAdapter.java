package com.caltalin.u_learn.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.caltalin.u_learn.view.FirstSemesterFragment;
import com.caltalin.u_learn.view.SecondSemesterFragment;

public class CoursePagerAdapter extends FragmentStatePagerAdapter {
	
	CharSequence Titles[]; //This will Store the Titles of the Tabs which are going to be passed when CoursePagerAdapter is created
	int NumbOfTabs; //Store the number of tabs, this will also be passed when the CoursePagerAdapter is created
	
	    
	    public CoursePagerAdapter(FragmentManager fragmentManager, CharSequence mTitles[], int mNumberOfTabs) {
	     
	    	super(fragmentManager);
	            this.Titles = mTitles;
	        this.NumbOfTabs = mNumberOfTabs;
	    }
	 
	    //This method return the fragment for the every position in the View Pager
	     @Override
	    public Fragment getItem(int position) {
	     
	         if(position == 0)
	         {
	            FirstSemesterFragment tab1 = new FirstSemesterFragment();
	            return tab1;
	        }
	        
	         else
	         {
	            SecondSemesterFragment tab2 = new SecondSemesterFragment();
	            return tab2;
	        }
	     
	    }
	    
	    // This method return the titles for the Tabs in the Tab Strip
	    
	     @Override
	    public CharSequence getPageTitle(int position) {
	            return Titles[position];
	    }
	 
	    // This method return the Number of tabs for the tabs Strip
	 
	     @Override
	    public int getCount() {
	            return NumbOfTabs;
	    }
	

}
