package com.caltalin.u_learn.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltalin.u_learn.CardPayActivity;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.managers.TransactionManager;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.utils.ThemedActivity;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Calendar;

/**
 * Activity where the user buys and exchanges medals, watches reward ads and goes premium.
 */
public class BankActivity extends ThemedActivity implements View.OnClickListener {
    private static final int PURCHASE_MEDAL_REQUEST_CODE = 0;
    private static final int PURCHASE_PREMIUM_REQUEST_CODE = 1;
    private static final int DAILY_VIEW_LIMIT = 5;
    private TransactionManager transact;
    private SessionManager session;
    private Toolbar mToolbar;
    private LinearLayout sixGoldPurchase, tenGoldPurchase, fiftyGoldPurchase, videoAd, premiumPayLayout;
    private Button plusGoldSwap, lessGoldSwap, exchangeButton, premiumButtonCash, premiumButtonGold, goPremiumButton;
    private TextView premiumTimer, gold, silver, goldSwapCountText, silverSwapCountText, videoAdTextview;
    private String productTag, priceTag, adVideoBaseText, adVideoFullText;
    private Animation fadeIn, fadeOut;
    private int viewsLeft;
    private AlertDialog rewardDialog;
    private int goldSwapCount = 0, silverSwapCount = 0; // To know how much gold is being carried over for conversion
    final VunglePub vunglePub = VunglePub.getInstance();

