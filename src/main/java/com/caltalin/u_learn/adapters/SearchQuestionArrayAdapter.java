/*
 * Backs a searchable list of questions. Each row shows a number and the question text rendered
 * from HTML. getFilter hands out one SearchFilter that narrows the rows to questions containing
 * the typed text, ignoring case. The full set is kept apart from the shown set, so every search
 * starts from all questions and a null constraint brings them all back.
 */
package com.caltalin.u_learn.adapters;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.model.SearchQuestionStrings;
import com.caltalin.u_learn.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SearchQuestionArrayAdapter extends ArrayAdapter<SearchQuestionStrings> implements Filterable {

	/**
	 * list is what getView draws and mList is the full unfiltered set; both start as copies of the
	 * constructor's objects.
	 */
	private ArrayList<SearchQuestionStrings> list;
	private ArrayList<SearchQuestionStrings> mList;
	private SearchFilter filter;
	private Context mContext;

    public SearchQuestionArrayAdapter(Context context, int textViewResourceId,
            ArrayList<SearchQuestionStrings> objects) {

        super(context, textViewResourceId, objects);
        this.mContext = context;
        list = new ArrayList<SearchQuestionStrings>();
        list.addAll(objects);
        mList = new ArrayList<SearchQuestionStrings>();
        mList.addAll(objects);
       
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View view = convertView;

        ViewHolder holder = null;
        // A new row caches its two text views in a ViewHolder tag, so recycled rows skip
        // findViewById. The number colour is set only here, once per inflated row.
        if (view == null) {

            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            view = mInflater.inflate(R.layout.search_list_item, null);
            holder = new ViewHolder();
            holder.qNumber = view.findViewById(R.id.qNoText);
            holder.qText = view.findViewById(R.id.qText);
            holder.qNumber.setTextColor(ThemeUtils.getColorPrimaryByTheme(mContext));
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        try {
	        // Row text comes from list while the row count comes from the superclass items, and
	        // publishResults keeps the two in step. If binding throws, the exception is dropped
	        // and the row keeps what it showed before.
	        SearchQuestionStrings question = list.get(position);	        
	        holder.qNumber.setText(question.getNo());
	        holder.qText.setText(Html.fromHtml(question.getQues()));
	        } catch (Exception e) { }
        return view;
    }
    
    @Override
    public Filter getFilter() {
        if (filter == null){
            filter = new SearchFilter();
        }
        return filter;
    }
    
    private class SearchFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null constraint returns the whole of mList. Otherwise both sides are lower-cased
            // with Locale.US and matched as substrings of the raw question string, so typing
            // "Cell" matches "the cell wall".
            if (constraint != null && mList != null) {   // No matter what kind of charsequence 
                int count = mList.size();                // we receive, convert it to lower case 
                final ArrayList<SearchQuestionStrings> tempList = new ArrayList<SearchQuestionStrings>(); // to avoid case sensitive search
                SearchQuestionStrings searchSQS;
                String searchString = constraint.toString().toLowerCase(Locale.US);
                
                for (int i=0; i < count; i++) {
                	searchSQS = mList.get(i);
                	String valueText = searchSQS.getQues().toString().toLowerCase(Locale.US);
                    
                    if (valueText.contains(searchString)) {
                        tempList.add(searchSQS);
                    }
                }

                Log.e(null, ""+searchString);
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {
                synchronized(this) {
                    filterResults.values = mList;
                    filterResults.count = mList.size();
                }
            }
            return filterResults;
        }
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // With a null constraint, list becomes mList itself rather than a copy. Clearing and
            // re-adding the superclass items keeps getCount equal to list.size(), so the rows
            // drawn from list line up with the count.
            list = (ArrayList<SearchQuestionStrings>) results.values;
            Log.e(null, ""+list.size()+" : "+mList.size());
            notifyDataSetChanged();
            clear();
            int count = list.size();
            for (int i=0; i<count; i++)
               add(list.get(i));
            notifyDataSetInvalidated();
        }
    }
    
    protected static class ViewHolder {
        protected TextView qNumber;
        protected TextView qText;
    }

}
