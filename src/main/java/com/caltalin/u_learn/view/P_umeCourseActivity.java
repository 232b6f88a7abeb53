/*
 * Shows four course groups whose option rows expand and collapse as sliding tables, and sends each
 * option to a study screen, a session-preference screen or a purchase flow. onCreate wires every
 * listener and ends by offering a one-time showcase hint on the lock button. Click handlers write
 * the chosen course title, tag, mode, section, explanation flag and prices into instance fields,
 * then read them back through getters to fill Intent extras. For the dialog options this happens
 * in two steps: the course fields are set when the row button is pressed, and mode and section
 * only when a dialog button is chosen.
 */
package com.caltalin.u_learn.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.managers.UserInstallManager;
import com.caltalin.u_learn.utils.ThemedActivity;

/**
 * Serves as the shared click listener for the Year, Gen and Uoe buttons of all four groups. The
 * group headers, the lock button and the Stu buttons get their own anonymous listeners instead.
 */
public class P_umeCourseActivity extends ThemedActivity implements View.OnClickListener {
    /**
     * The course fields below are scratch state. Each click handler overwrites them and reads them
     * straight back through the getters to build Intent extras, so they only ever hold the most
     * recent selection.
     */
    private String courseTitle;
    private String courseTag;
    private String mode;
    /**
     * Written only by the engPhyStu handler. Other handlers leave whatever value was there and
     * never send it.
     */
    private int[] prices;
    /**
     * Holds "UE" or "GP" and is written only inside the Exam Mode and Class Mode dialog callbacks.
     */
    private String section;
    /**
     * Every handler sets this to true for the Engineering and Physical Sciences group and to false
     * for the other three groups.
     */
    private boolean isExpPresent;
    /**
     * These two values go to purchase() when the lock button is pressed, and into the prices extra
     * as {15, 155} for the engPhy study screen.
     */
    private final int engPhyJackos = 15;
    private final int engPhyGeeks = 155;
    private SessionManager session;
    private TransactionManager purchase;
    /**
     * One flag per table. Each flag flips when the header is clicked, not when an animation ends,
     * so the delayed hide can tell whether the table was reopened in the meantime.
     */
    private boolean tab1Visible, tab2Visible, tab3Visible, tab4Visible;
    /**
     * table1 to table4 pair in order with engPhyButton, medLifButton, mgtSscButton and
     * artLawButton.
     */
    private TableLayout table1, table2, table3, table4;
    private UserInstallManager install;
    /**
     * Both animations are reloaded on every header click, so each toggle starts a fresh Animation
     * instance rather than reusing one that may still be running.
     */
    Animation slide_down, slide_up;

    private Toolbar mToolbar;
    private Button engPhyButton, medLifButton, mgtSscButton, artLawButton, engPhyYear, medLifYear, mgtSscYear, artLawYear,
            engPhyUoe, medLifUoe, mgtSscUoe, artLawUoe, engPhyGen, medLifGen, mgtSscGen, artLawGen,
            engPhyStu, medLifStu, mgtSscStu, artLawStu;
    /**
     * Only the engPhy group has a lock button. It starts the purchase flow and is also the target
     * of the first-run showcase.
     */
    private ImageButton engPhyButtonLock;

    /**
     * onActivityResult compares incoming results against this request code. Results with other
     * codes only reach the superclass.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Receives forwarded sign-in results. It stays null until resolutionRequested is called.
     */
    private GooglePlayGamesSignInListener mListener;

    /**
     * Registers the TransactionManager as the sign-in listener. The assignment compiles because
     * TransactionManager implements GooglePlayGamesSignInListener.
     */
    public void resolutionRequested(TransactionManager purchase) {
        mListener = purchase;
    }