    private final EventListener vungleListener = new EventListener() {

        /**
         * Marks the ad reward as pending when the view was successful or the call-to-action was clicked.
         */
        @Override
        public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            if (wasCallToActionClicked) {
                session.setIsAdRewardPending(true);
            }
            if(wasSuccessfulView) {
                session.setIsAdRewardPending(true);
            }
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdUnavailable(String reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BankActivity.this, "Please wait or try again later", Toast.LENGTH_LONG).show();
                }
            });

        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
        }

        @Override
        @Deprecated
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        }
    };

    /*Android API Method*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Set content view of the app from activity_medal XML file
         * Also set up the toolbar as the action bar
         * Finally, initialise the transaction instance for gold medal purchases.
         * Get all UI elements from XML file
         */
        setContentView(R.layout.activity_medal);
        mToolbar = findViewById(R.id.tool_bar_shadow);
        setSupportActionBar(mToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Vungle Init
        vunglePub.setEventListeners(vungleListener);

        transact = new TransactionManager(this);
        session = new SessionManager(this);
        premiumTimer = findViewById(R.id.premiumTimer);
        gold = findViewById(R.id.gold);
        silver = findViewById(R.id.silver);
        goldSwapCountText = findViewById(R.id.goldSwapCount);
        silverSwapCountText = findViewById(R.id.silverSwapCount);
        videoAdTextview = findViewById(R.id.ad_video_textview);
        premiumButtonCash = findViewById(R.id.premiumButtonCash);
        premiumButtonGold = findViewById(R.id.premiumButtonGold);
        goPremiumButton = findViewById(R.id.goPremiumButton);
        premiumPayLayout = findViewById(R.id.premiumPayLayout);
        sixGoldPurchase = findViewById(R.id.sixGoldPurchase);
        tenGoldPurchase = findViewById(R.id.tenGoldPurchase);
        fiftyGoldPurchase = findViewById(R.id.fiftyGoldPurchase);
        videoAd = findViewById(R.id.videoAd);
        plusGoldSwap = findViewById(R.id.plusGoldSwap);
        lessGoldSwap = findViewById(R.id.lessGoldSwap);
        exchangeButton = findViewById(R.id.exchange_currency);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);


        premiumButtonCash.setOnClickListener(this);
        premiumButtonGold.setOnClickListener(this);
        goPremiumButton.setOnClickListener(this);
        plusGoldSwap.setOnClickListener(this);
        lessGoldSwap.setOnClickListener(this);
        sixGoldPurchase.setOnClickListener(this);
        tenGoldPurchase.setOnClickListener(this);
        fiftyGoldPurchase.setOnClickListener(this);
        videoAd.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);


        //Uses method in ThemeUtils to get R.drawable resource of the currently applied theme
        goPremiumButton.setTextColor(ThemeUtils.getColorPrimaryByTheme(this));
        goPremiumButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(this, "buttonState"));
        plusGoldSwap.setBackgroundResource(ThemeUtils.obtainThemeDrawable(this, "buttonState"));
        lessGoldSwap.setBackgroundResource(ThemeUtils.obtainThemeDrawable(this, "buttonState"));
        exchangeButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(this, "buttonState"));

        updateGoldAndSilverText();

        if(session.isUserPremium()) {
            premiumTimer.setVisibility(View.VISIBLE);
            premiumPayLayout.setVisibility(View.GONE);
            goPremiumButton.setVisibility(View.GONE);
            goPremiumButton.setClickable(false);
        }

        /*Test if gold swap reaches 0, and if so, the minus gold swap button is disabled. This will be enabled when the 0 value changes*/
        if (goldSwapCount == 0)
        {
            lessGoldSwap.setEnabled(false);
        }

        /*Determine the initial amount of premium days, set them to the premium timer.
         */
        int daysOfPremium = transact.getPremiumDays();
        transact.getPremiumHours();
        Typeface grade_font = Typeface.createFromAsset(getAssets(), "fonts/gothic.ttf");
        premiumTimer.setTypeface(grade_font);
        premiumTimer.setText(daysOfPremium+1 + " days left");

        if(isNewDay()) {
            session.setAdViewsToday(DAILY_VIEW_LIMIT); // Start from 5 for user window shopping *cheeky smile*
        }
        refreshAdViews();

    }

    /*
     * onCreateMethod repeated for Action Bar items. We use the action bar to get a help button that shows a dialog that explains what the premium section does
     *
     */
    private static final int MENU_HELP = Menu.FIRST;

    /*Android OS Method for Action Bar Menu creation*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, MENU_HELP, Menu.NONE, "Help").setIcon(getResources().getDrawable(R.drawable.ic_action_help)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId())
        {
            case MENU_HELP:
                //Create a Dialog Builder object to show users what premium does
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Premium Help");
                builder.setMessage("Not in the mood to unlock needed courses one by one? \nWell then try out U-Learn's Premium user experience. \nUnlock U-Learn's Premium User Access for a year and gain access to all explanations to all courses, plus 10 free custom course slots to create your own questions and answers. \n\nAccess applies to this device only.");
                builder.setIcon(R.drawable.premium_icon_small);
                builder.setPositiveButton("Close", null);
                builder.show();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Updates views for when they count down
     */
    private void refreshAdViews() {
        viewsLeft = session.getAdViewsToday();
        adVideoBaseText = getResources().getString(R.string.ad_video_text);
        adVideoFullText = adVideoBaseText + " (" + viewsLeft + (viewsLeft == 1 ? " ad" : " ads") + " left today)";
        videoAdTextview.setText(adVideoFullText);
    }

    /**
     * Retries finalising pending premium payments.
     */
    private void retryPremiumFinalisation() {
        transact.finalisePaystackPremiumPayments();
        /*When Premium subscription payment is complete, we can show indicate this to the user. Do this by showing the premium timer.
         */
        transact.registerPremiumSubscription(new TransactionManager.OnPremiumSubscribedListener() {
            @Override
            public void onPremiumSubscribed(boolean assess) {

                premiumTimer.setText(366 + " days left");
                premiumTimer.setVisibility(View.VISIBLE);

                //Since purchase is complete, we get rid of views for purchase channels
                premiumPayLayout.setVisibility(View.GONE);
                premiumButtonGold.setVisibility(View.GONE);
                premiumButtonCash.setVisibility(View.GONE);

                goPremiumButton.setVisibility(View.GONE);
                goPremiumButton.setClickable(false);

                updateGoldAndSilverText();
            }
        });

    }

    /**
     * A Method for a dialog that asks the user if they are sure of their currency choice before we
     * purchase premium access.
     */
    private void showConfirmDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("You Sure?");
        builder.setMessage("Do you really want to buy " + getProductTag() + " for " + getPriceTag());


        {
            builder.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    transact.goPremium(!getPriceTag().contains("Gold"));
                    transact.registerPremiumSubscription(new TransactionManager.OnPremiumSubscribedListener() {
                        @Override
                        public void onPremiumSubscribed(boolean assess) {

                            premiumTimer.setText(366 + " days left");
                            premiumTimer.setVisibility(View.VISIBLE);

                            //Since purchase is complete, we get rid of views for purchase channels
                            premiumPayLayout.setVisibility(View.GONE);
                            premiumButtonGold.setVisibility(View.GONE);
                            premiumButtonCash.setVisibility(View.GONE);

                            goPremiumButton.setVisibility(View.GONE);
                            goPremiumButton.setClickable(false);

                            updateGoldAndSilverText();
                        }
                    });
                }
            });
        }
        {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog ad = builder.create();
                    ad.cancel();
                }
            });
        }
        builder.show();

    }

    /**
     * This is the main method that updates the amount of gold and silver the user has
     * We use the Transact instance to obtain the amounts
     */
    private void updateGoldAndSilverText()
    {
        int jackos = transact.getJackoMedals();
        int geeks = transact.getGeekMedals();

        gold.setText("Current: \n" + jackos);
        silver.setText("Current: \n" + geeks);

    }

    /**
     * A pair of getters and setters for the tags
     * These tags carry info about the product bought on click
     */
    private void setProductTag(String itemName) {
        productTag = itemName;
    }

    private void setPriceTag(String price) {
        priceTag = price;
    }

    private String getProductTag() {
        return productTag;
    }

    private String getPriceTag() {
        return priceTag;
    }

    private void onMedalPurchasedResult(int amount, String type) {
        transact.giveMedals(amount, type);
    }

    private boolean isNewDay() {
        boolean newDay = true;
        long lastViewedDate = session.getLastAdDate();
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(lastViewedDate);
        Calendar todayCal = Calendar.getInstance();
        long todayDate = todayCal.getTimeInMillis();
        if (todayCal.get(Calendar.YEAR) > lastCal.get(Calendar.YEAR)) {
            session.updateLastAdDate(todayDate);
        } else if (todayCal.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR)) {
            if (todayCal.get(Calendar.DAY_OF_YEAR) > lastCal.get(Calendar.DAY_OF_YEAR)) {
                //later day
                session.updateLastAdDate(todayDate);
            } else if (todayCal.get(Calendar.DAY_OF_YEAR) == lastCal.get(Calendar.DAY_OF_YEAR)) {
                //same
                newDay = false;
            } else {
                // it means today is, for some reason, BEFORE the last date. Do nothing really
                newDay = false;
            }
        } else {
            // it means today is, for some reason, BEFORE the last date. Do nothing really
            newDay = false;
        }
        return newDay;
    }

    private void onVideoAdViewCompleted() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog ad = builder.create();
        rewardDialog = ad;
        final View convertView = getLayoutInflater().inflate(R.layout.dialog_medal_reward, null);
        ad.setView(convertView);
        final Button button = convertView.findViewById(R.id.close_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNewDay()) {
                    session.setAdViewsToday(session.getAdViewsToday() - 1);
                } else {
                    session.setAdViewsToday(DAILY_VIEW_LIMIT);
                }
                refreshAdViews();
                transact.giveMedals(2, "silverMedal");
                Snackbar.make(videoAd, "2 Silver Medals have been added to your account", Snackbar.LENGTH_SHORT).show();
                updateGoldAndSilverText();
                // The reward has been given, so it is no longer pending
                session.setIsAdRewardPending(false);
                ad.cancel();
            }
        });
        ad.setCancelable(false);
        ad.show();
    }

    /*Handling inputs from User*/
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId())
        {
            case R.id.premiumButtonCash:

                setProductTag("Premium Service");
                setPriceTag("" + v.getTag());
                if(transact.isPremiumPayPending())
                {
                    retryPremiumFinalisation();
                }
                else
                {
                    showConfirmDialog();
                }
                break;

            case R.id.premiumButtonGold:

                setProductTag("Premium Service");
                setPriceTag("" + v.getTag());

                if(transact.isPremiumPayPending())
                {
                    retryPremiumFinalisation();
                }
                else
                {
                    showConfirmDialog();
                }
                break;

            case R.id.goPremiumButton:
                goPremiumButton.setClickable(false);
                goPremiumButton.setVisibility(View.GONE);
                goPremiumButton.startAnimation(fadeOut);
                premiumPayLayout.startAnimation(fadeIn);
                premiumPayLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.sixGoldPurchase:
                setProductTag("Six Gold Medals");
                setPriceTag("60");
                i = new Intent(this, CardPayActivity.class);
                i.putExtra("product", getProductTag());
                i.putExtra("price", Integer.parseInt(getPriceTag()));
                startActivityForResult(i, PURCHASE_MEDAL_REQUEST_CODE);
                break;
            case R.id.tenGoldPurchase:
                setProductTag("Ten Gold Medals");
                setPriceTag("100");
                i = new Intent(this, CardPayActivity.class);
                i.putExtra("product", getProductTag());
                i.putExtra("price", Integer.parseInt(getPriceTag()));
                startActivityForResult(i, PURCHASE_MEDAL_REQUEST_CODE);
                break;
            case R.id.fiftyGoldPurchase:
                setProductTag("Fifty Gold Medals");
                setPriceTag("500");
                i = new Intent(this, CardPayActivity.class);
                i.putExtra("product", getProductTag());
                i.putExtra("price", Integer.parseInt(getPriceTag()));
                startActivityForResult(i, PURCHASE_MEDAL_REQUEST_CODE);
                break;
            /*We build the minusGoldSwap switch case so that the number of silver medals that can be reaped will be displayed on the Silver medals space of the page
             * After the swapcount is determined, the additional medal count is addded to the real amount.
             */
            case R.id.lessGoldSwap:
                /*If the goldSwapCount is greater than 0, decrement it by 1, set the text to that count, and set the amount of silver to represent that amount.
                 */
                if (goldSwapCount > 0)
                {
                    goldSwapCount--;
                    goldSwapCountText.setText("" + goldSwapCount);
                    silverSwapCountText.setText("" + goldSwapCount*10);
                }
                /*At a goldSwapCount < 1 or == 0, we disable the reduce gold button*/
                if (goldSwapCount < 1)
                {
                    lessGoldSwap.setEnabled(false);
                }
                break;
            /*The plus button is in charge of swap gold currency for Silver currency.*/
            case R.id.plusGoldSwap:
                /*If the value of gold to be swapped is lesser than the amount of Gold actually owned, add another swap*/
                if (goldSwapCount < transact.getJackoMedals()) {
                    goldSwapCount++;
                    goldSwapCountText.setText("" + goldSwapCount);
                    silverSwapCountText.setText("" + goldSwapCount*10);

                }
                /*If all owned gold is already being swapped*/
                else
                {
                    Toast.makeText(this, "No more Gold to Exchange", Toast.LENGTH_SHORT).show();
                }
                /*If there is any value to exchange, enable the minus gold swap button.*/
                if (goldSwapCount > 0) {
                    lessGoldSwap.setEnabled(true);
                }
                break;

            case R.id.exchange_currency:
                /*Set preference values to new updated values.*/
                transact.updateJackoMedals(transact.getJackoMedals()-goldSwapCount);
                transact.updateGeekMedals(transact.getGeekMedals()+(goldSwapCount*10));
                /*If gold swap was executed, display a message and update the displayed values*/
                if (goldSwapCount > 0)
                {
                    Toast.makeText(this, "Successful Exchange!", Toast.LENGTH_LONG).show();

                    updateGoldAndSilverText();
                }
                /*After exchange, we reset the goldSwap interface*/
                goldSwapCount = 0;
                lessGoldSwap.setEnabled(false);


                goldSwapCountText.setText("0");
                silverSwapCountText.setText("0");
                break;
            case R.id.videoAd:
                if (viewsLeft == 0) {
                    Toast.makeText(this, "No more ads for today, try again tomorrow", Toast.LENGTH_LONG).show();
                    return;
                }
                if (vunglePub.isAdPlayable()) {
                    vunglePub.playAd();
                } else {
                    Toast.makeText(this, "Please wait or try again later", Toast.LENGTH_LONG).show();
                }

        }
    }

    /**
     * Needed because exchange value will vanish when OS terminates the app.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("goldSwap", goldSwapCount);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        goldSwapCount = savedInstanceState.getInt("goldSwap", 0);
        if (goldSwapCount == 0) {
            lessGoldSwap.setEnabled(false);
        } else {
            lessGoldSwap.setEnabled(true);
            goldSwapCountText.setText("" + goldSwapCount);
            silverSwapCountText.setText("" + goldSwapCount*10);
        }
    }

    /*Handling return from the purchase slot
     When the buy button is pressed from the buy slot, we can grab the intent information
     returned from the child CardPayActivity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == RESULT_OK) && (requestCode == PURCHASE_MEDAL_REQUEST_CODE)) {
            int moneySpent = data.getIntExtra("price", 0);
            String item = data.getStringExtra("product");
            //each medal is 10naira
            //so:
            //moneySpent = numberOfMedals * 10
            //numberOfMedals = moneySpent / 10
            onMedalPurchasedResult(moneySpent / 10, "goldMedal");
            updateGoldAndSilverText();
            Toast.makeText(this, "Success! You have purchased " + item + " at \u20A6" + moneySpent, Toast.LENGTH_LONG).show();
            transact.writeToPurchaseHistory(item, "GM-" + moneySpent / 10, "\u20A6" + moneySpent);
        }
        if ((resultCode == RESULT_OK) && (requestCode == PURCHASE_PREMIUM_REQUEST_CODE)) {
            transact.finalisePaystackPremiumPayments();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        vunglePub.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vunglePub.onResume();
        if (session.isAdRewardPending() && (rewardDialog == null || !rewardDialog.isShowing())) {
            onVideoAdViewCompleted();
        }
    }

    @Override
    protected void onDestroy() {
        vunglePub.clearEventListeners();
        super.onDestroy();
    }
}
