/*
 * Shows a static FAQ screen: a list of question headings that each expand to reveal one or more
 * answer paragraphs, with animated expand and collapse. onCreate sets up the toolbar and builds
 * the data with prepareListData. It then wraps that data in FAQAdapter and attaches the adapter to
 * the AnimatedExpandableListView. The question list fixes the group order, and each question
 * string is the key to its answers in the map. A group click listener replaces the default toggle
 * with the animated one.
 */
package com.caltalin.u_learn.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.adapters.FAQAdapter;
import com.caltalin.u_learn.utils.ThemedActivity;
import com.caltalin.u_learn.view.ui.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelpTopicsActivity extends ThemedActivity {

    /**
     * Typed as AnimatedExpandableListView rather than plain ExpandableListView, so the animated
     * expand and collapse methods can be called from the click listener.
     */
    private AnimatedExpandableListView expListView;
    /**
     * Group headings in display order; each string also serves as the key into answerChildData.
     */
    private List<String> questionHeader;
    /**
     * Maps a heading's exact text to its answer rows. Two identical headings would share one map
     * entry, with the later put replacing the earlier answers.
     */
    private HashMap<String, List<String>> answerChildData;
    /**
     * Declared as the nested adapter type of AnimatedExpandableListView and assigned a FAQAdapter
     * in onCreate.
     */
    private AnimatedExpandableListView.AnimatedExpandableListAdapter listAdapter;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helptopics);
        
        // The toolbar is set as the action bar before getSupportActionBar is used, so the up-arrow
        // setting applies to this toolbar.
        mToolbar = findViewById(R.id.tool_bar_shadow);
        expListView = findViewById(R.id.faqListView);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //prepare content for list
        prepareListData();
        // prepareListData must run first. Until it does, questionHeader and answerChildData are
        // null and the adapter would receive nulls.
        listAdapter = new FAQAdapter(this, questionHeader, answerChildData);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        // Clicking a heading toggles it with animation, depending on whether it is currently
        // expanded, so a second tap on an open heading collapses it.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (expListView.isGroupExpanded(groupPosition)) {
                    expListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    expListView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true marks the click as handled, so ExpandableListView does not also
                // run its own non-animated expand or collapse on top of the animation.
                return true;
            }
        });
    }

    /*
    preparing the list data
     */
    private void prepareListData() {
        // Both collections are rebuilt from scratch on every call, so calling this again replaces
        // the data rather than appending to it.
        questionHeader = new ArrayList<String>();
        answerChildData = new HashMap<String, List<String>>();

        // Adding question header data for expandable list
        questionHeader.add("WHAT IS U-LEARN?");
        // Heading order here is the on-screen order. Each index must match the put calls at the
        // end, which use questionHeader.get(index).
        questionHeader.add("I JUST LOGGED IN, HOW CAN I ACCESS MY PROFILE?");
        questionHeader.add("I SEE VARIOUS MODES, WHAT ARE THEY?");
        questionHeader.add("UNLOCK EXPLANATIONS?");
        questionHeader.add("SOME COURSES DON'T HAVE EXPLANATIONS");
        questionHeader.add("WHAT ARE CUSTOM COURSES?");
        questionHeader.add("HOW CREDIBLE ARE THE ANSWERS?");
        questionHeader.add("WHO IS A PREMIUM USER?");


        // Adding child data
        List<String> a1 = new ArrayList<String>();
        // Each answer list becomes the child rows of one heading, and a list with several strings
        // shows several rows under that heading.
        a1.add("U-learn is a study based app which offers you a great learning environment and a variety of courses at your " +
                "fingertips...........cos we love it when U-learn :)");

        List<String> a2 = new ArrayList<String>();
        a2.add("When you get to the homepage, tap the button on the top left or top right and you will see a 'Your Profile' button, " +
                "tap on it and you will be shown your profile.");

        // a3 holds three entries, so the modes heading expands to three rows in the order they are
        // added.
        List<String> a3 = new ArrayList<String>();
        a3.add("Class mode is the first mode. In this mode, you have access to a certain number of features such as:> Diificulty " +
                "selection \n> Optional number of Questions \n> Optional Timing Settings and\n> a Question correction indicator, " +
                "(which indicates a correct and wrong indicator on the top right of the app window, and also plays an audio clip to go).\n\n" +
                " This mode supports quick and easy answering of questions. You can select answers to the questions by simply clicking the button that seems correct to you. However, you should note that once you click an answer, it's immediately recorded and you can't return to that question anymore. But if you'd like to scroll around your questions and options, or skip a question to solve later, Exam mode would be preferrable. \n\n Class mode maybe really handy, especially if you want to perform some quick or last minute past question quizzes for yourself. If you're looking for a more serious environment, you can try out Exam Mode. \n\n" +
                "NOTE: In Class mode, questions can be repeated during a quiz session.");
        // Adjacent literals are joined with +, so any space needed at a join must be written
        // inside one of the literals.
        a3.add(("Exam mode the most technical mode, mimicking an actual examination system. It resembles the format " +
                "of an online examination or test. \n\n Before this mode begins, a quick briefing of the rules are displayed showing the default time and number of questions for the course being taken.\n During the actual quiz, the four buttons you see below, perform obvious functions: the previous and next buttons allow you to freely " +
                "cycle between questions, allowing you to skip questions if you aren't ready to attempt it, or to return to a question, which you want to change the answer (as opposed to class mode). " +
                "\n\n Note here that the preferred answers are selected by clicking the [A], [B], [C] or [D] select button, and can be changed at anytime" +
                "throughout the course of the quiz session.\n Also, you can jump to any particular question by selecting the 'jump to question" +
                " menu' (usually on the top right, or visible by pressing the android device menu button). \n We understand that at some certain point, you may get bored of the quiz and we totally understand; that's why the end session button is made available, allowing you to end the quiz session at anytime and still marking the scores. This function also helps you to avoid having to return to the final question after you finish a quiz. The quit session button in the menu (usually on the top right, or visible by pressing the android device menu button) simply ends the quiz session and returns you back to the main menu. \n\n At the end of every quiz session," + " if any question is not answered, you are notified about this, and can choose to cross-check your session, or just ignore, and continue.\n" +
                "\n  One very essential and attractive feature of the Exam mode is the ability to see the corrections to the answers you didn't get right. To get this, simply click on the corrections button on the page where you see your  grade/score. \n" +
                "You can either quit to the main menu or try again, depending on your choice.\n\n NOTE: Questions are never repeated" +
                " in exam mode, and all the options A to D remain in the same position for all questions, unlike Class mode, in which an option A, may " +
                "switch to an option C, if that question is seen again (in another quiz session, of course)\n\n"));
        a3.add(("Lastly, the function of Study mode is simply to display the correct answer to every question in a " +
                "course.\n\n You click on the next an previous button to cycle through answers, or you may so by pressing the right and left arrow keys on the keyboard.\n " +
                "The 'Jump to Question' textbox lets you jump to any question number as long as it's within the range of the number of questions provided for that course. "));


        // Single-entry answer lists like this one expand to one row.
        List<String> a4 = new ArrayList<String>();
        a4.add("Currently, some selected courses have explanations, but to Unlock them  you will have to tap on the 'Unlock Explanation' in the menu and follow the simple instructions " +
                "laid out.");

        List<String> a5 = new ArrayList<String>();
        a5.add("Questions without explanations are going to be updated in subsequent update releases. Even entire courses without explanations may be updated to have explanations, as well");

        List<String> a6 = new ArrayList<String>();
        a6.add("U-Learn's new innovation: allowing users to create their own questions and use within the app. " +
                "Questions can be created, tagged and shared");

        List<String> a7 = new ArrayList<String>();
        a7.add("The questions and answers in U-Learn have been revised thoroughly, but if any error is noted within " +
                "the app, we apologise for the inconvenience, and kindly request of you, that you provide us with feedback on this. For easy feedback," +
                "you may just enter Study mode, and click on the report error button on the top right, and provide the details as presented." +
                "Make sure an internet connection is available for this feedback. Thank you");

        List<String> a8 = new ArrayList<String>();
        a8.add("Unlock U-Learn's Premium User Access for a year and gain access to all explanations to the course" +
                " plus 10 free custom course slots");


        // Links each heading to its answers by position: index 0 gets a1 and index 7 gets a8.
        // Reordering questionHeader without updating these indexes would attach answers to the
        // wrong headings.
        answerChildData.put(questionHeader.get(0), a1);
        answerChildData.put(questionHeader.get(1), a2);
        answerChildData.put(questionHeader.get(2), a3);
        answerChildData.put(questionHeader.get(3), a4);
        answerChildData.put(questionHeader.get(4), a5);
        answerChildData.put(questionHeader.get(5), a6);
        answerChildData.put(questionHeader.get(6), a7);
        answerChildData.put(questionHeader.get(7), a8);


    }
}
