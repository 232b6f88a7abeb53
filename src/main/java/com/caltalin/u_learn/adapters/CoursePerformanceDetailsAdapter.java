/*
 * Backs a list of quiz session results. Callers fill it through add, remove and clear, and each of
 * these calls notifyDataSetChanged so the attached list redraws. getView turns each stored item
 * into a row of labelled text fields. Rows are recycled, so a view is inflated only when the list
 * passes none in.
 */
package com.caltalin.u_learn.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.model.CoursePerformanceItem;

import java.util.ArrayList;
import java.util.List;

public class CoursePerformanceDetailsAdapter extends BaseAdapter {
	
/**
 * Holds the rows in display order. Positions passed to getItem, remove and getView index straight
 * into it, so an out-of-range index throws from the list.
 */
private final List<CoursePerformanceItem> mItems = new ArrayList<CoursePerformanceItem>();
private final Context mContext;


public CoursePerformanceDetailsAdapter(Context context) {
    mContext = context;
}

public void add(CoursePerformanceItem item) {
    mItems.add(item);
    notifyDataSetChanged();
}

public void remove(int index) {
    mItems.remove(index);
    notifyDataSetChanged();
}

public void clear() {
    mItems.clear();
    notifyDataSetChanged();
}
	
	@Override
	public int getCount() {
	return mItems.size();
	}

	@Override
	public Object getItem(int i) {
	return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
	// The id is just the position, so ids shift when an earlier row is removed.
	return i;
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		
    final CoursePerformanceItem cpi = mItems.get(i);

    // A recycled view already has the course_performance_details layout, so only a null view is
    // inflated. Every field below is rewritten either way, so no text from a reused row shows
    // through.
    if (view == null) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.course_performance_details, null);
    }
    
    final TextView sessionNoText = view.findViewById(R.id.sessionNoTextView);
    sessionNoText.setText("Session "+cpi.getPerfId());
    
    final TextView modeText = view.findViewById(R.id.modeTextView);
    modeText.setText("Mode: "+cpi.getPerfMode());
    
    final TextView noQuesText = view.findViewById(R.id.noQuesTextView);
    noQuesText.setText("Number of Questions: "+cpi.getPerfTotalQuestions());
    
    final TextView correctsText = view.findViewById(R.id.correctsTextView);
    correctsText.setText("Correct Answers: "+cpi.getPerfCorrectAttempts());
    
    final TextView scoreText = view.findViewById(R.id.scoreTextView);
    scoreText.setText("Score: "+cpi.getPerfScore()+"%");
    
    final TextView timeText = view.findViewById(R.id.timeTextView);
    timeText.setText("Total Time: "+cpi.getPerfTotalTime());
    
    final TextView elapsedText = view.findViewById(R.id.elapsedTextView);
    elapsedText.setText("Elapsed Time: "+cpi.getPerfElapsedTime());
    
    final TextView dateText = view.findViewById(R.id.dateTextView);
    dateText.setText("Date Taken: "+cpi.getPerfDate());

    return view;
	}
}
