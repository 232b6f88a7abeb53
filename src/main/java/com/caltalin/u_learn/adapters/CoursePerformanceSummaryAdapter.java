/*
 * Shows one summary row per course, built from a stored performance item: a round letter icon in
 * the theme's primary colour, the course title, an average score and the number of sessions. Items
 * change only through add, remove and clear, and each is followed by notifyDataSetChanged.
 */
package com.caltalin.u_learn.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.model.CoursePerformanceItem;
import com.caltalin.u_learn.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoursePerformanceSummaryAdapter extends BaseAdapter {
	
private final List<CoursePerformanceItem> mItems = new ArrayList<CoursePerformanceItem>();
private final Context mContext;


public CoursePerformanceSummaryAdapter(Context context) {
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
	return i;
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		
    final CoursePerformanceItem cpi = mItems.get(i);

    if (view == null) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.course_performance_summary, null);
    }
    
    final RelativeLayout summaryLayout = view.findViewById(R.id.summaryLayout);
    
    final ImageView iconImageView = view.findViewById(R.id.iconImageView);
    
    
    // Every icon shares the theme's primary colour; only its letter differs between rows.
    int color = ThemeUtils.getColorPrimaryByTheme(mContext);
    String firstTitleChar = "";
    int i1=0;
    
    // Skips leading spaces to find the first visible character, so "  Physics" yields "P". The
    // title must hold at least one non-space character, or charAt runs past its end.
    do {
        firstTitleChar = ""+cpi.getPerfCourseTitle().charAt(i1);
        i1++;
    } while (firstTitleChar.equals(" "));
    
    TextDrawable drawable = TextDrawable.builder().buildRound(firstTitleChar.toUpperCase(Locale.US), color);
    iconImageView.setImageDrawable(drawable);
    
    final TextView coursePerfText = view.findViewById(R.id.perfTextView);
    coursePerfText.setText(cpi.getPerfCourseTitle());
    
    final TextView avgText = view.findViewById(R.id.averageTextView);
    // The item's id doubles as the session count, so the average is the cumulative score divided
    // by it. For example, a cumulative 240 over 3 sessions gives 80.
    avgText.setText("Average Score: "+(cpi.getPerfCummScore()/cpi.getPerfId())+"%");
    
    final TextView sessionsText = view.findViewById(R.id.sessionsTextView);
    sessionsText.setText("Total Sessions: "+cpi.getPerfId());
    

    return summaryLayout;
	}
}
