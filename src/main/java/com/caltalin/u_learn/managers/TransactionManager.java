/*
 * Runs an in-app medal economy and a premium subscription on top of a WalletManager, and backs up
 * one-time purchases to a Google Play Games saved-game snapshot. Callers first register a
 * PaymentListener, a RewardCollectedListener and an OnPremiumSubscribedListener. purchase() then
 * builds a dialog whose medal buttons check the balance, record the item in the wallet, deduct
 * medals, notify the listener and append to a purchase-history file. Premium activation fetches
 * server time on a worker thread, stores an expiry one calendar year ahead and grants course
 * slots; checkAndUpdatePremiumSubscription later recomputes the remaining time or revokes premium.
 * The online path connects a GoogleApiClient, writes the sorted item list as a serialized
 * ArrayList of strings to one named snapshot, merges conflicting copies, and on restore merges the
 * cloud list into the wallet.
 */
package com.caltalin.u_learn.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.caltalin.u_learn.CardPayActivity;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.receivers.PremiumServerTimeReceiver;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.view.ModeActivity;
import com.caltalin.u_learn.view.P_umeCourseActivity;
import com.caltalin.u_learn.view.StudyActivity;
import com.caltalin.u_learn.view.custom.CustomCourseList;
import com.caltalin.u_learn.view.custom.CustomStudyActivity;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements each host activity's sign-in listener so that, once declareHostActivity has
 * registered this instance, those activities can hand sign-in results back to
 * onActivityResultResolution. _context is cast to Activity throughout, so the manager must be
 * built with an Activity rather than an application context.
 */
