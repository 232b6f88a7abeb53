/*
 * Runs a timed mental-arithmetic drill. A random sum is shown, the player types digits on an
 * on-screen keypad, and each correct answer raises the score and draws a new sum. refreshSession
 * builds the question and a CountDownTimer that is not yet running; the text watcher on answerText
 * starts that timer on the first digit. The timer's onFinish shows a result dialog, which may save
 * a high score for that session length and can call refreshSession again. Difficulty and session
 * length live in a private SharedPreferences file, while the question, score and remaining time
 * pass through the saved-instance Bundle so a running session resumes after the activity is
 * recreated.
 */
package com.caltalin.u_learn.view.casual;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.utils.ThemedActivity;

import java.util.Random;

public class QuickSolveActivity extends ThemedActivity implements View.OnClickListener {

    /**
     * Item ids for the two overflow entries added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int MENU_SETTINGS = 1;
    private static final int MENU_RANGE = 2;

    private EditText answerText;
    private TextView sumText, timerText, solvedText, hiText;
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnClear, btn0, btnDel;
    /**
     * currentAns is what the text watcher compares typed input against. tempRandom and
     * tempQuestions keep the operator index and the {left, right, answer} triple so they can be
     * saved and redrawn. tempDifficulty holds the settings-dialog choice until Save. difficulty is
     * the upper bound of each random operand.
     */
    private int currentAns, tempRandom, tempDifficulty, tempQuestions[], difficulty;
    private String secStr, milStr;
    /**
     * countDown is the remaining milliseconds from the last timer tick. defaultTime is the session
     * length in seconds. tempDefaultTime is the unsaved dialog choice.
     */
    private long countDown, defaultTime, tempDefaultTime;
    private CountDownTimer countDownTimer;
    /**
     * started is set when the timer begins and cleared by refreshSession; it blocks both menu
     * items and stops the watcher from starting the timer twice. finished is set in onFinish and
     * cleared when the player retries.
     */
    private boolean started, finished;

