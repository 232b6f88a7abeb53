package com.caltalin.u_learn.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*
This manager class provides the user with shared preferences for the wallet.

Access mode is PRIVATE to this current app
*/
public class WalletManager {

    //Shared preference mode
    private int PRIVATE_MODE = 0;

    //shared preference identifier(PREF_NAME)
    private static final String WALLET_PREF_NAME = "ulearnwalletprefs";
    private static final String WALLET_CART_PREF_NAME = "ulearnwalletcartprefs"; //for non-medal purchased items

    //keys for shared preferences
    private static final String GOLD_MEDALS = "goldMedal";
    private static final String SILVER_MEDALS = "silverMedal";
    private static final String PREMIUM_SERVICE = "premiumServiceMain";
    private static final String PREMIUM_SERVICE_TIME = "premiumServiceTime";
    private static final String PREMIUM_SERVICE_EXPIRE = "premiumServiceExpire";
    private static final String ONE_TIME_PURCHASED_ITEMS = "oneTimePurchasedItems";
    private static final String CONTINUOUS_PURCHASED_ITEMS = "continuePurchasedItems";

    private SharedPreferences pref;
    private SharedPreferences pref2;
    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor editor2;

    // Context
    private Context _context;

    //containers for various types of items purchased
    private List<String> oneTimePurchasedItems = new ArrayList<>();
    private HashMap<String, Integer> continuousPurchasedItems = new HashMap<>();



    /*
    This protected constructor opens the wallet preferences and their editors
    */
    protected WalletManager(Context context){
        this._context = context;

        this.pref = _context.getSharedPreferences(WALLET_PREF_NAME, PRIVATE_MODE); //Private access mode
        this.pref2 = _context.getSharedPreferences(WALLET_CART_PREF_NAME, PRIVATE_MODE); //Private access mode

        this.editor = pref.edit(); //opens the current instance of the shared preference for editing
        this.editor2 = pref2.edit(); //opens the current instance of the shared preference for editing

        editor.commit(); //confirms editing
        editor2.commit(); //confirms editing
    }

    /*
    This method only initializes the wallet entries that do not exist yet.
    */
    protected void setupUserWallet(){

        // Initialize a new wallet for the current user
        if(!pref.contains(GOLD_MEDALS)) {
            this.editor.putInt(GOLD_MEDALS, 0);
        }

        // Initialize silver medal count for the wallet of the user
        if(!pref.contains(SILVER_MEDALS)){
            this.editor.putInt(SILVER_MEDALS, 0);
        }

        // Initialize one time purchase items for the wallet of the user
        if(!pref2.contains(ONE_TIME_PURCHASED_ITEMS)){
            HashSet<String> mList = new HashSet<>();
            editor2.putStringSet(ONE_TIME_PURCHASED_ITEMS, mList);
        }

        // Initialize continuous purchased items
        if(!pref.contains(CONTINUOUS_PURCHASED_ITEMS)){
            HashSet<String> mList = new HashSet<>();
            editor.putStringSet(CONTINUOUS_PURCHASED_ITEMS, mList);
        }

        //Initialize premium service
        if(!pref.contains(PREMIUM_SERVICE)){
            this.editor.putBoolean(PREMIUM_SERVICE, false);
            this.editor.putLong(PREMIUM_SERVICE_TIME, 0);
            this.editor.putLong(PREMIUM_SERVICE_EXPIRE, 0);
        }

        editor.commit();
        editor2.commit();
    }

    protected void updateGoldMedals(int medals){
        this.editor.putInt(GOLD_MEDALS, medals);
        this.editor.commit();
    }

    protected void updateSilverMedals(int medals){
        this.editor.putInt(SILVER_MEDALS, medals);
        this.editor.commit();
    }

    protected void declarePremium(long expireTime){
        this.editor.putBoolean(PREMIUM_SERVICE, true);
        this.editor.putLong(PREMIUM_SERVICE_EXPIRE, expireTime);
        this.editor.commit();
    }

    protected void reDeclarePremium(){
        this.editor.putBoolean(PREMIUM_SERVICE, true);
        this.editor.commit();
    }

