/*
 * Lists user-made courses as rows with the title, an author line in the theme's primary colour, a
 * pencil icon chosen by the security flag and a rounded-square letter tile. add, remove and clear
 * change the backing list and call notifyDataSetChanged. getView binds the row for a position and
 * inflates only when no recycled view is passed in.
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
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.model.CustomCourseItem;
import com.caltalin.u_learn.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomCourseAdapter extends BaseAdapter {
	
private final List<CustomCourseItem> mItems = new ArrayList<CustomCourseItem>();
private final Context mContext;


public CustomCourseAdapter(Context context) {
    mContext = context;
}

public void add(CustomCourseItem item) {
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
    final CustomCourseItem cci = mItems.get(i);

    if (view == null) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.custom_course_item, null);
    }
    
    final RelativeLayout customLayout =  view.findViewById(R.id.customLayout);

    final TextView courseNameText = view.findViewById(R.id.courseNameText);
    courseNameText.setText(cci.getTitle());
    
    final TextView courseDetailText = view.findViewById(R.id.courseDetailText);
    courseDetailText.setTextColor(ThemeUtils.getColorPrimaryByTheme(mContext));
    courseDetailText.setText("Author: "+cci.getAuthor());
    
    final ImageView editImageView = view.findViewById(R.id.securityImageView);
    // A true security flag picks the pencil_false drawable and false picks pencil, so the icon
    // follows the flag on each bind.
    editImageView.setImageDrawable(mContext.getResources().getDrawable((cci.getSecurity()) ? R.drawable.pencil_false : R.drawable.pencil));
    
    final ImageView textDrawImageView = view.findViewById(R.id.textDrawImageView);
    
    // The material colour generator derives the colour from the title text, so a course keeps the
    // same tile colour across rows and redraws.
    ColorGenerator generator = ColorGenerator.MATERIAL;
    int color = generator.getColor(cci.getTitle());
    String firstTitleChar = "";
    int i1=0;
    // Moves past leading spaces to the first visible character, so for " Biology" the tile shows
    // "B". A title with no non-space character would throw from charAt.
    do {
        firstTitleChar = ""+cci.getTitle().charAt(i1);
        i1++;
    } while (firstTitleChar.equals(" "));
    
    // The final argument is the corner radius of the rounded square.
    TextDrawable drawable = TextDrawable.builder().buildRoundRect(firstTitleChar.toUpperCase(Locale.US), color, 5);
    textDrawImageView.setImageDrawable(drawable);

    return customLayout;
	}
}
