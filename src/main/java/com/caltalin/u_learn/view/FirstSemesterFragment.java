/*
 * Shows fifteen first-semester course buttons and, when one is tapped, starts ModeActivity with
 * that course's details as Intent extras. onCreateView inflates the layout, looks up every button
 * and then calls Listeners, so every tap reaches this fragment's single onClick. onClick picks the
 * course from the tapped view's id. It stores the title, tag, isExpPresent flag and, for some
 * courses, a two-element prices array in fields, then reads those fields back into the Intent. The
 * fields only serve as a scratch area within one click, and nothing reads them between clicks.
 */
package com.caltalin.u_learn.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.caltalin.u_learn.R;

public class FirstSemesterFragment extends Fragment implements View.OnClickListener{

    /**
     * One field per course button. Each is assigned in onCreateView and must be non-null before
     * Listeners runs, because Listeners dereferences every one of them.
     */
    private Button englishButton, logicButton, accountButton, zoologyButton, wavesButton, mechanicsButton, economicsButton,
            businessButton, politicalButton,inorganicButton, organicButton, educationButton, buscalcButton, botanyButton, cedButton;

    /**
     * Title, tag and isExpPresent flag for the most recent tap. Every onClick case sets all three
     * before copying them into the Intent, so values from an earlier tap never reach the extras.
     */
    private String courseTitle;
    private String courseTag;
    private boolean isExpPresent;
    /**
     * Starts as a two-element array of zeros. setPrices replaces the reference rather than filling
     * it. The array only goes into the Intent in cases that set isExpPresent to true, so a course
     * with the flag false sends no "prices" extra at all.
     */
    private int[]prices = new int[2];

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them, for
     * example after a configuration change.
     */
    public FirstSemesterFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself; attaching here as well would give the view a parent too early.
        View view = inflater.inflate(R.layout.fragment_first_course_list, container, false);
        // Requests that this fragment take part in the host's options menu.
        setHasOptionsMenu(true);

        // Each id must exist in fragment_first_course_list. A missing id yields null here, and the
        // matching setOnClickListener call in Listeners would then throw a NullPointerException.
        englishButton = view.findViewById(R.id.englishButton);
        logicButton = view.findViewById(R.id.logicButton);
        accountButton = view.findViewById(R.id.accountButton);
        zoologyButton = view.findViewById(R.id.zoologyButton);
        wavesButton = view.findViewById(R.id.wavesButton);
        mechanicsButton = view.findViewById(R.id.mechanicsButton);
        economicsButton = view.findViewById(R.id.economicsButton);
        businessButton = view.findViewById(R.id.businessButton);
        politicalButton = view.findViewById(R.id.politicalButton);
        inorganicButton = view.findViewById(R.id.inorganicButton);
        organicButton = view.findViewById(R.id.organicButton);
        educationButton = view.findViewById(R.id.educationButton);
        buscalcButton = view.findViewById(R.id.buscalcButton);
        botanyButton = view.findViewById(R.id.botanyButton);
        cedButton = view.findViewById(R.id.cedButton);

        // Must run after all the lookups above, since it registers this fragment on each button
        // field.
        Listeners();

