/*
 * Shows one course's session history as a list and as a line chart of scores, with a dialog for
 * any tapped point. The course code travels from newInstance through the argument bundle into
 * onCreate, and onCreateView builds a PerformanceDBHelper for that code. The host activity must
 * implement OnTitleChangedListener. It receives the course title when the view is built, and again
 * after a restore from the title kept in the saved-state bundle. loadPerformances fills both the
 * adapter and the scorePoints array that the chart series is built from, so it must run before the
 * series is created.
 */
package com.caltalin.u_learn.view.performance;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.adapters.CoursePerformanceDetailsAdapter;
import com.caltalin.u_learn.managers.PerformanceDBHelper;
import com.caltalin.u_learn.model.CoursePerformanceItem;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PerformanceDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PerformanceDetailsFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the course code and onCreate reads it back.
     */
    private static final String PERF_COURSE_CODE = "perfCode";
    private String code;
    private CoursePerformanceDetailsAdapter cAdapter;
    private ListView detailsList;
    private PerformanceDBHelper performanceDBHelper;
    private OnTitleChangedListener mListener;
    private GraphView performanceGraph;
    /**
     * Chart points filled by loadPerformances. Index 0 repeats the first session's score at x = 0,
     * and session i sits at x = i + 1.
     */
    private DataPoint[] scorePoints;
    /**
     * Last x value on the chart, equal to the helper's last performance id; onCreateView uses it
     * to choose the axis setup.
     */
    private int maxX;
    private String title;


    public PerformanceDetailsFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PerformanceDetailsFragment.
     */
    public static PerformanceDetailsFragment newInstance(String code) {
        PerformanceDetailsFragment fragment = new PerformanceDetailsFragment();
        Bundle args = new Bundle();
        args.putString(PERF_COURSE_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment has no arguments, code stays null and is passed to PerformanceDBHelper
        // as null.
        if (getArguments() != null) {
            code = getArguments().getString(PERF_COURSE_CODE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time so the later onTitleChanged calls in onCreateView and
        // onActivityCreated can use mListener without a check.
        if (context instanceof PerformanceDetailsFragment.OnTitleChangedListener) {
            mListener = (PerformanceDetailsFragment.OnTitleChangedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCoursePerfSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_perform_detail, container, false);
        //Initialize UI
        detailsList = view.findViewById(R.id.performanceDetailsList);
        cAdapter = new CoursePerformanceDetailsAdapter(getActivity());
        // The helper is scoped to this course code, and the title sent to the host comes from its
        // latest stored performance.
        performanceDBHelper = new PerformanceDBHelper(getActivity(), code);
        title = performanceDBHelper.getLastPerformance().getPerfCourseTitle();
        mListener.onTitleChanged(title);
        detailsList.setAdapter(cAdapter);
        // Must run before the chart series below is created, because it fills scorePoints and sets
        // maxX.
        loadPerformances();

        performanceGraph = view.findViewById(R.id.performanceGraph);
        GridLabelRenderer glr = performanceGraph.getGridLabelRenderer();
        glr.setPadding(25);
        glr.setHorizontalAxisTitle("Sessions");
        glr.setNumVerticalLabels(6);
        LineGraphSeries<DataPoint> scores = new LineGraphSeries<>(scorePoints);
        // Up to ten sessions fit on a fixed axis from 0 to maxX with one label per integer; for
        // example, maxX 4 gives five labels, 0 to 4.
        if (maxX <= 10) {
            performanceGraph.getViewport().setMinX(0);
            performanceGraph.getViewport().setMaxX(maxX);
            performanceGraph.getViewport().setXAxisBoundsManual(true);
            glr.setNumHorizontalLabels(maxX + 1);
        } else if (maxX > 10) {
            performanceGraph.getViewport().setScrollable(false);
            performanceGraph.getViewport().setScalable(true);
            performanceGraph.getViewport().setMaxX(10);
            performanceGraph.getViewport().setXAxisBoundsManual(true);
            glr.setHorizontalAxisTitle("Sessions (Scroll Chart ->)");
            glr.setNumHorizontalLabels(11);
        }
        // The y axis is pinned to 0..100 because scores are percentages.
        performanceGraph.getViewport().setMinY(0);
        performanceGraph.getViewport().setMaxY(100);
        performanceGraph.getViewport().setYAxisBoundsManual(true);
        performanceGraph.addSeries(scores);

        scores.setThickness(3);
        scores.setDataPointsRadius(2);
        scores.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPointInterface) {
                // The x value is the session position set by loadPerformances; truncating it to
                // int gives the argument showInfoDialog expects.
                showInfoDialog((int) dataPointInterface.getX());
                Log.e(null, "" + dataPointInterface);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only on re-creation: the title saved by onSaveInstanceState is sent to the host
        // again.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            Log.e(null, title);
            mListener.onTitleChanged(title);
        }
    }

    /**
     * x = 0 is the duplicated starting point, so it opens no dialog. Any other x maps back to
     * performance index noX - 1, undoing the +1 offset applied in loadPerformances.
     */
    private void showInfoDialog(int noX) {
        if (noX > 0) {
            CoursePerformanceItem cpi = performanceDBHelper.getPerformance(noX - 1);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("Session " + cpi.getPerfId() + "\nMode: " + cpi.getPerfMode() +
                    "\nNumber of Questions: " + cpi.getPerfTotalQuestions() +
                    "\nCorrect Answers: " + cpi.getPerfCorrectAttempts() +
                    "\nScore: " + cpi.getPerfScore() + "%" +
                    "\nTotal Time: " + cpi.getPerfTotalTime() +
                    "\nElapsed Time: " + cpi.getPerfElapsedTime() +
                    "\nDate Taken: " + cpi.getPerfDate()
            );
            Log.e(null, sBuilder.toString());
            builder.setMessage(sBuilder);
            builder.show();
        }
    }

    private void loadPerformances() {
        // The array is one longer than the session count to hold the extra x = 0 point. For
        // example, a last id of 3 gives the points (0,s0), (1,s0), (2,s1), (3,s2).
        scorePoints = new DataPoint[performanceDBHelper.getLastPerformanceId() + 1];
        maxX = performanceDBHelper.getLastPerformanceId();
        // Indexes 0 to lastId - 1 are read, and each item goes both to the list adapter and to the
        // chart.
        for (int i = 0; i < performanceDBHelper.getLastPerformanceId(); i++) {
            CoursePerformanceItem coursePerformanceItem = performanceDBHelper.getPerformance(i);
            cAdapter.add(coursePerformanceItem);
            // Copying the first score to x = 0 makes the line start at the axis origin instead of
            // at session 1.
            if (i == 0)
                scorePoints[0] = new DataPoint(0, coursePerformanceItem.getPerfScore());
            scorePoints[i + 1] = new DataPoint(i + 1, coursePerformanceItem.getPerfScore());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }

    /**
     * Implemented by the host activity to show the course title it is given.
     */
    public interface OnTitleChangedListener {
        public void onTitleChanged(String title);
    }
}
