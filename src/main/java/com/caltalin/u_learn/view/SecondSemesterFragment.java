/*
 * Shows a list of second-semester course buttons and, when one is tapped, opens ModeActivity with
 * that course's details packed into the Intent. onCreateView inflates the layout and looks up all
 * fourteen buttons, then Listeners registers this fragment as the one click handler they share, so
 * onClick picks the course by view id. Each case writes the title, tag and experiment flag into
 * fields through setters, then reads them back as extras. Only the ACC121 and CHM122 cases also
 * set and send a two-element price array.
 */
package com.caltalin.u_learn.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.caltalin.u_learn.R;

public class SecondSemesterFragment extends Fragment implements View.OnClickListener{

    /**
     * Filled in onCreateView. Listeners dereferences every one of them, so each id must exist in
     * fragment_second_course_list, or a NullPointerException follows.
     */
    private Button conflictButton, cultureButton, techButton, cedButton, ecohistButton, acc2Button, bus2Button, economics2Button,
            organic2Button, inorganic2Button, zoology2Button, botany2Button, electromagButton, bankcalcButton;

    /**
     * Holds the last clicked course. Every case sets both fields right before reading them back,
     * so no value from an earlier click is sent.
     */
    private String courseTitle, courseTag;

    /**
     * Set to true only in the ACC121 and CHM122 cases. Only those cases also put the "prices"
     * extra.
     */
    private boolean isExpPresent;