        return view;
    }


    /**
     * Registers this fragment as the click listener of all fifteen buttons, so one onClick handles
     * every course tap. A button added to the layout but not listed here does nothing when tapped.
     */
    private void Listeners() {

        englishButton.setOnClickListener(this);
        logicButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        zoologyButton.setOnClickListener(this);
        wavesButton.setOnClickListener(this);
        mechanicsButton.setOnClickListener(this);
        economicsButton.setOnClickListener(this);
        businessButton.setOnClickListener(this);
        politicalButton.setOnClickListener(this);
        inorganicButton.setOnClickListener(this);
        organicButton.setOnClickListener(this);
        educationButton.setOnClickListener(this);
        buscalcButton.setOnClickListener(this);
        botanyButton.setOnClickListener(this);
        cedButton.setOnClickListener(this);
    }

    private String getCourseTitle() {
        return this.courseTitle;
    }

    private void setCourseTitle(String course) {
        this.courseTitle = course;
    }

    private String getCourseTag() {
        return this.courseTag;
    }

    private void setCourseTag(String courseTag) {
        this.courseTag = courseTag;
    }

    private void setExpStatus(boolean isExpPresent) {
        this.isExpPresent = isExpPresent;
    }

    private boolean getExpStatus() {
        return this.isExpPresent;
    }

    /**
     * Returns the stored array reference itself, so the Intent receives whatever array the current
     * case passed to setPrices.
     */
    private int[] getPrices() { return this.prices; }

    private void setPrices(int[] prices) { this.prices = prices; }


    /**
     * Maps the tapped button's id to one course. Each case sets the fields, then puts the title
     * under "courseTitle", the tag under "courseTag" and the flag under "isExpPresent". It adds
     * "prices" only when the flag is true, then starts ModeActivity. For example, a tap on
     * accountButton sends "Introduction to Accounting I", "ACC111", true and the array {12, 126}.
     * A view id with no case leaves the Intent unused and starts nothing.
     */
    @Override
    public void onClick(View v) {

        // getActivity() supplies the Context. The Intent is built before the switch, so each case
        // only adds extras to it.
        Intent intent = new Intent(getActivity(), ModeActivity.class);

        // Seven cases set the flag true and send prices: accountButton, economicsButton,
        // buscalcButton, mechanicsButton, inorganicButton, organicButton and botanyButton. The
        // other eight send no prices.
        switch (v.getId()) {

            case R.id.englishButton: {

                // Each extra is read from its field right after being set, so the getters always
                // return this case's values.
                setCourseTitle("Use of English");
                setCourseTag("GST111");
                setExpStatus(false);

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;
            }

            case R.id.logicButton: {

                setCourseTitle("Philosophy and Logic");
                setCourseTag("GST112");
                setExpStatus(false);

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;

            } case R.id.cedButton: {

                setCourseTitle("Centre for Entrepreneurship Development");
                setCourseTag("CED300");
                setExpStatus(false);

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;

            } case R.id.accountButton: {

                setCourseTitle("Introduction to Accounting I");
                setCourseTag("ACC111");
                setExpStatus(true);
                // A fresh array is created on each tap, so a later setPrices never changes an
                // array already placed in an earlier Intent.
                setPrices(new int[]{12, 126});

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                // Only the flag-true cases add this extra, so for the other courses no "prices"
                // key is present in the Intent.
                intent.putExtra("prices",getPrices());
                startActivity(intent);
                break;

            } case R.id.economicsButton: {

                setCourseTitle("Principles of Economics I");
                setCourseTag("ECO111");
                setExpStatus(true);
                setPrices(new int[]{10, 100});

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                intent.putExtra("prices",getPrices());
                startActivity(intent);
                break;

            } case R.id.businessButton: {

                setCourseTitle("Introduction to Business I");
                setCourseTag("BUS111");
                setExpStatus(false);

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;

            } case R.id.buscalcButton: {

                setCourseTitle("Introduction to Quantitative Methods I");
                setCourseTag("BUS112");
                setExpStatus(true);
                setPrices(new int[]{10, 100});

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                intent.putExtra("prices",getPrices());
                startActivity(intent);
                break;

            } case R.id.politicalButton: {

                setCourseTitle("Introduction to Political Science");
                setCourseTag("POL111");
                setExpStatus(false);

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;

            } case R.id.wavesButton: {

                setCourseTitle("Vibrations, Waves and Optics");
                setCourseTag("PHY113");
                setExpStatus(false);

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;

            } case R.id.mechanicsButton: {

                setCourseTitle("Mechanics, Thermal Physics and Properties of Matter");
                setCourseTag("PHY111");
                setExpStatus(true);
                setPrices(new int[]{10, 100});

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                intent.putExtra("prices",getPrices());
                startActivity(intent);
                break;

            } case R.id.inorganicButton: {

                setCourseTitle("General Chemistry I");
                setCourseTag("CHM111");
                setExpStatus(true);
                setPrices(new int[] {10, 100});

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                intent.putExtra("prices",getPrices());
                startActivity(intent);
                break;

            } case R.id.organicButton: {

                setCourseTitle("Organic Chemistry I");
                setCourseTag("CHM113");
                setExpStatus(true);
                // This case uses {11, 118}, unlike the {10, 100} used by most other flag-true
                // cases here.
                setPrices(new int[]{11, 118});

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag",getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                intent.putExtra("prices",getPrices());
                startActivity(intent);
                break;

            } case R.id.zoologyButton: {

                setCourseTitle("Introductory Zoology");
                setCourseTag("AEB111");
                setExpStatus(false);

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                break;

            } case R.id.botanyButton: {

                setCourseTitle("Introduction to Plant Biology I");
                setCourseTag("PBB111");
                setExpStatus(true);
                setPrices(new int[]{10, 100});

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                intent.putExtra("prices",getPrices());
                startActivity(intent);
                break;

            } case R.id.educationButton: {

                setCourseTitle("History Of Education");
                setCourseTag("EDU111");
                setExpStatus(false);

                intent.putExtra("courseTitle", getCourseTitle());
                intent.putExtra("courseTag", getCourseTag());
                intent.putExtra("isExpPresent", getExpStatus());
                startActivity(intent);
                // This is the last case. With no default branch, taps from any other view start no
                // activity.
                break;
            }

        }

    }

}
