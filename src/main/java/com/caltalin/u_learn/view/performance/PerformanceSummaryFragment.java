/*
 * Lists the latest performance of each course that has stored results and hands the chosen course
 * code to the host activity. onCreate opens a PerformanceDBHelper without a course code, and its
 * course list drives both the rows and the click mapping. The host must implement
 * OnCoursePerfSelectedListener and must be a PerformanceActivity. In two-pane mode the first
 * course is selected automatically on first creation.
 */
package com.caltalin.u_learn.view.performance;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.adapters.CoursePerformanceSummaryAdapter;
import com.caltalin.u_learn.managers.PerformanceDBHelper;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PerformanceSummaryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PerformanceSummaryFragment extends Fragment {

    private CoursePerformanceSummaryAdapter cAdapter;
    private PerformanceDBHelper performanceDBHelper;
    private OnCoursePerfSelectedListener mListener;
    private ListView summaryList;

    public PerformanceSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PerformanceSummaryFragment.
     */
    public static PerformanceSummaryFragment newInstance() {
        PerformanceSummaryFragment fragment = new PerformanceSummaryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because loadPerformances and the click handler both
        // need its course list.
        performanceDBHelper = new PerformanceDBHelper(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCoursePerfSelectedListener) {
            mListener = (OnCoursePerfSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCoursePerfSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_perform_summ, container, false);
        summaryList = view.findViewById(R.id.performanceSummaryList);
        TextView emptyText = view.findViewById(R.id.emptyText);
        cAdapter = new CoursePerformanceSummaryAdapter(getActivity());
        summaryList.setAdapter(cAdapter);
        // The emptyText view is shown whenever the adapter has no rows.
        summaryList.setEmptyView(emptyText);
        loadPerformances();
        // Row i matches codes.get(i) because loadPerformances adds rows in the same order that
        // getCourseList returns them.
        final ArrayList<String> codes = performanceDBHelper.getCourseList();
        summaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mListener.onCourseSelected(codes.get(i));
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies only on first creation in two-pane mode, and only if at least one row exists, so
        // getCourseList().get(0) has an element.
        if (savedInstanceState == null && ((PerformanceActivity) getActivity()).isInTwoPaneMode()) {
            if(cAdapter.getCount() > 0){
                Handler uIHandler = new Handler();
                // Posting defers the selection until the current lifecycle callback has returned,
                // since the handler runs on this thread's looper.
                uIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onCourseSelected(performanceDBHelper.getCourseList().get(0));
                    }
                });
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void loadPerformances(){
        if (!performanceDBHelper.getCourseList().isEmpty()) {
            for(String code : performanceDBHelper.getCourseList()){
                // A separate helper per course code returns that course's last performance, giving
                // one row per course.
                cAdapter.add(new PerformanceDBHelper(getActivity(), code).getLastPerformance());
            }
        }
    }


    public interface OnCoursePerfSelectedListener {
        public void onCourseSelected(String code);
    }

}