    /**
     * Starts as a zero-filled two-element array. The two experiment cases replace it with a fresh
     * {10,100} array, and it is sent only by those cases.
     */
    private int[] prices = new int[2];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_second_course_list, container, false);
        // Asks the host to route options-menu callbacks to this fragment.
        setHasOptionsMenu(true);

        conflictButton = view.findViewById(R.id.conflictButton);
        cultureButton = view.findViewById(R.id.cultureButton);
        techButton = view.findViewById(R.id.techButton);
        cedButton = view.findViewById(R.id.cedButton);
        ecohistButton = view.findViewById(R.id.ecohistButton);
        acc2Button = view.findViewById(R.id.acc2Button);
        bus2Button = view.findViewById(R.id.bus2Button);
        economics2Button = view.findViewById(R.id.economics2Button);
        organic2Button = view.findViewById(R.id.organic2Button);
        inorganic2Button = view.findViewById(R.id.inorganic2Button);
        zoology2Button = view.findViewById(R.id.zoology2Button);
        botany2Button = view.findViewById(R.id.botany2Button);
        electromagButton = view.findViewById(R.id.electromagButton);
        bankcalcButton = view.findViewById(R.id.bankcalcButton);

        // Must run after every findViewById above, since it calls a method on each button field.
        Listeners();
        return view;
    }

    /**
     * Registers this fragment on all fourteen buttons, so the single onClick serves them all and
     * tells them apart only by v.getId().
     */
    private void Listeners() {
        conflictButton.setOnClickListener(this);
        cultureButton.setOnClickListener(this);
        techButton.setOnClickListener(this);
        cedButton.setOnClickListener(this);
        ecohistButton.setOnClickListener(this);
        acc2Button.setOnClickListener(this);
        bus2Button.setOnClickListener(this);
        economics2Button.setOnClickListener(this);
        organic2Button.setOnClickListener(this);
        inorganic2Button.setOnClickListener(this);
        zoology2Button.setOnClickListener(this);
        botany2Button.setOnClickListener(this);
        electromagButton.setOnClickListener(this);
        bankcalcButton.setOnClickListener(this);
    }

    private String getCourseTitle() {
        return courseTitle;
    }

    private void setCourseTitle(String course) {
        this.courseTitle = course;
    }

    private String getCourseTag() {
        return courseTag;
    }

    private void setCourseTag(String courseTag) {
        this.courseTag = courseTag;
    }

    private void setExpStatus(boolean expStatus) {
        this.isExpPresent = expStatus;
    }

    private boolean getExpStatus() {
        return this.isExpPresent;
    }

    /**
     * Returns the field reference itself, which is the array the most recent experiment case
     * stored.
     */
    private int[] getPrices() {
        return prices;
    }

    /**
     * Replaces the reference rather than copying values into the old array. Each caller passes a
     * new array literal.
     */
    private void setPrices(int[] prices){
        this.prices = prices;
    }

    @Override
    public void onClick(View v) {
        // Built on every click before the id is checked. A view id with no matching case creates
        // the Intent but never starts it.
        Intent intent = new Intent(getActivity(),ModeActivity.class);
        // Case order differs from the order of the button fields. Matching is by id alone, so
        // order has no effect.
        switch (v.getId()) {
            case R.id.cedButton: {
                // The title is the button's displayed text, so editing the label in the layout
                // changes what ModeActivity receives. The tag is hard-coded per case.
                setCourseTitle(cedButton.getText().toString());
                setCourseTag("CED300");
                // With the flag false, no "prices" extra is added, so ModeActivity gets only
                // courseTitle, courseTag and isExpPresent for this course.
                setExpStatus(false);
                // The extra keys "courseTitle", "courseTag", "isExpPresent" and "prices" are
                // shared by every case and must match what ModeActivity reads.
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }
            case R.id.conflictButton:{
                setCourseTitle(conflictButton.getText().toString());
                setCourseTag("GST121");
                setExpStatus(false);
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }
            case R.id.cultureButton:{
                setCourseTitle(cultureButton.getText().toString());
                setCourseTag("GST122");
                setExpStatus(false);
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }
            case R.id.techButton:{
                setCourseTitle(techButton.getText().toString());
                setCourseTag("GST123");
                setExpStatus(false);
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }
            case R.id.ecohistButton:{
                setCourseTitle(ecohistButton.getText().toString());
                setCourseTag("ECO122");
                setExpStatus(false);
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }
            // First of the two experiment cases: it sets the flag to true and supplies prices, so
            // four extras are sent instead of three.
            case R.id.acc2Button:{
                setCourseTitle(acc2Button.getText().toString());
                setCourseTag("ACC121");
                setExpStatus(true);
                // Must come before getPrices in the putExtra below, or the array from an earlier
                // click, or the initial zeros, would be sent.
                setPrices(new int[]{10,100});
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                // Sent as an int array: for this course, element 0 is 10 and element 1 is 100.
                intent.putExtra("prices", getPrices());
                startActivity(intent);
                break;
            }
            case R.id.bus2Button:{
                setCourseTitle(bus2Button.getText().toString());
                setCourseTag("BUS121");
                setExpStatus(false);
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }
            case R.id.economics2Button:{
                setCourseTitle(economics2Button.getText().toString());
                setCourseTag("ECO121");
                setExpStatus(false);
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }
            // The tag here is BFN122 while the button field is bankcalcButton. Tags come from
            // these literals, not from the field names.
            case R.id.bankcalcButton:{
                setCourseTitle(bankcalcButton.getText().toString());
                setCourseTag("BFN122");
                setExpStatus(false);
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }
            case R.id.organic2Button:{
                setCourseTitle(organic2Button.getText().toString());
                setCourseTag("CHM124");
                setExpStatus(false);
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }
            // Second experiment case, with the same shape and the same {10,100} prices as the
            // ACC121 case.
            case R.id.inorganic2Button:{
                setCourseTitle(inorganic2Button.getText().toString());
                setCourseTag("CHM122");
                setExpStatus(true);
                // A new array is built here rather than reusing the one from ACC121. Both hold 10
                // and 100.
                setPrices(new int[]{10,100});
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                intent.putExtra("prices", getPrices());
                startActivity(intent);
                break;
            }
            // Non-experiment case: the flag is false and no prices are attached, as in the other
            // twelve cases.
            case R.id.electromagButton:{
                setCourseTitle(electromagButton.getText().toString());
                setCourseTag("PHY124");
                setExpStatus(false);
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }
            case R.id.zoology2Button:{
                setCourseTitle(zoology2Button.getText().toString());
                setCourseTag("AEB122");
                setExpStatus(false);
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }
            // Last case. Like the other non-experiment cases, it sends exactly three extras and
            // then starts ModeActivity.
            case R.id.botany2Button:{
                setCourseTitle(botany2Button.getText().toString());
                setCourseTag("PBB122");
                setExpStatus(false);
                intent.putExtra("courseTitle",getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }
        }
    }
}