    private static String QS_PREFS = "quickSolvePrefs";
    /**
     * Combined with the session length to form keys such as "HISCORE30", so 30- and 60-second high
     * scores are kept apart.
     */
    private static String HI_SCORE_KEY = "HISCORE";
    private static String DIFF_SETTING_KEY = "DIFFSETT";
    private static String TIME_SETTING_KEY = "TIMESETT";
    private int scoreCount;
    private Toolbar mToolbar;
    /**
     * Operator symbols as HTML entities, rendered through Html.fromHtml; the index matches the
     * code passed to generateQuestion: 0 add, 1 subtract, 2 multiply, 3 divide.
     */
    private String functions[]= {"+","-", "&times;","&divide;"};
    SharedPreferences quickSolvePrefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_solve);

        mToolbar = findViewById(R.id.tool_bar_shadow);

        sumText = findViewById(R.id.sumText);
        timerText = findViewById(R.id.timerText);
        solvedText = findViewById(R.id.solvedText);
        hiText = findViewById(R.id.hiText);
        answerText = findViewById(R.id.answerText);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btn4 = findViewById(R.id.btn4);
        btn5 = findViewById(R.id.btn5);
        btn6 = findViewById(R.id.btn6);
        btn7 = findViewById(R.id.btn7);
        btn8 = findViewById(R.id.btn8);
        btn9 = findViewById(R.id.btn9);
        btn0 = findViewById(R.id.btn0);
        btnDel = findViewById(R.id.btnDel);
        btnClear = findViewById(R.id.btnClear);

        // Must be opened before refreshSession, which reads the stored high score for the label.
        quickSolvePrefs = getSharedPreferences(QS_PREFS, Context.MODE_PRIVATE);

        setClickListeners();

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Input comes only from the keypad buttons, so the system keyboard is hidden now and on
        // every focus change; on API 21 and up, setShowSoftInputOnFocus(false) also stops it
        // opening on focus.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(answerText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        answerText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(answerText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            answerText.setShowSoftInputOnFocus(false);
        }

        // Defaults are 30 seconds and 12. Both must be loaded before refreshSession, which uses
        // them for the timer length, the high-score label and the operand range.
        defaultTime = quickSolvePrefs.getLong(TIME_SETTING_KEY, 30);
        difficulty = quickSolvePrefs.getInt(DIFF_SETTING_KEY, 12);

        refreshSession();

        // At the largest setting the biggest answer is 18 × 18 = 324, so five characters never cut
        // off a correct answer and parseInt stays well inside int range.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(5);
        answerText.setFilters(filterArray);
        answerText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //initiate timer when user starts entering something
                if (!started && !charSequence.toString().equals("")) {
                    initiateSolveTimer();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //if answer entered is equal to the answer of the question
                if (!editable.toString().equals("") && Integer.parseInt(editable.toString()) == currentAns) {
                    scoreCount++;
                    solvedText.setText(scoreCount + "");
                    // Draws the next question the same way refreshSession does, but leaves the
                    // running timer and the started flag alone.
                    Random r = new Random();
                    int randomFunction = r.nextInt(4);
                    int[] question = generateQuestion(randomFunction);
                    tempRandom = randomFunction;
                    tempQuestions = question;
                    sumText.setText(Html.fromHtml(question[0] + " " + functions[randomFunction] + " " + question[1]));
                    currentAns = question[2];
                    answerText.setText("");


                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_SETTINGS, 0, "Settings");
        menu.add(0, MENU_RANGE, 0, "View Range Performances");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Copies are taken before the switch so the radio listeners only change the temps. Closing
        // the dialog without Save leaves the live settings as they were.
        tempDefaultTime = defaultTime;
        tempDifficulty = difficulty;

        switch (item.getItemId()) {
            case MENU_SETTINGS:
                // Settings are locked mid-session because Save calls refreshSession, which would
                // replace the running timer.
                if (!started) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final AlertDialog adBuilder = builder.create();
                    View convertView = getLayoutInflater().inflate(R.layout.settings_quick_solve, null);
                    Button saveButton = convertView.findViewById(R.id.saveButton);
                    RadioGroup diffGroup = convertView.findViewById(R.id.difficultyGroup);
                    RadioGroup timeGroup = convertView.findViewById(R.id.timeGroup);
                    adBuilder.setView(convertView);

                    // A stored value other than 12, 15 or 18 shows the 12 button checked. The
                    // listeners are attached only afterwards, so tempDifficulty keeps the stored
                    // value until the player changes a button.
                    switch (difficulty) {
                        case 12:
                            diffGroup.check(R.id.radioButtonx12);
                            break;
                        case 15:
                            diffGroup.check(R.id.radioButtonx15);
                            break;
                        case 18:
                            diffGroup.check(R.id.radioButtonx18);
                            break;
                        default:
                            diffGroup.check(R.id.radioButtonx12);
                            break;
                    }
                    switch ((int)defaultTime) {
                        case 30:
                            timeGroup.check(R.id.radioButton30sec);
                            break;
                        case 60:
                            timeGroup.check(R.id.radioButton60sec);
                            break;
                        default:
                            timeGroup.check(R.id.radioButton30sec);
                            break;
                    }

                    diffGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                            if (checkedId == R.id.radioButtonx12) {
                                tempDifficulty = 12;
                            } else if (checkedId == R.id.radioButtonx15) {
                                tempDifficulty = 15;
                            } else if (checkedId == R.id.radioButtonx18) {
                                tempDifficulty = 18;
                            }
                        }
                    });
                    timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                            if (checkedId == R.id.radioButton30sec) {
                                tempDefaultTime = 30;
                            } else if (checkedId == R.id.radioButton60sec) {
                                tempDefaultTime = 60;
                            }
                        }
                    });
                    // Save writes both settings to preferences. refreshSession then draws a
                    // question in the new range, rebuilds the timer for the new length and updates
                    // the high-score label for that duration.
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            difficulty = tempDifficulty;
                            defaultTime = tempDefaultTime;
                            saveDifficultySettings(difficulty);
                            saveTimeSettings(defaultTime);
                            refreshSession();
                            adBuilder.cancel();
                        }
                    });
                    saveButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(QuickSolveActivity.this, "buttonState"));
                    adBuilder.show();
                }
                else {
                    Snackbar.make(answerText, "Can't Change Settings during a session", Snackbar.LENGTH_SHORT).show();
                }
                return true;
            case MENU_RANGE:
                if (!started) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("WorldWide Ranges");
                    // The string resource marks bold with "(b)" and "(/b)" and paragraph breaks
                    // with "#n"; these become HTML tags so Html.fromHtml can format the message.
                    String message = getResources().getString(R.string.quick_solve_ranges).replace("(b)", "<b>").replace("(/b)", "</b>").replace("#n", "<br/><br/>");
                    builder.setMessage(Html.fromHtml(message));
                    builder.show();
                }
                else {
                    Snackbar.make(answerText, "Can't View this option during a session", Snackbar.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only session state is saved. The question travels as tempRandom plus the tempQuestions
        // triple, and countDown is the remaining time from the last tick.
        savedInstanceState.putLong("countDown", countDown);
        savedInstanceState.putBoolean("timerHasStarted", started);
        savedInstanceState.putBoolean("timerHasFinished", finished);
        savedInstanceState.putInt("scoreCount", scoreCount);
        savedInstanceState.putInt("tempRandom", tempRandom);
        savedInstanceState.putIntArray("tempQuestions", tempQuestions);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, which has already drawn a fresh question and built an
        // unstarted timer; the restored values replace that state.
        countDown = savedInstanceState.getLong("countDown", 0);
        started = savedInstanceState.getBoolean("timerHasStarted", false);
        finished = savedInstanceState.getBoolean("timerHasFinished", false);
        scoreCount = savedInstanceState.getInt("scoreCount", 0);
        tempRandom = savedInstanceState.getInt("tempRandom", 0);
        tempQuestions = savedInstanceState.getIntArray("tempQuestions");

        // resumeSession cancels the timer built in onCreate and builds one for only the remaining
        // milliseconds, then initiateSolveTimer starts it. For example, a session recreated with
        // 12345 ms left keeps counting down from 12345.
        if (started && countDown > 0){
            resumeSession(countDown);
            initiateSolveTimer();
        }
        // If the session had ended before recreation, the result dialog is shown again;
        // defaultTime here is the value read from preferences in onCreate.
        if (finished){
            showFinishDialog(defaultTime, scoreCount);
        }
    }

    /**
     * Requires countDownTimer to have been built by refreshSession or resumeSession. started is
     * set so both menu items are blocked while the timer runs.
     */
    private void initiateSolveTimer(){
        started = true;
        countDownTimer.start();
    }

    private void showFinishDialog(final long defaultTime, final int scoreCount){
        double rate;
        // Seconds per question, rounded to two places; for example, 30 seconds with 12 solved
        // gives 2.5. With a score of 0 the double division yields infinity, which is why the
        // message includes the rate only when scoreCount > 0.
        rate = BaseUtils.toDecimalPlaces((double)defaultTime/scoreCount, 2);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // saveHiScores builds its key from the field defaultTime, which is the value every caller
        // passes in here, so the score is stored under the same key it was compared against.
        if (scoreCount > quickSolvePrefs.getInt(HI_SCORE_KEY + defaultTime, 0))
            saveHiScores(scoreCount);
        // The dialog cannot be dismissed with back, so the player must choose one of the two
        // buttons.
        builder.setCancelable(false);
        builder.setTitle("Congratulations!");
        builder.setMessage("You solved " + scoreCount + " questions in "
                + defaultTime + " seconds" + (scoreCount > 0 ? ", at the rate of " + rate + " seconds per question" : "") + " \n\n"
                + getCongratulatoryMessage(scoreCount) + " \n\nWanna Try Again?");
        builder.setNegativeButton("Maybe Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("Yes Please!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // QuickSolveActivity.this is needed because the parameters shadow the fields.
                // Retrying resets the score and labels, clears finished, and refreshSession builds
                // a new unstarted timer, so the next digit starts a new session.
                QuickSolveActivity.this.scoreCount = 0;
                solvedText.setText(QuickSolveActivity.this.scoreCount + "");
                timerText.setText(QuickSolveActivity.this.defaultTime + ".000");
                answerText.setText("");
                finished = false;
                refreshSession();
                AlertDialog ad = builder.create();
                ad.cancel();
            }
        });
        builder.show();
    }

    /**
     * Draws and shows a question, resets the timer and high-score labels for the current duration,
     * clears started, and replaces countDownTimer with a new one that is not started. It is called
     * from onCreate, from Save in the settings dialog and from the retry button.
     */
    private void refreshSession() {
        Random r = new Random();
        int randomFunction = r.nextInt(4);
        int[] question = generateQuestion(randomFunction);
        tempRandom = randomFunction;
        tempQuestions = question;
        sumText.setText(Html.fromHtml(question[0] + " " + functions[randomFunction] + " " + question[1]));
        currentAns = question[2];
        timerText.setText(defaultTime + ".000");
        hiText.setText("Current " + defaultTime + " second Hi-Score: " + quickSolvePrefs.getInt(HI_SCORE_KEY + defaultTime, 0));
        started = false;

        //create the session timer, started on first input
        countDownTimer = new CountDownTimer(defaultTime*1000, 1) {
            public void onTick(long countDownTime) {
                countDown = countDownTime;
                convTime();
                timerText.setText(secStr + "." + milStr);
            }

            // The field is cleared after the dialog opens. started stays true, so this empty text
            // cannot restart the timer; only refreshSession clears it on retry.
            public void onFinish() {
                countDown = 0;
                finished = true;
                timerText.setText("00.000");
                countDownTimer.cancel();
                showFinishDialog(defaultTime, scoreCount);
                answerText.setText("");
            }
        };
    }

    /**
     * Shows the saved question from tempRandom and tempQuestions instead of drawing a new one, so
     * tempQuestions must be non-null. This only builds the timer; the caller must start it.
     */
    private void resumeSession(long time){
        countDownTimer.cancel();
        solvedText.setText(scoreCount + "");
        sumText.setText(Html.fromHtml(tempQuestions[0] + " " + functions[tempRandom] + " " + tempQuestions[1]));
        currentAns = tempQuestions[2];
        countDownTimer = new CountDownTimer(time, 1) {
            public void onTick(long countDownTime) {
                countDown = countDownTime;
                convTime();
                timerText.setText(secStr + "." + milStr);
            }

            public void onFinish() {
                finished = true;
                countDown = 0;
                timerText.setText("00.000");
                countDownTimer.cancel();
                showFinishDialog(defaultTime, scoreCount);
                answerText.setText("");
            }
        };
    }

    /**
     * commit writes synchronously, so the new score is stored before the dialog text is built.
     */
    private void saveHiScores(int hiScore){
        editor = quickSolvePrefs.edit();
        editor.putInt(HI_SCORE_KEY + defaultTime, hiScore);
        editor.commit();
    }

    private void saveDifficultySettings(int difficultySetting){
        editor = quickSolvePrefs.edit();
        editor.putInt(DIFF_SETTING_KEY, difficultySetting);
        editor.commit();
    }

    private void saveTimeSettings(long timeSetting){
        editor = quickSolvePrefs.edit();
        editor.putLong(TIME_SETTING_KEY, timeSetting);
        editor.commit();
    }

    /**
     * Messages come in bands of ten solved: below 10, 10–19, 20–29, 30–39, and 40 or more.
     */
    private String getCongratulatoryMessage(int scoreCount){
        String message;
        if (scoreCount < 10){
            message = "Nice try, but as you know, there's always room for improvement.";
        }
        else if (scoreCount < 20){
            message = "Great Job! Keep on playing, you're getting the hang of this";
        }
        else if (scoreCount < 30){
            message = "Whoaaa!! You're as fast as a computer, try again and show us what you've got";
        }
        else if (scoreCount < 40){
            message = "WOW!!! Impressive! This game is yours!!!!!!";
        }
        else{
            message = "Splendid! Bill Gates just called, he needs your brain in his company," +
                    " because you're officially smarter than this app";
        }
        return message;
    }

    /**
     * Each operand is uniform in 1..difficulty. The method returns {left shown, right shown,
     * answer}.
     */
    private int[] generateQuestion(int function){
        int[] question;
        int firstElement, secondElement, tempElement, ans;
        if (function == 0) {
            firstElement = new Random().nextInt(difficulty)+1;
            secondElement = new Random().nextInt(difficulty)+1;
            ans = firstElement + secondElement;
            question = new int[] {firstElement,secondElement, ans};
        }
        else if (function == 1){
            firstElement = new Random().nextInt(difficulty)+1;
            secondElement = new Random().nextInt(difficulty)+1;
            ans = Math.abs(firstElement - secondElement);
            question = new int[3];
            question[0] = (firstElement > secondElement) ? firstElement : secondElement;
            question[1] = (secondElement < firstElement) ? secondElement : firstElement;
            question[2] = ans;
        }
        else if (function == 2){
            firstElement = new Random().nextInt(difficulty)+1;
            secondElement = new Random().nextInt(difficulty)+1;
            ans = firstElement * secondElement;
            question = new int[] {firstElement,secondElement, ans};
        }
        else {
            firstElement = new Random().nextInt(difficulty)+1;
            tempElement = new Random().nextInt(difficulty)+1;
            secondElement = firstElement * tempElement;
            ans = tempElement;
            question = new int[] {secondElement,firstElement, ans};
        }
        return question;
    }

    /**
     * Splits countDown into seconds and milliseconds and zero-pads them to two and three digits;
     * for example, 5007 ms gives "05" and "007", so the display reads "05.007". The % 3600 % 60
     * keeps seconds in 0–59.
     */
    public void convTime() {
        long cnSec = (countDown / 1000);
        long cnRem = (countDown % 1000);

        long sec = cnSec % 3600 % 60;

        if (sec < 10)
            secStr = "0";
        else
            secStr = "";
        secStr +=  sec;

        if (cnRem < 10)
            milStr = "00";
        else if (cnRem < 100)
            milStr = "0";
        else
            milStr = "";
        milStr +=  cnRem;
    }

    /**
     * All twelve keypad buttons route to this activity's onClick.
     */
    private void setClickListeners(){
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn0.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each digit is appended at the end, and every append fires the text watcher, so a correct
        // answer is caught as soon as its last digit is typed.
        switch (v.getId()) {
            case R.id.btn7:
                answerText.append("7");
                break;
            case R.id.btn8:
                answerText.append("8");
                break;
            case R.id.btn9:
                answerText.append("9");
                break;
            case R.id.btn0:
                answerText.append("0");
                break;
            case R.id.btn4:
                answerText.append("4");
                break;
            case R.id.btn5:
                answerText.append("5");
                break;
            case R.id.btn6:
                answerText.append("6");
                break;
            case R.id.btnDel:
                // Sends only a key-down DEL, which removes one character before the cursor, as a
                // hardware backspace would.
                answerText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                break;
            case R.id.btn1:
                answerText.append("1");
                break;
            case R.id.btn2:
                answerText.append("2");
                break;
            case R.id.btn3:
                answerText.append("3");
                break;
            case R.id.btnClear:
                // Clearing fires the watcher with empty text, which neither scores nor starts the
                // timer.
                answerText.setText("");
                break;
        }
    }

    @Override
    public void onDestroy(){
        // Cancelled first so pending ticks or onFinish do not update views or open a dialog after
        // the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

}