    protected void unDeclarePremium(){
        this.editor.putBoolean(PREMIUM_SERVICE, false);
        this.editor.putLong(PREMIUM_SERVICE_EXPIRE, 0);
        this.editor.putLong(PREMIUM_SERVICE_TIME, 0);
        this.editor.commit();
    }

    protected void adjustPremiumTime(long time){
        this.editor.putLong(PREMIUM_SERVICE_TIME, time);
        this.editor.commit();

        Log.e("CHECKS", "Adjusted");
    }

    protected long obtainPremiumTime(){
        return pref.getLong(PREMIUM_SERVICE_TIME, 0);
    }

    protected long obtainExpiryDate(){
        return pref.getLong(PREMIUM_SERVICE_EXPIRE, 0);
    }

    protected boolean checkPremium(){
        return pref.getBoolean(PREMIUM_SERVICE, false);
    }

    protected HashMap<String, Integer> getWalletMedals(){
        HashMap<String, Integer> amount = new HashMap<>();
        amount.put(GOLD_MEDALS, pref.getInt(GOLD_MEDALS, 0));
        amount.put(SILVER_MEDALS, pref.getInt(SILVER_MEDALS, 0));

        return amount;
    }

    // Mutator operations
    protected void addOneTimePurchasedItem(String itemID){
        //Logically adds an item to the current mList one time purchased items
        Set<String> mSet = new HashSet<>(pref2.getStringSet(ONE_TIME_PURCHASED_ITEMS, null));
        mSet.add(itemID);

        // Add to shared preferences
        editor2.clear();
        editor2.putStringSet(ONE_TIME_PURCHASED_ITEMS, mSet);
        editor2.commit();
    }

    protected void addContinuousPurchasedItem(String itemID, int duration){
        //Logically adds an item to the set of continuous purchased items
        Set<String> mSet = new HashSet<>(pref.getStringSet(CONTINUOUS_PURCHASED_ITEMS, null));
        mSet.add(itemID);
        //Add to shared preferences
        editor.putStringSet(CONTINUOUS_PURCHASED_ITEMS, mSet);
        editor.putInt(itemID, duration);
        editor.commit();
    }

    //accessor operations
    protected List<String> getOneTimePurchasedItems(){

        oneTimePurchasedItems.clear();

        Set<String> mSet = pref2.getStringSet(ONE_TIME_PURCHASED_ITEMS, null);
        Log.e("mSet getListSet", mSet.toString());

        List<String> mList = new ArrayList<>();
        // Loop through the set of strings and add to used list
        for (Iterator<String> it = mSet.iterator(); it.hasNext(); ) {
            mList.add(it.next());
        }

        oneTimePurchasedItems = mList;

        Log.e("mSet getList", mList.toString());

        return oneTimePurchasedItems;
    }

    protected HashMap<String, Integer> getContinuousPurchasedItems(){

        continuousPurchasedItems.clear();

        String key = null;

        Set<String> mSet = pref.getStringSet(CONTINUOUS_PURCHASED_ITEMS, null);

        Log.e("mSet getMapSet", mSet.toString());

        HashMap<String, Integer> mMap = new HashMap<>();

        for (Iterator<String> it = mSet.iterator(); it.hasNext(); ) {
            key = it.next();
            mMap.put(key, pref.getInt(key, 0));
        }

        continuousPurchasedItems = mMap;

        Log.e("mSet getMap", mMap.toString());

        return continuousPurchasedItems;
    }

    // Update operations
    protected void updateOneTimePurchasedItems(List<String> items){
        //Replaces the stored one time purchased items with the given list
        List<String> mList = new ArrayList<>(items);
        oneTimePurchasedItems.clear();
        this.oneTimePurchasedItems = mList;
        Set<String> mSet = new HashSet<>();

        //Loop through the list item and add to the set
        for(String itemID : oneTimePurchasedItems){
            mSet.add(itemID);
        }
        // Commit changes
        editor2.clear();
        editor2.putStringSet(ONE_TIME_PURCHASED_ITEMS, mSet);
        editor2.commit();
    }

    private void getExplainedItems(){

        Set<String> mSet = new HashSet<>();

        mSet.add("");

    }
}
