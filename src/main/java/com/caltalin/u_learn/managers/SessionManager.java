package com.caltalin.u_learn.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.caltalin.u_learn.MainActivity;
import com.caltalin.u_learn.utils.ThemeUtils;
import com.caltalin.u_learn.view.CategoryActivity;
import com.caltalin.u_learn.view.HomeActivity;

import java.util.HashMap;

/**
 * Encapsulates all operations related to user login and user profile.
 */
public class SessionManager {

    public static final String LAST_DB_VERSION = "lastdbVersion1.1.5";
    Context _context;
    // Shared Preferences reference
    SharedPreferences pref;
    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Sharedpref file name
    private static final String PREF_NAME = "NamePref";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsSessionLoggedIn";

    // User name (make variable public to access from outside)
    public static final String USER_NAME = "username";

    // Email address (make variable public to access from outside)
    public static final String USER_EMAIL = "userEmail";

    //photo url, if the user is google signed in(make variable public to access from outside)
    public static final String PHOTO_PATH = "photoPath";

    //current theme user has on device(public to access from outside)
    public static final String CURRENT_THEME = "currentTheme";

    //user use of practice I classes and exams(public to access from outside)
    public static final String CLASS_USE = "classUse";
    public static final String EXAM_USE = "examUse";

    //Correct option total
    public static final String CORRECT_COUNT = "correctCount";

    //Db version
    public static final String DB_VERSION = "dbVersion1.1.5";

    //Checking if user is google signedin;
    public static final String IS_GOOGLE_SIGNED_IN = "IsGoogleSignedIn";
    public static final String GOOGLE_ID = "googleId";
    public static final String IS_USER_PREMIUM = "premiumUser";
    public static final String IS_ADMIN = "admin";
    public static final String LAST_AD_DATE = "lastAdDate";
    public static final String AD_VIEWS = "adViews";
    public static final String IS_AD_REWARD_PENDING = "isAdRewardPending";