    /**
     * Callback contract for passing an activity result back to the object that asked for the
     * sign-in resolution.
     */
    public interface GooglePlayGamesSignInListener {
        /**
         * Receives the request code, result code and returned Intent exactly as onActivityResult
         * got them.
         */
        void onActivityResultResolution(int requestCode, int responseCode, Intent intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById lookups below, otherwise they return
        // null.
        setContentView(R.layout.activity_pume_course);

        mToolbar = findViewById(R.id.tool_bar_shadow);
        // The managers are built with this activity as context before any listener can run.
        // session answers the premium check, purchase runs payments and install tracks the
        // first-time showcase.
        session = new SessionManager(this);
        purchase = new TransactionManager(this);
        install = new UserInstallManager(this);
        // Making the toolbar the support action bar is what lets the following getSupportActionBar
        // call find a bar for the Up button.
        setSupportActionBar(mToolbar);

        //show the UP button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Header buttons, one per group, each toggle the table of the same number.
        engPhyButton = findViewById(R.id.engPhyButton);
        medLifButton = findViewById(R.id.medLifButton);
        mgtSscButton = findViewById(R.id.mgtSscButton);
        artLawButton = findViewById(R.id.artLawButton);

        // Each group has four option buttons: Year, Uoe, Gen and Stu.
        engPhyYear = findViewById(R.id.engPhyYear);
        engPhyUoe = findViewById(R.id.engPhyUoe);
        engPhyGen = findViewById(R.id.engPhyGen);
        engPhyStu = findViewById(R.id.engPhyStu);
        engPhyButtonLock = findViewById(R.id.engPhyButtonLock);

        medLifYear = findViewById(R.id.medLifYear);
        medLifUoe = findViewById(R.id.medLifUoe);
        medLifGen = findViewById(R.id.medLifGen);
        medLifStu = findViewById(R.id.medLifStu);

        mgtSscYear = findViewById(R.id.mgtSscYear);
        mgtSscUoe = findViewById(R.id.mgtSscUoe);
        mgtSscGen = findViewById(R.id.mgtSscGen);
        mgtSscStu = findViewById(R.id.mgtSscStu);

        artLawYear = findViewById(R.id.artLawYear);
        artLawUoe = findViewById(R.id.artLawUoe);
        artLawGen = findViewById(R.id.artLawGen);
        artLawStu = findViewById(R.id.artLawStu);

        table1 = findViewById(R.id.table1);
        table2 = findViewById(R.id.table2);
        table3 = findViewById(R.id.table3);
        table4 = findViewById(R.id.table4);


        // Toggles table1. Opening marks it visible and slides it down; closing slides it up and
        // removes it from layout 500 ms later.
        engPhyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The animations are loaded inside the click handler, so a new instance exists
                // before either branch starts one.
                slide_down = AnimationUtils.loadAnimation(P_umeCourseActivity.this,
                        R.anim.slide_down);
                slide_up = AnimationUtils.loadAnimation(P_umeCourseActivity.this,
                        R.anim.slide_up);
                // tab1Visible is the source of truth here. The view's own visibility lags behind
                // it during the 500 ms closing delay.
                if (!tab1Visible) {
                    tab1Visible = true;
                    // For table1 the view becomes visible before the animation starts. The other
                    // three groups start the animation first and then set VISIBLE.
                    table1.setVisibility(View.VISIBLE);
                    table1.startAnimation(slide_down);
                } else {
                    // The flag is cleared at once so a second tap during the slide-up counts as a
                    // reopen.
                    tab1Visible = false;
                    table1.startAnimation(slide_up);
                    // A Handler created here posts to the UI thread's looper, so the delayed
                    // runnable can safely change the view.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against a quick reopen. For example: the table closes at t=0
                            // and is reopened at t=300 ms; when the runnable fires at t=500 ms it
                            // sees tab1Visible true and skips GONE, so the table stays open.
                            if (!tab1Visible) {
                                table1.setVisibility(View.GONE);
                            }
                        }
                    }, 500);
                }
            }
        });


        // Same toggle as the engPhy header, applied to table2 and tab2Visible.
        medLifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slide_down = AnimationUtils.loadAnimation(P_umeCourseActivity.this,
                        R.anim.slide_down);
                slide_up = AnimationUtils.loadAnimation(P_umeCourseActivity.this,
                        R.anim.slide_up);
                if (!tab2Visible) {
                    tab2Visible = true;
                    table2.startAnimation(slide_down);
                    table2.setVisibility(View.VISIBLE);
                } else {
                    tab2Visible = false;
                    table2.startAnimation(slide_up);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Skips hiding if medLifButton was tapped again within the 500 ms
                            // delay.
                            if (!tab2Visible) {
                                table2.setVisibility(View.GONE);
                            }
                        }
                    }, 500);
                }
            }
        });


        // Same toggle, applied to table3 and tab3Visible.
        mgtSscButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slide_down = AnimationUtils.loadAnimation(P_umeCourseActivity.this,
                        R.anim.slide_down);
                slide_up = AnimationUtils.loadAnimation(P_umeCourseActivity.this,
                        R.anim.slide_up);
                if (!tab3Visible) {
                    tab3Visible = true;
                    table3.startAnimation(slide_down);
                    table3.setVisibility(View.VISIBLE);
                } else {
                    tab3Visible = false;
                    table3.startAnimation(slide_up);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!tab3Visible) {
                                table3.setVisibility(View.GONE);
                            }
                        }
                    }, 500);
                }
            }
        });


        // Same toggle, applied to table4 and tab4Visible.
        artLawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slide_down = AnimationUtils.loadAnimation(P_umeCourseActivity.this,
                        R.anim.slide_down);
                slide_up = AnimationUtils.loadAnimation(P_umeCourseActivity.this,
                        R.anim.slide_up);
                if (!tab4Visible) {
                    tab4Visible = true;
                    table4.startAnimation(slide_down);
                    table4.setVisibility(View.VISIBLE);
                } else {
                    tab4Visible = false;
                    table4.startAnimation(slide_up);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!tab4Visible) {
                                table4.setVisibility(View.GONE);
                            }
                        }
                    }, 500);
                }
            }
        });


        // Premium users only see a toast. Everyone else starts a purchase for the engPhy course
        // tag.
        engPhyButtonLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session manager decides premium status, and nothing is bought on that
                // branch.
                if (session.isUserPremium()) {
                    Toast.makeText(P_umeCourseActivity.this, "Relax, you're a Premium user. \nYou currently have access to the explanations",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Title and tag are stored first because purchase() receives them back through
                    // the getters.
                    setCourseTitle("Engineering and Physical Sciences");
                    setCourseTag("PUME_ENGPHY");
                    // Passes "nonConsumable", a literal 0 and the two engPhy values as the last
                    // two arguments; TransactionManager defines what they mean.
                    purchase.purchase(getCourseTitle(), getCourseTag(),
                            "nonConsumable", 0,
                            engPhyJackos, engPhyGeeks);

                    // The listener registered here reports the result with a toast: a fixed
                    // thank-you on success, or the message supplied by the failure callback.
                    purchase.processPayment(new TransactionManager.PaymentListener() {
                        @Override
                        public void onPaymentMade() {
                            Toast.makeText(P_umeCourseActivity.this, "Success!, Thanks for buying :)", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPaymentFailed(String message) {
                            Toast.makeText(P_umeCourseActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });


        // These twelve buttons all go through this activity's onClick(View) switch, which tells
        // them apart by view id.
        engPhyYear.setOnClickListener(this);
        medLifYear.setOnClickListener(this);
        mgtSscYear.setOnClickListener(this);
        artLawYear.setOnClickListener(this);

        engPhyGen.setOnClickListener(this);
        medLifGen.setOnClickListener(this);
        mgtSscGen.setOnClickListener(this);
        artLawGen.setOnClickListener(this);

        engPhyUoe.setOnClickListener(this);
        medLifUoe.setOnClickListener(this);
        mgtSscUoe.setOnClickListener(this);
        artLawUoe.setOnClickListener(this);


        // Opens StudyActivity for the engPhy group in mode "P_UmeStudy". This is the only Stu
        // handler that also sends the prices extra.
        engPhyStu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(P_umeCourseActivity.this, StudyActivity.class);
                setCourseTitle("Engineering and Physical Sciences");
                setCourseTag("PUME_ENGPHY");
                // Set to true so StudyActivity receives isExpPresent true for this group, matching
                // the lock button that sells the unlock.
                setExpStatus(true);
                setMode("P_UmeStudy");
                // A new two-element array is built on every click, so the extra always holds {15,
                // 155}.
                setPrices(new int[]{engPhyJackos, engPhyGeeks});
                i.putExtra("courseTitle", getCourseTitle());
                i.putExtra("courseTag", getCourseTag());
                i.putExtra("isExpPresent", getExpStatus());
                i.putExtra("mode", getMode());
                i.putExtra("prices", getPrices());
                startActivity(i);
            }
        });

        // Opens StudyActivity for the medLif group in mode "P_UmeStudy", with the explanation flag
        // false and no prices extra.
        medLifStu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(P_umeCourseActivity.this, StudyActivity.class);
                setCourseTitle("Medical and Life Sciences");
                setCourseTag("PUME_MEDLIF");
                setExpStatus(false);
                setMode("P_UmeStudy");
                i.putExtra("courseTitle", getCourseTitle());
                i.putExtra("courseTag", getCourseTag());
                i.putExtra("isExpPresent", getExpStatus());
                i.putExtra("mode", getMode());
                startActivity(i);
            }
        });


        // Same as the medLif study handler, for the mgtSsc group and tag "PUME_MGTSSC".
        mgtSscStu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(P_umeCourseActivity.this, StudyActivity.class);
                setCourseTitle("Management and Social Sciences");
                setCourseTag("PUME_MGTSSC");
                setExpStatus(false);
                setMode("P_UmeStudy");
                i.putExtra("courseTitle", getCourseTitle());
                i.putExtra("courseTag", getCourseTag());
                i.putExtra("isExpPresent", getExpStatus());
                i.putExtra("mode", getMode());
                startActivity(i);
            }
        });

        // Same as the medLif study handler, for the artLaw group and tag "PUME_ARTLAW".
        artLawStu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(P_umeCourseActivity.this, StudyActivity.class);
                setCourseTitle("Art and Law");
                setCourseTag("PUME_ARTLAW");
                setExpStatus(false);
                setMode("P_UmeStudy");
                i.putExtra("courseTitle", getCourseTitle());
                i.putExtra("courseTag", getCourseTag());
                i.putExtra("isExpPresent", getExpStatus());
                i.putExtra("mode", getMode());
                startActivity(i);
            }
        });
        // Runs last, so every view, including the lock button it points at, is already bound.
        showCaseTour(engPhyButtonLock);
    }

    /**
     * The getters and setters only read and write the fields above. Handlers use them in
     * set-then-get pairs inside a single click or dialog callback.
     */
    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String course) {
        courseTitle = course;
    }

    public String getCourseTag() {
        return courseTag;
    }

    public void setCourseTag(String courseTag) {
        this.courseTag = courseTag;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes what the next
     * reader sees.
     */
    public int[] getPrices() {
        return prices;
    }

    public void setPrices(int[] prices) {
        this.prices = prices;
    }

    /**
     * Only the dialog callbacks set or read the section.
     */
    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Every handler calls this before reading the flag with getExpStatus, so the isExpPresent
     * extra never depends on an earlier click.
     */
    public void setExpStatus(boolean present) {
        isExpPresent = present;
    }

    public boolean getExpStatus() {
        return isExpPresent;

    }

    /**
     * Handles the Year, Uoe and Gen buttons of all four groups by view id. Any other id falls to
     * the default case and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Year buttons go straight to SessionPreferenceActivity with mode "P_Ume" and no
            // section extra.
            case R.id.engPhyYear:
                Intent i = new Intent(this, SessionPreferenceActivity.class);
                setCourseTitle("Engineering and Physical Sciences");
                setCourseTag("PUME_ENGPHY");
                setExpStatus(true);
                setMode("P_Ume");
                i.putExtra("courseTitle", getCourseTitle());
                i.putExtra("courseTag", getCourseTag());
                i.putExtra("isExpPresent", getExpStatus());
                i.putExtra("mode", getMode());
                startActivity(i);
                break;

            // Uoe and Gen buttons store the course fields now and then ask through a dialog. Mode
            // and section are filled in only when a dialog button is pressed.
            case R.id.engPhyUoe:
                setCourseTitle("Engineering and Physical Sciences");
                setCourseTag("PUME_ENGPHY");
                setExpStatus(true);
                // The builder captures no course values. The callbacks read the fields when they
                // run, which is after this switch has returned.
                AlertDialog.Builder attemptDialog5 = new AlertDialog.Builder(this);
                attemptDialog5.setTitle("Attempt?");
                attemptDialog5.setMessage("How would you prefer to attempt this Use of English Session?");
                // The negative button is Exam Mode. It sends mode "P_UmeExam" together with
                // isExpPresent and section.
                attemptDialog5.setNegativeButton("Exam Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        // Worked trace: tapping engPhyUoe and then Exam Mode sends courseTitle
                        // "Engineering and Physical Sciences", courseTag "PUME_ENGPHY", mode
                        // "P_UmeExam", isExpPresent true and section "UE".
                        setMode("P_UmeExam");
                        setSection("UE");
                        intent.putExtra("courseTitle", getCourseTitle());
                        intent.putExtra("courseTag", getCourseTag());
                        intent.putExtra("mode", getMode());
                        intent.putExtra("isExpPresent", getExpStatus());
                        intent.putExtra("section", getSection());
                        startActivity(intent);
                    }
                });
                // The positive button is Class Mode. It sends "P_UmeClass" and the section, but no
                // isExpPresent extra.
                attemptDialog5.setPositiveButton("Class Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeClass");
                        setSection("UE");
                        intent.putExtra("courseTitle", getCourseTitle());
                        intent.putExtra("courseTag", getCourseTag());
                        intent.putExtra("mode", getMode());
                        intent.putExtra("section", getSection());
                        startActivity(intent);
                    }
                });
                // show() returns at once, so break runs before any choice is made. The intent is
                // started later from whichever button callback fires.
                attemptDialog5.show();
                break;


            // Same dialog flow as Use of English for engPhy, with General Paper wording and
            // section "GP".
            case R.id.engPhyGen:
                setCourseTitle("Engineering and Physical Sciences");
                setCourseTag("PUME_ENGPHY");
                setExpStatus(true);
                AlertDialog.Builder attemptDialog = new AlertDialog.Builder(this);
                attemptDialog.setTitle("Attempt?");
                attemptDialog.setMessage("How would you prefer to attempt this General Paper Session?");
                attemptDialog.setNegativeButton("Exam Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeExam");
                        setSection("GP");
                        intent.putExtra("courseTitle", getCourseTitle());
                        intent.putExtra("courseTag", getCourseTag());
                        intent.putExtra("mode", getMode());
                        intent.putExtra("isExpPresent", getExpStatus());
                        intent.putExtra("section", getSection());
                        startActivity(intent);
                    }
                });
                attemptDialog.setPositiveButton("Class Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeClass");
                        setSection("GP");
                        intent.putExtra("courseTitle", getCourseTitle());
                        intent.putExtra("courseTag", getCourseTag());
                        intent.putExtra("mode", getMode());
                        intent.putExtra("section", getSection());
                        startActivity(intent);
                    }
                });
                attemptDialog.show();
                break;


            // Year entry for the medLif group, with the explanation flag false and mode "P_Ume".
            case R.id.medLifYear:
                Intent iii = new Intent(this, SessionPreferenceActivity.class);
                setCourseTitle("Medical and Life Sciences");
                setCourseTag("PUME_MEDLIF");
                setExpStatus(false);
                setMode("P_Ume");
                iii.putExtra("courseTitle", getCourseTitle());
                iii.putExtra("courseTag", getCourseTag());
                iii.putExtra("isExpPresent", getExpStatus());
                iii.putExtra("mode", getMode());
                startActivity(iii);
                break;

            // Use of English dialog for medLif. It matches the engPhy dialog except for the course
            // fields and the false explanation flag.
            case R.id.medLifUoe:
                setCourseTitle("Medical and Life Sciences");
                setCourseTag("PUME_MEDLIF");
                setExpStatus(false);
                AlertDialog.Builder attemptDialog6 = new AlertDialog.Builder(this);
                attemptDialog6.setTitle("Attempt?");
                attemptDialog6.setMessage("How would you prefer to attempt this Use of English Session?");
                attemptDialog6.setNegativeButton("Exam Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeExam");
                        setSection("UE");
                        i.putExtra("courseTitle", getCourseTitle());
                        i.putExtra("courseTag", getCourseTag());
                        i.putExtra("mode", getMode());
                        i.putExtra("isExpPresent", getExpStatus());
                        i.putExtra("section", getSection());
                        startActivity(i);
                    }
                });
                attemptDialog6.setPositiveButton("Class Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent iii = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeClass");
                        setSection("UE");
                        iii.putExtra("courseTitle", getCourseTitle());
                        iii.putExtra("courseTag", getCourseTag());
                        iii.putExtra("mode", getMode());
                        iii.putExtra("section", getSection());
                        startActivity(iii);
                    }
                });
                attemptDialog6.show();
                break;


            // General Paper dialog for medLif with section "GP". Exam Mode also sends isExpPresent
            // false.
            case R.id.medLifGen:
                setCourseTitle("Medical and Life Sciences");
                setCourseTag("PUME_MEDLIF");
                setExpStatus(false);
                AlertDialog.Builder attemptDialog2 = new AlertDialog.Builder(this);
                attemptDialog2.setTitle("Attempt?");
                attemptDialog2.setMessage("How would you prefer to attempt this General Paper Session?");
                attemptDialog2.setNegativeButton("Exam Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeExam");
                        setSection("GP");
                        i.putExtra("courseTitle", getCourseTitle());
                        i.putExtra("courseTag", getCourseTag());
                        i.putExtra("mode", getMode());
                        i.putExtra("isExpPresent", getExpStatus());
                        i.putExtra("section", getSection());
                        startActivity(i);
                    }
                });
                attemptDialog2.setPositiveButton("Class Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent iii = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeClass");
                        setSection("GP");
                        iii.putExtra("courseTitle", getCourseTitle());
                        iii.putExtra("courseTag", getCourseTag());
                        iii.putExtra("mode", getMode());
                        iii.putExtra("section", getSection());
                        startActivity(iii);
                    }
                });
                attemptDialog2.show();
                break;


            // Year entry for the mgtSsc group with mode "P_Ume".
            case R.id.mgtSscYear:
                Intent iiii = new Intent(this, SessionPreferenceActivity.class);
                setCourseTitle("Management and Social Sciences");
                setCourseTag("PUME_MGTSSC");
                setExpStatus(false);
                setMode("P_Ume");
                iiii.putExtra("courseTitle", getCourseTitle());
                iiii.putExtra("courseTag", getCourseTag());
                iiii.putExtra("isExpPresent", getExpStatus());
                iiii.putExtra("mode", getMode());
                startActivity(iiii);
                break;


            // Use of English dialog for mgtSsc with section "UE".
            case R.id.mgtSscUoe:
                setCourseTitle("Management and Social Sciences");
                setCourseTag("PUME_MGTSSC");
                setExpStatus(false);
                AlertDialog.Builder attemptDialog7 = new AlertDialog.Builder(this);
                attemptDialog7.setTitle("Attempt?");
                attemptDialog7.setMessage("How would you prefer to attempt this Use of English Session?");
                attemptDialog7.setNegativeButton("Exam Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeExam");
                        setSection("UE");
                        i.putExtra("courseTitle", getCourseTitle());
                        i.putExtra("courseTag", getCourseTag());
                        i.putExtra("mode", getMode());
                        i.putExtra("isExpPresent", getExpStatus());
                        i.putExtra("section", getSection());
                        startActivity(i);
                    }
                });
                attemptDialog7.setPositiveButton("Class Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent iii = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeClass");
                        setSection("UE");
                        iii.putExtra("courseTitle", getCourseTitle());
                        iii.putExtra("courseTag", getCourseTag());
                        iii.putExtra("mode", getMode());
                        iii.putExtra("section", getSection());
                        startActivity(iii);
                    }
                });
                attemptDialog7.show();
                break;


            // General Paper dialog for mgtSsc with section "GP".
            case R.id.mgtSscGen:
                setCourseTitle("Management and Social Sciences");
                setCourseTag("PUME_MGTSSC");
                setExpStatus(false);
                AlertDialog.Builder attemptDialog3 = new AlertDialog.Builder(this);
                attemptDialog3.setTitle("Attempt?");
                attemptDialog3.setMessage("How would you prefer to attempt this General Paper Session?");
                attemptDialog3.setNegativeButton("Exam Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeExam");
                        setSection("GP");
                        i.putExtra("courseTitle", getCourseTitle());
                        i.putExtra("courseTag", getCourseTag());
                        i.putExtra("mode", getMode());
                        i.putExtra("isExpPresent", getExpStatus());
                        i.putExtra("section", getSection());
                        startActivity(i);
                    }
                });
                attemptDialog3.setPositiveButton("Class Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent iii = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeClass");
                        setSection("GP");
                        iii.putExtra("courseTitle", getCourseTitle());
                        iii.putExtra("courseTag", getCourseTag());
                        iii.putExtra("mode", getMode());
                        iii.putExtra("section", getSection());
                        startActivity(iii);
                    }
                });
                attemptDialog3.show();
                break;


            // Year entry for the artLaw group with mode "P_Ume".
            case R.id.artLawYear:
                Intent iiiii = new Intent(this, SessionPreferenceActivity.class);
                setCourseTitle("Art and Law");
                setCourseTag("PUME_ARTLAW");
                setExpStatus(false);
                setMode("P_Ume");
                iiiii.putExtra("courseTitle", getCourseTitle());
                iiiii.putExtra("courseTag", getCourseTag());
                iiiii.putExtra("isExpPresent", getExpStatus());
                iiiii.putExtra("mode", getMode());
                startActivity(iiiii);
                break;

            // Use of English dialog for artLaw with section "UE".
            case R.id.artLawUoe:
                setCourseTitle("Art and Law");
                setCourseTag("PUME_ARTLAW");
                setExpStatus(false);
                AlertDialog.Builder attemptDialog8 = new AlertDialog.Builder(this);
                attemptDialog8.setTitle("Attempt?");
                attemptDialog8.setMessage("How would you prefer to attempt this Use of English Session?");
                attemptDialog8.setNegativeButton("Exam Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeExam");
                        setSection("UE");
                        i.putExtra("courseTitle", getCourseTitle());
                        i.putExtra("courseTag", getCourseTag());
                        i.putExtra("mode", getMode());
                        i.putExtra("isExpPresent", getExpStatus());
                        i.putExtra("section", getSection());
                        startActivity(i);
                    }
                });
                attemptDialog8.setPositiveButton("Class Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent iii = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeClass");
                        setSection("UE");
                        iii.putExtra("courseTitle", getCourseTitle());
                        iii.putExtra("courseTag", getCourseTag());
                        iii.putExtra("mode", getMode());
                        iii.putExtra("section", getSection());
                        startActivity(iii);
                    }
                });
                attemptDialog8.show();
                break;


            // General Paper dialog for artLaw. The intents that are started are built inside the
            // two dialog callbacks.
            case R.id.artLawGen:
                Intent iion = new Intent(this, SessionPreferenceActivity.class);
                setCourseTitle("Art and Law");
                setCourseTag("PUME_ARTLAW");
                setExpStatus(false);
                AlertDialog.Builder attemptDialog4 = new AlertDialog.Builder(this);
                attemptDialog4.setTitle("Attempt?");
                attemptDialog4.setMessage("How would you prefer to attempt this General Paper Session?");
                attemptDialog4.setNegativeButton("Exam Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeExam");
                        setSection("GP");
                        i.putExtra("courseTitle", getCourseTitle());
                        i.putExtra("courseTag", getCourseTag());
                        i.putExtra("mode", getMode());
                        i.putExtra("isExpPresent", getExpStatus());
                        i.putExtra("section", getSection());
                        startActivity(i);
                    }
                });
                attemptDialog4.setPositiveButton("Class Mode", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(P_umeCourseActivity.this, SessionPreferenceActivity.class);
                        setMode("P_UmeClass");
                        setSection("GP");
                        i.putExtra("courseTitle", getCourseTitle());
                        i.putExtra("courseTag", getCourseTag());
                        i.putExtra("mode", getMode());
                        i.putExtra("section", getSection());
                        startActivity(i);
                    }
                });
                attemptDialog4.show();
                break;

            // Ids without a case are ignored.
            default:
                break;
        }
    }

    /**
     * Shows one showcase pointing at the given view, but only when the install manager reports the
     * explanations hint as not yet exposed.
     */
    private void showCaseTour(View view) {
        // When this returns false, the method does nothing and no tour is built.
        if (install.isFirstExplanationsExpose()) {
            ShowcaseView tour = new ShowcaseView.Builder(this).withNewStyleShowcase()
                    .setTarget(new ViewTarget(view))
                    .setContentTitle("U-Learn Explanations")
                    .setContentText("Some courses in U-Learn are provided with extra explanation features.These features can be unlocked using our medals. Click this button to unlock the explanations, or confirm if they're available")
                    .build();
            // Style and button text are applied after build(), to the instance build() returned.
            tour.setStyle(R.style.CustomShowcaseTheme);
            tour.setButtonText("Got It");
            // The status changes right after the tour is built, not when the user dismisses it.
            install.changeExplanationsExposeStatus();
        }
    }

    /**
     * Always calls the superclass first, then passes only RC_SIGN_IN results on to mListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results with any other request code stop after the superclass call.
        if (requestCode == RC_SIGN_IN) {
            mListener.onActivityResultResolution(requestCode, resultCode, intent);
        }
    }
}
