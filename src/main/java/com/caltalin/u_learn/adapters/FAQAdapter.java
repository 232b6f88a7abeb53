package com.caltalin.u_learn.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltalin.u_learn.view.ui.AnimatedExpandableListView;

import java.util.HashMap;
import java.util.List;

public class FAQAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private final Context mContext;
    private final List<String> questionHeader; // group: the questions
    private final HashMap<String, List<String>> answerChildData; // children: the answers of each question

    public FAQAdapter(Context context, List<String> questionHeader, HashMap<String, List<String>> answerChildData) {
        mContext = context;
        this.questionHeader = questionHeader;
        this.answerChildData = answerChildData;
    }

    @Override
    public int getGroupCount() {
        return questionHeader.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questionHeader.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        List<String> answers = answerChildData.get(questionHeader.get(groupPosition));
        return answers == null ? 0 : answers.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return answerChildData.get(questionHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView questionText = convertView.findViewById(android.R.id.text1);
        questionText.setTypeface(null, Typeface.BOLD);
        questionText.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView answerText = convertView.findViewById(android.R.id.text1);
        answerText.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }
}