    // Constructor
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        editor.commit();
    }

    /**
     * Create login session if they are null
     * */
    public void createLoginSession(String name, String e_mail, String photoPath, String currentTheme){
        // Storing login value as TRUE

        //creating session for current user;
        editor.putBoolean(IS_LOGIN,true);

        //setting current theme;
        editor.putString(CURRENT_THEME, currentTheme);


        // Storing name in pref
        editor.putString(USER_NAME, name);


        if(!pref.contains(CLASS_USE)) {
            // Stroring class use in pref
            editor.putInt(CLASS_USE, 0);
        }

        if(!pref.contains(EXAM_USE)) {
            // Stroring exam use in pref
            editor.putInt(EXAM_USE, 0);
        }

        if(!pref.contains(CORRECT_COUNT)) {
            // updating the correct count
            editor.putInt(CORRECT_COUNT, 0);
        }

        if(!pref.contains(DB_VERSION)) {
            // creating a db version;
            editor.putLong(DB_VERSION, 0);
            editor.putLong(LAST_DB_VERSION, 0);
        }

        if(!pref.getBoolean(IS_GOOGLE_SIGNED_IN, false)) {
            //creating a check for google signedin;
            editor.putBoolean(IS_GOOGLE_SIGNED_IN, !(e_mail == null || e_mail.equals("")));

            //making sure user is signed in
            if (e_mail != null && !e_mail.equals("")) {
                // Storing email in pref
                editor.putString(USER_EMAIL, e_mail);

                //creating session for photo_url;
                editor.putString(PHOTO_PATH, photoPath);

                //google Id
                editor.putString(GOOGLE_ID, null);

            }
        }

        if(!pref.contains(IS_USER_PREMIUM)) {
            editor.putBoolean(IS_USER_PREMIUM, false);
        }

        if(!pref.contains(LAST_AD_DATE)) {
            editor.putLong(LAST_AD_DATE, 0);
        }

        if(!pref.contains(AD_VIEWS)) {
            editor.putInt(AD_VIEWS, 0);
        }

        if(!pref.contains(IS_AD_REWARD_PENDING)) {
            editor.putBoolean(IS_AD_REWARD_PENDING, false);
        }

        //admin parsing
        if(name.startsWith("anoperatoradmin")) {
            editor.putBoolean(IS_ADMIN, true);
        } else {
            editor.putBoolean(IS_ADMIN, false);
        }

        // commit changes
        editor.commit();
    }

    public void increaseUsage(int classUses, int examUses){
        editor.putInt(CLASS_USE, classUses);
        editor.putInt(EXAM_USE, examUses);
        // commit changes
        editor.commit();

    }

    public void increaseCorrectCount(int newCorrectCount){

        int previousCorrectCount = pref.getInt(CORRECT_COUNT, 0);
        editor.putInt(CORRECT_COUNT, newCorrectCount + previousCorrectCount);

        // commit changes
        editor.commit();
    }

    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<>();

        String username = pref.getString(USER_NAME, null);
        username = username.replace("anoperatoradmin", "O-");
        // user name
        user.put(USER_NAME, username);

        // user email id
        user.put(USER_EMAIL, pref.getString(USER_EMAIL, null));

        //user photoPath
        user.put(PHOTO_PATH, pref.getString(PHOTO_PATH, null));

        // return user
        return user;
    }


    /**
     * Get stored usage data
     * */
    public HashMap<String, Integer> getQuizUsage(){
        HashMap<String, Integer> use = new HashMap<>();

        // classUse
        use.put(CLASS_USE, pref.getInt(CLASS_USE, 0));
        use.put(EXAM_USE, pref.getInt(EXAM_USE, 0));

        // return usage
        return use;
    }

    /**
     * Get stored current theme
     * */
    public HashMap<String, String> getCurrentTheme(){
        HashMap<String, String> theme = new HashMap<>();
        theme.put(CURRENT_THEME, pref.getString(CURRENT_THEME, null));
        return theme;
    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }


    /**
     * Check login method will check user login status
     * If false it will redirect user to category activity
     * Else it will redirect to home screen
     * */
    public void checkLogin(Context context){
        // Check login status
        Intent i;
        if(!this.isLoggedIn()){

            // user is not logged in redirect him to Category Activity
            i = new Intent(context, CategoryActivity.class);

        }else{

            // user is already logged in redirect him to home Activity
            i = new Intent(context, HomeActivity.class);

        }

        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Starting the Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Clear session details
     * light logout means not logging out email account's db;
     * */
    public void logoutUser(boolean isLightLogout){


        if(!isLightLogout) {

            //getting db Version before clearing editor
            long db_version = pref.getLong(DB_VERSION, 0);
            long l_db_version = pref.getLong(LAST_DB_VERSION, 0);

            // Clearing all data from Shared Preferences
            editor.clear();
            editor.commit();

            //putting back the db version
            editor.putLong(DB_VERSION, db_version);
            editor.putLong(LAST_DB_VERSION, l_db_version);

            editor.commit();
        }

        // Remove the login session
        editor.remove(IS_LOGIN);
        editor.commit();


        Intent i = new Intent(_context, CategoryActivity.class);
        // Closing all the Activities from stack
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Starting Category Activity
        _context.startActivity(i);

    }

    //redirect recently signed out user to google sign in Activity
    public void redirectToSignIn() {

        // Intent which is to be used for calling Sign in Activity;
        Intent signIn = new Intent(_context, MainActivity.class);
        signIn.putExtra("color", ThemeUtils.getColorPrimaryByTheme(_context));
        signIn.putExtra("theme", pref.getString(CURRENT_THEME, "UNIVERSITY"));

        signIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //opening the Activity;
        signIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(signIn);
    }

    //updating db version
    public void updateDBVersion(long version){
        editor.putLong(DB_VERSION, version);
        editor.commit();
    }

    public void updateLastDBVersion(long version) {
        editor.putLong(LAST_DB_VERSION, version);
        editor.commit();
    }

    public boolean isDBUpdateRequiredForVersion(long newVersion){
        final long currentVersion = pref.getLong(DB_VERSION, 0);
        return (newVersion > currentVersion);
    }

    public long getDBUpdateVersion() {
        return  pref.getLong(DB_VERSION, 0);
    }

    public boolean isDBUpdateAvailable() {
        final long currentVersion = pref.getLong(DB_VERSION, 0);
        final long newVersion = pref.getLong(LAST_DB_VERSION, 0);
        return newVersion > currentVersion;
    }

    public boolean isUserPremium() {
        return new TransactionManager(_context).checkPremiumService();
    }


    public void updateLastAdDate(long currentDate) {
        editor.putLong(LAST_AD_DATE, currentDate);
        editor.commit();
    }

    public long getLastAdDate() {
        return pref.getLong(LAST_AD_DATE, 0);
    }

    public void setAdViewsToday(int views) {
        editor.putInt(AD_VIEWS, views);
        editor.commit();
    }

    public int getAdViewsToday() {
        return pref.getInt(AD_VIEWS, 0);
    }

    public void setIsAdRewardPending(boolean isPending) {
        editor.putBoolean(IS_AD_REWARD_PENDING, isPending);
        editor.commit();
    }

    public boolean isAdRewardPending() {
        return pref.getBoolean(IS_AD_REWARD_PENDING, false);
    }


    public boolean isAdmin() {
        return pref.getBoolean(IS_ADMIN, false);
    }

    //check if user signed in with google
    public boolean isGoogleSignedIn() {
        return pref.getBoolean(IS_GOOGLE_SIGNED_IN, false);
    }

}