public class TransactionManager implements GoogleApiClient.OnConnectionFailedListener,
					   GoogleApiClient.ConnectionCallbacks,
	ModeActivity.GooglePlayGamesSignInListener, CustomCourseList.GooglePlayGamesSignInListener,
	StudyActivity.GooglePlayGamesSignInListener,
	CustomStudyActivity.GooglePlayGamesSignInListener,
	P_umeCourseActivity.GooglePlayGamesSignInListener {
    
    /**
     * Purchase history file in app-private storage; writeToPurchaseHistory appends four lines per
     * purchase to it.
     */
    public static final String FILE_NAME = "PurchasedData.txt";
    /**
     * Preference key for the reward flag; true means the current reward has already been claimed,
     * and getRewardedStatus treats a missing key as true.
     */
    public static final String REWARDED = "rewardedResult";
    public static final String NON_CONSUMABLE = "nonConsumable";
    public static final String CONTINUOUS = "continuous";
    /**
     * Both medal names are keys into the wallet's medal map: gold is read and written with
     * JACKO_MEDALS and silver with GEEK_MEDALS.
     */
    public static final String GEEK_MEDALS = "silverMedal";
    public static final String JACKO_MEDALS = "goldMedal";
    /**
     * Gold medals deducted by goPremium when premium is paid with medals rather than by card.
     */
    public static final int PREMIUM_COST = 50;
    
    /**
     * Created in the constructor by setupWallet; every balance, item and premium query in this
     * class goes through it.
     */
    WalletManager wallet;
    
    /**
     * Registered through processPayment. Purchase dialogs call onPaymentMade after a successful
     * deduction, and onPaymentFailed with a cause string when the balance is too low or the dialog
     * is cancelled.
     */
    public interface PaymentListener{
	void onPaymentMade();
	void onPaymentFailed(String cause);
    }
    
    public interface RewardCollectedListener{
	void onRewardCollected();
    }
    
    public interface OnPremiumSubscribedListener{
	/**
	 * fromPaystack is false for the medal-paid route in goPremium and true for the card-paid route
	 * in finalisePaystackPremiumPayments.
	 */
	void onPremiumSubscribed(boolean fromPaystack);
    }
    
    
    /**********************************CODE FOR THE PURCHASE MANAGER***************************/
    
    Context _context;
    private static final String PURCHASE_PREF_NAME = "ulearnTransactionPref";
    /**
     * Request code sent with the card payment activity so the host activity can recognise its
     * result.
     */
    private static final int PURCHASE_PREMIUM_REQUEST_CODE = 1;
    static int PREMIUM_SUB_ALARM = 1001;
    /**
     * 86,400,000 ms in a day; converts wallet premium time into whole days and hours.
     */
    static int MILLIS_TO_DAY = (24 * 60 * 60) * 1000;
    private static int PREMIUM_PAY_PENDING = 0;
    /**
     * Key of the persisted pending flag, stored as 1 while a card payment awaits premium
     * activation and as 0 otherwise.
     */
    private static String PREMIUM_PAY_PENDING_KEY = "premiumPendingKey";
    
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;
    
    /**
     * The context is used as an Activity by the dialog, toast and sign-in code, and it is also the
     * source of the preferences and the wallet.
     */
    public TransactionManager(Context context){
	_context = context;
	pref = _context.getSharedPreferences(PURCHASE_PREF_NAME, PRIVATE_MODE);
	editor = pref.edit();
	// Commits an empty edit; this single editor is then reused by every method that writes flags.
	editor.commit();
	
	setupWallet();
	
    }
    
    /**
     * Seeds defaults only for keys that are missing, so repeated calls never reset a stored flag:
     * the reward flag starts false and the pending flag starts at 0.
     */
    public void initiateTransactions(){
	if(!pref.contains(REWARDED))
	    editor.putBoolean(REWARDED, false);
	if(!pref.contains(PREMIUM_PAY_PENDING_KEY))
	    editor.putInt(PREMIUM_PAY_PENDING_KEY, 0);
	editor.commit();
    }
    
    public PaymentListener mListener = null;
    
    /**
     * Only stores the listener. The purchase handlers call mListener without a null check, so this
     * must be called before purchase.
     */
    public void processPayment(PaymentListener listener){
	mListener = listener;
    }
    
    public RewardCollectedListener rewardListener = null;
    
    /**
     * Stores the listener that the claim button in giveMedalsAndShowCaseView calls
     * unconditionally, so it must be set before that method is used.
     */
    public void collectReward(RewardCollectedListener listener){
	rewardListener = listener;
    }
    
    public OnPremiumSubscribedListener subListener = null;
    
    /**
     * Stores the listener called after a successful premium activation by both goPremium and
     * finalisePaystackPremiumPayments; it must be set before either runs.
     */
    public void registerPremiumSubscription(OnPremiumSubscribedListener listener){
	subListener = listener;
    }
    
    //######################### CHECKS/UPDATES #############################
    
    public void setupWallet(){
	wallet = new WalletManager(_context);
	wallet.setupUserWallet();
    }
    
    public void updateJackoMedals(int jackos){
	wallet.updateGoldMedals(jackos);
    }
    
    public void updateGeekMedals(int geeks){
	wallet.updateSilverMedals(geeks);
    }
    
    public int getJackoMedals(){
	// Unboxes the wallet's medal-map value stored under the gold key.
	return wallet.getWalletMedals().get(JACKO_MEDALS);
    }
    
    public int getGeekMedals(){
	return wallet.getWalletMedals().get(GEEK_MEDALS);
    }
    
    /**
     * A linear contains check over the wallet's one-time item list.
     */
    public boolean isNonConsumableItemPurchased(String item){
	List<String> items = wallet.getOneTimePurchasedItems();
	
	return items.contains(item);
    }
    
    public boolean isContinuousItemPurchased(String item){
	HashMap<String, Integer> items = wallet.getContinuousPurchasedItems();
	return items.containsKey(item);
    }
    
    /**
     * For a missing item, items.get returns null and unboxing it throws the NullPointerException
     * caught here, so an absent item reports 0 units.
     */
    public int getContinuousItemUnits(String item){
	HashMap<String, Integer> items = wallet.getContinuousPurchasedItems();
	int i;
	try{
	    i = items.get(item);
	}catch(NullPointerException e){
	    Log.e("Dope", "Null pointer called");
	    i = 0;
	}
	return i;
    }
    
    public int getPremiumDays(){
	long daysInMillis = wallet.obtainPremiumTime();
	Log.e("Transact", "premium obtained " + daysInMillis);
	// Integer division truncates: 1.9 days of premium time (164,160,000 ms) gives 1.
	int days = (int) (daysInMillis/(MILLIS_TO_DAY));
	Log.e("Transact", "premium int " + days);
	return days;
    }
    
    public int getPremiumHours(){
	long daysInMillis = wallet.obtainPremiumTime();
	// Equivalent to dividing the millis by 3,600,000. For example, 2 days (172,800,000 ms) gives
	// 48 hours. Multiplying by 24 first keeps the fractional day until the final truncation, and
	// the product fits easily in a long.
	int days = (int) ((daysInMillis * 24)/(MILLIS_TO_DAY));
	return days;
    }
    
    //########################## MEDALS #################################
    
    public void giveMedals(final int units, final String currency){
	// Any currency string other than JACKO_MEDALS is credited as silver.
	boolean isJackos = currency.equals(JACKO_MEDALS);
	if(isJackos)
	    updateJackoMedals(getJackoMedals() + units);
	else
	    updateGeekMedals(getGeekMedals() + units);
    }
    
    /**
     * Medals are credited only inside the claim button handler, not when the showcase is built.
     * _context must be an Activity for the ShowcaseView builder cast.
     */
    @SuppressLint("InflateParams")
    public void giveMedalsAndShowCaseView(String message, final int units, final String currency, final View
            targetView){
	final boolean isJackos = currency.equals(JACKO_MEDALS);
	final ShowcaseView showcaseView = new ShowcaseView.Builder((Activity) _context).withNewStyleShowcase()
			    .setTarget(new ViewTarget(targetView))
			    .setContentTitle("Congratulations!")
			    .setContentText(message)
			    .setShowcaseDrawer(new CustomShowcaseView(_context.getResources(), 
							 isJackos))
			    .build();
	showcaseView.setStyle(R.style.CustomShowcaseTheme);
	showcaseView.overrideButtonClick(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if(isJackos)
		    updateJackoMedals(getJackoMedals() + units);
		else
		    updateGeekMedals(getGeekMedals() + units);
		
		// Writes true under REWARDED, which marks the reward as claimed.
		allowRewardPermission(false);
		
		rewardListener.onRewardCollected();
		
		// The snackbar is anchored to the showcased view and names the currency through
		// formatCurrency.
		Snackbar.make(targetView, units + " " + formatCurrency(currency) + " have been added to your account",
			     Snackbar.LENGTH_LONG).show();
		
		showcaseView.hide();
	    }
	});
	showcaseView.setButtonText("  Claim Reward  ");
    }
    
    private String formatCurrency(String currency){
	if(currency.equals(JACKO_MEDALS))
	    return "Gold Medals";
	else
	    return "Silver Medals";
    }
    
    /**
     * Draws the gold or silver medal image in place of the usual showcase shape, over a dark
     * translucent backdrop.
     */
    private class CustomShowcaseView implements ShowcaseDrawer{
	private final float width;
	private final float height;
	
	private final Paint eraserPaint;
	private final Paint basicPaint;
	
	private final int eraseColour;
	private final RectF renderRect;
	private final Bitmap arrows;
	
	public CustomShowcaseView(Resources resources, boolean isJackos){
	    width = resources.getDimension(R.dimen.arrow_swipe_height);
	    // Width and height both come from the same dimension, so the medal is always drawn in a
	    // square.
	    height = resources.getDimension(R.dimen.arrow_swipe_height);
	    
	    PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
	    eraserPaint = new Paint();
	    eraserPaint.setColor(0xFFFFFF);
	    eraserPaint.setAlpha(0);
	    eraserPaint.setXfermode(xfermode);
	    eraserPaint.setAntiAlias(true);
	    
	    // Black at alpha 0xdd, about 87 percent opaque; erase fills the whole buffer with it.
	    eraseColour = Color.parseColor("#dd000000");
	    basicPaint = new Paint();
	    
	    renderRect = new RectF();
	    
	    if(isJackos)
		arrows = BitmapFactory.decodeResource(resources, R.drawable.gold);
	    else
		arrows = BitmapFactory.decodeResource(resources, R.drawable.silver);
	}
	
	@Override
	public void setShowcaseColour(int color) {
	    eraserPaint.setColor(color);
	}
	
	@Override
	public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
	    Canvas bufferCanvas = new Canvas(buffer);
	    
	    renderRect.left = x - (width / 2f);
	    renderRect.right = (width / 2f) + x;
	    renderRect.top = y - (height / 2f);
	    renderRect.bottom = (height / 2f) + y;
	    
	    // A null source rectangle draws the whole bitmap, scaled to fill renderRect.
	    bufferCanvas.drawBitmap(arrows, null, renderRect, null);
	}
	
	@Override
	public int getShowcaseWidth() {
	    return (int) width;
	}
	
	@Override
	public int getShowcaseHeight() {
	    return (int) height;
	}
	
	@Override
	public float getBlockedRadius() {
	    // The full width, not half of it, is reported as the blocked radius.
	    return width;
	}
	
	@Override
	public void setBackgroundColour(int backgroundColor) {
	    
	}
	
	@Override
	public void erase(Bitmap bitmapBuffer) {
	    bitmapBuffer.eraseColor(eraseColour);
	}
	
	@Override
	public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
	    canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
	}
    }
    
    //###########################   PREMIUM  ####################################
    
    protected boolean checkPremiumService(){
	return wallet.checkPremium();
    }
    
    /**
     * Callers run this on a worker thread; every dialog and toast is posted with runOnUiThread. It
     * returns true once the wallet holds the new expiry, the remaining time and the bonus slots,
     * and false when the server time is unusable.
     */
    private boolean setPremiumService(){
	// A one-element array lets the UI-thread runnable assign the dialog that later runnables
	// cancel. Posts run in order on the UI thread, so the dialog exists before any cancel runs.
	final ProgressDialog[] mPD = new ProgressDialog[1];
	((Activity)_context).runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		mPD[0] = new ProgressDialog(_context);
		mPD[0].setCancelable(false);
		mPD[0].setMessage("Going Premium");
		mPD[0].setCancelable(false);
		mPD[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPD[0].show();
	    }
	});
	long premiumStartTime = BaseUtils.getServerTime();
	
	// Any server time of 100 ms or less is treated as a failed fetch, and nothing in the wallet is
	// changed.
	if(premiumStartTime <= 100){// started from zero
	    // server error
	    ((Activity)_context).runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    Toast.makeText(_context, "Something went wrong, check your internet connection, or try again", Toast.LENGTH_LONG).show();
		    mPD[0].cancel();
		}
	    });
	    return false;
	}else{
	    final Calendar now = Calendar.getInstance();
	    now.setTimeInMillis(premiumStartTime);
	    ((Activity)_context).runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    Toast.makeText(_context," Day: " + now.get(Calendar.DAY_OF_YEAR) + " Time: " + now.get(Calendar.HOUR_OF_DAY), Toast.LENGTH_LONG).show();
		}
	    });
	    Calendar aYear = Calendar.getInstance();
	    aYear.setTimeInMillis(now.getTimeInMillis());
	    
	    // roll moves only the year field forward by one and leaves month, day and time unchanged.
	    // The interval below is therefore 365 days (31,536,000,000 ms) in most years, and 366 days
	    // when the span crosses a leap day.
	    aYear.roll(Calendar.YEAR, true);
	    
	    //the diff between a year and some another day is the time interval for premium service
	    aYearInMillis = aYear.getTimeInMillis() - now.getTimeInMillis();
	    
	    Log.e("A year in millis", "" + aYearInMillis);
	    // The expiry is stored as an absolute server-clock time, so later background checks can
	    // compare it against a fresh server time.
	    wallet.declarePremium(aYear.getTimeInMillis());// the expiry time is now plus a year
	    wallet.adjustPremiumTime(aYearInMillis);
	    // Grants the course-slot bonus once for each successful activation.
	    providePremiumBenefits();
	    ((Activity)_context).runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    mPD[0].cancel();
		}
	    });
	    
	    return true;
	}
    }
    
    /**
     * Written only by setPremiumService and kept as a field between calls.
     */
    private long aYearInMillis;
    
    /**
     * Adds 10 units to customCourseSlotItem: 3 existing slots become 13, and a first grant creates
     * the item with 10.
     */
    private void providePremiumBenefits(){
	if(!isContinuousItemPurchased("customCourseSlotItem"))
	    wallet.addContinuousPurchasedItem("customCourseSlotItem", 10);
	else
	    wallet.addContinuousPurchasedItem("customCourseSlotItem", getContinuousItemUnits
		("customCourseSlotItem") + 10);
	
    }
    
    /**
     * Does nothing for non-premium users or when the server time cannot be fetched; the stored
     * premium time then stays as it was until the next successful check.
     */
    public void checkAndUpdatePremiumSubscription(){// this is for background checks
	if(checkPremiumService()){// first check if user is premium
	    long premiumStartTime = BaseUtils.getServerTime();
	    
	    if(premiumStartTime <= 100){// started from zero
		// server error
		Log.e("CHECKS", "No sub");
	    }else{
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(premiumStartTime);
		Log.e("Background","Day: " + now.get(Calendar.DAY_OF_YEAR) + " Time: " + now.get(Calendar
			.HOUR_OF_DAY));
		
		Calendar expiry = Calendar.getInstance();
		expiry.setTimeInMillis(wallet.obtainExpiryDate());
		
		// If the server time has passed the expiry, premium is revoked. Otherwise the remaining
		// time is stored: an expiry 10 days after the fetched time leaves 864,000,000 ms, which
		// getPremiumDays reports as 10.
		if(now.getTimeInMillis() > expiry.getTimeInMillis())
		    wallet.unDeclarePremium();
		else{
		    //update premium time
		    long expiryDurationInMillis = expiry.getTimeInMillis() - now.getTimeInMillis();
		    wallet.adjustPremiumTime(expiryDurationInMillis);
		}
		
	    }
	}
    }
    
    public void reInvokePremium(){
	wallet.reDeclarePremium();
    }
    
    public void revokePremium(){
	wallet.unDeclarePremium();
    }
    
    /**
     * Builds and shows the purchase dialog. A type of NON_CONSUMABLE means a one-time item that
     * may be paid in online mode; any other type adds units to a stackable item. jackos and geeks
     * are the gold and silver prices, and units is used only for stackable items.
     */
    @SuppressLint("InflateParams")
    public void purchase(String title, String item, String type, int units, int jackos, int geeks){
	final AlertDialog adBuilder = new AlertDialog.Builder(_context).create();
	// BUILD XML FOR THE DIALOG
	final boolean[] isOnlinePurchase = new boolean[1];
	LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
	final View convertView = inflater.inflate(R.layout.purchase_dialog, null);
	
	TextView titlePurchase = convertView.findViewById(R.id.titlePurchaseText);
	final TextView goldText = convertView.findViewById(R.id.goldMedalsText);
	final TextView silverText = convertView.findViewById(R.id.silverMedalsText);
	final ImageView goldMedal = convertView.findViewById(R.id.goldMedal);
	final ImageView silverMedal = convertView.findViewById(R.id.silverMedal);
	final TextView helpButton = convertView.findViewById(R.id.helpButton);
	Button restoreButton = convertView.findViewById(R.id.restoreButton);
	
	RadioGroup purchaseMethodRadioGroup = convertView.findViewById(R.id.purchaseMethodRadioGroup);
	
	Typeface custom_font = Typeface.createFromAsset(_context.getAssets(), "fonts/AARDV.TTF");
	goldText.setTypeface(custom_font);
	silverText.setTypeface(custom_font);
	
	// Prices above the current balance are shown in red; the buttons still check the balance again
	// when pressed.
	if(getJackoMedals() < jackos){
	    goldText.setTextColor(Color.RED);
	}
	if(getGeekMedals() < geeks){
	    silverText.setTextColor(Color.RED);
	}
	
	titlePurchase.setText("Purchase " + title + " for");
	
	restoreButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Restore needs online mode and a connected client; it reads the snapshot and merges its
		// items into the wallet.
		if(!isOnlinePurchase[0])
		    Toast.makeText(_context, "Switch to online purchase before attempting restore", Toast
			.LENGTH_SHORT).show();
		else{
		    if(isSignedIn())
			savedGamesLoad(makeSnapshotName(APP_STATE_KEY));
		    else
			Toast.makeText(_context, "Still connecting...", Toast.LENGTH_SHORT).show();
		}
	    }
	});
	
	goldText.setText("" + jackos);
	silverText.setText("" + geeks);
	
	helpButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(_context);
		helpBuilder.setTitle("U-Learn Help Topic: Purchases");
		helpBuilder.setMessage(R.string.purchase_help);
		helpBuilder.show();
	    }
	});
	
	// Stackable purchases hide the method choice and the restore button, and their handlers never
	// read isOnlinePurchase.
	if(type.equals(CONTINUOUS)){
	    purchaseMethodRadioGroup.setVisibility(View.GONE);
	    restoreButton.setVisibility(View.GONE);
	}
	
	purchaseMethodRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		    
		    case R.id.offlineRadio:
			isOnlinePurchase[0] = false;
			break;
			
		    case R.id.onlineRadio:
			isOnlinePurchase[0] = true;
			
			// Connection results arrive in onConnected and onConnectionFailed on this instance,
			// and mSignInClicked lets onConnectionFailed start the resolution flow.
			mGoogleApiClient = new GoogleApiClient.Builder(_context)
					       .addConnectionCallbacks(TransactionManager.this)
					       .addOnConnectionFailedListener(TransactionManager.this)
					       .addApi(Games.API).addScope(Games.SCOPE_GAMES)
					       .addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
					       .build();
			if(!isSignedIn()){
			    mSignInClicked = true;
			    mGoogleApiClient.connect();
			    
			    Toast.makeText(_context, "Signing in...", Toast.LENGTH_LONG).show();
			}else{
			    mSignedIn = true;
			    Toast.makeText(_context, "Connected", Toast.LENGTH_LONG).show();}
			break;
		}
	    }
	});
	
	adBuilder.setView(convertView);
	
	// If the one-time item was already bought, a toast is shown and the dialog never appears, so
	// no listener is called.
	if(type.equals(NON_CONSUMABLE)){
	    // CHECK IF PREVIOUSLY PURCHASED
	    if(!isNonConsumableItemPurchased(item)){
		goldMedal.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			if(getJackoMedals() >= jackos){
			    if(!isOnlinePurchase[0]){
				// Offline order: record the item, deduct gold, notify, log the history, then close
				// the dialog.
				wallet.addOneTimePurchasedItem(item);
				updateJackoMedals(getJackoMedals() - jackos);// deduct provided
				mListener.onPaymentMade();
				writeToPurchaseHistory(title, item, jackos + " Gold");
				adBuilder.dismiss();
			    }else{
				if(isSignedIn()){
				    // The item is added before savedGamesUpdate because that method reads the
				    // wallet's item list at call time to build the backup bytes.
				    wallet.addOneTimePurchasedItem(item);
				    savedGamesUpdate();
				    updateJackoMedals(getJackoMedals() - jackos);// deduct provided
				    mListener.onPaymentMade();
				    writeToPurchaseHistory(title, item, jackos + " Gold");
				    adBuilder.dismiss();
				}else{
				    Toast.makeText(_context, "Still signing in...", Toast.LENGTH_SHORT).show();
				}
			    }
			}
			else
			    mListener.onPaymentFailed("Not enough gold medals");// failure due to
			    // insufficiency of
			    // gold medal
		    }
		});
		silverMedal.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			if(getGeekMedals() >= geeks){
			    if(!isOnlinePurchase[0]){
				wallet.addOneTimePurchasedItem(item);
				updateGeekMedals(getGeekMedals() - geeks);// provide
				mListener.onPaymentMade();
				writeToPurchaseHistory(title, item, geeks + " Silver");
				adBuilder.dismiss();
			    }else{
				if(isSignedIn()){
				    wallet.addOneTimePurchasedItem(item);
				    savedGamesUpdate();
				    updateGeekMedals(getGeekMedals() - geeks);// deduct provided
				    mListener.onPaymentMade();
				    writeToPurchaseHistory(title, item, geeks + " Silver");
				    adBuilder.dismiss();
				}else
				    Toast.makeText(_context, "Still signing in...", Toast.LENGTH_SHORT).show();
			    }
			}
			else
			    mListener.onPaymentFailed("Not enough silver medals");// failure due to insufficiency
			    // of silver medal
		    }
		});
		
		// Cancel (back button or touch outside) reports a failure. The dismiss after a successful
		// payment does not fire this listener.
		adBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
			mListener.onPaymentFailed("Payment Process Cancelled");// failure due to the dialog
			// being cancelled
		    }
		});
		
		adBuilder.show();
	    }else{
		Toast.makeText(_context, "You have already purchased this item", Toast.LENGTH_SHORT).show();
	    }
	}else{// for continuous purchases
	    
	    goldMedal.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    if(getJackoMedals() >= jackos){
			// If the item already exists, its units are added to the stored count; for example, 5
			// owned plus units of 3 stores 8.
			if(!isContinuousItemPurchased(item))
			    wallet.addContinuousPurchasedItem(item, units);
			else
			    wallet
				.addContinuousPurchasedItem(item, (getContinuousItemUnits(item) + units));

			updateJackoMedals(getJackoMedals() - jackos);// deduct provided
			mListener.onPaymentMade();
			writeToPurchaseHistory(title, item, jackos + " Gold");
			adBuilder.dismiss();
		    }
		    else
			mListener.onPaymentFailed("Not enough gold medals");// failure due to insufficiency of
			// gold medal
		}
	    });
	    silverMedal.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    if(getGeekMedals() >= geeks){
			if(!isContinuousItemPurchased(item))
			    wallet.addContinuousPurchasedItem(item, units);
			else
			    wallet
				.addContinuousPurchasedItem(item, (getContinuousItemUnits(item) + units));
			updateGeekMedals(getGeekMedals() - geeks);// provide
			mListener.onPaymentMade();
			writeToPurchaseHistory(title, item, geeks + " Silver");
			adBuilder.dismiss();
		    }
		    else
			mListener.onPaymentFailed("Not enough silver medals");// failure due to insufficiency of
			// silver medal
		}
	    });
	    
	    adBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
		    mListener.onPaymentFailed("Payment Process Cancelled");// failure due to the dialog
		    // being cancelled
		}
	    });
	    adBuilder.show();
	}
	
	// Logged right after the dialog is shown, so these are the balances before any button is
	// pressed.
	Log.e("CASH", "JACKOS: " + getJackoMedals() + " GEEKS: " + getGeekMedals());
    }
    
    /**
     * With real false, PREMIUM_COST gold is paid on a worker thread. With real true,
     * CardPayActivity is started for a price of 500, and its outcome returns to the host activity
     * under PURCHASE_PREMIUM_REQUEST_CODE.
     */
    public void goPremium(boolean real){
	// The daily check alarm is started before any check, even for existing premium users and for
	// attempts that fail.
	PremiumServerTimeReceiver.startAlarm(_context);// for daily premium checks and updates
	if(checkPremiumService())
	    Toast.makeText(_context, "You're already a premium user!", Toast.LENGTH_SHORT).show();
	else{
	    if(!real){// for medals purchase
		// The balance is checked here but deducted only after setPremiumService succeeds, so a
		// failed server-time fetch costs nothing.
		if(getJackoMedals() >= PREMIUM_COST){
		    Thread premiumThread = new Thread(new Runnable() {
			@Override
			public void run() {
			    
			    
			    if(setPremiumService()){// process in background
				// if successful
				updateJackoMedals(getJackoMedals() - PREMIUM_COST);// deduct provided
				writeToPurchaseHistory("Premium Service", "PRS", PREMIUM_COST + " Gold");
				
				((Activity) _context).runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
					Toast
					    .makeText(_context, "Welcome to U-Learn's Premium Service! " +
							       "Enjoy", Toast.LENGTH_SHORT)
					    .show();
					
					subListener.onPremiumSubscribed(false);
				    }
				});
				PremiumServerTimeReceiver.startAlarm(_context);
			    }
			}
			
			
		    });
		    premiumThread.start();
		}else
		    Toast.makeText(_context, "You don't have enough gold medals for this service", Toast
			.LENGTH_SHORT).show();
	    }else{// for real Paystack payment
		Intent i = new Intent(_context, CardPayActivity.class);
		i.putExtra("product", "Premium Service");
		i.putExtra("price", 500);
		((Activity) _context).startActivityForResult(i, PURCHASE_PREMIUM_REQUEST_CODE);
	    }
	}
    }
    
    /**
     * Marks the payment as pending before activation, so a failed activation leaves the flag set
     * in preferences. The flag is cleared on the UI thread only after success.
     */
    public void finalisePaystackPremiumPayments(){
	pendPremiumPay();
	Thread premiumThread = new Thread(new Runnable() {
	    @Override
	    public void run() {
		if(setPremiumService()){// process in background
		    // if successful
		    writeToPurchaseHistory("Premium Service", "PRS", "\u20A6500");
		    
		    ((Activity) _context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    Toast.makeText(_context, "Welcome to U-Learn's Premium Service! " +
						       "Enjoy", Toast.LENGTH_SHORT).show();
			    
			    subListener.onPremiumSubscribed(true);// i.e. from paystack
			    unpendPremiumPay();
			}
		    });
		    
		    PremiumServerTimeReceiver.startAlarm(_context);
		}else{
		    ((Activity) _context).runOnUiThread(new Runnable() {
			@Override
			public void run(){
			    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                            builder.setTitle("Error Payment Info");
                            builder.setMessage(R.string.premium_pending_error);
                            
                            
                            builder.setNeutralButton("Ok, Got It", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {}
                            });
                            
                            builder.show();
			}
		    });
		}
	    }
	
	
	});
	premiumThread.start();
    }
    
    public boolean isPremiumPayPending(){
	// A missing key counts as not pending.
	return pref.getInt(PREMIUM_PAY_PENDING_KEY, 0) == 1;
    }
    
    public void pendPremiumPay(){
	// The static field mirrors the value, but isPremiumPayPending reads only the persisted
	// preference.
	PREMIUM_PAY_PENDING = 1;
	editor.putInt(PREMIUM_PAY_PENDING_KEY, PREMIUM_PAY_PENDING);
	editor.commit();
    }
    
    public void unpendPremiumPay(){
	PREMIUM_PAY_PENDING = 0;
	editor.putInt(PREMIUM_PAY_PENDING_KEY, PREMIUM_PAY_PENDING);
	editor.commit();
    }
    
    //######################### ACCESSORIES #################################
    
    public void allowRewardPermission(boolean permission){
	// Stores the inverse: a permission of true writes false (a reward may be collected), and false
	// writes true (claimed).
	editor.putBoolean(REWARDED, !permission);
	editor.commit();
    }
    
    public boolean getRewardedStatus(){
	// Defaults to true when the key is unset, so a reward counts as claimed until
	// initiateTransactions seeds false.
	return pref.getBoolean(REWARDED, true);
    }
    
    private String getLastTimeStamp() {
	return BaseUtils.getDefaultTimeStamp();
    }
    
    /**
     * to log every purchase
     */
    
    public void writeToPurchaseHistory(String itemName, String itemTag, String price){
	PrintWriter pw = null;
	try{
	    FileOutputStream outputStream = _context.openFileOutput(FILE_NAME, Context.MODE_APPEND);
	    pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream)));
	    
	    // so that the order u0,t0,p0, u1,t1,p1.... uk,tk,pk is observed
	    pw.println(itemName);
	    pw.println(getLastTimeStamp());
	    pw.println(itemTag);
	    pw.println(price);
	    
	}catch(IOException e){
	    e.printStackTrace();
	}finally{
	    // Closing flushes the buffered writer; without it, the lines could stay unwritten in the
	    // buffer.
	    if(pw != null)
		pw.close();
	}
	
	
	
    }
    
    
    /*********************************CODE FOR GOOGLE PLAY GAMES**********************/
    
    private static final int RC_SIGN_IN = 9001;
    /**
     * Forms the single snapshot name UlearnSnapshot-2017 used by both backup and restore.
     */
    private static final int APP_STATE_KEY = 2017;
    
    private ConnectionResult mConnectionResult;
    private GoogleApiClient mGoogleApiClient;
    
    /**
     * True while a resolution intent is outstanding; it blocks further attempts until
     * onActivityResultResolution clears it.
     */
    private boolean mResolvingConnectionFailure = false;
    
    /**
     * Allows one automatic resolution on the first failure even when the user has not tapped
     * anything.
     */
    private boolean mAutoStartSignInFlow = true;
    
    
    private boolean mSignInClicked = false;
    
    private boolean mSignedIn = false;
    
    @Override
    public void onConnected(@Nullable Bundle bundle) {
	mSignInClicked = false;
	mSignedIn = true;
	Toast.makeText(_context, "Connection Successful", Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
	// Reconnects on any suspension, whatever the cause.
	mGoogleApiClient.connect();
    }
    
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
	if(mResolvingConnectionFailure){
	    // already working on the failure
	    return;
	}
	
	// Errors without a user-fixable resolution get the standard Play services error dialog.
	if(!result.hasResolution()){
	    GoogleApiAvailability.getInstance().getErrorDialog(((Activity) _context), result
		.getErrorCode(), 0)
		.show();
	    return;
	}
	// At most one resolution per click or per initial attempt. Both flags are cleared here, so a
	// repeated failure shows the error toast instead of starting another resolution.
	if(mSignInClicked || mAutoStartSignInFlow){
	    mAutoStartSignInFlow = false;
	    mSignInClicked = false;
	    mResolvingConnectionFailure = true;
	    mConnectionResult = result;
	    
	    Toast.makeText(_context, "Please Wait...", Toast.LENGTH_SHORT).show();
	    // getLocalClassName gives the class name relative to the app package, for example
	    // view.ModeActivity, which is the form declareHostActivity matches.
	    declareHostActivity(((Activity) _context).getLocalClassName());//will launch dialogs for callback resolution
								// rather than activity result
	    resolveSignInError();
	}else{
	    Toast.makeText(_context, "Something went wrong, please try again later", Toast
		.LENGTH_SHORT).show();
	}
    }
    
    private void resolveSignInError() {
	if(mConnectionResult.hasResolution()){
	    try{
		// The host activity receives the outcome under RC_SIGN_IN and forwards it to
		// onActivityResultResolution.
		mConnectionResult.startResolutionForResult(((Activity) _context), RC_SIGN_IN);
	    }catch(IntentSender.SendIntentException e){
		// The intent was cancelled before it was sent. Return to the default
		// state and attempt to connect to get an updated ConnectionResult.
		mGoogleApiClient.connect();
	    }
	}
    }
    
    /**
     * A successful result reconnects, so onConnected can then mark the user as signed in; any
     * other result only shows a toast.
     */
    @Override
    public void onActivityResultResolution(int requestCode, int resultCode, Intent data){
	if(requestCode == RC_SIGN_IN){
	    mSignInClicked = false;
	    mResolvingConnectionFailure = false;
	    if(resultCode == Activity.RESULT_OK){
		mGoogleApiClient.connect();
	    }else{
		Toast.makeText(_context, "Unable to sign in.", Toast.LENGTH_SHORT).show();
	    }
	}
    }
    
    /**
     * Unknown host names fall through to the ModeActivity cast.
     */
    private void declareHostActivity(String host){
	switch(host){
	    case "view.ModeActivity":
		((ModeActivity)_context).resolutionRequested(this);
		break;
	    case "view.StudyActivity":
		((StudyActivity)_context).resolutionRequested(this);
		break;
	    case "view.custom.CustomCourseList":
		((CustomCourseList)_context).resolutionRequested(this);
		break;
	    case "view.custom.CustomStudyActivity":
		((CustomStudyActivity)_context).resolutionRequested(this);
		break;
	    case "view.P_umeCourseActivity":
		((P_umeCourseActivity)_context).resolutionRequested(this);
		break;
	    
	    default:
		((ModeActivity)_context).resolutionRequested(this);
		break;
	}
    }
    
    /**
     * Sorts the items, serializes them as an ArrayList of strings, then opens the snapshot
     * (creating it if absent), writes it and commits it on an AsyncTask. On a conflict,
     * processSnapshotOpenResult performs its own commit, so a non-null snapshot skips the commit
     * below.
     */
    private void savedGamesUpdate() {
	final String snapshotName = makeSnapshotName(APP_STATE_KEY);
	
	
	List<String> items = wallet.getOneTimePurchasedItems();
	String[] itemsArray = items.toArray(new String[ 0]);
	
	Arrays.sort(itemsArray);
	
	// Stays empty if serialization throws an IOException.
	byte[] listData = new byte[0];
	try {
	    ArrayList<String> strings = new ArrayList<>(Arrays.asList(itemsArray));
	    listData = serialize(strings);
	} catch (IOException e) {
	    e.printStackTrace();
	}
	final byte[] data = listData;
	
	AsyncTask<Void, Void, Boolean> updateTask = new AsyncTask<Void, Void, Boolean>() {
	    @Override
	    protected void onPreExecute() {
		showProgressDialog("Backing up Purchase");
	    }
	    
	    @Override
	    protected Boolean doInBackground(Void... params) {
		// await blocks, which is allowed because doInBackground runs off the main thread; true
		// creates the snapshot when it does not exist.
		Snapshots.OpenSnapshotResult open = Games.Snapshots.open(mGoogleApiClient,
		    snapshotName, true).await();
		
		int status = open.getStatus().getStatusCode();
		
		Snapshot snapshot = null;
		
		if (!open.getStatus().isSuccess()) {
		    Log.e("TAG", "Could not open Snapshot for update.");
		    
		    if (status == 4004) {// snapshot conflict
			Log.e("conflict", "conflict error");
			snapshot = processSnapshotOpenResult(open, data, 0).getSnapshot();
			if (snapshot == null)
			    return false;
		    } else {
			return false;
		    }
		}
		
		if(snapshot == null){
		    // No conflict detected
		    // Update the snapshot...
		    
		    // Change data but leave existing metadata
		    snapshot = open.getSnapshot();
		    // EMPTY_CHANGE keeps the existing metadata; only the contents change.
		    snapshot.getSnapshotContents().writeBytes(data);
		    
		    
		    Snapshots.CommitSnapshotResult commit =
			Games.Snapshots
			    .commitAndClose(mGoogleApiClient, snapshot,
			       SnapshotMetadataChange.EMPTY_CHANGE).await();
		    
		    Log.e("TAG", "Written");
		    
		    if (!commit.getStatus().isSuccess()) {
			Log.e("TAG","Failed to commit Snapshot.");
			return false;
		    }
		}
		
		// No failures
		return true;
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean backedUp) {
		// Runs on the main thread, so the toast and dialog dismissal are allowed here.
		if(backedUp){
		    Toast.makeText(_context, "Purchase backed up Successfully!", Toast.LENGTH_SHORT)
			.show();
		}else
		    Toast.makeText(_context, "Purchase backup failed, try again", Toast.LENGTH_SHORT).show();
		dismissProgressDialog();
	    }
	};
	
	updateTask.execute();
    }
    
    /**
     * Opens without creating, so a user with no backup gets a failed status and the not-restored
     * toast. The callback runs when the open completes; a conflict is resolved on an AsyncTask
     * that then reopens the snapshot and loads it.
     */
    private void savedGamesLoad(final String snapshotName) {
	
	final PendingResult<Snapshots.OpenSnapshotResult> pendingResult =
            Games.Snapshots.open(mGoogleApiClient, snapshotName, false);
	
	showProgressDialog("Restoring Previous Purchases");
	
	final ResultCallback<Snapshots.OpenSnapshotResult> openCallback = new ResultCallback<Snapshots
			.OpenSnapshotResult>() {
		@Override
		public void onResult(Snapshots.OpenSnapshotResult openSnapshotResult) {
		    int status = openSnapshotResult.getStatus().getStatusCode();
		    boolean isConflicted = false;
		    
		    if (status == 4004) {// snapshot conflict
            Log.e("conflict", "conflict error in load");
            Toast.makeText(_context, "Conflict in restore, please wait...", Toast.LENGTH_SHORT)
                .show();
            isConflicted = true;
            Snapshot snapshot = openSnapshotResult.getSnapshot();
            Snapshot conflictSnapshot = openSnapshotResult.getConflictingSnapshot();
            try{
                Log.e("snap", deserialize(snapshot.getSnapshotContents().readFully()).toString());
                Log.e("conflict snap", deserialize(conflictSnapshot.getSnapshotContents().readFully()).toString
                    ());
            }catch(Exception e1){
                e1.printStackTrace();
            }
            AsyncTask<Void, Void, Snapshots.OpenSnapshotResult> conflictTask = new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {
                @Override
                protected Snapshots.OpenSnapshotResult doInBackground(Void... params) {
                    // The merge uses the two cloud copies only, with no device data. The snapshot
                    // is then reopened so the load reads the committed result.
                    Snapshots.OpenSnapshotResult osr = processSnapshotOpenResult(openSnapshotResult, null, 0);
            
                    osr = Games.Snapshots.open(mGoogleApiClient,
                        snapshotName, false).await();
                    return osr;
                }
        
                @Override
                protected void onPostExecute(Snapshots.OpenSnapshotResult openSnapshotResult) {
                    loadOpenSnapshotResult(openSnapshotResult);
                }
            };
            conflictTask.execute();
		    }
		    
		    if(!isConflicted)
		    	loadOpenSnapshotResult(openSnapshotResult);
		    
		    dismissProgressDialog();
		}
	};
	
	pendingResult.setResultCallback(openCallback);
    }
    
    /**
     * Makes blocking calls, so it must run off the main thread. It returns the result unchanged
     * for status 0 or 4002, the reopened result after a successful commit for 4004, and null for a
     * failed commit or any other status.
     */
    Snapshots.OpenSnapshotResult processSnapshotOpenResult(Snapshots.OpenSnapshotResult result,
                                                          byte[] dataFromDevice,int retryCount) {
        Snapshots.OpenSnapshotResult osResult = null;
	retryCount++;
	
	int status = result.getStatus().getStatusCode();
	
	Log.e("TAG", "Save Result status: " + status);
	
	
	if(status == 0 || status == 4002)// nothing to resolve
	    return result;
	if(status == 4004){// snapshot conflict
	    
	    Snapshot snapshot = result.getSnapshot();
	    Snapshot conflictSnapshot = result.getConflictingSnapshot();
	    
	    Snapshot mResolvedSnapshot = snapshot;
	    
	    byte[] resolvedData = new byte[0];
	    
	    try{
		// Merges the current and conflicting cloud lists, plus the device list when dataFromDevice
		// is given. For example, [a,b] and [b,c] with device [d] give [d,b,c,a].
		ArrayList<String> snapList = deserialize(snapshot.getSnapshotContents()
		    .readFully());
		ArrayList<String> confSnapList = deserialize(conflictSnapshot
		    .getSnapshotContents().readFully());
		if(dataFromDevice == null)
		    resolvedData = serialize(mergeLists(snapList, confSnapList));
		else{
		    ArrayList<String> deviceList = deserialize(dataFromDevice);
		    resolvedData = serialize(mergeLists(mergeLists(snapList, confSnapList),
			deviceList));
		}
	    }catch(Exception e1){
		e1.printStackTrace();
	    }
	    
	    // Resolve the conflict
            try{
                resolvedData = serialize(new ArrayList<String>());
            }catch(IOException e1){
                e1.printStackTrace();
            }
	    // The conflict is settled by keeping the primary cloud snapshot, which is then reopened
	    // under the same name so the resolved bytes can be written and committed.
	    Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots
		.resolveConflict(mGoogleApiClient, result.getConflictId(), mResolvedSnapshot).await();
	    
	    Snapshots.OpenSnapshotResult resolveResultNew = Games.Snapshots
		.open(mGoogleApiClient, makeSnapshotName(APP_STATE_KEY), false).await();
	    
	    mResolvedSnapshot = resolveResultNew.getSnapshot();
	    mResolvedSnapshot.getSnapshotContents().writeBytes(resolvedData);
	    
	    
	    Snapshots.CommitSnapshotResult commit =
		Games.Snapshots
		    .commitAndClose(mGoogleApiClient, mResolvedSnapshot, SnapshotMetadataChange.EMPTY_CHANGE).await();
	    
	    if (commit.getStatus().isSuccess()) {
		osResult = resolveResultNew;
	    }else{
		Log.e("TAG", "Failed to commit Snapshot.");
		Toast.makeText(_context, "Process Error, please try again", Toast.LENGTH_LONG).show();
		osResult = null;
	    }
	}
	
	return osResult;
	
    }
    
    /**
     * On success, reads the whole snapshot, deserializes it and merges it with the wallet's items,
     * so a restore adds items without removing local ones.
     */
    private void loadOpenSnapshotResult(Snapshots.OpenSnapshotResult osResult){
	if(osResult.getStatus().isSuccess()){
	    Toast.makeText(_context, "Purchases restored Successfully!", Toast.LENGTH_SHORT)
		.show();
	    
	    byte[] data = new byte[0];
	    try{
		data = osResult.getSnapshot().getSnapshotContents().readFully();
	    }catch(IOException e){
		Toast.makeText(_context, "Exception reading snapshot: " + e.getMessage(),
		    Toast.LENGTH_SHORT).show();
	    }
	    
	    ArrayList<String> listData = new ArrayList<>();
	    try{
		listData = deserialize(data);
	    } catch(ClassNotFoundException | IOException e){
		e.printStackTrace();
	    }
	    
	    // deserialize returns null when the snapshot holds no readable list
	    if(listData != null && listData.size() > 0)
		wallet.updateOneTimePurchasedItems(mergeLists(listData, wallet
		    .getOneTimePurchasedItems()));
	    
	}else{
	    Toast.makeText(_context, "Purchases not restored, before please try " +
					  "again later\nOr have you made an online purchase before?" ,
		Toast.LENGTH_SHORT).show();
	}
    }
    
    
    private String makeSnapshotName(int appStateKey) {
	return "UlearnSnapshot-" + String.valueOf(appStateKey);
    }
    
    /**
     * Reuses one dialog across calls and only changes its message.
     */
    private void showProgressDialog(String msg){
	if(mProgressDialog == null){
	    mProgressDialog = new ProgressDialog(_context);
	    mProgressDialog.setIndeterminate(true);
	}
	mProgressDialog.setMessage(msg);
	mProgressDialog.show();
    }
    
    private ProgressDialog mProgressDialog;
    
    /**
     * Dismiss the progress dialog, if it's showing.
     */
    private void dismissProgressDialog() {
	if (mProgressDialog != null && mProgressDialog.isShowing()) {
	    mProgressDialog.dismiss();
	}
    }
    
    /**
     * False until the online radio has built a client, and while that client is still connecting.
     */
    private boolean isSignedIn() {
	return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }
    
    /**
     * Writes the list with Java object serialization and returns null if the object stream cannot
     * be written.
     */
    private byte[] serialize(ArrayList<String> items) throws IOException {
	byte[] bs = null;
	try{
    	    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    	    try{
    		ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
    		objectStream.writeObject(items);
    	    } catch(Exception e){
    		Log.e("", "first thrown");
    		return bs;
    	    }
    	    bs = byteStream.toByteArray();
    	} catch (Exception e){
    	    Log.e("", "second thrown");
    	}
	
	return bs;
    }
    
    /**
     * Only ArrayList and String may be resolved; any other class name raises
     * InvalidClassException, which the catch turns into the still-null list. Null input makes the
     * ByteArrayInputStream constructor throw, which returns null, and a list holding any
     * non-string element, null included, also gives null.
     */
    private ArrayList<String> deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
	ByteArrayInputStream byteStream;
	ArrayList list = null;
	try {
	    byteStream = new ByteArrayInputStream(bytes);
	} catch(Exception e){
	    return null;
	}
	try {
	    ObjectInputStream objectStream = new ObjectInputStream(byteStream) {
		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		    String name = desc.getName();
		    if(!name.equals(ArrayList.class.getName()) && !name.equals(String.class.getName()))
			throw new InvalidClassException(name, "Unexpected class in snapshot data");
		    return super.resolveClass(desc);
		}
	    };
	    list = (ArrayList) objectStream.readObject();
	    for(Object element : list){
		if(!(element instanceof String))
		    return null;
	    }
	} catch(Exception e){
	    return list;
	}
	try {
	    return (ArrayList<String>) list;
	} catch(Exception e){
	    return null;
	}
	
    }
    
    /**
     * Appends each cloud item missing from deviceList to deviceList itself, so that list must be
     * modifiable, then returns a copy. Device items come first, followed by new cloud items: cloud
     * [a,b] and device [b,c] give [b,c,a]. Duplicates already in deviceList stay.
     */
    private ArrayList<String> mergeLists(ArrayList<String> cloudList, List<String> deviceList){
	
	Log.e("cloud", cloudList.toString());
	Log.e("device", deviceList.toString());
	
	for(String item : cloudList){
	    if(!deviceList.contains(item))
		deviceList.add(item);
	}
	
	ArrayList<String> merged = new ArrayList<>(deviceList);
	Log.e("merged", merged.toString());
	return merged;
    }
    
    
    
}
